/*
 * Orders requesters for proxy assignment by applying a list of rules in order, like a multi-key
 * sort. Count-ascending rules favour values with less load in the shared Counter. Equality rules
 * put requesters whose property matches the rule value first. Compare rules order by the
 * property's natural ordering. A shared NullComparable stands in for null values so the
 * comparisons can run without null checks.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.impl;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRule;

import java.util.Comparator;
import java.util.List;

public class PriorityComparator implements Comparator<ProxyRequester> {

	private final List<? extends ProxyRule> rules;
	private final Counter counter;

	public PriorityComparator(List<? extends ProxyRule> rules, Counter counter) {
		this.rules = rules;
		this.counter = counter;
	}

	/**
	 * The first rule that tells the two requesters apart decides the order. Later rules only break
	 * ties. Rules with no recognised op compare as equal.
	 */
	@Override
	public int compare(ProxyRequester o1, ProxyRequester o2) {
		for (ProxyRule rule : rules) {
			int compare = compare(rule, o1, o2);
			if (0 != compare) {
				return compare;
			}
		}
		return 0;
	}

	public int compare(ProxyRule rule, ProxyRequester o1, ProxyRequester o2) {
		if (rule.isOpCountAsc()) {
			return compareOpCountAsc(rule, o1, o2);
		}
		if (rule.isOpEqual()) {
			return compareOpEqual(rule, o1, o2);
		}
		if (rule.isOpCompare()) {
			return compareOpCompare(rule, o1, o2);
		}
		return 0;
	}

	/**
	 * Missing counts are treated as zero, so a value with no current load sorts before any loaded
	 * value.
	 */
	public int compareOpCountAsc(ProxyRule rule, ProxyRequester o1,
			ProxyRequester o2) {
		Integer ruleCount1 = counter.getRuleCount(rule, o1);
		Integer ruleCount2 = counter.getRuleCount(rule, o2);
		if (ruleCount1 == null) {
			ruleCount1 = 0;
		}
		if (ruleCount2 == null) {
			ruleCount2 = 0;
		}
		return ruleCount1.compareTo(ruleCount2);
	}

	/**
	 * A single shared instance is needed because NullComparable reports equality only by identity.
	 */
	public static NullComparable nullValue = new NullComparable();

	/**
	 * A requester whose property equals the rule value sorts first. Boolean orders true above
	 * false, and the negation flips that. A null rule value matches requesters whose property is
	 * also null, since both become the same nullValue instance.
	 */
	public int compareOpEqual(ProxyRule rule, ProxyRequester o1,
			ProxyRequester o2) {
		Object ruleValue = rule.getValue();
		if (ruleValue == null) {
			ruleValue = nullValue;
		}
		Object value1 = o1.getProperty(rule.getProperty());
		Object value2 = o2.getProperty(rule.getProperty());
		if (value1 == null) {
			value1 = nullValue;
		}
		if (value2 == null) {
			value2 = nullValue;
		}
		Boolean b1 = ruleValue.equals(value1);
		Boolean b2 = ruleValue.equals(value2);
		return -1 * b1.compareTo(b2);
	}

	/**
	 * Property values come from getProperty as strings, so they compare lexicographically. Any
	 * exception raised during the comparison, such as a ClassCastException, makes the pair compare
	 * as equal. A null on the first requester sorts it after the other.
	 */
	private <T> int compareOpCompare(ProxyRule rule, ProxyRequester o1,
			ProxyRequester o2) {
		Object value1 = o1.getProperty(rule.getProperty());
		Object value2 = o2.getProperty(rule.getProperty());
		if (value1 == null) {
			value1 = nullValue;
		}
		if (value2 == null) {
			value2 = nullValue;
		}
		try {
			@SuppressWarnings("unchecked")
			Comparable<T> comp1 = (Comparable<T>) value1;
			@SuppressWarnings("unchecked")
			T comp2 = (T) value2;
			return comp1.compareTo(comp2);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * compareTo returns 0 only against the same instance and 1 against anything else. This makes
	 * the shared nullValue sort after real values when it is the receiver.
	 */
	public static class NullComparable implements Comparable<Object> {

		@Override
		public int compareTo(Object arg0) {
			if (this == arg0) {
				return 0;
			}
			return 1;
		}

	}

}

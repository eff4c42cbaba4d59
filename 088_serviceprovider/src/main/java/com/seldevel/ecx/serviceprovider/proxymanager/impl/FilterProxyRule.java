/*
 * Base class for rules that can hold a requester back. The default isFiltered never excludes. The
 * static isFilteredOpLimit helper turns a requester's threshold and its current count into a limit
 * verdict.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.impl;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ExcludedQueuedRequestResult;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRule;

public class FilterProxyRule<ProxyRequesterType extends ProxyRequester>
		extends ProxyRule {

	public FilterProxyRule(String name, String property, String op,
			Object value) {
		super(name, property, op, value);
	}

	/**
	 * A null return means the requester passes this rule. Subclasses return a record carrying the
	 * reason for exclusion.
	 */
	public ExcludedQueuedRequestResult<ProxyRequesterType> isFiltered(
			ProxyRequesterType requester, Counter counter) {
		return null;
	}

	public static class OpLimitFilterResult {
		private final int count;
		private final int limit;

		public OpLimitFilterResult(int count, int limit) {
			this.count = count;
			this.limit = limit;
		}

		public int getCount() {
			return count;
		}

		public int getLimit() {
			return limit;
		}
	}

	/**
	 * A missing or non-positive threshold means unlimited, and a missing count means zero. With a
	 * limit of 4, a count of 4 returns (4, 4) and the requester is held back, while a count of 3
	 * returns null.
	 */
	public static OpLimitFilterResult isFilteredOpLimit(
			ProxyRequester requester, ProxyRule rule, Counter counter) {
		Integer limit = requester.getPropertyThreshold(rule.getProperty());
		Integer count = counter.getRuleCount(rule, requester);
		if (limit == null || limit.intValue() < 1) {
			limit = Integer.MAX_VALUE;
		}
		if (count == null) {
			count = 0;
		}
		if (count >= limit) {
			return new OpLimitFilterResult(count, limit);
		}
		return null;
	}

}

/*
 * Splits queued requesters into those that may proceed and those held back, using filter rules
 * that judge each requester against a Counter snapshot. Every requester is placed in exactly one
 * of the two lists.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.impl;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ExcludedQueuedRequestResult;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;

import java.util.LinkedList;
import java.util.List;

public class Filter {

	/**
	 * Returns both lists wrapped in a QueuedRequestResult. An empty requester list yields two
	 * empty lists, and an empty rule list includes every requester.
	 */
	public static <ProxyRequesterType extends ProxyRequester> QueuedRequestResult<ProxyRequesterType> filter(
			List<ProxyRequesterType> requesters,
			List<FilterProxyRule<ProxyRequesterType>> rules, Counter counter) {
		List<ProxyRequesterType> included = new LinkedList<ProxyRequesterType>();
		List<ExcludedQueuedRequestResult<ProxyRequesterType>> excluded = new LinkedList<ExcludedQueuedRequestResult<ProxyRequesterType>>();
		requesters.stream().forEach(
				requester -> addIncludedOrExcluded(requester, rules, counter,
						included, excluded));
		return new QueuedRequestResult<ProxyRequesterType>(included, excluded);
	}

	public static <ProxyRequesterType extends ProxyRequester> void addIncludedOrExcluded(
			ProxyRequesterType requester,
			List<FilterProxyRule<ProxyRequesterType>> rules, Counter counter,
			List<ProxyRequesterType> included,
			List<ExcludedQueuedRequestResult<ProxyRequesterType>> excluded) {
		// anyMatch stops at the first rule that excludes the requester. As a result, at most one
		// exclusion record is added per requester, and it carries the reason from the earliest
		// matching rule in list order.
		boolean isExcluded = rules.stream()
				.anyMatch(
						rule -> addIncludedOrExcluded(requester, rule, counter,
								included, excluded));
		if (!isExcluded) {
			included.add(requester);
		}
	}

	/**
	 * Asks one rule for a verdict and records any exclusion as a side effect. The returned boolean
	 * drives anyMatch in the caller.
	 */
	private static <ProxyRequesterType extends ProxyRequester> boolean addIncludedOrExcluded(
			ProxyRequesterType requester,
			FilterProxyRule<ProxyRequesterType> rule, Counter counter,
			List<ProxyRequesterType> included,
			List<ExcludedQueuedRequestResult<ProxyRequesterType>> excluded) {
		ExcludedQueuedRequestResult<ProxyRequesterType> result = rule
				.isFiltered(requester, counter);
		if (result == null) {
			return false;
		}
		excluded.add(result);
		return true;
	}
}

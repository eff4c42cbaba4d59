/*
 * Builds a snapshot of how much load each property value carries, per counting rule, from requests
 * that are assigned or in use. The constructor computes the whole table once from the given rules
 * and requests. getRuleCount only looks values up in that table, so it does not reflect state
 * changes made after construction.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.impl;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Counter {

	private final Map<String, Map<String, Integer>> counts;

	public Counter(List<? extends ProxyRule> rules,
			List<? extends ProxyRequester> requests) {
		counts = getCounts(rules, requests);
	}

	/**
	 * Builds a map of rule name to (property value to total). Only rules that isCountRule accepts
	 * get an inner map. For example, with a count-ascending rule on "host", an assigned request on
	 * h1 with stream count 3, an in-use request on h1 with 2 and a queued request on h1 gives h1 =
	 * 5.
	 */
	public static Map<String, Map<String, Integer>> getCounts(
			List<? extends ProxyRule> rules,
			List<? extends ProxyRequester> requests) {
		Map<String, Map<String, Integer>> map = new HashMap<String, Map<String, Integer>>();
		for (ProxyRule rule : rules) {
			if (!isCountRule(rule)) {
				continue;
			}
			Map<String, Integer> ruleMap = new HashMap<String, Integer>();
			map.put(rule.getName(), ruleMap);
			for (ProxyRequester request : requests) {
				// Queued, released, expired and failed requests are not yet holding or no longer
				// hold a proxy, so they add nothing to the load.
				if (!request.isAssigned() && !request.isInUse()) {
					continue;
				}
				String property = request.getProperty(rule.getProperty());
				// Count-ascending rules weigh a request by its stream count. Limit rules count
				// each request as one session.
				int count = isStreamCountRule(rule) ? request.getStreamCount()
						: 1;
				if (property == null) {
					continue;
				}
				Integer ruleCount = ruleMap.get(property);
				if (ruleCount == null) {
					ruleCount = count;
				} else {
					ruleCount += count;
				}
				ruleMap.put(property, ruleCount);
			}
		}
		return map;
	}

	public static boolean isCountRule(ProxyRule rule) {
		return rule.isOpCountAsc() || rule.isOpLimit();
	}

	public static boolean isStreamCountRule(ProxyRule rule) {
		return rule.isOpCountAsc();
	}

	/**
	 * Returns null when no counted request had the requester's value. The rule must be one that
	 * isCountRule accepted when this Counter was built, because only those rules have an inner
	 * map.
	 */
	public Integer getRuleCount(ProxyRule rule, ProxyRequester requester) {
		return counts.get(rule.getName()).get(
				requester.getProperty(rule.getProperty()));
	}
}

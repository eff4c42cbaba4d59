/*
 * Carries what a caller supplies when asking ProxyManager for a proxy. This includes the request's
 * identity, source and destination types and details, an optional proxy selection, and named
 * rules. The rules map starts empty, and addRule fills it.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.type;

import java.util.HashMap;
import java.util.Map;

public class ProxyRequesterInfo {

	String name;
	String uniqueId;
	String initiatorId;
	String srcType;
	String dstType;
	ProxyRequesterInfoSrc source;
	ProxyRequesterInfoDst destination;
	Map<String, Map<String, String>> proxySelection;
	/**
	 * Starts empty rather than null, so getRules and addRule work on a fresh instance. getRules
	 * returns this same map, not a copy.
	 */
	Map<String, Map<String, String>> rules = new HashMap<String, Map<String, String>>();

	public ProxyRequesterInfo(String name, String uniqueId,
			String initiatorId, String srcType, String dstType) {
		this.name = name;
		this.uniqueId = uniqueId;
		this.initiatorId = initiatorId;
		this.srcType = srcType;
		this.dstType = dstType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getInitiatorId() {
		return initiatorId;
	}

	public void setInitiatorId(String initiatorId) {
		this.initiatorId = initiatorId;
	}

	public String getSrcType() {
		return srcType;
	}

	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	public String getDstType() {
		return dstType;
	}

	public void setDstType(String dstType) {
		this.dstType = dstType;
	}

	public ProxyRequesterInfoSrc getSource() {
		return source;
	}

	public void setSource(ProxyRequesterInfoSrc source) {
		this.source = source;
	}

	public ProxyRequesterInfoDst getDestination() {
		return destination;
	}

	public void setDestination(ProxyRequesterInfoDst destination) {
		this.destination = destination;
	}

	/**
	 * Stays null until setProxySelection is called.
	 */
	public Map<String, Map<String, String>> getProxySelection() {
		return proxySelection;
	}

	public void setProxySelection(Map<String, Map<String, String>> proxySelection) {
		this.proxySelection = proxySelection;
	}

	public Map<String, Map<String, String>> getRules() {
		return rules;
	}

	/**
	 * Replaces any earlier rule with the same name.
	 */
	public void addRule(String ruleName, Map<String, String> ruleValues) {
		this.rules.put(ruleName, ruleValues);
	}
}

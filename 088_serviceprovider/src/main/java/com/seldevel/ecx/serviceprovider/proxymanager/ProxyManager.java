/*
 * Declares the operations of a proxy allocation service. Callers submit requester info to get a
 * request id, look up results by that id or by a batch of initiator ids, and release the id when
 * done. Further operations read and set priority rules, report selection statistics and monitor
 * info, and push ESX hostname mappings either to every enabled proxy or to a single proxy.
 */
package com.seldevel.ecx.serviceprovider.proxymanager;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequesterInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyResult;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyMonitorInfo;

import java.util.Collection;
import java.util.Map;

public interface ProxyManager {

	String requestProxy(ProxyRequesterInfo requester);

	ProxyResult getProxy(String id);

	Map<String, ProxyResult> getProxies(String[] initiatorIds);

	void releaseProxy(String id);

	Map<String, Map<String, String>> getRules();

	void setPriorityRules();

	ProxyProxiesStats getProxySelectionStats(
			Map<String, Map<String, String>> rules, String type);

	ProxyProxiesStats getProxiesStats();

	VadpProxyMonitorInfo getProxyMonitorInfo();

	void updateEsxHostnameMappingForAllEnabledProxies(
			Map<String, Collection<String>> esxHostnameMapping);

	void updateEsxHostnameMappingForProxy(
			Map<String, Collection<String>> esxHostnameMapping, String proxyId);

}

package com.seldevel.ecx.serviceprovider.vadpproxy;

import com.seldevel.ecx.serviceprovider.proxymanager.ProxyManager;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Selects proxies for VMs per site. Every method except the four-argument getProxyForVM is
 * deprecated, so new callers should use that one.
 */
public interface VadpProxy extends ProxyManager {

    @Deprecated
    int getVadpProxyCount(String site);

    @Deprecated
    boolean transportHotddOnly();

    /**
     * get VADP proxies for a given site, if site is null, will get all VADP proxies
     */
    @Deprecated
    List<VadpProxyInfo> getVadpProxies(String site);

    @Deprecated
    List<Map<String, Object>> vadpProxyInfosToMap(List<VadpProxyInfo> vadpProxyInfos);

    @Deprecated
    List<Map<String, Object>> getVadpProxiesInMap(String site);

    /**
     * get a proxy for VM
     */
    @Deprecated
    JSONObject getProxyForVM(VmInfo vmInfo, String site, List<VadpProxyInfo> vadpProxyInfos,
                             String jobId,
                             VadpProxyUpdater cancelUpdater,
                             String taskId);

    /**
     * Unlike the JSONObject overload, this returns a VadpProxyInfo and takes a backup server id.
     * It does not take a proxy list or task id.
     */
    @Deprecated
    VadpProxyInfo getProxyForVM(VmInfo vmInfo, String site,
                                String backupServerId, VadpProxyUpdater cancelUpdater,
                                String jobId);

    @Deprecated
    void removeVMfromProxy(String jobId, String vmid, String site);

    /**
     * Obtiene el proxy vadp más apropiado a partir de una información de un VM.
     * @param vm {@link VmInfo} con la información de VM.
     * @param site Site name.
     * @param cancelUpdater  Object with cancellation policy method.
     * @param parenId Parent job session Id
     * @return {@link VadpProxyInfo} información del Vadp.
     */
    VadpProxyInfo getProxyForVM(VmInfo vm, String site,
                                VadpProxyUpdater cancelUpdater, String parenId);
}

/*
 * Holder that pairs the known VADP proxies with the pending proxy requests, so one object carries
 * both lists together. Both fields start null and are filled only through the setters, which keep
 * the list reference passed in.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.type;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.List;

public class VadpProxyMonitorInfo {

    /**
     * Lista de proxies existentes
     */
    private List<VadpProxyInfo> proxyInfos;

    /**
     *  Lista de peticiones de proxy
     */
    private List<VadpProxyRequester> proxyRequesters;

    public List<VadpProxyInfo> getProxyInfos() {
        return proxyInfos;
    }

    public void setProxyInfos(List<VadpProxyInfo> proxyInfos) {
        this.proxyInfos = proxyInfos;
    }

    public List<VadpProxyRequester> getProxyRequesters() {
        return proxyRequesters;
    }

    public void setProxyRequesters(List<VadpProxyRequester> proxyRequesters) {
        this.proxyRequesters = proxyRequesters;
    }

}

package com.seldevel.ecx.api.ossmproxy.resources;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * A new field on OssmProxy reaches the REST response only if a matching set call is added in
 * toResource(OssmProxy).
 */
@Component
public class OssmProxyResourceAssembler {

    /**
     * This method converts a list of OSSM proxies to an OssmProxiesResource
     * representation (a collection of OssmProxyResource elements).
     *
     * @param proxies OSSM proxy representations.
     * @return The OssmProxiesResource representation.
     */
    public OssmProxiesResource toResource(List<OssmProxy> proxies) {

        // The proxies keep their input order. An empty input list gives a resource with an empty
        // list.
        OssmProxiesResource proxiesRes = new OssmProxiesResource();
        for (OssmProxy proxy : proxies) {
            proxiesRes.addProxy(toResource(proxy));
        }
        return proxiesRes;
    }

    /**
     * This method converts the OSSM Proxy representation to the representation
     * that will be returned as part of the REST API.
     *
     * @param proxy OSSM proxy representation.
     * @return The representation that may be used by the REST API.
     */
    public OssmProxyResource toResource(OssmProxy proxy) {
        // Fields are copied one to one with no defaults, so null values from the proxy stay null
        // and are then dropped by NON_NULL.
        OssmProxyResource proxyRes = new OssmProxyResource();

        proxyRes.setId(proxy.getId());
        proxyRes.setName(proxy.getName());
        proxyRes.setAgentId(proxy.getAgentId());
        proxyRes.setVadpProxyId(proxy.getVadpProxyId());
        proxyRes.setIdentityId(proxy.getIdentityId());
        proxyRes.setSiteId(proxy.getSiteId());
        proxyRes.setStorageId(proxy.getStorageId());
        proxyRes.setIpAddr(proxy.getIpAddr());
        proxyRes.setStatus(proxy.getStatus());
        proxyRes.setAgentStatus(proxy.getAgentStatus());
        proxyRes.setPort(proxy.getPort());
        proxyRes.setAgentOfflineMa(proxy.getAgentOfflineMa());
        proxyRes.setAgentOutOfSync(proxy.getAgentOutOfSync());
        proxyRes.setKey(proxy.getKey());
        proxyRes.setKeyFingerprint(proxy.getKeyFingerprint());
        proxyRes.setKeyType(proxy.getKeyType());

        return proxyRes;
    }
}

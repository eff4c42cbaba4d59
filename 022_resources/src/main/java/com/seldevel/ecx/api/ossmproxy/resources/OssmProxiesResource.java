/*
 * Holds the list of proxy resources returned by the REST API. The list starts empty, so addProxy
 * can append to it straight away, while setProxies replaces it outright.
 */
package com.seldevel.ecx.api.ossmproxy.resources;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OssmProxiesResource extends BaseResourceSupport {

    /**
     * Null properties are left out when this object is written as JSON, so a list set to null is
     * omitted.
     */
    private List<OssmProxyResource> proxies = new ArrayList<OssmProxyResource>();

    public List<OssmProxyResource> getProxies() {
        return proxies;
    }

    public void setProxies(final List<OssmProxyResource> proxies) {
        this.proxies = proxies;
    }

    public void addProxy(OssmProxyResource proxy) {
        proxies.add(proxy);
    }
}

/*
 * Proxy retrieval failure that also records the site involved. siteName is fixed at construction,
 * holds whatever the caller passed, including null, and getSiteName returns it unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorProxyGetSiteException extends HypervisorException {

    private static final long serialVersionUID = 1907346989404752129L;
    private final String siteName;

    public HypervisorProxyGetSiteException(HypervisorManagementServer hvServer, String msg, Throwable e, String siteName) {
        super(hvServer, msg, e);
        this.siteName = siteName;
    }

    public String getSiteName() {
        return siteName;
    }
}

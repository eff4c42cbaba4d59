/*
 * Raised when no enabled proxy exists for a site, keeping the site name for callers to read.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VadpProxyNoEnabledForSiteException extends XSBException {

    private static final long serialVersionUID = 3290690090033327402L;

    private String site;

    public VadpProxyNoEnabledForSiteException(String site) {
        // A null site appears as the text null in the message.
        super("No enabled proxy found for site: " + site);
        this.site = site;
    }

    public String getSite() {
        return site;
    }

}

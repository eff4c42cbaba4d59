/*
 * Base resource adding VNX id and site name fields; EMCVNXBaseResourceAssembler.setSiteInfo fills
 * in the site name.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class EMCVNXBaseResourceSupport extends BaseResourceSupport {

    private String emcvnxId;
    private String siteName;

    public String getEmcvnxId() {
        return emcvnxId;
    }
    public void setEmcvnxId(String emcvnxId) {
        this.emcvnxId = emcvnxId;
    }
    public String getSiteName() {
        return siteName;
    }
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}

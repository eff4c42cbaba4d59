/*
 * Resource pairing a StorageSite with an rbacPath string.
 */
package com.seldevel.ecx.api.storage.type;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class StorageSiteResource extends BaseResourceSupport
{
    @JsonUnwrapped
    private StorageSite site;
    private String rbacPath;
    
    public StorageSiteResource()
    {
        super();
    }
    
    public StorageSite getSite()
    {
        return site;
    }
    public void setSite(StorageSite site)
    {
        this.site = site;
    }

    public String getRbacPath()
    {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath)
    {
        this.rbacPath = rbacPath;
    }

}

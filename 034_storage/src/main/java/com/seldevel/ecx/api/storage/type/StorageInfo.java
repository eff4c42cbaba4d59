/*
 * Resource carrying a storage id and the name of its site, both as plain strings, on top of the
 * base resource support it extends.
 */
package com.seldevel.ecx.api.storage.type;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Describes storage 
 *
 */
public class StorageInfo extends BaseResourceSupport
{
    private String storageId;
    private String site;
    
    public String getStorageId()
    {
        return storageId;
    }
    public void setStorageId(String storageId)
    {
        this.storageId = storageId;
    }
    public String getSite()
    {
        return site;
    }
    public void setSite(String site)
    {
        this.site = site;
    }
    
    
}

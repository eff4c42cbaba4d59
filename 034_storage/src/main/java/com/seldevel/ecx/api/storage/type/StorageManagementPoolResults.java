/*
 * Carries one storage's pool listing; JSON reading ignores properties that have no matching field,
 * and the getters and setters are the only way data moves in and out. The pools list holds
 * StorageManagementPool catalog objects as they are, while the other fields describe the storage
 * itself.
 */
package com.seldevel.ecx.api.storage.type;

import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The management pools of one storage as the pool API returns them, with the storage's site,
 * type and availability added by the caller.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageManagementPoolResults
{
    private String storageId;
    private String site;
    private String type;
    /**
     * status and errorDescription are free Strings; no relation between them is enforced here.
     */
    private String status;
    private String errorDescription;
    /**
     * Null until setPools is called; the getter hands back this same list, so changes made through
     * it change this object.
     */
    private List<StorageManagementPool> pools;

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
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getErrorDescription()
    {
        return errorDescription;
    }
    public void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }
    public List<StorageManagementPool> getPools()
    {
        return pools;
    }
    public void setPools(List<StorageManagementPool> pools)
    {
        this.pools = pools;
    }
}

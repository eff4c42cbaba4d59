/*
 * Wraps a catalog LUN with links for JSON output. The LUN's own properties are flattened into the
 * top level, next to a fixed resourceType of lun and an rbacPath. The class annotations pass a
 * visibility setting and mix-in classes to the serialization setup.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {StorageCatalogLun.class, DTOProviderBaseTypeIgnoreMixin.class})
public class StorageCatalogLunResource extends BaseResourceSupport{
    // Constant returned by getResourceType; it has no setter.
    private final String resourceType = "lun";
    
    // JsonUnwrapped writes the LUN's properties straight into this object instead of under a
    // nested storageCatalogLun key.
    @JsonUnwrapped
    private StorageCatalogLun storageCatalogLun;
    private String rbacPath;
    
    public StorageCatalogLunResource() {
    }

    /**
     * @return the storageCatalogLun
     */
    public StorageCatalogLun getStorageCatalogLun() {
        return storageCatalogLun;
    }

    /**
     * @param storageCatalogLun the storageCatalogLun to set
     */
    public void setStorageCatalogLun(StorageCatalogLun storageCatalogLun) {
        this.storageCatalogLun = storageCatalogLun;
    }
    
    public String getResourceType(){
        return this.resourceType;
    }

    /**
     * @return the rbacPath
     */
    public String getRbacPath() {
        return rbacPath;
    }

    /**
     * @param rbacPath the rbacPath to set
     */
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
    
}

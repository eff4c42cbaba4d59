/*
 * Turns LUN objects into resources with links. toCatalogResource wraps a catalog LUN as it is and
 * links it under the catalog controller, adding request params taken from the query options.
 * toResource converts a storage LUN's catalog object and links it under the storage controller for
 * that LUN's server.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageLunResourceAssembler {
    /**
     * Creates a lun resource representation for a catalog lun object. 
     * @param lun catalog lun 
     * @param queryOptions query options 
     * @return lun resource
     */
    public StorageCatalogLunResource toCatalogResource(StorageCatalogLun lun, BaseQueryOptions queryOptions) {
        StorageCatalogLunResource pr = new StorageCatalogLunResource();
        pr.setStorageCatalogLun(lun);        
        StorageLunResourceLinks linksBuilder = new StorageLunResourceLinks();
        // A null volume id switches the links to the storage-level lun path instead of the volume
        // path.
        linksBuilder.buildCatalogLinks(lun.getStorageId(), lun.getStorageVolumeId(), lun.getStorageLunId(), StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        pr.setLinks(linksBuilder);
        
        return pr;
    }
    
    
    public StorageLunResource toResource(StorageLun lun) {
        StorageLunResource pr = new StorageLunResource();
        // ObjectMappingUtil.convert maps the catalog object into the StorageCatalogLun type the
        // resource holds.
        pr.setStorageCatalogLun(ObjectMappingUtil.convert(lun.getCatalogObject(), StorageCatalogLun.class));
        StorageLunResourceLinks linksBuilder = new StorageLunResourceLinks();
        // Storage and server ids come from the lun itself, while the volume and LUN ids come from
        // its catalog object.
        linksBuilder.buildLinks(lun.getStorageId(), lun.getStorageServerId(), lun.getCatalogObject().getStorageVolumeId(), lun.getCatalogObject().getStorageLunId());
        pr.setLinks(linksBuilder);
        
        return pr;
    }
}

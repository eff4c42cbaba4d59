package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupResource;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageConsistencyGroupResourceAssembler {

    /**
     * Wraps a catalog consistency group with its RBAC path and session id. Its links carry the
     * catalog query parameters so that follow-up requests keep the same catalog context.
     */
    public StorageCatalogConsistencyGroupResource toCatalogResource(StorageCatalogConsistencyGroup volume, BaseQueryOptions queryOptions) {
    	StorageCatalogConsistencyGroupResource resource = new StorageCatalogConsistencyGroupResource();
        resource.setStorageCatalogConsistencyGroup(volume);
        resource.setRbacPath(volume.getRbacPath());
        // The session id is exposed as a string.
        resource.setSessionId(Long.toString(volume.getSessionId()));
        final StorageConsistencyGroupResourceLinks links = new StorageConsistencyGroupResourceLinks();
        links.buildCatalogLinks(volume.getStorageId(), volume.getStorageConsistencyGroupId(),StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        resource.setLinks(links);
        return resource;
    }

    /**
     * A live consistency group is shown through its catalog object, converted to the catalog type.
     * Its links are scoped by storage server and carry no query parameters.
     */
    public StorageConsistencyGroupResource toResource(StorageConsistencyGroup   volume){
    	StorageConsistencyGroupResource  resource = new StorageConsistencyGroupResource();
        resource.setStorageCatalogConsistencyGroup(ObjectMappingUtil.convert(volume.getCatalogObject(), StorageCatalogConsistencyGroup.class));
        final StorageConsistencyGroupResourceLinks links = new StorageConsistencyGroupResourceLinks();
        // The live object's id is the group segment of the path.
        links.buildLinks(volume.getStorageId(), volume.getStorageServerId(), volume.getId());
        resource.setLinks(links);
        return resource;

    }

}

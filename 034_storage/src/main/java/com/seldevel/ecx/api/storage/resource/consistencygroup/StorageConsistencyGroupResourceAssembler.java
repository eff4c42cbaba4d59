/*
 * Turns one consistency group into a REST resource in two forms. The catalog form keeps the
 * catalog record as given and copies its RBAC path and session id. The server form is built from a
 * service-provider group whose catalog object is converted into the catalog type. Each form gets
 * its links from StorageConsistencyGroupResourceLinks.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupResource;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageConsistencyGroupResourceAssembler {

    public StorageCatalogConsistencyGroupResource toCatalogResource(StorageCatalogConsistencyGroup consistencyGroup, BaseQueryOptions queryOptions) {
    	StorageCatalogConsistencyGroupResource resource = new StorageCatalogConsistencyGroupResource();
        resource.setStorageCatalogConsistencyGroup(consistencyGroup);
        resource.setRbacPath(consistencyGroup.getRbacPath());
        // The session id is carried as its decimal string, for example 42 becomes "42".
        resource.setSessionId(Long.toString(consistencyGroup.getSessionId()));
        final StorageConsistencyGroupResourceLinks links = new StorageConsistencyGroupResourceLinks();
        links.buildCatalogLinks(consistencyGroup.getStorageId(), consistencyGroup.getStorageConsistencyGroupId(),StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        resource.setLinks(links);
        return resource;
    }

    public StorageConsistencyGroupResource toResource(StorageConsistencyGroup   consistencyGroup){
    	StorageConsistencyGroupResource  resource = new StorageConsistencyGroupResource();
        resource.setStorageCatalogConsistencyGroup(ObjectMappingUtil.convert(consistencyGroup.getCatalogObject(), StorageCatalogConsistencyGroup.class));
        final StorageConsistencyGroupResourceLinks links = new StorageConsistencyGroupResourceLinks();
        // The server-scoped links use the storage, server and group ids and, unlike the catalog
        // form, carry no request parameters. This form also leaves the RBAC path and session id
        // unset.
        links.buildLinks(consistencyGroup.getStorageId(), consistencyGroup.getStorageServerId(), consistencyGroup.getId());
        resource.setLinks(links);
        return resource;

    }

}

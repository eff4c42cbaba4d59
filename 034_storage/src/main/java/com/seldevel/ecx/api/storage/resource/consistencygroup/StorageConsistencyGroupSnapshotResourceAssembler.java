/*
 * Turns one consistency group snapshot into a REST resource in two forms. The catalog form keeps
 * the catalog record as given, copies its RBAC path and session id, and builds parameterised
 * catalog links from its storage, group and snapshot ids. The server form converts the
 * service-provider snapshot's catalog object into the catalog type and builds server-scoped links.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotResource;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageConsistencyGroupSnapshotResourceAssembler {

    public StorageCatalogConsistencyGroupSnapshotResource toCatalogResource(StorageCatalogConsistencyGroupSnapshot  consistencyGroupSnapshot, BaseQueryOptions queryOptions) {
    	StorageCatalogConsistencyGroupSnapshotResource consistencyGroupSnapshotResource = new StorageCatalogConsistencyGroupSnapshotResource();
    	consistencyGroupSnapshotResource.setStorageCatalogConsistencyGroupSnapshot(consistencyGroupSnapshot);
    	consistencyGroupSnapshotResource.setRbacPath(consistencyGroupSnapshot.getRbacPath());
    	// The session id is stored as its decimal string.
    	consistencyGroupSnapshotResource.setSessionId(Long.toString(consistencyGroupSnapshot.getSessionId()));
        final StorageConsistencyGroupSnapshotResourceLinks links = new StorageConsistencyGroupSnapshotResourceLinks();

        links.buildCatalogLinks(consistencyGroupSnapshot.getStorageId(), consistencyGroupSnapshot.getStorageConsistencyGroupId(), 
        		                consistencyGroupSnapshot.getStorageConsistencyGroupSnapshotId(),StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        consistencyGroupSnapshotResource.setLinks(links);
        return consistencyGroupSnapshotResource;
    }
    
    public StorageConsistencyGroupSnapshotResource toResource(StorageConsistencyGroupSnapshot consistencyGroupSnapshot){
    	StorageConsistencyGroupSnapshotResource consistencyGroupSnapshotResource = new StorageConsistencyGroupSnapshotResource();
    	// This conversion must run before the links are built, because the group and snapshot ids
    	// for the links are read back from this converted object, not from the service-provider
    	// snapshot.
    	consistencyGroupSnapshotResource.setStorageCatalogConsistencyGroupSnapshot(ObjectMappingUtil.convert(consistencyGroupSnapshot.getCatalogObject(), StorageCatalogConsistencyGroupSnapshot.class));
		final StorageConsistencyGroupSnapshotResourceLinks links = new StorageConsistencyGroupSnapshotResourceLinks();
		// The storage and server ids come from the service-provider snapshot itself. The result is
		// self .../server/{serverId}/consistencygroup/{groupId}/snapshot/{snapshotId}, with up one
		// level higher.
		links.buildLinks(consistencyGroupSnapshot.getStorageId(), consistencyGroupSnapshot.getStorageServerId(), consistencyGroupSnapshotResource.getStorageCatalogConsistencyGroupSnapshot().getStorageConsistencyGroupId(), consistencyGroupSnapshotResource.getStorageCatalogConsistencyGroupSnapshot().getStorageConsistencyGroupSnapshotId());
        consistencyGroupSnapshotResource.setLinks(links);
        return consistencyGroupSnapshotResource;
    }
    
}

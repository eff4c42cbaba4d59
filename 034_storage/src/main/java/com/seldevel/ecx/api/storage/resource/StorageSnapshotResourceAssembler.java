/*
 * Turns snapshot objects into resources that carry their links. toCatalogResource copies a catalog
 * snapshot together with its RBAC path and session id, and links it by storage, volume and
 * snapshot ids under the catalog controller. toResource maps a provider snapshot's catalog object
 * into a catalog snapshot and links it through the storage controller path.
 * toCatalogBackupResource only delegates to toResource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageSnapshotResourceAssembler  {
	
	public StorageCatalogSnapshotResource toCatalogResource(StorageCatalogSnapshot storageCatalogSnapshot,
			BaseQueryOptions resourceQueryOptions) {
		StorageCatalogSnapshotResource storageCatalogSnapshotResource = new StorageCatalogSnapshotResource();
		storageCatalogSnapshotResource.setStorageCatalogSnapshot(storageCatalogSnapshot);
		storageCatalogSnapshotResource.setRbacPath(storageCatalogSnapshot.getRbacPath());
		// The numeric session id is stored as decimal text, so 42 becomes "42".
		storageCatalogSnapshotResource.setSessionId(Long.toString(storageCatalogSnapshot.getSessionId()));
		StorageSnapshotResourceLinks storageSnapshotResourceLinks = new StorageSnapshotResourceLinks();
		// The parent primary key fills the volume slot of the link path and the primary key fills
		// the snapshot slot.
		storageSnapshotResourceLinks.buildCatalogLinks(storageCatalogSnapshot.getStorageId(),
				storageCatalogSnapshot.getParentPrimaryKey(),
				storageCatalogSnapshot.getPrimaryKey(),
				StorageHelper.getCatalogRelatedRequestParams(resourceQueryOptions));
		storageCatalogSnapshotResource.setLinks(storageSnapshotResourceLinks);
		return storageCatalogSnapshotResource;
	}
	
	public StorageSnapshotResource toResource(StorageSnapshot storageSnapshot) {
		StorageSnapshotResourceLinks storageSnapshotResourceLinks = new StorageSnapshotResourceLinks();
		// The links are built first, so toResourceWithLinks receives a finished links object to
		// attach.
		storageSnapshotResourceLinks.buildLinks(storageSnapshot);
		return toResourceWithLinks(storageSnapshot, storageSnapshotResourceLinks);
	}
	
	private StorageSnapshotResource toResourceWithLinks(StorageSnapshot storageSnapshot,
			StorageSnapshotResourceLinks storageSnapshotResourceLinks) {
		StorageSnapshotResource storageSnapshotResource = new StorageSnapshotResource();
		// The catalog object is converted into a new StorageCatalogSnapshot rather than set as is.
		// Unlike toCatalogResource, no RBAC path or session id is copied.
		storageSnapshotResource.setStorageCatalogSnapshot(ObjectMappingUtil.convert(storageSnapshot.getCatalogObject(), StorageCatalogSnapshot.class));
		storageSnapshotResource.setLinks(storageSnapshotResourceLinks);
		return storageSnapshotResource;
	}

	public StorageSnapshotResource toCatalogBackupResource(StorageSnapshot storageSnapshot) {
		return toResource(storageSnapshot);
	}

}

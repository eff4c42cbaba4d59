/*
 * Turns storage LUN objects into single LUN API resources and pairs each with a link set built by
 * StorageLunResourceLinks. There are three entry points: a version view, a server-scoped live view
 * and a catalog view. Each one wraps the catalog object, builds the matching links and returns the
 * resource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

public class StorageLunResourceAssembler {

	public StorageCatalogLunResource toVersionResource(StorageCatalogLun lun, String requestParams) {
		StorageLunResourceLinks links = new StorageLunResourceLinks();

		// Both values stay null when the LUN has no protection info, and a null recovery point
		// leaves the recovery point link unset.
		String recoveryPointId = lun.getProtectionInfo() != null ? lun.getProtectionInfo().getRecoveryPoint() : null;
		String snapshotName = lun.getProtectionInfo() != null ? lun.getProtectionInfo().getSnapShotName() : null;

		links.buildVersionLinks(lun.getStorageType(), lun.getStorageId(), lun.getPrimaryKey(), lun.getSessionId(),
				snapshotName, recoveryPointId, requestParams);

		StorageCatalogLunResource resource = new StorageCatalogLunResource();
		resource.setStorageCatalogLun(lun);
		resource.setLinks(links);

		if (lun.getProtectionInfo() != null && lun.getProtectionInfo().getProtectionTime() != null) {
			resource.setProtectionTime(lun.getProtectionInfo().getProtectionTime());
		}

		if (lun.getSessionId() != null) {
			resource.setSessionId(lun.getSessionId().toString());
		}

		/* Add pk formatting, that used in lun version list */
		resource.setOriginalPk(lun.getPrimaryKey());
		// The links above were built from the raw key. Here the key of the LUN held by the
		// resource is rewritten, and the unchanged key is kept as the original pk. For example,
		// key abc with session 7 becomes lun.abc.7, and a null session gives lun.abc.null.
		resource.getStorageCatalogLun()
				.setPrimaryKey("lun." + resource.getStorageCatalogLun().getPrimaryKey() + "." + lun.getSessionId());

		return resource;
	}

	/**
	 * The live view takes the catalog object from the StorageLun and scopes the links under the
	 * given server id.
	 */
	public StorageCatalogLunResource toResource(String serverId, StorageLun lun) {
		StorageCatalogLunResource resource = new StorageCatalogLunResource();
		resource.setStorageCatalogLun(lun.getCatalogObject());

		StorageLunResourceLinks links = new StorageLunResourceLinks();
		links.buildLinks(lun.getStorageType(), lun.getStorageId(), serverId, lun.getId());
		resource.setLinks(links);

		return resource;
	}

	/**
	 * The hlo flag goes to the link builder, where true leaves out the recovery point, versions
	 * and latest version links.
	 */
	public StorageCatalogLunResource toCatalogResource(StorageCatalogLun lun, boolean hlo, BaseQueryOptions queryOptions) {
		StorageCatalogLunResource resource = new StorageCatalogLunResource();
		resource.setStorageCatalogLun(lun);

		StorageLunResourceLinks links = new StorageLunResourceLinks();
		links.buildCatalogLinks(lun.getStorageType(), lun.getStorageId(), lun.getPrimaryKey(), hlo, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		resource.setLinks(links);

		return resource;
	}
}

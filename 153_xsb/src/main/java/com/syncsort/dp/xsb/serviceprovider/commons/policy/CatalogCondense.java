package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import java.util.List;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

/**
 * Removes from the recovery catalog the records of storage objects that are gone from their
 * storage: a snapshot (with, unless only the storage record is to go, the records of its copies),
 * a consistency group or a consistency group snapshot.
 */
public class CatalogCondense {

	private static String byPk(String pk) {
		return ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));
	}

	private static void deleteByPk(ProtectionCatalogProviderContext catalogProvider, DTOBase dto) {
		if (dto.getPrimaryKey() != null) {
			catalogProvider.delete(newOf(dto), byPk(dto.getPrimaryKey()), null);
		}
	}

	private static DTOBase newOf(DTOBase dto) {
		try {
			return dto.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + dto.getClass().getName(), e);
		}
	}

	public void condenseStorageSnapshot(StorageCatalogSnapshot snapshot, ProtectionCatalogProviderContext catalogProvider,
			AppCatalogProviderContext appCatalogProviderContext, boolean storageOnly, TaskContext taskContext,
			CatalogFactory catalogFactory, EnumMessageSource messageSource) {
		condenseStorageCatalogSnapshot(snapshot, catalogProvider, storageOnly);
	}

	public void condenseStorageCatalogSnapshot(StorageCatalogSnapshot snapshot,
			ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, snapshot);
		if (!storageOnly && snapshot.getStorageSnapshotId() != null) {
			List<ApiFilterUtils.FilterSpec> copies = ApiFilterUtils.getFilterSpec("replicatedSnapshot.srcSnapshotId", "=",
					snapshot.getStorageSnapshotId());
			catalogProvider.delete(new StorageSnapshotReplication(), ApiFilterUtils.getFilterString(copies), null);
		}
	}

	public void condenseStorageConsistencyGroup(StorageCatalogConsistencyGroup group,
			ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, group);
	}

	public void condenseStorageConsistencyGroupSnapshot(StorageCatalogConsistencyGroupSnapshot snapshot,
			ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, snapshot);
	}

	/** Removes a flash copy that is gone from the array from the catalog. */
	public void condenseFlashCopy(IBMSVCFlashCopy flashCopy, ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, flashCopy);
	}

	/** Removes a FlashCopy consistency group that is gone from the array, and its flash copies, from the catalog. */
	public void condenseFCConsistencccyGroup(IBMSVCFCConsistGroup group, ProtectionCatalogProviderContext catalogProvider,
			boolean storageOnly) {
		if (group.getFlashCopies() != null) {
			for (IBMSVCFlashCopy fc : group.getFlashCopies()) {
				deleteByPk(catalogProvider, fc);
			}
		}
		deleteByPk(catalogProvider, group);
	}

	/** Removes an EMC VNX snapshot that is gone from the array from the catalog. */
	public void condenseEMCVNXSnapshot(EMCVNXSnapshot snapshot, ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, snapshot);
	}
}

package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;

import java.util.List;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

/**
 * Removes from the recovery catalog the records of storage objects that are gone from their
 * storage: a snapshot (with, unless only the storage record is to go, the records of its copies),
 * a consistency group or a consistency group snapshot.
 */
public class CatalogCondense {

	/** The recovery catalog the record lookups and deletes below work on. */
	private ProtectionCatalogProviderContext catalogProviderContext;

	public void setCatalogProviderContext(ProtectionCatalogProviderContext catalogProviderContext) {
		this.catalogProviderContext = catalogProviderContext;
	}

	/** The recovery point with this primary key, null when the catalog holds none. */
	public RecoveryPoint getRecoveryPoint(String recoveryPointPk) {
		if (recoveryPointPk == null) {
			return null;
		}
		List<RecoveryPoint> found = catalogProviderContext.query(new RecoveryPoint(), byPk(recoveryPointPk), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/** Removes the recovery point (every version with its primary key) from the catalog. */
	public void deleteRecoveryPoint(RecoveryPoint recoveryPoint) {
		catalogProviderContext.deleteDTO(new RecoveryPoint(), byPk(recoveryPoint.getPrimaryKey()));
	}

	/** Removes the copy of the database (by primary key) the session cataloged. */
	public void deleteDatabaseSession(String databasePk, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", databasePk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		catalogProviderContext.deleteDTO(new DatabaseInfo(), ApiFilterUtils.getFilterString(filterSpecs));
	}

	/**
	 * Removes the backup metadata records the session cataloged. They carry no protection info, so
	 * the session (which runs one sub-policy) selects them.
	 */
	public void deleteDatabaseMetadatas(Long sessionId, String subPolicyName) {
		catalogProviderContext.deleteDTO(new BackupMetaData(),
				ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId)));
	}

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

	/** Removes a FlashCopy 2.0 volume snapshot that is gone from the array from the catalog. */
	public void condenseVolumeSnapshot(IBMSVC2VolumeSnapshot snapshot, ProtectionCatalogProviderContext catalogProvider,
			boolean storageOnly) {
		deleteByPk(catalogProvider, snapshot);
	}

	/** Removes an emulated consistency group (a volume group of a second-generation array) from the catalog. */
	public void condenseEmulatedConsistencccyGroup(IBMSVC2EmulatedConsistGroup group,
			ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, group);
	}

	/** Removes the consistency group snapshots the group's session cataloged. */
	public void deleteStorageConsistencyGroupSnapshotBySessionId(StorageCatalogConsistencyGroup group,
			ProtectionCatalogProviderContext catalogProvider) {
		catalogProvider.deleteDTO(new StorageCatalogConsistencyGroupSnapshot(),
				ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("sessionId", "=", group.getSessionId())));
	}

	/** Removes an EMC VNX snapshot that is gone from the array from the catalog. */
	public void condenseEMCVNXSnapshot(EMCVNXSnapshot snapshot, ProtectionCatalogProviderContext catalogProvider, boolean storageOnly) {
		deleteByPk(catalogProvider, snapshot);
	}

	/** Removes a NetApp snapshot that was deleted from its volume from the catalog. */
	public void condenseSnapshot(NetappSnapshot snapshot, ProtectionCatalogProviderContext catalogProvider, boolean storageOnly,
			boolean condenseCopies) {
		deleteByPk(catalogProvider, snapshot);
	}
}

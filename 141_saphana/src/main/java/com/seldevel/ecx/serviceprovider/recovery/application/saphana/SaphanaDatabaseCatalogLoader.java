package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

/**
 * SAP HANA's catalog reading for a Database, as Cache's: logs come from the newer catalog database,
 * no separate log backup disk, log and data disks kept apart, metadata by database id.
 */
public class SaphanaDatabaseCatalogLoader extends DatabaseCatalogLoader {

	public SaphanaDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer,
			String sourceHref, boolean isPit, boolean isTemporaryLog) {
		super(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
	}

	public Catalog.Database getLogDatabase() {
		return getCatalogDatabaseNewer();
	}

	public boolean isLogBackupDiskRequired() {
		return false;
	}

	public boolean isCombineLogAndDataDisks() {
		return false;
	}

	public String getPrePostSnapshotterBeanName() {
		return SaphanaAppConstants.SAPHANA_PPS_BEAN_NAME;
	}

	public Object getBackupMetadata(Catalog.BackupMetadata metadata, String id) {
		return metadata.getInstances().get(id);
	}
}

/*
 * Loads catalog database data for cache recovery. It always takes log data from the newer catalog
 * database, needs no separate log disk, keeps log and data disks apart, names the cache pre/post
 * snapshotter bean, and finds backup metadata by instance id.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class CacheDatabaseCatalogLoader extends DatabaseCatalogLoader {

	public CacheDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer,
			String sourceHref, boolean isPit, boolean isTemporaryLog) {
		super(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
	}

	
	/**
	 * Get database which is used for transaction log backup. For CACHE it always newest.
	 * @return Database.
	 */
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
		return CacheAppConstants.ISCACHE_PPS_BEAN_NAME;
	}
	
	/**
	 * Backup metadata is looked up in the per-instance entries under the given id.
	 */
	public Object getBackupMetadata(Catalog.BackupMetadata metadata, String id) {
		return metadata.getInstances().get(id);
	}	
	
}

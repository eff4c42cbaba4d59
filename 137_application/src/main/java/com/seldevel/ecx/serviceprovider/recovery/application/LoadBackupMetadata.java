/*
 * Fills in a database's data and log backup metadata only when it is missing. For each kind that
 * is unset but has a catalog URI, it fetches the catalog object through the shared cache. The
 * database catalog loader then turns that object into metadata for the database id, which is
 * stored as a JSON string.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;

public class LoadBackupMetadata {

	private final CatalogCache cache;

	public LoadBackupMetadata(CatalogCache cache) {
		this.cache = cache;
	}

	public void load(DatabaseCatalogLoader dcl, Database database) {

		// A null loader or database leaves everything unchanged and raises no error.
		if (null == dcl || null == database) {
			return;
		}

		// Each kind is checked independently, so a database with only a log URI gets only log
		// metadata, and existing values are never reloaded.
		if (database.getBackupMetadataData() == null && database.getBackupMetadataUriData() != null) {
			Catalog.BackupMetadata catalogBackupMetadataData = cache.getCatalogObject(database.getBackupMetadataUriData(), Catalog.BackupMetadata.class);

			Object backupMetadataData = dcl.getBackupMetadata(catalogBackupMetadataData, database.getId());
			database.setBackupMetadataData(Util.jsonStringFromObject(backupMetadataData));
		}

		if (database.getBackupMetadataLog() == null && database.getBackupMetadataUriLog() != null) {
			Catalog.BackupMetadata catalogBackupMetadataLog = cache.getCatalogObject(database.getBackupMetadataUriLog(), Catalog.BackupMetadata.class);

			Object backupMetadataLog = dcl.getBackupMetadata(catalogBackupMetadataLog, database.getId());
			database.setBackupMetadataLog(Util.jsonStringFromObject(backupMetadataLog));
		}
	}
}

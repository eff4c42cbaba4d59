/*
 * Sets the SQL choices for loading a database from the catalog. Logs come from the older catalog
 * entry, and a log backup disk is needed only for point-in-time recovery. Log and data disks are
 * always combined, and the backup metadata passed on is the catalog entry's instance list.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class SqlDatabaseCatalogLoader extends DatabaseCatalogLoader {

  public SqlDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer,
      String sourceHref, boolean isPit, boolean isTemporaryLog) {
    super(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
  }

  @Override
  public Catalog.Database getLogDatabase() {
    return getCatalogDatabaseOlder();
  }

  @Override
  public boolean isLogBackupDiskRequired() {
    return isPit();
  }

  @Override
  public boolean isCombineLogAndDataDisks() {
    return true;
  }

  @Override
  public String getPrePostSnapshotterBeanName() {
    return "RECOVERY_APPLICATION_SqlPrePostSnapshotter";
  }

  @Override
  public Object getBackupMetadata(Catalog.BackupMetadata catalogBackupMetadata, String id) {
    Object backupMetadata = catalogBackupMetadata.getInstances();
    return backupMetadata;
  }
}

/*
 * Oracle version of the database catalog loader: it takes log data from the newer catalog copy,
 * needs no separate log backup disk, keeps log and data disks apart, and names the Oracle pre/post
 * snapshotter bean. Backup metadata is looked up in the catalog's instance entries by id.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

public class OracleDatabaseCatalogLoader extends DatabaseCatalogLoader {
    
    public OracleDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer, 
            String sourceHref, boolean isPit, boolean isTemporaryLog) {
        super(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
    }
    
    @Override
    public Catalog.Database getLogDatabase() {
        return getCatalogDatabaseNewer();
    }
    
    @Override
    public boolean isLogBackupDiskRequired() {
        return false;
    }
    
    @Override
    public boolean isCombineLogAndDataDisks() {
        return false;
    }
    
    @Override
    public String getPrePostSnapshotterBeanName() {
        return "RECOVERY_APPLICATION_OraclePrePostSnapshotter";
    }
    
    @Override
    public Object getBackupMetadata(Catalog.BackupMetadata catalogBackupMetadata, String id)
    {
        // Metadata is looked up by the given id in the instances collection, not in a database
        // entry.
        Object backupMetadata = catalogBackupMetadata.getInstances().get(id);

        return backupMetadata;
    }
}

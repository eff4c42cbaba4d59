package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

/**
 * Log backup setup and cleanup. Databases are passed in the same server-to-databases map shape
 * used elsewhere.
 */
public interface LogBackupHandler {

    /**
     * Configures log backups for a list of databases up front.
     *
     * @param databasesToProtect set up log backup for these databases
     * @param taskContext TaskContext object
     */
    void configureLogBackup(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext);


    /**
     * Location where log backups are mounted.
     */
    String getLogBackupMountPoint();

    void setStatusUpdater(TaskStatusUpdater statusUpdater);

    /**
     * Takes the same map as configureLogBackup, so the same selection can be purged.
     */
    void autoPurgeLogs(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext);
}

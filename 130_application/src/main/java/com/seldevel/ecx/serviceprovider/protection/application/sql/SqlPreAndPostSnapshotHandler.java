/*
 * SQL snapshot hook with no quiescing work of its own: before a snapshot it marks every database
 * to protect as successfully prepared, so that each one goes on to the snapshot. Its
 * status-updater and post-snapshot methods do nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class SqlPreAndPostSnapshotHandler implements SnapshotHandler {
    @Override
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        // not used.
    }

    @Override
    public void performPreSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
        // A null map is a no-op; an empty map or empty set leaves nothing to mark.
        if (databasesToProtect == null) {
            return;
        }

        // override db pre backup success values to true so that we go into snapshot for them
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbEntry : databasesToProtect.entrySet()) {
            Set<DatabaseInfo> dbs = dbEntry.getValue();
            for (DatabaseInfo db : dbs) {
                // Set unconditionally, without contacting the database server.
                db.setPreBackupSuccess(true);
            }
        }
    }

    @Override
    public void performPostSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
        // not used
    }
}

/*
 * Contract for work done around snapshots: performPreSnapshots and performPostSnapshots each take
 * the databases to protect, grouped by application server, plus the task context, and a status
 * updater is supplied through its setter.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

public interface SnapshotHandler {
    void setStatusUpdater(TaskStatusUpdater statusUpdater);


    void performPreSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext);

    void performPostSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext);

}

/*
 * Defines the per-task steps of an application backup: the backup itself with progress reporting,
 * and processing after backup, mirror and replication. It also covers follow-on task parameters, a
 * snapshot handler chosen by whether the database is policy based, recording subtype and catalog
 * data for a session, and condensing snapshots and catalog.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.List;

public interface ApplicationBackupHandler {


    void setTaskContext(TaskContext taskContext);

    void performBackup(TaskContext taskCtx, SnapshotTaskProgressCollector snapshotTaskProgressCollector);

    void performPostBackupProcessing(TaskContext taskCtx);

    List<JobTaskParameters> getNextTaskParameter(TaskContext taskCtx);

    SnapshotHandler getSnapshotHandler(boolean isPolicyBasedDB);

    void setSubTypeAndCatalogProtectionData(String appType, String backupEngine, TaskContext taskCtx, long sessionId);

    void postMirrorProcessing(TaskContext taskContext);

    void postReplicationProcessing(TaskContext taskContext);

    void performVolumeSnapshotsCondense();

    void performCatalogCondense();
}

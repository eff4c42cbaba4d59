/*
 * Runs the replication step of an application protection job as a single chunk item. It polls a
 * shared progress collector until storage replications reach each phase, then works out which
 * databases or OS volumes were protected and catalogs the result. beforeExecution must run first,
 * since it loads the policy, progress collector, databases and volumes from the job session
 * context and picks the backup handler for the application type. next yields one item, so process
 * runs once and does all the work, while consume and afterExecution do nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.replication;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationBackupHandlerFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants;
import com.seldevel.ecx.serviceprovider.protection.application.VolumeUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.sql.PhysicalProtectionHandler;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectReplicationChunkExecutorBean")
@Scope("prototype")
public class ReplicationCatalogChunkExecutor implements ChunkExecutor {

	/**
	 * Guards next so that it hands out exactly one placeholder item per instance; each new
	 * prototype bean starts with it false.
	 */
	private boolean processed = false;
	private TaskContext taskContext;
	private ReplicationProgressCollector replicationProgressCollector;
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	private SWFPolicyInfo swfPolicyInfo;

	private static final Logger logger = LoggerFactory.getLogger(ProtectionServiceProviderConstants.class);

	@Autowired
	private MessageUtils messageUtils;

	private Map<String, Set<Volumes.Volume>> volumesToProtect;

	@Autowired
	private ApplicationBackupHandlerFactory backupHandlerFactory;

	private ApplicationBackupHandler backupHandler;

	@Override
	public void beforeExecution(TaskContext context) {

		this.taskContext = context;
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		replicationProgressCollector = (ReplicationProgressCollector) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");
		databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");
		volumesToProtect = (Map<String, Set<Volumes.Volume>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");
		TaskStatusUpdater statusUpdater = new TaskStatusUpdater(taskContext);
		// The same updater is published in the job session context and handed to messageUtils, so
		// progress messages and status updates go through one object.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STATUS_UPDATER", statusUpdater);
		backupHandler = backupHandlerFactory.getBackupHandler(ApplicationProtectionUtils.getApplicationType(taskContext));
		backupHandler.setTaskContext(taskContext);
		messageUtils.setStatusUpdater(statusUpdater);

	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	@Override
	public Object process(Object item) {

		// Resuming is not supported: the task is marked FAILED through TASK_COMPLETION_STATUS and
		// none of the waiting or cataloging runs.
		if (JobAndTaskContextUtils.isJobResumed(taskContext)) {
			logger.error("Resuming the job is not supported");
			taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
			return null;
		}
		// When a physical snapshot handler is present, this path waits until every replication is
		// waiting to start, takes the database snapshots itself, then calls
		// setCancelAllReplicationStart on the collector. Otherwise the code only waits until all
		// replications have started.
		Object objHandler = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		if (objHandler != null && objHandler instanceof PhysicalProtectionHandler) {
			messageUtils.waitForReplicationPreparationBeginMessage();
			PhysicalProtectionHandler physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;

			replicationProgressCollector.setTaskContext(taskContext);
			// Polls every 15 s until all replications are waiting to start or a cancel is
			// requested. An interrupt ends the wait like a cancel.
			while (true) {
				try {
					if (replicationProgressCollector.isAllWaitingToStartReplication()) {
						break;
					} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
						break;
					}
					Thread.sleep(15000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			messageUtils.waitForReplicationPreparationEndMessage();
			physicalProtectionHandler.performDatabaseSnapshotsForReplication(databasesToProtect, taskContext);
			replicationProgressCollector.setCancelAllReplicationStart();
		} else {
			messageUtils.waitForReplicationStartBeginMessage();
			// Same 15-second poll as the loop above: a cancel request or an interrupt also ends
			// it, and the interrupt flag is restored.
			while (true) {
				try {
					if (replicationProgressCollector.isAllReplicationStarted()) {
						break;
					} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
						break;
					}
					Thread.sleep(15000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			messageUtils.waitForReplicationStartEndMessage();
		}
		// The protection time is recorded as wall-clock milliseconds once the snapshots or
		// replication starts are done. Post-snapshot work runs before the cancel check, so it
		// still happens on a cancelled job.
		saveProtectionTime();
		performPostSnapshots();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}
		messageUtils.waitForReplicationCompletionBeginMessage();
		// Unlike the earlier waits, an interrupt here returns at once, skipping the completion end
		// message and all cataloging.
		while (true) {
			try {
				if (replicationProgressCollector.isAllReplicationCompleted()) {
					break;
				} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					break;
				}

				Thread.sleep(15000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		
		messageUtils.waitForReplicationCompletionEndMessage();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			return null;
		}
		
		// finding the protected databases.
		String appType = ApplicationProtectionUtils.getApplicationType(taskContext);
		// Any type other than osvolume or sql takes the last branch. sql gets no protected-item
		// scan or detail printing here, though it is still cataloged below.
		if (appType.equals("osvolume")) {
			findProtectedOsVolumes();
			printProtectedVolumeDetails();
			printUnProtectedDatabaseDetails();
		} else if(appType.equals("sql")){
			//nothing need to do for SQL
		} else{
			findProtectedDatabases();
			backupHandler.postReplicationProcessing(taskContext);
			messageUtils.printProtectedDatabasesDetails(databasesToProtect);
			messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);
		}
		/*
		 * finding the protected volumes mapped by the primary storage server.
		 */
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> storageProtectedVols = getStorageProtectedVolumes();

		// Both values are stored in the job session context, where other code sharing that context
		// can read them.
		taskContext.getJobsessionContext().setProperty("SKIPSNAPSHOT_CATALOGING", "true");
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STORAGE_PROTECTED_VOLS", storageProtectedVols);

		long sessionId = taskContext.getJobsessionContext().getSessionId();
		// A primary snapshot backup is cataloged under a derived session id rather than the job's
		// own.
		if (swfPolicyInfo.isPrimarySnapshotBackup()) {
			sessionId = getNewSessionId();
		}
		String subPolicyName = swfPolicyInfo.getCommonStorageReplicationSubPolicyName();
		backupHandler.setSubTypeAndCatalogProtectionData(subPolicyName, swfPolicyInfo.getSubPolicyTypeByName(subPolicyName), taskContext, sessionId);
		setTaskStatus();
		return null;
	}

	/**
	 * osvolume jobs take their task status from the volume map; every other type, sql included,
	 * takes it from the database map.
	 */
	private void setTaskStatus() {
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			VolumeUtils.setTaskStatus(volumesToProtect, taskContext);
		} else {
			DatabaseUtils.setTaskStatus(databasesToProtect, taskContext);
		}
	}

	private void printProtectedVolumeDetails() {
		messageUtils.printProtectedOsVolumeDetails(volumesToProtect);

	}

	private void printUnProtectedDatabaseDetails() {
		messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);

	}

	/**
	 * Keeps the thousands and above and replaces the last three digits with 950; for example,
	 * 1234567 becomes 1234000 + 950 = 1234950.
	 */
	private long getNewSessionId() {
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		long newSessionId = ((sessionId / 1000) * 1000) + 950;
		return newSessionId;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// No follow-on task parameters are produced by this chunk.
		return null;
	}

	private void findProtectedDatabases() {
		DatabaseUtils.findProtectedDatabases(databasesToProtect, taskContext);
		DatabaseUtils.populateDatabaseErrorMessages(databasesToProtect);
	}

	private void findProtectedOsVolumes() {
		VolumeUtils.findProtectedVolumes(volumesToProtect, taskContext);
		VolumeUtils.populateErrorMessages(volumesToProtect);
	}

	/**
	 * Picks the storage-primary volumes from the OS volume map or the database map, according to
	 * the application type. getProtectedVolumes then fills a new map keyed by storage server.
	 */
	private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> getStorageProtectedVolumes() {
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer, Set<DatabaseInfo.VolumeInfo>>();
		Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> storagePrimaryVolumesToProtect;
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			storagePrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(volumesToProtect);
		} else {
			storagePrimaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
		}
		ApplicationProtectionUtils.getProtectedVolumes(storagePrimaryVolumesToProtect, snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}

	private void performPostSnapshots() {
		// The database map is passed even for osvolume jobs.
		backupHandler.getSnapshotHandler(false).performPostSnapshots(databasesToProtect, taskContext);
	}

	private void saveProtectionTime() {

		long protectionTime = System.currentTimeMillis();
		taskContext.getJobsessionContext().setProperty("APPLICATION_PROTECTION_TIME", protectionTime);
	}

}

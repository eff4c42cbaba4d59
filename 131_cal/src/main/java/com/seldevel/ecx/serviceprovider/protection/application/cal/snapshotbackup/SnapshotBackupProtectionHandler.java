package com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup;

import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupThreadPool.SnapshotBackupJobInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Takes user requested backup jobs (from the selected source instances) and 
 * submits them to be performed through {@link SnapshotBackupThreadPool}.
 * Waits for all the submitted backup jobs complete.
 */
@Component
@Scope("prototype")
public class SnapshotBackupProtectionHandler implements ProtectionHandler {

	private static final Logger logger = LoggerFactory.getLogger(SnapshotBackupProtectionHandler.class);
	private TaskContext taskContext;
	/**
	 * Maps each app server to its job groups and each group to its jobs. The key is null when one
	 * command covers the whole instance, which HashMap allows. Each innermost set becomes one
	 * submission to the thread pool.
	 */
	private Map<AppServerInfo, Map<String, Set<SnapshotBackupJobInfo>>> appServersAndBackupJobInfos = 
			new HashMap<AppServerInfo, Map<String,Set<SnapshotBackupJobInfo>>>();
	
	@Autowired
	private ProtectionCommonUtils protectionCommonUtils;

	@Autowired
	private SnapshotBackupThreadPool snapshotBackupThreadPool;

	/**
	 * The entry point to perform all the user requested database protection/backup operations. 
	 * 
	 * @param sourceObjects {@link SourceObjects} which includes all user requested backup artifacts
	 * @param taskContext {@link TaskContext}
	 */
	@Override
	public void performDatabaseProtections(SourceObjects sourceObjects, TaskContext taskContext) {
		// Create, submit, then wait. The method returns only after every submitted job has
		// finished.
		this.taskContext = taskContext;
		createAllSnapshotBackupJobs(sourceObjects);
		submitAllSnapshotBackupJobs();
		waitForAllBackupJobsToFinish();
	}

	/**
	 * Creates all backup jobs that are supposed to be performed for the user requested
	 * source artifacts. Jobs are created per backup job group when the instance
	 * requires one command per job group.
	 * 
	 * @param sourceObjects {@link SourceObjects} which includes all user requested backup artifacts
	 */
	private void createAllSnapshotBackupJobs(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			// Cancellation is checked before each instance. Jobs already collected for earlier
			// instances are still submitted and awaited.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return;
			}
			try {
				InstanceInfo discoverInstanceInfo = instance.getDiscoverInstanceInfo();
				// An instance without discovery info is logged and skipped, so it gets no jobs.
				if (discoverInstanceInfo == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
							LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER.toString(), new Object[] {instance.getName()});
					continue;
				}
				boolean oneCommandPerJobGroup = Utils.isOneCommandPerJobGroupRequired(discoverInstanceInfo, 
									"snapshot");
				Set<String> backupJobGroups = Utils.getDatabaseBackupGroups(instance);
				Collection<AppServerInfo> appServers = protectionCommonUtils.
											getAppServersForInstance(instance, "snapshot");
				for (AppServerInfo appServer : appServers) {
					// One job per group per server. For example, 2 groups on 3 servers give 6 jobs
					// in 6 separate sets, so 6 submissions.
					if (oneCommandPerJobGroup) {
						for (String backupJobGroup : backupJobGroups) {
                                                        SnapshotBackupJobInfo snapshotBackupJobInfo = 
							new SnapshotBackupJobInfo(taskContext, appServer, instance);
							snapshotBackupJobInfo.setHonorJobGroup(true);
							snapshotBackupJobInfo.setJobGroupToBackup(backupJobGroup);
							addToAppServersAndBackupJobInfos(appServer, snapshotBackupJobInfo, backupJobGroup);
						}
					} else {
                                                // Without job groups, every instance on the same
                                                // server lands in that server's null-key set, so
                                                // they are submitted together as one worker.
                                                SnapshotBackupJobInfo snapshotBackupJobInfo = 
							new SnapshotBackupJobInfo(taskContext, appServer, instance);
						addToAppServersAndBackupJobInfos(appServer, snapshotBackupJobInfo, null);
					}
				}
			} catch (Exception e) {
				// A failure affects only this instance: its databases get the error message and
				// progress is updated, then the loop moves on. Jobs added for it before the
				// exception stay queued.
				String message = LogUtil.getMessage(null, LogMessages.BACKUP_FAILED_INSTANCE.toString(),
						new Object[] {instance.getName(), e.getLocalizedMessage()});
				Utils.appendErrorMessageToAllDatabases(instance.getSourceDatabases(), message);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
						LogMessages.BACKUP_FAILED_INSTANCE.toString(), new Object[] {instance.getName(),e.getLocalizedMessage()});
				logger.info(e.getLocalizedMessage(),e);
				Utils.ProgressInfo progressInfo = Utils.getProgressInfo(instance.getSourceDatabases(), null);
				Utils.updateIncJobProgress(taskContext, progressInfo);
			}
		}
	}

	/**
	 * Adds the given backup job info to appServersAndBackupJobInfos
	 * 
	 * @param appServer
	 * @param snapshotBackupJobInfo {@link SnapshotBackupThreadPool.SnapshotBackupJobInfo}
	 * @param backupJobGroup
	 */
	private void addToAppServersAndBackupJobInfos(AppServerInfo appServer,
                                                   SnapshotBackupJobInfo snapshotBackupJobInfo, String backupJobGroup) {
		Map<String, Set<SnapshotBackupJobInfo>> thisServerSnapshotBackupJobInfos = appServersAndBackupJobInfos.get(appServer);
		if (thisServerSnapshotBackupJobInfos == null) {
			thisServerSnapshotBackupJobInfos = new HashMap<String, Set<SnapshotBackupJobInfo>>();
			appServersAndBackupJobInfos.put(appServer, thisServerSnapshotBackupJobInfos);
		}
		Set<SnapshotBackupJobInfo> snapshotBackupJobInfos = thisServerSnapshotBackupJobInfos.get(backupJobGroup);
		if (snapshotBackupJobInfos == null) {
			snapshotBackupJobInfos = new HashSet<SnapshotBackupJobInfo>();
			thisServerSnapshotBackupJobInfos.put(backupJobGroup, snapshotBackupJobInfos);
		}
		snapshotBackupJobInfos.add(snapshotBackupJobInfo);
	}
	
	/**
	 * Submits the backup jobs of each job group of every app server to
	 * {@link SnapshotBackupThreadPool}.
	 */
	private void submitAllSnapshotBackupJobs() {
		// An exception stops the remaining submissions, but jobs already submitted are still
		// awaited.
		try {
			for (Map.Entry<AppServerInfo, Map<String, Set<SnapshotBackupJobInfo>>> oneServersAndBackupJobInfos : 
					appServersAndBackupJobInfos.entrySet()) {
				Map<String, Set<SnapshotBackupJobInfo>> groupsAndBackupJobInfos = oneServersAndBackupJobInfos.getValue();
				for (Map.Entry<String, Set<SnapshotBackupJobInfo>> onegroupAndBackupJobInfos : groupsAndBackupJobInfos.entrySet()) {
					Set<SnapshotBackupJobInfo> snapshotBackupJobInfos = onegroupAndBackupJobInfos.getValue();
					snapshotBackupThreadPool.submitSnapshotBackupJob(snapshotBackupJobInfos);
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_SUBMIT_DATABASE_BACKUP.toString(), new Object[] {e.getLocalizedMessage()} );
		}
	}

	/**
	 * Calls shutdown method of SnapshotBackupThreadPool to wait for all backup
	 * jobs of the current backup operation to be completed.
	 */
	private void waitForAllBackupJobsToFinish() {
		// After shutdown the pool accepts no more jobs, so each pool instance serves a single
		// backup operation.
		snapshotBackupThreadPool.shutdownAndWaitForTermination();
	}
}

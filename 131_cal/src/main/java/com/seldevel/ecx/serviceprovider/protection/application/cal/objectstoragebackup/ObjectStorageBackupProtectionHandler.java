/*
 * Builds object storage backup jobs for each selected instance, groups them by application server
 * and backup job group, hands each group to the shared thread pool, and then waits on the pool.
 * Spring prototype scope gives each lookup a fresh handler, so the job map and stored task context
 * belong to one protection run. performDatabaseProtections fixes the order: the task context is
 * stored first because job creation and cancellation checks read it, all jobs are built before any
 * is submitted, and waiting comes last.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup;

import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup.ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 
 * This is protection handler for object storage backup
 *
 */
@Component
@Scope("prototype")
public class ObjectStorageBackupProtectionHandler implements ProtectionHandler {
  private static final Logger logger = LoggerFactory.getLogger(ObjectStorageBackupProtectionHandler.class);
  /**
   * Set at the start of performDatabaseProtections and read while building jobs; null before that
   * call.
   */
  private TaskContext taskContext;
  /**
   * Application server, then job group name (null when groups are not honoured), then the jobs for
   * that pair; filled by createAllObjectStorageBackupJobs and handed to the pool by
   * submitAllObjectStorageBackupJobs.
   */
  private Map<AppServerInfo, Map<String, Set<ObjectStorageBackupJobInfo>>> appServersAndBackupJobInfos = new HashMap<>();

  @Autowired
  private ProtectionCommonUtils protectionCommonUtils;

  @Autowired
  private ObjectStorageBackupThreadPool objectStorageBackupThreadPool;

  /**
   * Creates the backup jobs for all instances, submits them to the thread pool and waits for them to finish.
   *
   */
  @Override
  public void performDatabaseProtections(SourceObjects sourceObjects, TaskContext taskContext) {
    this.taskContext = taskContext;
    createAllObjectStorageBackupJobs(sourceObjects);
    submitAllObjectStorageBackupJobs();
    waitForAllBackupJobsToFinish();
  }

  /**
   * All backup jobs are kept in a map that groups job by app server and job group.
   */
  private void createAllObjectStorageBackupJobs(SourceObjects sourceObjects) {
    Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
    for (SourceInstanceInfo instance : instances) {
      // Cancellation is checked once per instance; returning keeps jobs already built, and
      // performDatabaseProtections still submits them.
      if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
        return;
      }
      try {
        InstanceInfo discoverInstanceInfo = instance.getDiscoverInstanceInfo();
        // An instance with no discovery info is logged and skipped without writing an error onto
        // its databases.
        if (discoverInstanceInfo == null) {
          LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
              LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER.toString(),
              new Object[] { instance.getName() });
          continue;
        }
        // With per-group commands each app server gets one job per backup group, otherwise one job
        // per server under a null group key. For example, 2 servers and groups {g1, g2} yield 4
        // jobs in the first case and 2 in the second.
        boolean oneCommandPerJobGroup = Utils.isOneCommandPerJobGroupRequired(discoverInstanceInfo, "backup");
        Set<String> backupJobGroups = Utils.getDatabaseBackupGroups(instance);

        Collection<AppServerInfo> appServers = protectionCommonUtils.getAppServersForInstance(instance,
            "backup");
        for (AppServerInfo appServer : appServers) {
          if (oneCommandPerJobGroup) {
            for (String backupJobGroup : backupJobGroups) {
              ObjectStorageBackupJobInfo snapshotBackupJobInfo = new ObjectStorageBackupJobInfo(taskContext, appServer, instance);
              snapshotBackupJobInfo.setHonorJobGroup(true);
              snapshotBackupJobInfo.setJobGroupToBackup(backupJobGroup);
              addToAppServersAndBackupJobInfos(appServer, snapshotBackupJobInfo, backupJobGroup);
            }
          } else {
            ObjectStorageBackupJobInfo snapshotBackupJobInfo = new ObjectStorageBackupJobInfo(taskContext, appServer, instance);
            addToAppServersAndBackupJobInfos(appServer, snapshotBackupJobInfo, null);
          }

        }
      } catch (Exception e) {
        // A failure for one instance writes the message onto all its databases, logs it, advances
        // job progress for those databases and moves on to the next instance; jobs already added
        // for it stay in the map.
        String message = LogUtil.getMessage(null, LogMessages.BACKUP_FAILED_INSTANCE.toString(),
            new Object[] { instance.getName(), e.getLocalizedMessage() });
        Utils.appendErrorMessageToAllDatabases(instance.getSourceDatabases(), message);
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_FAILED_INSTANCE.toString(),
            new Object[] { instance.getName(), e.getLocalizedMessage() });
        logger.info(e.getLocalizedMessage(), e);
        Utils.ProgressInfo progressInfo = Utils.getProgressInfo(instance.getSourceDatabases(), null);
        Utils.updateIncJobProgress(taskContext, progressInfo);
      }
    }
  }

  /**
   * Creates the per-server map and the per-group set on first use, so no level is ever missing;
   * HashMap allows the null group key used when groups are not honoured.
   */
  private void addToAppServersAndBackupJobInfos(AppServerInfo appServer, ObjectStorageBackupJobInfo snapshotBackupJobInfo, String backupJobGroup) {
    Map<String, Set<ObjectStorageBackupJobInfo>> thisServerObjectStorageBackupJobInfos = appServersAndBackupJobInfos.get(appServer);
    if (thisServerObjectStorageBackupJobInfos == null) {
      thisServerObjectStorageBackupJobInfos = new HashMap<String, Set<ObjectStorageBackupJobInfo>>();
      appServersAndBackupJobInfos.put(appServer, thisServerObjectStorageBackupJobInfos);

    }
    Set<ObjectStorageBackupJobInfo> objectStorageBackupJobInfos = thisServerObjectStorageBackupJobInfos.get(backupJobGroup);
    if (objectStorageBackupJobInfos == null) {
      objectStorageBackupJobInfos = new HashSet<ObjectStorageBackupJobInfo>();
      thisServerObjectStorageBackupJobInfos.put(backupJobGroup, objectStorageBackupJobInfos);
    }
    objectStorageBackupJobInfos.add(snapshotBackupJobInfo);
  }

  private void submitAllObjectStorageBackupJobs() {
    try {
      for (Entry<AppServerInfo, Map<String, Set<ObjectStorageBackupJobInfo>>> oneServersAndBackupJobInfos : appServersAndBackupJobInfos
          .entrySet()) {
        Map<String, Set<ObjectStorageBackupJobInfo>> groupsAndBackupJobInfos = oneServersAndBackupJobInfos.getValue();
        for (Entry<String, Set<ObjectStorageBackupJobInfo>> onegroupAndBackupJobInfos : groupsAndBackupJobInfos.entrySet()) {
          // group name is onegroupAndBackupJobInfos.getKey()
          Set<ObjectStorageBackupJobInfo> objectStorageBackupJobInfos = onegroupAndBackupJobInfos.getValue();
          // Each server and group pair is submitted to the pool as one set of jobs.
          objectStorageBackupThreadPool.submitSnapshotBackupJob(objectStorageBackupJobInfos);
        }
      }
    } catch (Exception e) {
      LogUtil
          .jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_SUBMIT_DATABASE_BACKUP.toString(), new Object[] {
              e.getLocalizedMessage() });
    }
  }

  private void waitForAllBackupJobsToFinish() {
    // Called last so every submission has been made before the pool is shut down.
    objectStorageBackupThreadPool.shutdownAndWaitForTermination();
  }
}

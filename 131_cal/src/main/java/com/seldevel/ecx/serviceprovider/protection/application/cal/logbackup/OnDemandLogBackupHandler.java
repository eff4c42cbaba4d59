/*
 * Runs on-demand log backups for the database instances and database groups selected in a job, and
 * records the outcome on the job's task context. performLogBackups picks the application message
 * helper, then builds log backup jobs per application server: first for standalone instances,
 * processed in parallel batches, then for database groups. Each job needs a backup target volume
 * that is set up and mounted on the chosen server. Volume handlers are shared across the session
 * through TargetVolumeSharingHandler under a class-level lock. The collected jobs are handed to
 * the thread pool, and after the pool terminates the volumes are cleaned up. Results are then
 * catalogued, printed, turned into progress and a final status.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo.DatabaseEligility;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.ProgressInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.catalog.ProtectionCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.OnDemandLogBackupThreadPool.LogBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtilsFactory;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.MountOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler.TargetOptions;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.TargetVolumeSharingHandler;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.cache.RestoreInProgressDatabasesTracker;
import com.syncsort.dp.xsb.serviceprovider.commons.cache.RestoreInProgressDatabasesTracker.RestoreInProgressDatabase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData.MetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring prototype scope gives each lookup of this bean a new instance, so the per-run fields
 * below (task context, job map, created handlers) belong to the one run that owns the instance.
 */
@Component
@Scope("prototype")
public class OnDemandLogBackupHandler {

    private static final Logger logger = LoggerFactory.getLogger(OnDemandLogBackupHandler.class);

    /**
     * Set by both public entry points before any private helper runs; the private helpers read it
     * from here, while setBackupTaskStatus and performFinalProgressUpdate take their context as a
     * parameter instead.
     */
    private TaskContext taskContext;

    /**
     * Jobs grouped per application server; filled from parallel streams only through the
     * synchronized addToAppServersAndLogBackupJobInfos, and read by submitAllLogBackupJobs after
     * all building is done.
     */
    private Map<AppServerInfo, Set<LogBackupJobInfo>> appServersAndLogBackupJobInfos = new HashMap<>();

    /**
     * Only the target volume handlers this instance created, keyed by volume key; a handler
     * fetched from the session-wide sharing registry is not added, so cleanupAllTargetVolumes
     * cleans each handler only from the run that created it.
     */
    private Map<String, BackupTargetVolumeHandler> allTargetVolumeHandlers = new HashMap<>();

    /**
     * Discovery results per application server id; set only by performLogBackups and read when a
     * database group instance is clustered, to find each cluster VM's system IPs.
     */
    private Map<String, AppServerObjects> discoveryObjects;

    /**
     * Chosen by setupApplicationMessageUtils at the start of performLogBackups; the print steps in
     * its finally block rely on it.
     */
    private ApplicationMessageUtils applicationMessageUtils;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationCalUtils applicationCalUtils;

    @Autowired
    private OnDemandLogBackupThreadPool logBackupThreadPool;

    @Autowired
    private RestApiUtils restApiUtils;

    @Autowired
    private ProtectionCatalogHandler protectionCatalogHandler;

    @Autowired
    private ApplicationMessageUtilsFactory applicationMessageUtilsFactory;

    /**
     * Steps run in a fixed order: the message helper first, then instance jobs, whose volume
     * counter is passed on to the group jobs so sequence values continue. Jobs are submitted only
     * after all are built, and the wait ends before skipped backups are reported and volumes
     * cleaned up. The finally block still removes the sharing session and catalogues, prints and
     * sets status when an earlier step throws.
     */
    public void performLogBackups(SourceObjects sourceObjects,
                                  Map<String, AppServerObjects> discoveryObjects,
                                  TaskContext taskContext) {

        this.taskContext = taskContext;
        this.discoveryObjects = discoveryObjects;

        try {

            setupApplicationMessageUtils(sourceObjects);

            // The returned value is how many instances reached target volume setup; with 3 such
            // instances it is 3, and the group jobs then start their sequence at 3.
            Integer count = createLogBackupJobsForInstances(sourceObjects);

            createLogBackupJobsForDatabaseGroups(sourceObjects, count);

            submitAllLogBackupJobs();

            // Blocks on the pool's shutdown, so the skip report and volume cleanup that follow run
            // only after the pool has finished.
            waitForAllLogBackupJobsToFinish();

            findAndReportSkippedLogBackups(sourceObjects);

            // Inside the try, so an exception from an earlier step skips this cleanup, while the
            // finally steps below still run.
            cleanupAllTargetVolumes();

        } finally {

            // The sharing registry is keyed by the job session id string; removing the session
            // here drops this session's entries even when the run failed.
            TargetVolumeSharingHandler.removeSession(taskContext.getJobsessionContext().getSessionId().toString());

            // The selected-database total is written before cataloguing and printing, and the task
            // status is set last so it reflects the final protected and unprotected counts.
            updateSelectedDatabases(sourceObjects);

            protectionCatalogHandler.catalogLogBackupResults(sourceObjects, taskContext);

            printProtectedDatabaseDetails(sourceObjects);

            printUnProtectedDatabaseDetails(sourceObjects);

            performFinalProgressUpdate(sourceObjects, taskContext);

            setBackupTaskStatus(sourceObjects, taskContext);
        }
    }

    /**
     * Attaches an already existing log backup target volume, plus the previous metadata, to every
     * log-backup-eligible database of each instance and group. It does this without setting up or
     * mounting anything. It returns at once when Utils.isJobWithEnableLogBackup is true. Unlike
     * performLogBackups it does not set discoveryObjects.
     */
    public void setUpLogBackupVolumeIfRequired(SourceObjects sourceObjects,
                                               Map<String, AppServerObjects> discoveryObjects,
                                               TaskContext taskContext) {
        this.taskContext = taskContext;

        if (Utils.isJobWithEnableLogBackup(sourceObjects, taskContext, messageSource)) {
            return;
        }

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo sourceInstance : instances) {

            // Instances without discovery data are skipped, as their volume handler cannot be
            // chosen.
            if (sourceInstance.getDiscoverInstanceInfo() == null) {
                logger.info("No discovery instance found db instance:" +
                        sourceInstance.getName() + ":" + sourceInstance.getId());
                continue;
            }

            // With no group passed, the volume key comes from the instance id, the same key
            // setupBackupTargetVolumes uses, so the volume that run created is the one loaded
            // here.
            String uniqueId = getUniqueIdForLogBackup(sourceInstance, null);
            String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

            BackupTargetVolumeHandler targetVolumeHandler = applicationCalUtils.getTargetVolumeHandler(sourceInstance,
                    "enablelogbackup", taskContext);

            BliBackupTargetInfo bliBackupTargetInfo =
                    targetVolumeHandler.loadBackupTargetVolume(volumeKey, taskContext);

            // A null target means no volume exists for this key; the instance's databases keep
            // their current log backup settings.
            if (bliBackupTargetInfo == null) {
                logger.info("No log backup target volume for instance " + sourceInstance.getName());
                continue;
            }

            // One LogBackupInfo object, already marked successful, is shared by every eligible
            // database of this instance.
            SourceDatabaseInfo.LogBackupInfo logBackupInfo = new SourceDatabaseInfo.LogBackupInfo();
            logBackupInfo.setLogBackupTargetInfo(bliBackupTargetInfo);
            logBackupInfo.setLogBackupSuccess(true);

            Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
            for (SourceDatabaseInfo sourceDatabaseInfo : sourceDatabases) {
                DatabaseInfo discoveryDatabaseInfo = sourceDatabaseInfo.getDiscoverDatabaseInfo();
                // Falls back to the catalogued database info when discovery has none; databases
                // with neither are skipped.
                if (discoveryDatabaseInfo == null) {
                    discoveryDatabaseInfo = sourceDatabaseInfo.getCatalogDatabaseInfo();
                }
                if (discoveryDatabaseInfo == null) {
                    continue;
                }

                DatabaseEligility logBackupEligility =
                        discoveryDatabaseInfo.getEligibility().getLogbackup();
                // Only databases whose log backup eligibility is set get the volume key, the
                // LOG_BACKUP method and the previous metadata.
                if (!logBackupEligility.isEligible()) {
                    continue;
                }

                sourceDatabaseInfo.setLogBackupInfo(logBackupInfo);
                sourceDatabaseInfo.setLogBackupDestVolumePk(volumeKey);
                sourceDatabaseInfo.setLogBackupMethod(ProtectionInfo.LogBackupMethod.LOG_BACKUP);

                getPreviousLogBackupMetaData(sourceDatabaseInfo);
            }
        }

        // Group databases get a key built from the group id, so all of a group's databases point
        // at one volume regardless of instance.
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {

            String uniqueId = getUniqueIdForLogBackup(null, dbGroup);
            String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

            // A synthetic instance, built from the first group database with a discovery instance,
            // is needed only to pick a volume handler; groups with none are skipped.
            SourceInstanceInfo sourceInstance = getInstance(dbGroup);
            if (sourceInstance == null) {
                logger.info("No db instance found for db group " + dbGroup.getName());
                continue;
            }

            BackupTargetVolumeHandler targetVolumeHandler = applicationCalUtils.getTargetVolumeHandler(sourceInstance,
                    "enablelogbackup", taskContext);

            BliBackupTargetInfo bliBackupTargetInfo = targetVolumeHandler.loadBackupTargetVolume(volumeKey, taskContext);

            if (bliBackupTargetInfo == null) {
                logger.info("No log backup target volume for db group " + dbGroup.getName());
                continue;
            }

            SourceDatabaseInfo.LogBackupInfo logBackupInfo = new SourceDatabaseInfo.LogBackupInfo();
            logBackupInfo.setLogBackupTargetInfo(bliBackupTargetInfo);
            logBackupInfo.setLogBackupSuccess(true);

            Set<SourceDatabaseInfo> sourceDatabases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo sourceDatabaseInfo : sourceDatabases) {

                DatabaseInfo discoveryDatabaseInfo = sourceDatabaseInfo.getDiscoverDatabaseInfo();
                if (discoveryDatabaseInfo == null) {
                    discoveryDatabaseInfo = sourceDatabaseInfo.getCatalogDatabaseInfo();
                }
                if (discoveryDatabaseInfo == null) {
                    continue;
                }

                DatabaseEligility logBackupEligility =
                        discoveryDatabaseInfo.getEligibility().getLogbackup();
                if (!logBackupEligility.isEligible()) {
                    continue;
                }

                sourceDatabaseInfo.setLogBackupInfo(logBackupInfo);
                sourceDatabaseInfo.setLogBackupDestVolumePk(volumeKey);
                sourceDatabaseInfo.setLogBackupMethod(ProtectionInfo.LogBackupMethod.LOG_BACKUP);

                getPreviousLogBackupMetaData(sourceDatabaseInfo);
            }
        }
    }

    /**
     * Loads the log backup metadata recorded for this database by the newest earlier run of the
     * same job. It queries the recovery catalog for LogBackupStatus rows matching the database pk
     * and job id, highest sessionId first. It copies each MetaData value found in the row's app
     * metadata map onto the database, keyed by its application server id and address.
     */
    private void getPreviousLogBackupMetaData(SourceDatabaseInfo dbForLogBackup) {

        ProtectionCatalogProviderContext recoveryCatalogProviderContext =
                (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty(
                        "RECOVERY_CATALOG_PROVIDER");

        try {

            List<Object> filter = new ArrayList<>();

            Map<String, Object> filterObj = new HashMap<>();
            // Property names and values are wrapped in double quotes, and the filter and sort
            // lists are passed to the query in their toString form.
            filterObj.put("property", "\"pk\"");
            filterObj.put("value", "\"" + dbForLogBackup.getId() + "\"");
            filterObj.put("op", "\"=\"");
            filter.add(filterObj);

            filterObj = new HashMap<>();
            filterObj.put("property", "\"jobId\"");
            filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
            filterObj.put("op", "\"=\"");
            filter.add(filterObj);

            List<Object> sortKeys = new ArrayList<>();
            Map<String, Object> sortKey = new HashMap<>();
            sortKey.put("property", "\"sessionId\"");
            sortKey.put("direction", "\"DESC\"");
            sortKeys.add(sortKey);

            // The arguments 0 and 1 ask for a single row, so with the descending sort only the top
            // record is read; more than one row only triggers the warning below.
            List<? extends LogBackupStatus> LogBackupStatuses = recoveryCatalogProviderContext.query(
                    new LogBackupStatus(), filter.toString(), sortKeys.toString(), 0, 1,
                    FilterCriteria.CollectionCriteria.BASEONLY.toString());

            if (LogBackupStatuses == null || LogBackupStatuses.size() == 0) {
                return;
            }

            if (LogBackupStatuses.size() > 1) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.ONE_BACKUP_METATDATA_RECORDS_RETURNED.toString());
            }

            LogBackupStatus logBackupStatus = LogBackupStatuses.get(0);

            // Metadata that is not a Map is ignored, and map entries whose value is not a MetaData
            // are skipped.
            if (logBackupStatus != null &&
                    logBackupStatus.getAppMetadata() != null &&
                    logBackupStatus.getAppMetadata() instanceof Map) {

                Map<String, Object> logBackupMetaDatas = (Map<String, Object>) logBackupStatus.getAppMetadata();
                for (Map.Entry<String, Object> entry : logBackupMetaDatas.entrySet()) {

                    if (entry.getValue() instanceof MetaData) {
                        MetaData logBackupMetaData = (MetaData) entry.getValue();
                        dbForLogBackup.addToLogBackupMetadata(logBackupMetaData.getAppServerId(),
                                logBackupMetaData.getAppServerAddress(),
                                logBackupMetaData.getMetadata());
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, leaving the database without previous metadata
            // rather than failing the whole setup.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_GET_PREVIOUS_LOG_BACKUP_METATDATAS.toString());
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Writes the count of selected databases into the job progress as its total.
     */
    private void updateSelectedDatabases(SourceObjects sourceObjects) {

        int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
        Utils.updateJobProgressTotalDbs(taskContext, totalDatabases);
    }

    /**
     * Skipped is whatever is neither protected nor unprotected among all databases; for example 10
     * databases with 6 protected and 2 unprotected gives skipped 2, and the absolute progress
     * becomes 6, 2, 2.
     */
    private void performFinalProgressUpdate(SourceObjects sourceObjects, TaskContext taskContext) {

        int totalDbs = sourceObjects.getDatabases().size();
        int success = Utils.getLogBackupProtectedDatabasesCount(sourceObjects);
        int failed = Utils.getLogBackupUnProtectedDatabasesCount(sourceObjects);
        int skipped = totalDbs - (success + failed);

        ProgressInfo progressInfo = new ProgressInfo(success, failed, skipped);
        Utils.updateAbsJobProgress(taskContext, progressInfo);
    }

    /**
     * Computes the task's completion status and adds one database statistics record to the
     * JOB_STATISTICS list already held on the job session. The status is stored as
     * TASK_COMPLETION_STATUS on the task context. Totals here come from the selected-database
     * count, not from all databases.
     */
    public void setBackupTaskStatus(SourceObjects sourceObjects,
                                    TaskContext taskContext) {

        @SuppressWarnings("unchecked")
        List<JobSessionResourceStatistics> statistics =
                (List<JobSessionResourceStatistics>) taskContext.getJobsessionContext()
                        .getProperty("JOB_STATISTICS");

        int totalDatabases = Utils.getSelectedDatabasesCount(sourceObjects);
        int protectedDbs = Utils.getLogBackupProtectedDatabasesCount(sourceObjects);
        int unProtectedDbs = Utils.getLogBackupUnProtectedDatabasesCount(sourceObjects);
        int skipped = totalDatabases - (protectedDbs + unProtectedDbs);

        XSBStatus status;
        // Zero selected databases gives PARTIAL, no protected database gives FAILED, and no
        // unprotected one gives COMPLETED; otherwise PARTIAL. For example 5 selected with 3
        // protected and 1 unprotected gives PARTIAL with 1 skipped.
        if (totalDatabases == 0) {
            status = XSBStatus.PARTIAL;
        } else if (protectedDbs == 0) {
            status = XSBStatus.FAILED;
        } else if (unProtectedDbs == 0) {
            status = XSBStatus.COMPLETED;
        } else {
            status = XSBStatus.PARTIAL;
        }

        // A COMPLETED result is lowered to PARTIAL when the task carries a TASK_STATUS_PARTIAL
        // flag set to true; any recorded reasons are logged as a warning.
        if (status == XSBStatus.COMPLETED) {
            Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
            if (objStatusPartial != null && objStatusPartial instanceof Boolean) {
                boolean statusPartial = (Boolean) objStatusPartial;
                if (statusPartial) {
                    status = XSBStatus.PARTIAL;
                    Collection<String> reasons = Utils.getPartialResonsMessages(taskContext);
                    if (reasons != null && reasons.size() > 0) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                                LogMessages.TASK_STATUS_PARTIAL_REASON.toString(), reasons);
                    }
                }
            }
        }

        JobSessionResourceStatistics dbStatistics = new JobSessionResourceStatistics();
        dbStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.database);
        dbStatistics.setSuccess(protectedDbs);
        dbStatistics.setFailed(unProtectedDbs);
        dbStatistics.setSkipped(skipped);
        dbStatistics.setTotal(totalDatabases);

        statistics.add(dbStatistics);

        taskContext.setProperty("TASK_COMPLETION_STATUS", status);
    }

    /**
     * Returns a new SourceInstanceInfo built from the discovery instance of the first group
     * database that has one; null when no database has a discovery instance.
     */
    private SourceInstanceInfo getInstance(SourceDbGroupInfo dbGroup) {

        for (SourceDatabaseInfo dbInfo : dbGroup.getSourceDatabases()) {

            InstanceInfo discInstance = dbInfo.getDiscoveryInstance();
            if (discInstance != null) {
                SourceInstanceInfo sourceInstanceInfo = new SourceInstanceInfo(discInstance.getName(),
                        discInstance.getPrimaryKey(), discInstance.getApplicationType(),
                        discInstance.getClusterType());

                sourceInstanceInfo.setDiscoverInstanceInfo(discInstance);

                return sourceInstanceInfo;
            }
        }

        return null;
    }

    private void printProtectedDatabaseDetails(SourceObjects sourceObjects) {
        applicationMessageUtils.printLogBackupProtectedDatabaseDetails(sourceObjects);
    }

    private void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {
        applicationMessageUtils.printLogBackupUnProtectedDatabaseDetails(sourceObjects);
    }

    /**
     * The helper is chosen by application type and also stored on the job session under
     * APPLICATION_MESSAGE_UTILS for other components of the run.
     */
    private void setupApplicationMessageUtils(SourceObjects sourceObjects) {
        String applicationType = getApplicationType(sourceObjects);

        applicationMessageUtils =
                applicationMessageUtilsFactory.getApplicationMessageUtils(applicationType);

        taskContext.getJobsessionContext().setProperty("APPLICATION_MESSAGE_UTILS",
                applicationMessageUtils);
    }

    /**
     * The type of the first instance the iterator yields wins, then the first group's; with no
     * instances and no groups the result is null.
     */
    private String getApplicationType(SourceObjects sourceObjects) {
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (Iterator iterator = instances.iterator(); iterator.hasNext(); ) {

            SourceInstanceInfo instance = (SourceInstanceInfo) iterator.next();
            return instance.getType();
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (Iterator iterator = dbGroups.iterator(); iterator.hasNext(); ) {
            SourceDbGroupInfo dbGroup = (SourceDbGroupInfo) iterator.next();
            return dbGroup.getType();
        }

        return null;
    }

    /**
     * Each database the agent flagged as skipped is logged as an error under its instance or group
     * name and gets a fixed failure text appended to its last error message.
     */
    private void findAndReportSkippedLogBackups(SourceObjects sourceObjects) {

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        instances.forEach(instance -> {

            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            databases.stream()
                    .filter(db -> db.islogBackupSkippedByAgent())
                    .forEach(db -> {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                                LogMessages.ENABLE_LOG_BACKUP_SKIPPED_ON_ALL_SERVERS.toString(),
                                instance.getName(), db.getName());
                        String message = "Enable log backup failed: Log backup skipped on all application servers";
                        db.appendToLastErrorMessage(message);
                    });
        });

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        dbGroups.forEach(dbGroup -> {

            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            databases.stream()
                    .filter(db -> db.islogBackupSkippedByAgent())
                    .forEach(db -> {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                                LogMessages.ENABLE_LOG_BACKUP_SKIPPED_ON_ALL_SERVERS.toString(),
                                dbGroup.getName(), db.getName());
                        String message = "Enable log backup failed: Log backup skipped on all application servers";
                        db.appendToLastErrorMessage(message);
                    });
        });
    }

    /**
     * Hands each application server's job set to the pool in one call; an exception ends the loop,
     * so later servers' sets are not submitted, and the error is only logged.
     */
    private void submitAllLogBackupJobs() {

        try {

            for (Entry<AppServerInfo, Set<LogBackupJobInfo>> appServersAndBackupJobInfo
                    : appServersAndLogBackupJobInfos.entrySet()) {

                Set<LogBackupJobInfo> logBackupJobInfos = appServersAndBackupJobInfo.getValue();
                logBackupThreadPool.submitLogBackupJob(logBackupJobInfos);
            }
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_SUBMIT_DATABASE_LOG_BACKUP.toString());
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Shuts the pool down and waits for termination, so no new jobs can be added after this point.
     */
    private void waitForAllLogBackupJobsToFinish() {
        logBackupThreadPool.shutdownAndWaitForTermination();
    }

    /**
     * Builds one job per application server from the job's map of log backups to disable, only
     * when the job type supports disabling. Servers with an empty or null map are skipped. The
     * return value is the size of the shared job map, which also counts servers added by earlier
     * steps; a cancel request returns 0 at once.
     */
    private Integer createDisableLogBackupsJobsForAppServers(SourceObjects sourceObjects) {

        if (Utils.isDisableLogSupported(sourceObjects.getJobType())) {

            for (Entry<AppServerInfo, Map<LogBackupInfo, Set<String>>> logDisableEntry
                    : sourceObjects.getDbLogsToDisbale().entrySet()) {

                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    return 0;
                }

                AppServerInfo appServerInfo = logDisableEntry.getKey();
                Map<LogBackupInfo, Set<String>> dbsToDisableLogs = logDisableEntry.getValue();

                if (dbsToDisableLogs == null || dbsToDisableLogs.size() == 0) {
                    continue;
                }

                LogBackupJobInfo logBackupJobInfo =
                        new LogBackupJobInfo(taskContext, appServerInfo, dbsToDisableLogs);
                addToAppServersAndLogBackupJobInfos(appServerInfo, logBackupJobInfo);
            }
        }

        return appServersAndLogBackupJobInfos.size();
    }

    /**
     * Cleans up every handler this instance created, then removes it from the session-wide
     * registry only if this session is the last user of that volume.
     */
    private void cleanupAllTargetVolumes() {

        String sessionId = taskContext.getJobsessionContext().getSessionId().toString();

        for (Entry<String, BackupTargetVolumeHandler> targetVolumeHandlerEntry : allTargetVolumeHandlers.entrySet()) {

            String volumeId = targetVolumeHandlerEntry.getKey();
            BackupTargetVolumeHandler targetVolumeHandler = targetVolumeHandlerEntry.getValue();
            targetVolumeHandler.cleanupTargetVolume(taskContext);

            // Registry removal is serialized on BliBackupProtectionHandler's class object.
            synchronized (BliBackupProtectionHandler.class) {
                TargetVolumeSharingHandler.removeBackupTargetVolumeHandlerIfLast(volumeId, sessionId);
            }
        }

        TargetVolumeSharingHandler.printCurrentInfo();
    }

    /**
     * Builds the log backup jobs for one standalone instance; called concurrently from
     * createLogBackupJobsForInstances. Any exception, including the XSBExceptions from server
     * selection, is logged for this instance only, so other instances continue.
     */
    private void createInstancelogBackupJobs(SourceInstanceInfo sourceInstance, AtomicInteger count) {

        try {
            // Only databases that pass the discovery, eligibility, restore and SLA checks count;
            // with none the instance is skipped before any volume work.
            Collection<SourceDatabaseInfo> dbsForLogBackup = getDatabasesForOnDemandLogBackups(sourceInstance, taskContext, true);
            if (dbsForLogBackup.size() == 0) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE,
                        sourceInstance.getName()));
                return;
            }

            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                    LogMessages.PERFORM_LOG_BACKUPS_DATABASES_INSTANCE.toString(),
                    sourceInstance.getName());

            // Two server sets are chosen separately: the ones that will enable log backup, and the
            // ones that get the target volume mounted; an enabling server without a mount on it
            // gets no job.
            Collection<AppServerInfo> appServersToEnableLog = getAppServersToEnableLogBackup(sourceInstance);

            Collection<AppServerInfo> appServersToMount = getAppAppServersToMountTargetVolume(sourceInstance);
            if (Utils.isTargetVolumeMountRequired(sourceInstance, "enablelogbackup")) {

                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.LOG_BACKUP_TARGET_VOLUME_INSTANCE_MOUNTED_APPLICATION.toString(),
                        sourceInstance.getName(),
                        getAppServerNames(appServersToMount));
            }

            // getAndIncrement gives each instance a distinct sequence value even under parallel
            // streams; it is consumed even if setup later fails.
            Map<AppServerInfo, BliBackupTargetInfo> backupTargetVolumes =
                    setupBackupTargetVolumes(sourceInstance, appServersToMount, count.getAndIncrement());

            // Mount metadata of every server that mounted the volume, keyed by server id; the same
            // map object is passed to every job for this instance, so each job sees all mounts.
            Map<String, Object> logTargetMountMetaData = new HashMap<>();

            for (Entry<AppServerInfo, BliBackupTargetInfo> backupTargetVolumesEntry : backupTargetVolumes.entrySet()) {

                AppServerInfo mountedAppServer = backupTargetVolumesEntry.getKey();
                BliBackupTargetInfo backupTargetInfo = backupTargetVolumesEntry.getValue();

                if (backupTargetInfo == null) {
                    continue;
                }

                Object mountMetaData = backupTargetInfo.getMountMetadata();
                logTargetMountMetaData.put(mountedAppServer.getId(), mountMetaData);
            }

            // Only a server that itself has a mounted target gets a job; for example with enabling
            // servers A and B and a mount only on A, B is logged as an error and skipped.
            for (AppServerInfo appServerToEnableLog : appServersToEnableLog) {

                BliBackupTargetInfo backupTargetInfo = backupTargetVolumes.get(appServerToEnableLog);
                if (backupTargetInfo == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.ENABLE_LOG_PERFORMED_LOG_BACKUP_TARGET_VOLUME_AVAILABLE.toString(),
                            appServerToEnableLog.getName());

                    continue;
                }

                LogBackupJobInfo logBackupJobInfo =
                        new LogBackupJobInfo(taskContext, appServerToEnableLog,
                                sourceInstance, null, backupTargetInfo, logTargetMountMetaData);
                addToAppServersAndLogBackupJobInfos(appServerToEnableLog, logBackupJobInfo);
            }
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.ENABLE_LOG_BACKUP_FAILED_INSTANCE.toString(),
                    sourceInstance.getName(), e.getLocalizedMessage());
            logger.info("Error details:", e);
        }
    }

    /**
     * Runs createInstancelogBackupJobs in batches of 10 instances, each batch as a parallel stream
     * and batches one after another. For 25 instances i goes 0 to 2, giving sublists 0 to 10, 10
     * to 20 and 20 to 25. For 20 instances the third sublist is empty. The returned count is the
     * number of sequence values handed out.
     */
    private Integer createLogBackupJobsForInstances(SourceObjects sourceObjects) {

        List<SourceInstanceInfo> sourceInstances = sourceObjects.getInstances().stream()
                .collect(Collectors.toList());

        AtomicInteger count = new AtomicInteger(0);
        int partitionSize = 10;
        for (int i = 0; i <= (sourceInstances.size() / partitionSize); i++) {
            sourceInstances.subList(i * partitionSize,
                    Math.min((i + 1) * partitionSize, sourceInstances.size()))
                    .parallelStream()
                    .forEach((si) -> {
                        createInstancelogBackupJobs(si, count);
                    });
        }

        return count.get();
    }

    /**
     * Filters an instance's databases down to those that get an on-demand log backup, logging each
     * rejection only when printMessage is true. A database is dropped when it has no discovery
     * info, when it is ineligible (also marked as skipped by this side), when a restore of it is
     * in progress, or when it is bound to a log backup SLA other than this job's.
     */
    public static Collection<SourceDatabaseInfo> getDatabasesForOnDemandLogBackups(SourceInstanceInfo sourceInstance,
                                                                                         TaskContext taskContext,
                                                                                         boolean printMessage) {

        Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();

        Set<SourceDatabaseInfo> dbsForLogBackup = new HashSet<>();

        for (SourceDatabaseInfo sourceDatabase : sourceDatabases) {

            DatabaseInfo discoverDbInfo = sourceDatabase.getDiscoverDatabaseInfo();
            if (discoverDbInfo == null) {
                if (printMessage) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.FAILED_FIND_DATABASE_DISCOVERY_LOG_BACKUP_ENABLED.toString(),
                            sourceDatabase.getName());
                }
                continue;
            }

            // Only this rejection marks the database with setlogBackupSkippedBySpp; the other
            // rejections leave the database's flags as they are.
            if (!Utils.isDatabaseEligibleForLogBackup(discoverDbInfo)) {
                if (printMessage) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.DATABASE_NOT_ELIGIBLE_LOG_BACKUP.toString(),
                            sourceInstance.getName(),
                            discoverDbInfo.getName());
                }
                sourceDatabase.setlogBackupSkippedBySpp(true);
                continue;
            }

            RestoreInProgressDatabase restoreInProgressDatabase =
                    RestoreInProgressDatabasesTracker.getFromRestoreInProgressDatasesTracker(discoverDbInfo.getPrimaryKey());
            if (restoreInProgressDatabase != null) {
                if (printMessage) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.DATABASE_RESTORE_IN_PROGRESS.toString(),
                            sourceInstance.getName(), discoverDbInfo.getName());
                }
                continue;
            }

            long logBackupSlaId = sourceDatabase.getLogBackupSLA();
            long policyId = getJobSlaId(taskContext);
            // An SLA of 0 means the database is not bound and always passes; 42 passes when the
            // job's SLA is 42 but is skipped when it is 7. If the job SLA lookup fails it returns
            // 0, so every bound database is skipped.
            if (logBackupSlaId != 0 && logBackupSlaId != policyId) {
                if (printMessage) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.LOGBACKUP_DATABASE_SKIPPED_ANOTHER_SLA.toString(),
                            sourceInstance.getName(), discoverDbInfo.getName());
                }
                continue;
            }

            dbsForLogBackup.add(sourceDatabase);
        }

        return dbsForLogBackup;
    }

    /**
     * Reads the job's SLA id from the policy snapshot as the id of the first storageworkflow
     * entry, which must be a numeric String. A missing key, empty list, non-String or unparseable
     * id is logged and yields 0.
     */
    private static long getJobSlaId(TaskContext taskContext) {

        long slaId = 0;
        try {
            Map<String, Object> policySpec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
            List<Object> stoargeWorkflows = (List<Object>) policySpec.get("storageworkflow");
            Map<String, Object> storageworkflow = (Map<String, Object>) stoargeWorkflows.get(0);
            Object objId = storageworkflow.get("id");
            slaId = Long.parseLong((String) objId);
        } catch (Exception e) {
            logger.error("Failed to find sla id for this job:", e);
        }

        return slaId;
    }

    /**
     * Builds jobs group by group, skipping groups without discovery info. The sequence counter
     * from the instances is threaded through: each group's returned count feeds the next. A group
     * that throws keeps the count from before it, and its error is logged without stopping the
     * other groups.
     */
    private void createLogBackupJobsForDatabaseGroups(SourceObjects sourceObjects, Integer count) {

        Set<SourceDbGroupInfo> sourceDbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroupInfo : sourceDbGroups) {

            if (dbGroupInfo.getDiscoverDbGroupInfo() == null) {
                logger.info("Failed to find db group from discovery output " +
                        dbGroupInfo.getName() + " Skipping from log backup");
                continue;
            }

            try {
                // For example with count 3 and a group needing two volume setups, the setups get 3
                // and 4 and the group returns 5.
                count = performLogForDatabaseGroup(dbGroupInfo, count, sourceObjects.getJobType());

            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.ENABLE_LOG_BACKUP_FAILED_DB_GROUP,
                        dbGroupInfo.getName(),
                        e.getLocalizedMessage());
                logger.info(e.getMessage(), e);
            }
        }

    }

    // Called from parallel streams, so access to the shared map is serialized
    private synchronized void addToAppServersAndLogBackupJobInfos(AppServerInfo appServer, LogBackupJobInfo logBackupJobInfo) {

        // A LinkedHashSet per server keeps jobs in the order they were added, and a job equal to
        // one already present is not added twice.
        Set<LogBackupJobInfo> logBackupJobInfos = appServersAndLogBackupJobInfos.get(appServer);
        if (logBackupJobInfos == null) {
            logBackupJobInfos = new LinkedHashSet<>();
            appServersAndLogBackupJobInfos.put(appServer, logBackupJobInfos);
        }

        logBackupJobInfos.add(logBackupJobInfo);
    }

    private Collection<String> getAppServerNames(Collection<AppServerInfo> appServers) {

        List<String> appServerNames = new ArrayList<>();
        for (AppServerInfo appServer : appServers) {
            appServerNames.add(appServer.getName());
        }

        return appServerNames;
    }

    /**
     * Builds jobs for one database group. Each database is mapped to the application servers that
     * should back it up, and active-passive clustered instances are expanded to every cluster VM.
     * The result is grouped into one synthetic instance per server and instance key. For each pair
     * a group-keyed target volume is set up and mounted on that server and a job is added. The
     * count is returned after one increment per setup.
     */
    private Integer performLogForDatabaseGroup(SourceDbGroupInfo dbGroup, Integer count, String jobType) {

        Set<AppServerInfo> activeAppServers = dbGroup.getActiveServers();

        // Every active server learns the IPs of all active servers, so the peer IP lists used for
        // volume access cover the whole group.
        Set<String> allAppServerIps = new HashSet<>();
        for (AppServerInfo appServer : activeAppServers) {
            allAppServerIps.addAll(appServer.getAppServerIps());
        }

        for (AppServerInfo appServer : activeAppServers) {
            for (String ip : allAppServerIps) {
                appServer.addToAllPeerServerIps(ip);
            }
        }

        // Server to instance primary key to synthetic instance; a database reached through the
        // same server and instance joins the existing synthetic instance instead of creating
        // another.
        Map<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstances = new HashMap<>();

        Set<SourceDatabaseInfo> sourceDbs = dbGroup.getSourceDatabases();

        for (SourceDatabaseInfo sourceDb : sourceDbs) {

            Collection<AppServerInfo> appServersForLogBackup =
                    getAppServerForDatabaseGroup(dbGroup, sourceDb);

            if (appServersForLogBackup == null) {
                continue;
            }

            for (AppServerInfo appServerInfo : appServersForLogBackup) {

                // The database's instance on that particular server; servers where the database
                // has no instance are warned about and skipped.
                InstanceInfo dbInstance = sourceDb.getInstanceForAppServer(appServerInfo.getId());
                if (dbInstance == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.FAILED_FIND_APPLICATION_INSTANCE_DATABASE.toString(),
                            sourceDb.getName());
                    continue;
                }

                Set<AppServerInfo> appServers = new HashSet<>();

                // For an active-passive instance every VM with discovery results gets the
                // database, and each of those servers gets that VM's system IPs as peers; VMs
                // without discovery results are skipped.
                if (isInstanceClustered(dbInstance)) {

                    logger.info("Instance " + dbInstance.getName() + " is clustered.");

                    List<AppServerVmInfo> appServerVmInfos = dbInstance.getAppServerVmInfos();
                    UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

                    for (AppServerVmInfo vmInfo : appServerVmInfos) {

                        String appServerId = vmInfo.getAppServerId();
                        AppServerObjects appServerObjects = discoveryObjects.get(appServerId);
                        if (appServerObjects == null) {
                            logger.info("Cannot find discovery results for app server with id " + appServerId);
                            continue;
                        }

                        AppServerInfo serverInfo = applicationCalUtils.getAppServerInfo(appServerId, userContext);
                        appServers.add(serverInfo);

                        SystemInfo systemInfo = appServerObjects.getSystemInfo();
                        if (systemInfo != null && systemInfo.getIpAddresses() != null) {

                            List<String> systemIps = systemInfo.getIpAddresses();
                            for (String ip : systemIps) {
                                serverInfo.addToAllPeerServerIps(ip);
                            }
                        }
                    }
                } else {
                    appServers.add(appServerInfo);
                }

                for (AppServerInfo instanceAppServer : appServers) {

                    Map<String, SourceInstanceInfo> appServerInstances = dbGroupInstances.get(instanceAppServer);
                    if (appServerInstances == null) {
                        appServerInstances = new HashMap<>();
                        dbGroupInstances.put(instanceAppServer, appServerInstances);
                    }

                    SourceInstanceInfo sourceInstanceInfo = appServerInstances.get(dbInstance.getPrimaryKey());
                    if (sourceInstanceInfo == null) {
                        sourceInstanceInfo = new SourceInstanceInfo(dbInstance.getName(),
                                dbInstance.getPrimaryKey(), dbInstance.getApplicationType(),
                                dbInstance.getClusterType());

                        sourceInstanceInfo.setDiscoverInstanceInfo(dbInstance);
                        appServerInstances.put(dbInstance.getPrimaryKey(), sourceInstanceInfo);
                    }

                    sourceInstanceInfo.addSourceDatabase(sourceDb);
                }
            }
        }

        // Union of all peer IPs of the chosen servers, used as the allowed IPs when the agent
        // gives none.
        Set<String> allPeerServerIps = new HashSet<>();
        for (Map.Entry<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstancesEntry : dbGroupInstances.entrySet()) {
            AppServerInfo appServerInfo = dbGroupInstancesEntry.getKey();
            allPeerServerIps.addAll(appServerInfo.getAllPeerServerIps());
        }

        for (Map.Entry<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstancesEntry : dbGroupInstances.entrySet()) {

            AppServerInfo appServerInfo = dbGroupInstancesEntry.getKey();
            Map<String, SourceInstanceInfo> appServerDbGroupInstances = dbGroupInstancesEntry.getValue();

            for (Map.Entry<String, SourceInstanceInfo> entry : appServerDbGroupInstances.entrySet()) {

                SourceInstanceInfo sourceInstance = entry.getValue();

                Collection<SourceDatabaseInfo> dbsForLogBackup = getDatabasesForOnDemandLogBackups(sourceInstance, taskContext, true);
                if (dbsForLogBackup.size() == 0) {
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE,
                            sourceInstance.getName()));
                    continue;
                }

                // The group is passed, so the key comes from the group id and every instance and
                // server in this group shares one volume key and handler.
                String uniqueId = getUniqueIdForLogBackup(sourceInstance, dbGroup);
                String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

                BackupTargetVolumeHandler targetVolumeHandler = null;

                String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
                // Get-or-create on the session-wide registry is done under the class lock so
                // concurrent runs in the same session end up with one handler per volume key; only
                // the creator records it for cleanup.
                synchronized (OnDemandLogBackupHandler.class) {
                    targetVolumeHandler =
                            TargetVolumeSharingHandler.getBackupTargetVolumeHandler(volumeKey, sessionId);
                    if (targetVolumeHandler == null) {

                        targetVolumeHandler =
                                applicationCalUtils.getTargetVolumeHandler(sourceInstance,
                                        "enablelogbackup", taskContext);

                        TargetVolumeSharingHandler.addBackupTargetVolumeHandler(volumeKey, sessionId,
                                targetVolumeHandler);

                        allTargetVolumeHandlers.put(volumeKey, targetVolumeHandler);
                    }
                }

                Object mountPathOptions =
                        Utils.getMountPathOptionsForInstance(sourceInstance,
                                "enablelogbackup");

                Collection<String> allowedIps =
                        Utils.getAllowedIpsFromAgent(sourceInstance,
                                "enablelogbackup");

                if (allowedIps == null || allowedIps.size() == 0) {
                    allowedIps = allPeerServerIps;
                }

                // Access is granted to the instance's service account plus every service account
                // known for the group.
                Set<String> serviceAccountNames = new HashSet<>();
                String accountName = Utils.getInstanceServiceAccountName(sourceInstance);
                serviceAccountNames.add(accountName);
                serviceAccountNames.addAll(dbGroup.getInstanceServiceAccounts());

                // count++ passes the current value and then increments, so each setup in the group
                // gets the next sequence value.
                TargetOptions targetOptions =
                        new TargetOptions(0L, count++, true, allowedIps, volumeKey, serviceAccountNames);

                MountOptions mountOptions = new MountOptions(true, mountPathOptions);

                // The volume is set up again for each server and instance pair with that pair's
                // options and then mounted on that one server; a null mount result skips the pair
                // with an error.
                targetVolumeHandler.setupTargetVolume(targetOptions, taskContext);

                BliBackupTargetInfo backupTargetInfo =
                        targetVolumeHandler.mountTargetVolume(appServerInfo, mountOptions, taskContext);

                if (backupTargetInfo == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.ENABLE_LOG_PERFORMED_LOG_BACKUP_TARGET_VOLUME_AVAILABLE.toString(),
                            appServerInfo.getName());
                    continue;
                }

                // Mount metadata is recorded only when present, and only for this server, unlike
                // the instance path, which shares all servers' metadata.
                Map<String, Object> logTargetMountMetaData = new HashMap<>();
                if (backupTargetInfo.getMountMetadata() != null) {
                    logTargetMountMetaData.put(appServerInfo.getId(), backupTargetInfo.getMountMetadata());
                }

                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.ENABLING_LOG_BACKUPS_DATABASES_INSTANCE.toString(),
                        sourceInstance.getName());

                LogBackupJobInfo logBackupJobInfo =
                        new LogBackupJobInfo(taskContext, appServerInfo, sourceInstance,
                                dbGroup, backupTargetInfo, logTargetMountMetaData);

                addToAppServersAndLogBackupJobInfos(appServerInfo, logBackupJobInfo);
            }
        }

        return count;
    }

    /**
     * Only the cluster type ACTIVE_PASSIVE, compared case-insensitively, counts as clustered.
     */
    private boolean isInstanceClustered(InstanceInfo dbInstance) {
        String clusterType = dbInstance.getClusterType();
        return clusterType != null && clusterType.equalsIgnoreCase("ACTIVE_PASSIVE");
    }

    /**
     * Chooses the servers that back up one group database, or returns null after appending a
     * reason to the database's last error message. With location ALL all active servers are used.
     * Otherwise one server is picked: first the user-specified preferred node if it is active,
     * then the first active server whose IPs contain an address of the database's preferred nodes,
     * falling back to the group's preferred nodes.
     */
    private Collection<AppServerInfo> getAppServerForDatabaseGroup(SourceDbGroupInfo dbGroup,
                                                                   SourceDatabaseInfo database) {

        Set<AppServerInfo> appServers = dbGroup.getActiveServers();
        if (appServers == null || appServers.size() == 0) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_DATABASE_GROUP, dbGroup.getName());
            database.appendToLastErrorMessage(message);
            return null;
        }

        InstanceInfo discoverInstance = database.getDiscoveryInstance();
        if (discoverInstance == null) {
            String message = "Failed to find an instance for database: " + database.getName();
            database.appendToLastErrorMessage(message);
            return null;
        }

        Object objEnableLogCommand = discoverInstance.GetSupportedCommand("enablelogbackup");
        if (objEnableLogCommand == null || !(objEnableLogCommand instanceof Map)) {
            String message = "Log backup capability is not specified for instance " + discoverInstance.getName();
            database.appendToLastErrorMessage(message);
            return null;
        }

        Map<String, Object> enableLogCommand = (Map<String, Object>) objEnableLogCommand;
        Object objCommandLocation = enableLogCommand.get("location");

        // A missing or non-String location returns null without appending any error text.
        if (objCommandLocation == null || !(objCommandLocation instanceof String)) {
            return null;
        }

        String commandLocation = (String) objCommandLocation;

        if (commandLocation.equalsIgnoreCase("ALL")) {
            return appServers;
        }

        DatabaseGroupInfo discoverDbGroup = dbGroup.getDiscoverDbGroupInfo();
        DatabaseInfo discoverDatabaseInfo = database.getDiscoverDatabaseInfo();

        List<String> preferredNodes = null;

        // The user's choice wins only when its id matches an active server's id ignoring case;
        // otherwise selection falls through to the preferred node lists.
        AppServer userSpecifiedAppServer = getUserSpecifiedPreferredNode(database);
        if (userSpecifiedAppServer != null) {

            logger.info("User specified preferred node for backup:" + userSpecifiedAppServer.getName());
            for (AppServerInfo appServerInfo : appServers) {
                if (userSpecifiedAppServer.getId().equalsIgnoreCase(appServerInfo.getId())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                            LogMessages.LOG_BACKUP_DATABASE_ENABLED_USER_SPECIFIED_APPLICATION_SERVER.toString(),
                            database.getName(), appServerInfo.getName());
                    Collection<AppServerInfo> preferredAppServers = new ArrayList<AppServerInfo>();
                    preferredAppServers.add(appServerInfo);
                    return preferredAppServers;
                }
            }

        }

        // The group's discovery info is never null here, because the caller skips groups without
        // it, so the group-level fallback can be read directly.
        preferredNodes = discoverDatabaseInfo == null ? null : discoverDatabaseInfo.getPreferredNodes();
        if (preferredNodes == null || preferredNodes.size() == 0) {
            preferredNodes = discoverDbGroup.getPreferredNodes();

            logger.info("Using dbgroup level preferred nodes " + preferredNodes
                    + " from database " + database.getName());
        } else {
            logger.info("Using db level preferred nodes " + preferredNodes
                    + " from database " + database.getName());
        }

        if (preferredNodes == null || preferredNodes.size() == 0) {
            String message = "No preferred node specified for application database group" +
                    dbGroup.getName();
            database.appendToLastErrorMessage(message);
            return null;
        }

        // Nodes are tried in list order; for example nodes nodeA and nodeB where nodeA has no host
        // addresses and nodeB's address is held by server S2 give a list of only S2.
        for (String node : preferredNodes) {

            Set<String> hostAddrs = dbGroup.getclusterHostAddrs(node);
            if (hostAddrs == null || hostAddrs.size() == 0) {

                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_DB_GROUP.toString(),
                        node, database.getName(), dbGroup.getName());
                continue;
            }

            for (String hostAddr : hostAddrs) {
                for (AppServerInfo appServer : appServers) {

                    Set<String> appServerIps = appServer.getAppServerIps();

                    if (appServerIps.contains(hostAddr)) {
                        logger.info("Application server " + appServer.getName() +
                                " will be used as the backup preferred node for db group " + dbGroup.getName());
                        Collection<AppServerInfo> preferredAppServers = new ArrayList<AppServerInfo>();
                        preferredAppServers.add(appServer);
                        return preferredAppServers;
                    }
                }
            }
        }

        database.appendToLastErrorMessage("Failed to find a preferred node to perform the log backup");
        return null;
    }

    /**
     * Resolves the database's user-specified preferred node href to an AppServer through the REST
     * helper; returns null when no href is set or when the lookup throws, and the exception is
     * logged.
     */
    private AppServer getUserSpecifiedPreferredNode(SourceDatabaseInfo database) {

        AppServer dbAppServer = null;
        try {

            String dbPreferredNodeHref = database.getBackupPreferredNode();

            if (dbPreferredNodeHref == null || dbPreferredNodeHref.isEmpty()) {
                logger.info("There are no user specified backup preferred node for database " + database.getName());
                return null;
            }

            logger.info("User specified backup preferred node href for database " + database.getName() + " :" + dbPreferredNodeHref);

            dbAppServer = restApiUtils.getAppServer(dbPreferredNodeHref,
                    taskContext.getJobsessionContext().getRunAsUserContext());

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return dbAppServer;
    }

    /**
     * Sets up the instance-keyed target volume once and mounts it on each given server, mapping
     * every server to its mount result. A null result is stored too, and callers skip it. The
     * handler comes from the session-wide registry or is created under the class lock, as in the
     * group path.
     */
    private Map<AppServerInfo, BliBackupTargetInfo> setupBackupTargetVolumes(SourceInstanceInfo sourceInstance,
                                                                             Collection<AppServerInfo> appServerInfos,
                                                                             Integer count) {

        Map<AppServerInfo, BliBackupTargetInfo> backupTargetInfos = new HashMap<>();

        String uniqueId = getUniqueIdForLogBackup(sourceInstance, null);
        String volumeKey = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

        BackupTargetVolumeHandler targetVolumeHandler = null;
        String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
        synchronized (OnDemandLogBackupHandler.class) {
            targetVolumeHandler =
                    TargetVolumeSharingHandler.getBackupTargetVolumeHandler(volumeKey, sessionId);
            if (targetVolumeHandler == null) {

                targetVolumeHandler =
                        applicationCalUtils.getTargetVolumeHandler(sourceInstance,
                                "enablelogbackup", taskContext);

                TargetVolumeSharingHandler.addBackupTargetVolumeHandler(volumeKey, sessionId,
                        targetVolumeHandler);

                allTargetVolumeHandlers.put(volumeKey, targetVolumeHandler);
            }
        }

        Object mountPathOptions =
                Utils.getMountPathOptionsForInstance(sourceInstance,
                        "enablelogbackup");

        Collection<String> allowedIps =
                Utils.getAllowedIpsFromAgent(sourceInstance,
                        "enablelogbackup");

        // When the agent gives no allowed IPs, the union of the mounting servers' peer IPs is
        // used, and servers with no peer list are skipped.
        if (allowedIps == null || allowedIps.size() == 0) {
            allowedIps = new HashSet<>();
            for (AppServerInfo appServer : appServerInfos) {
                if (appServer.getAllPeerServerIps() != null) {
                    allowedIps.addAll(appServer.getAllPeerServerIps());
                }
            }
        }

        String serviceAccountName = Utils.getInstanceServiceAccountName(sourceInstance);

        Set<String> serviceAccountNames = new HashSet<>();
        serviceAccountNames.add(serviceAccountName);

        // Only the instance's own service account is granted access here; the sequence value
        // passed in goes in as the second TargetOptions argument.
        TargetOptions targetOptions = new TargetOptions(0L, count, true,
                allowedIps, volumeKey, serviceAccountNames);

        targetVolumeHandler.setupTargetVolume(targetOptions, taskContext);

        for (AppServerInfo appServerInfo : appServerInfos) {

            MountOptions mountOptions = new MountOptions(true, mountPathOptions);

            BliBackupTargetInfo backupTargetInfo =
                    targetVolumeHandler.mountTargetVolume(appServerInfo, mountOptions, taskContext);

            backupTargetInfos.put(appServerInfo, backupTargetInfo);
        }

        return backupTargetInfos;
    }

    /**
     * Picks the servers that mount the instance's log target volume, throwing XSBException when
     * none can be chosen. A non-clustered instance (empty cluster type) mounts on just the first
     * active server. A clustered one first gives every server all server and cluster host IPs as
     * peers. It then mounts on all active servers when no mount is required. Otherwise it follows
     * the preferred nodes and the mountedPathLocation option.
     */
    private Collection<AppServerInfo> getAppAppServersToMountTargetVolume(SourceInstanceInfo instance) {

        Set<AppServerInfo> appServersToMount = new HashSet<>();

        Set<AppServerInfo> appServers = instance.getActiveServers();
        if (appServers == null || appServers.size() == 0) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE, instance.getName());
            throw new XSBException(message);
        }

        InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();

        String clusterType = discoverInstance.getClusterType();
        // The loop returns on its first element, so exactly one server is chosen for a
        // non-clustered instance.
        if (clusterType == null || clusterType.isEmpty()) {

            for (AppServerInfo server : appServers) {
                appServersToMount.add(server);
                return appServersToMount;
            }
        }

        Set<String> allClusterIps = instance.getAllClusterHostIps();

        appServers = instance.getActiveServers();
        Set<String> allAppServerIps = new HashSet<>();
        for (AppServerInfo appServer : appServers) {
            allAppServerIps.addAll(appServer.getAppServerIps());
        }

        for (AppServerInfo appServer : appServers) {
            for (String ip : allAppServerIps) {
                appServer.addToAllPeerServerIps(ip);
            }

            for (String ip : allClusterIps) {
                appServer.addToAllPeerServerIps(ip);
            }
        }

        // Peer IPs are filled in before this check, so even the no-mount case hands back servers
        // whose peer lists cover the whole cluster.
        if (!Utils.isTargetVolumeMountRequired(instance, "enablelogbackup")) {

            return appServers;
        }

        List<String> preferredNodes = discoverInstance.getPreferredNodes();
        if (preferredNodes == null || preferredNodes.size() == 0) {

            String message = "No preferred node specified for application instance " +
                    instance.getName();
            throw new XSBException(message);
        }

        Object objMountedPathLocation =
                discoverInstance.GetSupportedCommandOption("enablelogbackup",
                        "mountedPathLocation");

        if (objMountedPathLocation == null || !(objMountedPathLocation instanceof String)) {

            String message = "Mounted path location required for log backup is not specified for instance " +
                    instance.getName();
            throw new XSBException(message);
        }

        String mountedPathLocation = (String) objMountedPathLocation;

        for (String node : preferredNodes) {

            Set<String> hostAddrs = instance.getclusterHostAddrs(node);
            if (hostAddrs == null || hostAddrs.size() == 0) {

                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(),
                        node, instance.getName());
                continue;
            }

            for (String hostAddr : hostAddrs) {
                for (AppServerInfo appServer : appServers) {

                    Set<String> appServerIps = appServer.getAppServerIps();
                    if (appServerIps.contains(hostAddr)) {

                        appServersToMount.add(appServer);

                        // PREFERRED returns the first matching server; ALL keeps collecting
                        // matches across all preferred nodes and returns them after the loop.
                        if (mountedPathLocation.equalsIgnoreCase("PREFERRED")) {
                            return appServersToMount;
                        }
                    }
                }
            }
        }

        // Any other location value, or no match at all, ends in the exception below.
        if (mountedPathLocation.equalsIgnoreCase("ALL")) {
            if (appServersToMount.size() > 0) {
                return appServersToMount;
            }
        }

        throw new XSBException("Failed to find an application server to perform the backup of instance "
                + instance.getName());
    }


    /**
     * Picks the servers that enable log backup for the instance, throwing XSBException when none
     * can be chosen. A non-clustered instance uses its first active server. Otherwise the location
     * of the enablelogbackup command decides: PREFERRED gives the first server matching a
     * preferred node, and ALL gives every active server. Unlike the mount choice, ALL returns all
     * active servers rather than only the matched ones.
     */
    private Collection<AppServerInfo> getAppServersToEnableLogBackup(SourceInstanceInfo instance) {

        Set<AppServerInfo> appServersToEnableLog = new HashSet<>();

        Set<AppServerInfo> appServers = instance.getActiveServers();
        if (appServers == null || appServers.size() == 0) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_INSTANCE, instance.getName());
            throw new XSBException(message);
        }

        InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();

        String clusterType = discoverInstance.getClusterType();
        if (clusterType == null || clusterType.isEmpty()) {

            for (AppServerInfo server : appServers) {

                appServersToEnableLog.add(server);
                return appServersToEnableLog;

            }
        }

        appServers = instance.getActiveServers();
        Set<String> allAppServerIps = new HashSet<>();
        for (AppServerInfo appServer : appServers) {
            allAppServerIps.addAll(appServer.getAppServerIps());
        }

        for (AppServerInfo appServer : appServers) {
            for (String ip : allAppServerIps) {
                appServer.addToAllPeerServerIps(ip);
            }
        }

        // The command and its location are required only for clustered instances, because the
        // non-clustered case has already returned.
        Object objEnableLogCommand = discoverInstance.GetSupportedCommand("enablelogbackup");
        if (objEnableLogCommand == null || !(objEnableLogCommand instanceof Map)) {
            String message = "Log backup capability is not specified for instance " + instance.getName();
            throw new XSBException(message);
        }

        Map<String, Object> enableLogCommand = (Map<String, Object>) objEnableLogCommand;
        Object objCommandLocation = enableLogCommand.get("location");

        if (objCommandLocation == null || !(objCommandLocation instanceof String)) {
            throw new XSBException("Location is not specified for enable log backups");
        }

        String commandLocation = (String) objCommandLocation;

        // Even with location ALL a non-empty preferred node list is required, otherwise this
        // throws before ALL is considered.
        List<String> preferredNodes = discoverInstance.getPreferredNodes();
        if (preferredNodes == null || preferredNodes.size() == 0) {

            String message = "No preferred node specified for application instance " + instance.getName();
            throw new XSBException(message);
        }

        for (String node : preferredNodes) {

            Set<String> hostAddrs = instance.getclusterHostAddrs(node);

            if (hostAddrs == null || hostAddrs.size() == 0) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_INSTANCE.toString(),
                        node, instance.getName());

                continue;
            }

            for (String hostAddr : hostAddrs) {
                for (AppServerInfo appServer : appServers) {

                    Set<String> appServerIps = appServer.getAppServerIps();
                    if (appServerIps.contains(hostAddr)) {

                        appServersToEnableLog.add(appServer);
                        if (commandLocation.equalsIgnoreCase("PREFERRED")) {
                            return appServersToEnableLog;
                        }
                    }
                }
            }
        }

        if (commandLocation.equalsIgnoreCase("ALL")) {

            Set<AppServerInfo> allAppServers = instance.getActiveServers();
            if (allAppServers != null && allAppServers.size() > 0) {
                return allAppServers;
            }
        }

        throw new XSBException("Failed to find an application server to perform the backup of instance "
                + instance.getName());
    }

    /**
     * A group id takes precedence over an instance id; the chosen id feeds
     * Utils.getLogBackupTargetVolumePk, so it decides which volume is shared.
     */
    private String getUniqueIdForLogBackup(SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup) {
        String uniqueId = null;
        if (sourceDbGroup != null) {
            uniqueId = sourceDbGroup.getId();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_DATABASE_GROUP_LEVEL_LOG, uniqueId));
        } else {
            uniqueId = sourceInstance.getId();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_INSTANCE_LEVEL_LOG, uniqueId));
        }
        return uniqueId;
    }

    /**
     * Copies a backup target's storage and volume details into a VolumeInfo. Storage ids are set
     * only when a storage server is present. Volume id and name are set, and the volume marked
     * initialized, only when a storage volume is present. The mount point list always holds
     * exactly the target's mounted path.
     */
    private VolumeInfo getBliBackupDestinationInfo(BliBackupTargetInfo backupTargetInfo) {

        VolumeInfo volumeInfo = new VolumeInfo();

        StorageVolumeInfo storageVolumeInfo = new StorageVolumeInfo();

        StorageServer storageServer = backupTargetInfo.getStorageServer();
        if (storageServer != null) {
            storageVolumeInfo.setStorageId(storageServer.getStorageId());
            storageVolumeInfo.setStorageServerId(storageServer.getId());
        }

        StorageVolume storageVolume = backupTargetInfo.getStorageVolume();

        if (storageVolume != null) {
            storageVolumeInfo.setVolumeId(storageVolume.getId());
            storageVolumeInfo.setInitialized(true);
            storageVolumeInfo.setVolumeName(storageVolume.getName());
        }

        storageVolumeInfo.setDestinationResourceType(backupTargetInfo.getDestiantionResourceType());
        storageVolumeInfo.setDestinationResourceId(backupTargetInfo.getDestinationResourceId());

        volumeInfo.setStorageVolumeInfo(storageVolumeInfo);

        List<String> mountPoints = new ArrayList<>();
        mountPoints.add(backupTargetInfo.getMountedPath());
        volumeInfo.setMountPoints(mountPoints);

        volumeInfo.setLvName(backupTargetInfo.getLvName());
        volumeInfo.setVgName(backupTargetInfo.getVgName());
        volumeInfo.setFsType(backupTargetInfo.getFsType());
        volumeInfo.setVolumeSerialNo(backupTargetInfo.getVolumeSerialNo());
        volumeInfo.setDisks(backupTargetInfo.getDisks());
        volumeInfo.setVolumeMetadata(backupTargetInfo.getVolumeMetadata());

        return volumeInfo;
    }
}

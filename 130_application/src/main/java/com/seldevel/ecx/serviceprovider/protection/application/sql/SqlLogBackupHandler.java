/*
 * Sets up SQL Server transaction log backups and log truncation for one protection job, one worker
 * per application server. configureLogBackup loads log backup options from the policy snapshot and
 * collects the database ids the policy wants log-backed-up. It compares them with the log backup
 * records in the catalog, keyed by SQL instance or availability group, and runs a
 * SqlLogBackupWorker per server on a thread pool. It then runs extra workers that only remove jobs
 * for instances that have left the policy. autoPurgeLogs runs a SqlLogTruncateWorker per server.
 * Both entry points store the task context and options in instance fields that the private helpers
 * read afterwards.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo.LogBackupJob;
import com.seldevel.ecx.serviceprovider.helper.application.type.ScheduleInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.ScheduleInfo.DailyFrequency;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils.LogBackupOptions;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo.DatabaseLogBackupInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh handler, which matters because taskContext,
 * logBackupOptions and backupMetadata hold per-job state between the public calls.
 */
@Component
@Scope("prototype")
public class SqlLogBackupHandler implements ApplicationContextAware {
    public static final Logger logger = LoggerFactory.getLogger(SqlLogBackupHandler.class);
    /**
     * Used only to create prototype worker beans with constructor arguments, one per submitted
     * task.
     */
    private ApplicationContext applicationContext;
    /**
     * Null until configureLogBackup or autoPurgeLogs calls getLogBackupPolicyOptions;
     * getLogBackupMountPoint and isLogBackupSelected dereference it, so they must not run before
     * that.
     */
    private LogBackupOptions logBackupOptions;
    private TaskContext taskContext;
    /**
     * Taken from the job session and passed by reference to every backup worker, so all workers of
     * one run see the same map.
     */
    private Map<String, Map> backupMetadata;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SourceObjectsCollector sourceObjectsCollector;

    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    @Autowired
    @Value("${protection.application.sql.keeplogsfordays}")
    private int keepLogsForDays;

    /**
     * Defaults to 50; a value of 0 switches configureLogBackup to an unbounded cached pool instead
     * of a fixed one.
     */
    @Autowired
    @Value("${protection.protectionprovider.logbackupthreadpoolsize:50}")
    private Integer logBackupThreadPoolSize;

    /**
     * Same rule as the backup pool: 0 means a cached pool, any other value a fixed pool of that
     * size for autoPurgeLogs.
     */
    @Autowired
    @Value("${protection.protectionprovider.logtruncationthreadpoolsize:50}")
    private Integer logTruncationThreadPoolSize;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /**
     * Yields null when the policy does not enable log backup, so callers must handle a missing
     * mount point.
     */
    public String getLogBackupMountPoint() {
        if (logBackupOptions.isLogBackupEnabled()) {
            return logBackupOptions.getDestinationMountPoint();
        }
        return null;
    }

    /**
     * Status messages written by the begin and end message helpers go through the updater set
     * here.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        messageUtils.setStatusUpdater(statusUpdater);
    }

    /**
     * Any failure while preparing or submitting is wrapped in an XSBException. Failures inside
     * individual workers are only logged, so one server's failure does not stop the others.
     */
    void configureLogBackup(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
                                        TaskContext taskContext) {
        this.taskContext = taskContext;
        ExecutorService executorService = null;
        try {
            messageUtils.enableLogBackupBeginMessages();
            // Must run before isLogBackupSelected and before the worker info objects are built,
            // since both read logBackupOptions.
            getLogBackupPolicyOptions();
            Set<String> logBkupDbIdsFromPolicy = getLogBkupDbIdsFromPolicy();

            // Computed once for the whole policy, not per server, so a server whose own databases
            // are not eligible can still get a worker when log backup is selected.
            boolean atLeastOneDbNeedsToBeLogEnabled = !logBkupDbIdsFromPolicy.isEmpty();
            // Unchecked cast; the property is expected to hold a map of maps, and a missing
            // property leaves backupMetadata null for all workers.
            backupMetadata = (Map<String, Map>) taskContext.getJobsessionContext().
                    getProperty("JOB_CONTEXT_BACKUP_METADATA");

            Map<ApplicationServerInfo, Set<DatabaseInfo>> dbsToBackup = databasesToProtect;
            // In database group view, databases are regrouped under every server of their
            // availability group, so each replica server gets its own worker.
            if (PolicyUtils.isDatabaseGroupView(taskContext)) {
                dbsToBackup = getAppServerAndDbsToEnableLogsForAvailabilityGroup(databasesToProtect);
            }
            LogUtil.jobLog(logger, "Configure Log Backup thread pool size is " + logBackupThreadPoolSize);
            CustomizableThreadFactory tf = new CustomizableThreadFactory("slbk-");
            if (logBackupThreadPoolSize == 0) {
                executorService = Executors.newCachedThreadPool(tf);
            } else {
                executorService = Executors.newFixedThreadPool(logBackupThreadPoolSize, tf);
            }

            // Collects every instance or group id seen across all servers. The second pass uses it
            // to tell which catalog records belong to instances that have left the policy.
            Set<String> sqlInstanceIdsOrAagIdsInPolicy = new HashSet<>();

            ArrayList<Future<LogBackupWorkerInfo>> futureResults = new ArrayList<>();
            for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsToBkupPerAppSrv
                    : dbsToBackup.entrySet()) {
                // Cancellation stops further submissions only; workers already submitted are still
                // waited on below.
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    break;
                }

                Set<String> sqlInstanceIdsOrAagIdsPerAppSrvInPolicy = new HashSet<>();
                for (DatabaseInfo dbi : dbsToBkupPerAppSrv.getValue()) {
                    // Standalone databases are keyed by instance id and availability group
                    // databases by group id, matching the suffix used by getLogBackupInfoPk for
                    // catalog records.
                    if (dbi.getGroupId() == null) {
                        sqlInstanceIdsOrAagIdsPerAppSrvInPolicy.add(dbi.getInstanceId());
                    } else {
                        sqlInstanceIdsOrAagIdsPerAppSrvInPolicy.add(dbi.getGroupId());
                    }
                }

                Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBkupEnabledDbInfo = new HashMap<>();
                sqlInstanceIdsOrAagIdsInPolicy.addAll(sqlInstanceIdsOrAagIdsPerAppSrvInPolicy);
                Set<String> logBkupEnabledDbPks = getLogBkupEnabledDbPks(sqlInstanceIdsOrAagIdsPerAppSrvInPolicy,
                        logBkupEnabledDbInfo);

                boolean atLeastOneDbIsLogEnabled = !logBkupEnabledDbPks.isEmpty();
                // A worker is submitted when the policy selects log backup and at least one
                // database is eligible anywhere. It is also submitted when the catalog already
                // lists log-enabled databases for this server. For example, with log backup turned
                // off in the policy but one catalog database pk present, the worker still runs
                // with a removal job for that pk.
                if ((isLogBackupSelected() && atLeastOneDbNeedsToBeLogEnabled)
                        || atLeastOneDbIsLogEnabled) {

                    // The worker bean receives its inputs through the LogBackupWorkerInfo
                    // constructor argument; its removal set holds catalog databases for this
                    // server that the policy no longer lists.
                    SqlLogBackupWorker slbw = (SqlLogBackupWorker) applicationContext.getBean("appSqlLogBackupWorkerBean",
                            new LogBackupWorkerInfo(dbsToBkupPerAppSrv, logBackupOptions, logBkupDbIdsFromPolicy,
                                    logBkupEnabledDbPks, backupMetadata, taskContext,
                                    getLogBkupJobForDBsNoLongerInPolicy(logBkupDbIdsFromPolicy, logBkupEnabledDbPks,
                                            logBkupEnabledDbInfo)));

                    Future<LogBackupWorkerInfo> result = executorService.submit(slbw);
                    futureResults.add(result);
                }
            }

            // Second pass: catalog records of this job whose instance or group id was not seen in
            // the policy at all get a worker that only removes their jobs.
            Map<ApplicationServerInfo, Set<LogBackupJob>> logBackupJobs = getLogBkupForSqlInstancesNoLongerInPolicy(sqlInstanceIdsOrAagIdsInPolicy);
            for (Map.Entry<ApplicationServerInfo, Set<LogBackupJob>> lb : logBackupJobs.entrySet()) {
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    break;
                }
                // An empty database set and empty enabled-pk set mean the worker only acts on the
                // removal jobs passed in.
                Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> emptyDatabaseEntry
                = new AbstractMap.SimpleEntry<>(lb.getKey(), Collections.emptySet());

                SqlLogBackupWorker slbw = (SqlLogBackupWorker) applicationContext.getBean("appSqlLogBackupWorkerBean",
                        new LogBackupWorkerInfo(emptyDatabaseEntry, logBackupOptions, logBkupDbIdsFromPolicy,
                                Collections.emptySet(), backupMetadata, taskContext, lb.getValue()));

                Future<LogBackupWorkerInfo> result = executorService.submit(slbw);
                futureResults.add(result);
            }

            // Shutdown lets queued tasks run to completion but rejects new ones. The gets below
            // then block until each task ends, in submission order.
            executorService.shutdown();
            for (Future<LogBackupWorkerInfo> futureResult : futureResults) {
                try {
                    futureResult.get();
                } catch (Exception e) {
                    LogUtil.jobLogError(logger, "Failed to configure log backup.", e);
                }
            }

            // Runs after all workers have finished and uses the original databasesToProtect map,
            // not the regrouped one.
            if (PolicyUtils.isDatabaseGroupView(taskContext)) {
                validatePreferredReplicaSettings(databasesToProtect);
            }
            messageUtils.enableLogBackupEndMessages(logBkupDbIdsFromPolicy.size());
        } catch (Exception e) {
            // The pool is null only if the failure came before it was created.
            if (executorService != null) {
                executorService.shutdown();
            }
            String message = "Failed to configure log backups:" + e.getLocalizedMessage();
            logger.error(message);
            throw new XSBException(message, e);
        }
    }

    /**
     * Databases that are not log-enabled or not protected are only counted out; every server entry
     * still gets a truncate worker unless the total count is zero.
     */
    public void autoPurgeLogs(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
        this.taskContext = taskContext;
        // Counting first allows an early return that skips pool creation and the begin and end
        // messages entirely.
        int totalDbsToPurgeLogs = getNumberOfDbsToPurgeLogs(databasesToProtect);
        if (totalDbsToPurgeLogs == 0) {
            logger.info("There are no databases to purge logs");
            return;
        }

        messageUtils.truncateLogBeginMessages();
        // Reloaded here because this entry point may run without configureLogBackup having been
        // called on this handler.
        getLogBackupPolicyOptions();
        LogUtil.jobLog(logger, "Log Truncation thread pool size is " + logTruncationThreadPoolSize);
        CustomizableThreadFactory tf = new CustomizableThreadFactory("sltr-");
        ExecutorService executorService = null;
        if (logTruncationThreadPoolSize == 0) {
            executorService = Executors.newCachedThreadPool(tf);
        } else {
            executorService = Executors.newFixedThreadPool(logTruncationThreadPoolSize, tf);
        }
        ArrayList<Future<LogTruncateWorkerInfo>> futureResults = new ArrayList<>();
        try {
            for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    break;
                }
                SqlLogTruncateWorker sltw = (SqlLogTruncateWorker) applicationContext.getBean("appSqlLogTruncateWorkerBean",
                        new LogTruncateWorkerInfo(databasesEntry, logBackupOptions, taskContext));
                Future<LogTruncateWorkerInfo> result = executorService.submit(sltw);
                futureResults.add(result);
            }
        } finally {
            executorService.shutdown();
        }
        for (Future<LogTruncateWorkerInfo> futureResult : futureResults) {
            try {
                futureResult.get();
            } catch (Exception e) {
                LogUtil.jobLogError(logger, "Failed to truncate logs.", e);
            }
        }
        messageUtils.truncateLogEndMessages(totalDbsToPurgeLogs);
    }

    /**
     * Inverts the map so keys are availability group servers instead of the original servers. For
     * example, database D listed under server A with group servers {A, B} yields A -> {D} and B ->
     * {D}. A database with an empty group server set is dropped.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> getAppServerAndDbsToEnableLogsForAvailabilityGroup(
            Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
        Map<ApplicationServerInfo, Set<DatabaseInfo>> appServersAndDbsForAG = new HashMap<>();
        for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
            Set<DatabaseInfo> databases = entry.getValue();
            for (DatabaseInfo database : databases) {
                Set<ApplicationServerInfo> applicationServers = database.getAvailabilityGroupAppServers();
                for (ApplicationServerInfo applicationServer : applicationServers) {
                    Set<DatabaseInfo> databasesForServer = appServersAndDbsForAG.get(applicationServer);
                    if (databasesForServer == null) {
                        databasesForServer = new HashSet<>();
                        appServersAndDbsForAG.put(applicationServer, databasesForServer);
                    }
                    databasesForServer.add(database);
                }
            }
        }
        return appServersAndDbsForAG;
    }

    /**
     * Each database with log backup on but no preferred replica is switched off and given an error
     * message. The task is also marked PARTIAL; several such databases set the same status again.
     */
    private void validatePreferredReplicaSettings(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> appServerDbsEntry : databasesToProtect.entrySet()) {
            Set<DatabaseInfo> dbs = appServerDbsEntry.getValue();
            for (DatabaseInfo db : dbs) {
                if (db.isLogBackupEnabled() && !db.isPreferredReplicaConfigured()) {
                    db.setLogBackupEnabled(false);
                    db.appendToLastErrorMessage("Preferred replica is not configured for log backup");
                    logger.error("Configuring log backup failed for database " + db.getName()
                            + ", Preferred replica is not configured.");
                    taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
                }
            }
        }
    }

    /**
     * Counts only databases that are both log-backup-enabled and protected, and logs the reason
     * for each one skipped.
     */
    private int getNumberOfDbsToPurgeLogs(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
        int count = 0;
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
            Set<DatabaseInfo> databases = databasesEntry.getValue();
            for (DatabaseInfo databaseInfo : databases) {
                if (!databaseInfo.isLogBackupEnabled()) {
                    logger.info("Not purging logs for db " + databaseInfo.getName() +
                            " because logs are not enabled for this db.");
                } else if (!databaseInfo.isProtected()) {
                    logger.info("Not purging logs for db " + databaseInfo.getName()
                            + " because it is not protected.");
                } else {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Rewrites the once-a-day time from epoch milliseconds into an HHMMSS integer in the JVM
     * default time zone. For example, 14:05:09 gives 9 + 5*100 + 14*10000 = 140509. A missing
     * schedule, missing daily frequency or a zero value leaves the options untouched. The change
     * is made in place on the ScheduleInfo held by logBackupOptions.
     */
    private void convertLogBackupTimeToSqlTime() {
        ScheduleInfo scheduleInfo = logBackupOptions.getScheduleInfo();
        if (scheduleInfo == null) {
            return;
        }
        DailyFrequency dailyFrequency
                = scheduleInfo.getDailyFrequency();
        if (dailyFrequency == null) {
            return;
        }
        long occurOnceAt = dailyFrequency.getOccurOnceAt();
        if (occurOnceAt == 0) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(occurOnceAt);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        occurOnceAt = seconds + (minutes * 100) + (hours * 10000);
        dailyFrequency.setOccurOnceAt(occurOnceAt);
    }

    /**
     * Replaces logBackupOptions from the current policy snapshot and then converts its schedule
     * time.
     */
    private void getLogBackupPolicyOptions() {
        EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
        logBackupOptions = PolicyUtils.getLogBackupOptions(policyDTO);
        convertLogBackupTimeToSqlTime();
    }

    /**
     * Only databases flagged as log-backup-eligible contribute. Their ids are later compared
     * against catalog database pks, so both must use the same identifier form.
     */
    private Set<String> getLogBkupDbIdsFromPolicy() {
        Set<String> databaseIds = new HashSet<>();
        Map<ApplicationServerInfo, Set<DatabaseInfo>> dbsForLogBackup = sourceObjectsCollector.getDataBasesToEnableLogBackup(taskContext);
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverDbsEntry : dbsForLogBackup.entrySet()) {
            Set<DatabaseInfo> databases = serverDbsEntry.getValue();
            for (DatabaseInfo database : databases) {
                if (database.isLogBackupEligible()) {
                    databaseIds.add(database.getId());
                }
            }
        }
        return databaseIds;
    }

    private boolean isLogBackupSelected() {
        return logBackupOptions.isLogBackupEnabled();
    }

    /**
     * Fetches the latest catalog record whose pk is the policy id plus the instance or group id. A
     * null id returns null without querying the catalog.
     */
    private LogBackupInfo getLogEnabledDBsFromCatalog(String sqlInstanceIdOrAagId) {
        if (sqlInstanceIdOrAagId == null) {
            return null;
        }
        String pk = getLogBackupInfoPk(sqlInstanceIdOrAagId, taskContext);
        ProtectionCatalogProviderContext catalogProviderContext
                = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");

        return catalogProviderContext.getLatestInstanceUsingPk(new LogBackupInfo(), pk, false);
    }

    /**
     * Merges database pks and per-database info from each catalog record into the caller's map.
     * Records with null or empty info add nothing, and a repeated pk keeps the last record's info.
     */
    private Set<String> getLogBkupEnabledDbPks(Set<String> sqlInstanceIdsOrAagIdsPerAppSrvInPolicy,
            Map<String, DatabaseLogBackupInfo> logBkupEnabledDbInfo) {
        Set<String> dbPks = new HashSet<>();
        for (String id : sqlInstanceIdsOrAagIdsPerAppSrvInPolicy) {
            LogBackupInfo logBackupInfo = getLogEnabledDBsFromCatalog(id);
            if (logBackupInfo != null) {
                Map<String, DatabaseLogBackupInfo> infos = logBackupInfo.getLogBackupInfos();
                if (infos != null && !infos.isEmpty()) {
                    dbPks.addAll(infos.keySet());
                    logBkupEnabledDbInfo.putAll(infos);
                }
            }
        }
        return dbPks;
    }

    /**
     * Finds catalog log backup records of the current job whose instance or group is no longer in
     * the policy. It turns each into removal jobs keyed by a server rebuilt from the record's
     * URLs.
     */
    private Map<ApplicationServerInfo,
            Set<LogBackupJob>> getLogBkupForSqlInstancesNoLongerInPolicy(Set<String> sqlInstanceIdsOrAagIdsInPolicy) {

        Map<ApplicationServerInfo, Set<LogBackupJob>> logBackupJobsPerAppServer = new HashMap<>();
        String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.
                getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId()));
        ProtectionCatalogProviderContext catalogProviderContext
                = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");

        List<LogBackupInfo> lbis = catalogProviderContext.query(new LogBackupInfo(), filter, null, 0, 8192, null);

        for (LogBackupInfo lbi : lbis) {
            String appServerUrl = lbi.getAppServerUrl();
            // Records without a server URL are skipped because no worker could be addressed for
            // them.
            if (appServerUrl == null) {
                continue;
            }
            String sqlInstanceOrAagInCat = null;
            if (lbi.getGroupId() == null) {
                sqlInstanceOrAagInCat = lbi.getInstanceId();
            } else {
                sqlInstanceOrAagInCat = lbi.getGroupId();
            }

            // Ids still in the policy were already handled by the per-server workers of the first
            // pass.
            if (sqlInstanceIdsOrAagIdsInPolicy.contains(sqlInstanceOrAagInCat)) {
                continue;
            }
            Set<LogBackupJob> lbjs = new HashSet<>();
            // Built from the catalog URLs rather than from current inventory. If two records
            // produce equal server keys, the later put replaces the earlier job set.
            ApplicationServerInfo asi = new ApplicationServerInfo(lbi.getAllServersUrl(), false, lbi.getActiveServerUrl());
            asi.setAppServerUrl(appServerUrl);

            for (Map.Entry<String, DatabaseLogBackupInfo> entry : lbi.getLogBackupInfos().entrySet()) {
                DatabaseLogBackupInfo bi = entry.getValue();
                LogBackupJob lbj = new LogBackupJob();
                lbj.setDatabasePk(bi.getDatabasePk());
                lbj.setDatabase(bi.getDatabaseName());
                lbj.setInstance(lbi.getInstance());
                lbj.setInstancePk(lbi.getInstanceId());
                lbj.setDatabaseGroup(lbi.getGroup());
                lbj.setDatabaseGroupId(lbi.getGroupId());
                lbj.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId().toString());
                // The removal flag tells the worker to drop the job rather than create or update
                // it.
                lbj.setRemoveJob(true);
                lbjs.add(lbj);
            }
            logBackupJobsPerAppServer.put(asi, lbjs);
        }
        return logBackupJobsPerAppServer;
    }

    /**
     * Builds removal jobs for databases the catalog lists as log-enabled on this server that the
     * policy no longer selects. For example, catalog pks {d1, d2} and policy ids {d1} give one
     * removal job for d2. Pks missing from the info map are skipped.
     */
    private Set<LogBackupJob> getLogBkupJobForDBsNoLongerInPolicy(
            Set<String> logBkupDbIdsFromPolicy,
            Set<String> logBkupEnabledDbPks,
            Map<String, DatabaseLogBackupInfo> logBkupEnabledDbInfo) {
        Set<LogBackupJob> lbjs = new HashSet<>();
        if (logBkupEnabledDbPks.isEmpty() || logBkupEnabledDbInfo.isEmpty()) {
            return lbjs;
        }

        for (String dbPk : logBkupEnabledDbPks) {
            if (!logBkupDbIdsFromPolicy.contains(dbPk)) {
                DatabaseLogBackupInfo di = logBkupEnabledDbInfo.get(dbPk);
                if (di == null) {
                    continue;
                }

                LogBackupJob lbj = new LogBackupJob();
                lbj.setDatabasePk(dbPk);
                lbj.setDatabase(di.getDatabaseName());
                lbj.setInstance(di.getInstanceName());
                lbj.setInstancePk(di.getInstancePk());
                lbj.setDatabaseGroup(di.getGroup());
                lbj.setDatabaseGroupId(di.getGroupId());
                lbj.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId().toString());
                lbj.setRemoveJob(true);
                lbjs.add(lbj);
            }
        }
        return lbjs;
    }

    /**
     * Deletes the catalog record with this pk, base and version entries alike, as the
     * BASEANDVERSION criterion requests.
     */
    public static void removeLogBkupInfoFromCat(String pk, TaskContext taskContext) {
        ProtectionCatalogProviderContext catalogProviderContext
                = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk));
        catalogProviderContext.delete(new LogBackupInfo(), filter,
                FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());

    }

    /**
     * The key is the policy id, an underscore and the instance or group id. For example, policy id
     * 1005 and group id g7 give "1005_g7", so each policy has at most one such key per instance or
     * group.
     */
    public static String getLogBackupInfoPk(String sqlInstanceIdOrAagId, 
            TaskContext taskContext) {
        return taskContext.getJobsessionContext().getPolicySnapshot().getId() + "_" + sqlInstanceIdOrAagId;
    }

    /**
     * Carries one backup worker's inputs. The constructor stores references only, so the id sets,
     * options, metadata map and task context are shared with the handler and with other workers.
     */
    public static class LogBackupWorkerInfo {

        private Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsToBkupPerAppSrv;
        private PolicyUtils.LogBackupOptions logBackupOptions;
        private Set<String> logBupDbIdsFromPolicy;
        private Set<String> logBkupEnabledDbPks;
        private Map<String, Map> backupMetadata;
        /**
         * For first-pass workers it holds removal jobs for single databases; for second-pass
         * workers it holds removal jobs for every database of an instance that left the policy.
         */
        private Set<LogBackupJob> logBkupForSqlInstancesNoLongerInPolicy;
        private TaskContext taskContext;

        public LogBackupWorkerInfo(Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsToBkupPerAppSrv,
                LogBackupOptions logBackupOptions, Set<String> logBackupDbIdsFromPolicy, 
                Set<String> logBackupEnabledDbPks, Map<String, Map> backupMetadata, TaskContext taskContext, 
                Set<LogBackupJob> logBkupForSqlInstancesNoLongerInPolicy) {
            this.dbsToBkupPerAppSrv = dbsToBkupPerAppSrv;
            this.logBackupOptions = logBackupOptions;
            this.logBupDbIdsFromPolicy = logBackupDbIdsFromPolicy;
            this.logBkupEnabledDbPks = logBackupEnabledDbPks;
            this.backupMetadata = backupMetadata;
            this.logBkupForSqlInstancesNoLongerInPolicy = logBkupForSqlInstancesNoLongerInPolicy;
            this.taskContext = taskContext;
        }

        public Entry<ApplicationServerInfo, Set<DatabaseInfo>> getDbsToBkupPerAppSrv() {
            return dbsToBkupPerAppSrv;
        }

        public LogBackupOptions getLogBackupOptions() {
            return logBackupOptions;
        }

        public Set<String> getLogBkupDbIdsFromPolicy() {
            return logBupDbIdsFromPolicy;
        }

        public Set<String> getLogBkupEnabledDbPks() {
            return logBkupEnabledDbPks;
        }

        public Map<String, Map> getBackupMetadata() {
            return backupMetadata;
        }

        public Set<LogBackupJob> getLogBkupForSqlInstancesNoLongerInPolicy() {
            return logBkupForSqlInstancesNoLongerInPolicy;
        }

        public TaskContext getTaskContext() {
            return taskContext;
        }
    }

    /**
     * Carries one truncate worker's inputs: a single server with its databases, plus the shared
     * options and task context.
     */
    public static class LogTruncateWorkerInfo {

        private Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry;
        private LogBackupOptions logBackupOptions;
        private TaskContext taskContext;

        public LogTruncateWorkerInfo(Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry,
                LogBackupOptions logBackupOptions, TaskContext taskContext) {
            this.databasesEntry = databasesEntry;
            this.logBackupOptions = logBackupOptions;
            this.taskContext = taskContext;
        }

        public Entry<ApplicationServerInfo, Set<DatabaseInfo>> getDatabasesEntry() {
            return databasesEntry;
        }

        public LogBackupOptions getLogBackupOptions() {
            return logBackupOptions;
        }

        public TaskContext getTaskContext() {
            return taskContext;
        }
    }
}

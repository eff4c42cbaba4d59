/*
 * Configures SQL Server transaction-log backups for the databases of one application server and
 * returns the worker-info object it was given. call() resolves the guest connection details (plus
 * vCenter details for virtual servers) and optionally starts a periodic "still executing" job-log
 * message. It first sends a disable-log request for databases that have log backup enabled but are
 * not in the policy, then a backup request that enables log backup for policy-selected databases.
 * The returned metadata is merged into the shared backup-metadata map, and per-instance or
 * per-group log-backup records are persisted to or removed from the catalog. Any exception is
 * logged and marks the task PARTIAL instead of propagating.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.oracle.LogBackupCallBack;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each caller a fresh worker, so the per-run fields below are not shared
 * between workers through this bean.
 */
@Component(value = "appSqlLogBackupWorkerBean")
@Scope("prototype")
public class SqlLogBackupWorker implements Callable<SqlLogBackupHandler.LogBackupWorkerInfo> {
    /**
     * Logger for this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(SqlLogBackupWorker.class);

    /**
     * Input for one run; it carries one app-server/databases pair plus the task-wide sets and
     * options. call() returns this same object.
     */
    private SqlLogBackupHandler.LogBackupWorkerInfo logBackupWorkerInfo;
    /**
     * The fields below are copied out of logBackupWorkerInfo at the start of call(), so every
     * helper depends on call() having run first.
     */
    private TaskContext taskContext;
    private Set<String> logBkupDbIdsFromPolicy;
    /**
     * Backup metadata keyed by backup-metadata primary key; addLogBackupMetadata writes into its
     * nested maps while holding the class-wide lock.
     */
    private Map<String, Map> backupMetadata;

    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private ApplicationProtectionUtils protectionUtils;
    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;

    /**
     * Passed unchanged to each LogBackupCallBack and echoed in the job log.
     */
    @Autowired
    @Value("${protection.protectionprovider.logbackuptimeout:40}")
    private Long logBackupTimeout;

    /**
     * Minutes between "still executing" job-log messages; zero or a negative value turns the
     * messages off.
     */
    @Autowired
    @Value("${protection.protectionprovider.logbackupexecutingmessageinterval:15}")
    private Long logBackupExecutingMessageInterval;

    /**
     * The caller supplies the work item; the autowired fields are injected by the container after
     * construction.
     */
    SqlLogBackupWorker(SqlLogBackupHandler.LogBackupWorkerInfo logBackupWorkerInfo) {
        this.logBackupWorkerInfo = logBackupWorkerInfo;
    }

    @Override
    public SqlLogBackupHandler.LogBackupWorkerInfo call() throws Exception {
        // Key is the application server; value is the set of its databases to process in this run.
        Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsToBkupPerAppSrv = logBackupWorkerInfo
                .getDbsToBkupPerAppSrv();
        // Placeholder name used in the failure log if an exception occurs before the server name
        // is resolved.
        String serverName = "_UNKNOWN_";
        // Kept outside the try so the finally block can stop the heartbeat on every exit path
        // after it is created.
        ScheduledExecutorService ex = null;
        try {
            this.taskContext = logBackupWorkerInfo.getTaskContext();
            this.logBkupDbIdsFromPolicy = logBackupWorkerInfo.getLogBkupDbIdsFromPolicy();
            this.backupMetadata = logBackupWorkerInfo.getBackupMetadata();

            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            ApplicationServerInfo appServerInfo = dbsToBkupPerAppSrv.getKey();
            Set<DatabaseInfo> databases = dbsToBkupPerAppSrv.getValue();
            String appServerUrl = appServerInfo.getAppServerUrl();
            // Without a URL the server cannot be looked up; the worker returns at once without
            // marking the task PARTIAL.
            if (appServerUrl == null) {
                logger.error("Failed to get application for the hef:" + appServerUrl);
                return logBackupWorkerInfo;
            }
            Map<String, String> vcenterInfoMap = null;
            List<Map<String, String>> guestInfos = null;
            // The node info from the app server is combined below with either VM or physical-host
            // data to build the guest connection details.
            AppServer appServer = protectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
            Map<String, String> appNodeInfo = commonsFactory.getUtils().getAppNodeInfo(appServer, userContext);
            // For a virtual server the guest details come from the VM of the active server and
            // vCenter details are added. For a physical server vcenterInfoMap stays null and is
            // passed as null to the provider.
            if (appServer.getServerType().equalsIgnoreCase("virtual")) {
                VSphereVms.VSphereVm vsphereVm = protectionUtils.getVSphereVm(appServerInfo.getActiveServerUrl(), userContext);
                guestInfos = Utils.getGuestInfosVirtual(vsphereVm, appNodeInfo);
                VsphereNode vsphereNode = protectionUtils.getVsphereNode(vsphereVm.getVsphereUrl(), userContext);
                vcenterInfoMap = Utils.getVcenterInfo(vsphereNode);
            } else {
                guestInfos = Utils.getGuestInfosPhysical(appServer, appNodeInfo);
            }

            String asn = appServer.getName();
            // A null or empty server name falls back to "_UNKNOWN_", so log lines and the metadata
            // key written by addLogBackupMetadata always have a value.
            final String appServerName = ((asn == null || asn.isEmpty()) ? serverName : asn);
            serverName = appServerName;

            // With an interval of 15, the first message is logged after 15 minutes and then every
            // 15 minutes until the finally block shuts the executor down.
            if (logBackupExecutingMessageInterval > 0) {
                ex = Executors
                        .newSingleThreadScheduledExecutor(new CustomizableThreadFactory("slbkm-"));
                ex.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.jobLog(logger, "SQL configure log backup is executing on application server "
                                + appServerName);
                    }
                }, logBackupExecutingMessageInterval,
                        logBackupExecutingMessageInterval, TimeUnit.MINUTES);
            }

            // Disabling runs before enabling. The request also contains the jobs for SQL instances
            // no longer in the policy, so it can be non-empty even when no database in this set is
            // chosen.
            LogBackupStateSwitchInfo disableLogInfo = getInputForDisableLogs(databases, logBackupWorkerInfo.getLogBkupEnabledDbPks(), logBackupWorkerInfo.getLogBkupForSqlInstancesNoLongerInPolicy());
            // This flag later tells saveLogBackupInfo whether catalog records may need to be
            // removed.
            boolean atLeastOneDbLogWasDisabled = !disableLogInfo.getLogBackupJobs().isEmpty();

            if (atLeastOneDbLogWasDisabled) {
                List<String> selectedDbs = getSelectedDatabasesNames(disableLogInfo);
                LogUtil.jobLog(logger, "Databases on " + serverName + " (timeout=" + logBackupTimeout + " MI=" + logBackupExecutingMessageInterval + ") to disable log backup: " + selectedDbs);
                // Each provider call gets its own callback built with the same task context and
                // timeout.
                ApplicationCallBack appCallBack = new LogBackupCallBack(taskContext, logBackupTimeout);
                // The result is returned untyped and is cast in processDisableLogResult; the
                // outcome is only logged and does not stop the enable step.
                Object disableLogResults = appProviderVss.disableLog(vcenterInfoMap, guestInfos, disableLogInfo, null, appCallBack);
                processDisableLogResult(disableLogResults, serverName);
            } else {
                logger.info("There are no databases to disable logs on server: " + serverName);
            }

            // Builds the enable requests and, as a side effect, marks each chosen database as
            // selected, which processBackupResults checks afterwards.
            List<BackupInfo> backupInfos = getBackupInfosForEnableLogs(databases);
            if (backupInfos.isEmpty()) {
                logger.info("There are no databases for enabling logs on server " + serverName);
            } else {
                List<String> dbNames = new ArrayList<String>();
                for (BackupInfo backupInfo: backupInfos) {
                    dbNames.add(backupInfo.getDb());
                }
                LogUtil.jobLog(logger, "Databases on " + serverName + " (timeout=" + logBackupTimeout + " MI=" + logBackupExecutingMessageInterval + ") to enable log backup: " + dbNames);
                ApplicationCallBack appCallBack = new LogBackupCallBack(taskContext, logBackupTimeout);
                List<BackupResult> backupResults = appProviderVss.backup(vcenterInfoMap, guestInfos, backupInfos, null, appCallBack);
                // Can throw when the overall result reports failure. The exception lands in the
                // catch below, so saveLogBackupInfo is skipped for this server.
                this.processBackupResults(backupResults, databases, serverName);
            }
            // Runs even when nothing was enabled, because catalog removals for disabled instances
            // or groups happen inside it.
            saveLogBackupInfo(backupInfos, appServerInfo, appServer, databases, atLeastOneDbLogWasDisabled);
        } catch (Exception e) {
            // Any failure, including errors from the provider or the catalog, marks the task
            // PARTIAL instead of failing the caller's future.
            LogUtil.jobLogError(logger, "Failed to configure log backups on server " + serverName, e);
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
        } finally {
            // shutdownNow stops the periodic message task, so no heartbeat is logged after the
            // work ends.
            if (ex != null && !ex.isShutdown()) {
                ex.shutdownNow();
            }
        }
        return logBackupWorkerInfo;
    }

    /**
     * Names come from every disable job, including jobs for instances no longer in the policy;
     * they are used only for the job-log line.
     */
    private List<String> getSelectedDatabasesNames(LogBackupStateSwitchInfo backupInfos) {
        List<String> dbNames = new ArrayList<String>();
        for (LogBackupStateSwitchInfo.LogBackupJob backupInfo: backupInfos.getLogBackupJobs()) {
            dbNames.add(backupInfo.getDatabase());
        }
        return dbNames;
    }

    /**
     * Process the enable log backup results and add the returned backup metadata to the catalog metadata
     *
     * @param backupResults
     *            backup results
     * @param databases
     *            databases
     * @param appServerName
     *            application server name
     */
    private void processBackupResults(List<BackupResult> backupResults, Set<DatabaseInfo> databases, String appServerName) {
        // The class-wide lock serialises this method with the two request builders across all
        // worker instances, so writes to the shared metadata and database objects do not
        // interleave.
        synchronized (SqlLogBackupWorker.class) {
            // A null or empty result list returns before the final check loop, so selected
            // databases are not flagged PARTIAL on this path.
            if (backupResults == null || backupResults.isEmpty()) {
                return;
            }

            // Only the first result is examined. Its overall failure throws an exception that
            // call() catches and turns into a PARTIAL status.
            BackupResult backupResult = backupResults.get(0);
            if (!backupResult.isIsSuccess()) {
                throw new XSBException("Enable log backup failed.");
            }

            // This one metadata list is attached to every database that succeeds below.
            List<Map<String, BackupResult.PreviousBackupMetadatas>> bmd = backupResult.getBackupmetadata();

            // Index by id because each per-database result identifies its database by primary key.
            Map<String, DatabaseInfo> dbsMap = new HashMap<String, DatabaseInfo>();
            for (DatabaseInfo db : databases) {
                dbsMap.put(db.getId(), db);
            }

            List<BackupResult.InstanceBackupResult> instanceResults = backupResult.getInstanceBackupResults();
            for (BackupResult.InstanceBackupResult instanceResult : instanceResults) {
                if (instanceResult == null) {
                    logger.error("There are no instance results for the log backup");
                    continue;
                }
                List<BackupResult.DbBackupResult> dbResults = instanceResult.getDbBackupResults();
                for (BackupResult.DbBackupResult dbResult : dbResults) {
                    String dbKey = dbResult.getPrimaryKey();
                    // A result without a key cannot be matched, so the database it belongs to
                    // stays not enabled.
                    if (dbKey == null || dbKey.length() == 0) {
                        logger.error("No database key returned from log backup results for " + dbResult.getName());
                        continue;
                    }
                    DatabaseInfo db = dbsMap.get(dbKey);
                    if (db == null) {
                        logger.error("Failed to find a database for the primary key " + dbKey);
                        continue;
                    }
                    // A failed database keeps its appended message and stays not enabled, so the
                    // final loop reports it and marks the task PARTIAL.
                    if (!dbResult.isIsSuccess()) {
                        db.appendToLastErrorMessage(dbResult.getMessage());
                        continue;
                    }

                    String isPreferredReplica = dbResult.getIsPreferredReplica();
                    // Case-insensitive comparison, so "TRUE" and "true" both mark the preferred
                    // replica as configured.
                    if (isPreferredReplica != null && isPreferredReplica.equalsIgnoreCase("true")) {
                        db.setPreferredReplicaConfigured(true);
                    }
                    // Metadata is recorded before the disk check, so a database rejected below for
                    // bad disk data still gets its metadata entry but is not marked enabled.
                    addLogBackupMetadata(db, bmd, appServerName);

                    List<DisksInfo> targetDisks = dbResult.getLogBackupTargetDisks();
                    // Exactly one target disk is required. Zero or several leaves the database not
                    // enabled, which the final loop reports as PARTIAL.
                    if (targetDisks == null || targetDisks.isEmpty()) {
                        logger.error("There are no log destination target disk information returned for "
                                + dbResult.getName());
                        continue;
                    } else if (targetDisks.size() > 1) {
                        logger.error("There are more than one log destination target disk information returned for "
                                + dbResult.getName());
                        continue;
                    }
                    String logDestUuid = getLogDestinationDiskUuid(targetDisks.get(0));

                    // Recorded only after one disk was returned; the UUID may still be null if
                    // that single entry is null.
                    db.setLogDestinationDiskUuid(logDestUuid);
                    db.setLogBackupEnabled(true);

                }
            }

            // Catches every selected database that did not end up enabled, whether through a
            // provider failure, a missing key or missing disk data, or a missing destination in
            // getBackupInfosForEnableLogs. With three databases selected and one failed, there is
            // one error log and the task becomes PARTIAL.
            for (DatabaseInfo db : databases) {
                if (db.isLogBackupSelected() && !db.isLogBackupEnabled()) {
                    logger.error("Configuring log backup failed for database " + db.getName() + " : "
                            + db.getLastErrorMessage());
                    taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
                }
            }
        }
    }

    /**
     * Only logs the outcome; it neither throws nor changes the task status. An overall "true"
     * returns right away without looking at per-database details.
     */
    private void processDisableLogResult(Object disableResults, String appServer) {
        LogBackupStateSwitchResult disableRd = (LogBackupStateSwitchResult)disableResults;
        if (disableRd == null) {
            logger.error("Failed to disable log on server: " + appServer);
        } else if (disableRd.getIsSuccess().equalsIgnoreCase("true")) {
            // if the return result contains success, no need check anything further
            return;
        } else if (disableRd.getIsSuccess().equalsIgnoreCase("false") && disableRd.getMessage() != null) {
            logger.error(disableRd.getMessage());
        } else {
            logger.error("Failed to disable log on server: " + appServer);
        }
        // On any result other than overall success, each per-database detail that is not "true" is
        // logged, using its own message when there is one.
        if (disableRd != null && disableRd.getResults() != null) {
            for (LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail rdDetail: disableRd.getResults()) {
                if (rdDetail.getIsSuccess() != null && rdDetail.getIsSuccess().equalsIgnoreCase("true")) {
                    // if the return result contains success, no need check anything further
                } else if (rdDetail.getMessage() == null) {
                    logger.error("Failed to disable log for db {}", rdDetail.getDatabase());
                } else {
                    logger.error(rdDetail.getMessage());
                }
            }
        }
    }

    /**
     * Stores the metadata at backupMetadata[db's metadata
     * key]["logbackupmetadata"][appServerName], creating the inner map when it is absent. A second
     * call for the same server name replaces the earlier entry.
     */
    @SuppressWarnings("unchecked")
    private void addLogBackupMetadata(DatabaseInfo db, Object metadataToCatalog, String appServerName) {
        if (backupMetadata == null || metadataToCatalog == null) {
            logger.error("No backup metadatas available:" + backupMetadata + ":" + metadataToCatalog);
            return;
        }
        // A database without a metadata key, or whose key has no entry in backupMetadata, is
        // skipped with only an error log.
        String backupMetadataPk = db.getBackupMetatdataPk();
        if (backupMetadataPk == null) {
            logger.error("Failed to get existing backup metadata key");
            return;
        }

        Map<String, Map> metadata = backupMetadata.get(backupMetadataPk);
        if (metadata == null) {
            logger.error("Failed to get existing backup meta data");
            return;
        }
        Map<Object, Object> logBackupMetaData = metadata.get("logbackupmetadata");
        if (logBackupMetaData == null) {
            logBackupMetaData = new HashMap<Object, Object>();
            metadata.put("logbackupmetadata", logBackupMetaData);
        }
        logBackupMetaData.put(appServerName, metadataToCatalog);
    }

    /**
     * Guards against a null disk entry so the caller can store a null UUID instead of failing.
     */
    private String getLogDestinationDiskUuid(DisksInfo targetDiskMap) {
        if (targetDiskMap == null) {
            return null;
        }
        return targetDiskMap.getUuid();
    }

    /**
     * Runs under the class-wide lock because it sets the selected flag on shared database objects.
     */
    private List<BackupInfo> getBackupInfosForEnableLogs(Set<DatabaseInfo> databases) {
        synchronized (SqlLogBackupWorker.class) {
            List<BackupInfo> backupInfos = new ArrayList<BackupInfo>();
            for (DatabaseInfo databaseInfo : databases) {
                String dbId = databaseInfo.getId();
                // select only databases that are configured in the policy to backup their logs
                if (!logBkupDbIdsFromPolicy.contains(dbId)) {
                    continue;
                }
                logger.info("Selecting db " + databaseInfo.getName() + " to enable log backup");
                // mark the db to indicate that we are attempting to enable log backup on it
                databaseInfo.setLogBackupSelected(true);

                // Each request uses the SQL app type, a fixed backup-type code and the current
                // policy snapshot id, plus the database, instance and group identifiers that
                // saveLogBackupInfo later uses to group requests.
                BackupInfo backupInfo = new BackupInfo();
                backupInfo.setAppType("SQL");
                backupInfo.setBackupType("3");
                String policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId().toString();
                backupInfo.setPolicyId(policyId);
                backupInfo.setDbId(databaseInfo.getId());
                backupInfo.setDb(databaseInfo.getName());
                backupInfo.setInstanceId(databaseInfo.getInstanceId());
                backupInfo.setInstance(databaseInfo.getInstance());
                backupInfo.setDatabaseGroup(databaseInfo.getGroup());
                backupInfo.setDatabaseGroupId(databaseInfo.getGroupId());
                // The same options object applies to every database; only the destination is
                // looked up per database id.
                PolicyUtils.LogBackupOptions logBackupOptions = logBackupWorkerInfo.getLogBackupOptions();
                backupInfo.setScheduleInfo(logBackupOptions.getScheduleInfo());

                String destMountPoint = Utils.getLogBackupDestination(logBackupOptions, databaseInfo.getId());
                // When the options enable log backup, a destination is mandatory. A database
                // without one is skipped here but stays marked as selected, so
                // processBackupResults later reports it as not enabled. When the options do not
                // enable it, the request carries no target path.
                if (logBackupOptions.isLogBackupEnabled()) {
                    if (destMountPoint == null || destMountPoint.length() == 0) {
                        logger.error("There is no log backup destination specified for database "
                                + databaseInfo.getName());
                        continue;
                    }
                    backupInfo.setTargetPath(destMountPoint);
                    databaseInfo.setLogDestination(destMountPoint);
                }

                backupInfos.add(backupInfo);
            }
            return backupInfos;
        }
    }

    /**
     * Returns one DISABLELOG request holding every job for instances no longer in the policy plus
     * a removal job for each database here whose id is in the enabled set but not in the policy
     * set. With enabled ids {A, B} and policy ids {B}, only A gets a job.
     */
    private LogBackupStateSwitchInfo getInputForDisableLogs(Set<DatabaseInfo> databases,
            Set<String> logBkupEnabledDbPks, Set<LogBackupStateSwitchInfo.LogBackupJob> logBkupForSqlInstancesNoLongerInPolicy) {
        // Locked with the other builders because it clears the selected flag on shared database
        // objects.
        synchronized (SqlLogBackupWorker.class) {
            LogBackupStateSwitchInfo disaleLogInput = new LogBackupStateSwitchInfo();
            disaleLogInput.setAppType("SQL");
            disaleLogInput.setCommand("DISABLELOG");

            List<LogBackupStateSwitchInfo.LogBackupJob> backupJobs = new ArrayList<LogBackupStateSwitchInfo.LogBackupJob>();
            backupJobs.addAll(logBkupForSqlInstancesNoLongerInPolicy);

            for (DatabaseInfo databaseInfo : databases) {
                String dbId = databaseInfo.getId();
                // select only databases that have log backup enabled, but not specified to backup its logs as part of
                // the policy for disabling logs
                if (!logBkupEnabledDbPks.contains(dbId) || logBkupDbIdsFromPolicy.contains(dbId)) {
                    continue;
                }
                logger.info("Selecting db " + databaseInfo.getName() + " to disable log backup");
                databaseInfo.setLogBackupSelected(false);

                LogBackupStateSwitchInfo.LogBackupJob logInfo = new LogBackupStateSwitchInfo.LogBackupJob();
                logInfo.setDatabasePk(databaseInfo.getId());
                logInfo.setDatabase(databaseInfo.getName());
                logInfo.setInstance(databaseInfo.getInstance());
                logInfo.setInstancePk(databaseInfo.getInstanceId());
                logInfo.setDatabaseGroup(databaseInfo.getGroup());
                logInfo.setDatabaseGroupId(databaseInfo.getGroupId());
                logInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId().toString());
                // Marks the job for removal; the same flag is not set on the jobs carried over
                // from instances no longer in the policy.
                logInfo.setRemoveJob(true);

                backupJobs.add(logInfo);
            }

            disaleLogInput.setLogBackupJobs(backupJobs);
            return disaleLogInput;
        }
    }

    /**
     * Persists one log-backup catalog record per SQL instance or availability group that has
     * enable requests. When something was disabled, it removes the records of any touched instance
     * or group left without enable requests.
     */
    private void saveLogBackupInfo(List<BackupInfo> backupInfos, ApplicationServerInfo appServerInfo,
            AppServer appServer, Set<DatabaseInfo> databases, boolean atLeastOneDbLogWasDisabled) {
        // Returns early only when the inputs are null; an empty request list still reaches the
        // removal logic below.
        if (appServerInfo == null || backupInfos == null) {
            return;
        }
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

        Map<String, List<AppServer>> mapInstToAvailGrpAppServers = new HashMap<String, List<AppServer>>();
        Set<String> sqlInstanceIdsOrAagIds = new HashSet<String>();
        // Each database contributes its group id, or its instance id when it has no group. These
        // are the keys that catalog records are derived from.
        for (DatabaseInfo dbi : databases) {
            if (dbi.getGroupId() == null) {
                sqlInstanceIdsOrAagIds.add(dbi.getInstanceId());
            } else {
                sqlInstanceIdsOrAagIds.add(dbi.getGroupId());
            }
            // Availability-group servers are resolved now and stored under the instance id. A
            // later database of the same instance with its own server set replaces the earlier
            // list.
            Set<ApplicationServerInfo> appServerSet= dbi.getAvailabilityGroupAppServers();
            if (null != appServerSet) {
                List<AppServer> appServerList = new ArrayList<AppServer>();
                for (ApplicationServerInfo apsi : appServerSet) {
                    AppServer aps = protectionUtils.getAppServer(apsi.getAppServerUrl(), userContext);
                    appServerList.add(aps);
                }
                mapInstToAvailGrpAppServers.put(dbi.getInstanceId(), appServerList);
            }
        }
        // Instances and groups no longer in the policy keep their catalog entries until their
        // disable jobs were sent here.
        for (LogBackupStateSwitchInfo.LogBackupJob lbj : logBackupWorkerInfo.getLogBkupForSqlInstancesNoLongerInPolicy()) {
            // Adds the ids of instances or groups no longer in the policy, so their records are
            // also removal candidates.
            sqlInstanceIdsOrAagIds.add(lbj.getDatabaseGroupId() == null ? lbj.getInstancePk() : lbj.getDatabaseGroupId());
        }
        // With nothing to enable, every collected id is removed if at least one disable job was
        // sent; otherwise the catalog is left untouched.
        if (backupInfos.isEmpty()) {
            if (atLeastOneDbLogWasDisabled) {
                for (String id : sqlInstanceIdsOrAagIds) {
                    removeLogBkupInfoFromCat(id);
                }
            }
            return;
        }
        // there are 1 or more backup infos for enabling logs, so map the backup infos per
        // sql instance or aag and create/reset log backup catalog info accordingly (based upon the sql backup info)
        Map<String, List<BackupInfo>> backupInfosPerInstanceOrAag = new HashMap<String, List<BackupInfo>>();
        // Groups the requests by group id, or by instance id when there is no group, matching the
        // keys collected above.
        for (BackupInfo bi : backupInfos) {
            if (bi == null) {
                continue;
            }
            String instanceIdOrAagId = null;
            if (bi.getDatabaseGroupId() == null) {
                instanceIdOrAagId = bi.getInstanceId();
            } else {
                instanceIdOrAagId = bi.getDatabaseGroupId();
            }
            if (backupInfosPerInstanceOrAag.containsKey(instanceIdOrAagId)) {
                backupInfosPerInstanceOrAag.get(instanceIdOrAagId).add(bi);
            } else {
                List<BackupInfo> bis = new ArrayList<BackupInfo>();
                bis.add(bi);
                backupInfosPerInstanceOrAag.put(instanceIdOrAagId, bis);
            }
        }
        // With ids {I1, G1} and enable requests only in G1, the record for I1 is removed and the
        // record for G1 is rewritten below.
        if (atLeastOneDbLogWasDisabled) {
            for (String id : sqlInstanceIdsOrAagIds) {
                if (!backupInfosPerInstanceOrAag.containsKey(id)) {
                    removeLogBkupInfoFromCat(id);
                }
            }
        }
        String appServerUrl = appServerInfo.getAppServerUrl();
        String activeServerUrl = appServerInfo.getActiveServerUrl();
        String allServersUrl = appServerInfo.getAllServersUrl();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        // One record per instance or group. Header fields come from the first request in the list,
        // and its primary key is derived from the id by the handler.
        for (Map.Entry<String, List<BackupInfo>> bipioa : backupInfosPerInstanceOrAag.entrySet()) {
            String sqlInstanceIdOrAagId = bipioa.getKey();
            List<BackupInfo> bis = bipioa.getValue();
            LogBackupInfo logBackupInfo = new LogBackupInfo();
            logBackupInfo.setPrimaryKey(SqlLogBackupHandler.getLogBackupInfoPk(sqlInstanceIdOrAagId, taskContext));
            logBackupInfo.setAppServerUrl(appServerUrl);
            logBackupInfo.setActiveServerUrl(activeServerUrl);
            logBackupInfo.setAllServersUrl(allServersUrl);
            logBackupInfo.setName(policyName);
            logBackupInfo.setInstance(bis.get(0).getInstance());
            logBackupInfo.setInstanceId(bis.get(0).getInstanceId());
            logBackupInfo.setGroup(bis.get(0).getDatabaseGroup());
            logBackupInfo.setGroupId(bis.get(0).getDatabaseGroupId());
            Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfos = new HashMap<String, LogBackupInfo.DatabaseLogBackupInfo>();
            for (BackupInfo bi : bis) {
                String dbPk = bi.getDbId();
                String instanceName = bi.getInstance();
                String instanceId = bi.getInstanceId();
                LogBackupInfo.DatabaseLogBackupInfo dbLogBackupInfo = new LogBackupInfo.DatabaseLogBackupInfo(bi.getDb(), dbPk,
                        bi.getDatabaseGroup(), bi.getDatabaseGroupId(), instanceName, instanceId);
                logBackupInfos.put(dbPk, dbLogBackupInfo);
                // Set on every pass, so the parent key ends up as the instance id of the last
                // request in the group.
                logBackupInfo.setParentPrimaryKey(instanceId);
                logBackupInfo.setApplicationType(bi.getAppType());
                // To enable processing of multiple app servers
                if (!mapInstToAvailGrpAppServers.isEmpty() && null != mapInstToAvailGrpAppServers.get(instanceId)) {
                    List<AppServer> appServerList = mapInstToAvailGrpAppServers.get(instanceId);
                    for (AppServer aps : appServerList) {
                        logBackupInfo.addAppServerLogBackupInfo(aps.getId(), dbPk, dbLogBackupInfo);
                    }
                } else {
                    logBackupInfo.addAppServerLogBackupInfo(appServer.getId(), dbPk, dbLogBackupInfo);
                }
            }
            logBackupInfo.setLogBackupInfos(logBackupInfos);
            // The catalog provider is read from the job-session properties and each record is
            // persisted on its own.
            ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
                    .getJobsessionContext().getProperty("catalogProvider");
            catalogProviderContext.persistProviderObjects(null, null, new LogBackupInfo[]{logBackupInfo});
        }
    }

    /**
     * Converts the instance or group id into the record key the same way saveLogBackupInfo does,
     * so the removal targets the record that was persisted.
     */
    private void removeLogBkupInfoFromCat(String sqlInstanceIdOrAagId) {
        SqlLogBackupHandler.removeLogBkupInfoFromCat(SqlLogBackupHandler.getLogBackupInfoPk(sqlInstanceIdOrAagId, taskContext), taskContext);
    }
}

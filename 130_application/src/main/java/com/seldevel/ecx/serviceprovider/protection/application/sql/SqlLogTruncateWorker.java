/*
 * Truncates SQL transaction logs for one application server and the set of databases chosen for
 * it. call() builds guest and vCenter connection info for a virtual or physical server. It then
 * selects the databases whose logs may be purged, each with a cutoff time and a destination, under
 * a class-wide lock, because selection updates the shared DatabaseInfo objects. Finally it asks
 * the VSS provider to purge them while a scheduled thread logs progress. Errors are logged and not
 * thrown, and the LogTruncateWorkerInfo it was given is returned in every case.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.oracle.LogBackupCallBack;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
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
 * Prototype scope gives each submitted task its own worker, holding its own LogTruncateWorkerInfo.
 */
@Component("appSqlLogTruncateWorkerBean")
@Scope("prototype")
public class SqlLogTruncateWorker implements Callable<SqlLogBackupHandler.LogTruncateWorkerInfo> {

    public static final Logger logger = LoggerFactory.getLogger(SqlLogTruncateWorker.class);

    /**
     * Carries the input entry, task context and log backup options; it is returned unchanged as
     * the task result.
     */
    private SqlLogBackupHandler.LogTruncateWorkerInfo logTruncateWorkerInfo;

    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private ApplicationProtectionUtils protectionUtils;
    @Autowired
    @Qualifier("appIntegrationProviderVss")
    private AppIntegrationProvider appProviderVss;
    /**
     * The placeholder has no default, so the property must be defined for this bean to be created.
     */
    @Autowired
    @Value("${protection.application.sql.keeplogsfordays}")
    private int keepLogsForDays;
    @Autowired
    @Value("${protection.protectionprovider.logtruncationtimeout:30}")
    private Long logTruncationTimeout;
    /**
     * Zero or a negative value turns the periodic progress log off.
     */
    @Autowired
    @Value("${protection.protectionprovider.logtruncationexecutingmessageinterval:15}")
    private Long logTruncationExecutingMessageInterval; // in minutes

    SqlLogTruncateWorker(SqlLogBackupHandler.LogTruncateWorkerInfo logTruncateWorkerInfo) {
        this.logTruncateWorkerInfo = logTruncateWorkerInfo;
    }

    @Override
    public SqlLogBackupHandler.LogTruncateWorkerInfo call() throws Exception {
        Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry = logTruncateWorkerInfo.getDatabasesEntry();
        // Stays "_UNKNOWN_" in error messages until the app server's name is read.
        String serverName = "_UNKNOWN_";
        ScheduledExecutorService ex = null;
        try {
            TaskContext taskContext = logTruncateWorkerInfo.getTaskContext();
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            ApplicationServerInfo appServerInfo = databasesEntry.getKey();
            Set<DatabaseInfo> databases = databasesEntry.getValue();
            String appServerUrl = appServerInfo.getAppServerUrl();
            // Without an app server URL nothing can be resolved, so the worker returns without
            // purging.
            if (appServerUrl == null) {
                logger.error("Failed to get an app server url");
                return logTruncateWorkerInfo;
            }

            Map<String, String> vcenterInfoMap = null;
            AppServer appServer = protectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
            Map<String, String> appNodeInfo = commonsFactory.getUtils().getAppNodeInfo(appServer, userContext);
            List<Map<String, String>> guestInfos = null;
            // Virtual servers need both guest info from the VM and vCenter connection info;
            // physical servers leave vcenterInfoMap null.
            if (appServer.getServerType().equalsIgnoreCase("virtual")) {
                VSphereVms.VSphereVm vsphereVm = protectionUtils.getVSphereVm(appServerInfo.getActiveServerUrl(), userContext);
                guestInfos = Utils.getGuestInfosVirtual(vsphereVm, appNodeInfo);
                VsphereNode vsphereNode = protectionUtils.getVsphereNode(vsphereVm.getVsphereUrl(), userContext);
                vcenterInfoMap = Utils.getVcenterInfo(vsphereNode);
            } else {
                guestInfos = Utils.getGuestInfosPhysical(appServer, appNodeInfo);
            }

            List<BackupInfo> backupInfos = getBackupInfosForPurgeLogs(databases, taskContext);
            String asn = appServer.getName();
            // A separate local is needed because serverName is reassigned, and only effectively
            // final locals can be captured by the anonymous Runnable below. A null or empty name
            // keeps "_UNKNOWN_".
            String appServerName = (asn == null || asn.isEmpty()) ? serverName : asn;
            serverName = appServerName;
            // An empty selection skips both the progress scheduler and the provider call.
            if (backupInfos.size() == 0) {
                logger.info("There are no databases to purge logs on server: " + serverName);
                return logTruncateWorkerInfo;
            }

            List<String> dbNames = new ArrayList<>();
            for (BackupInfo backupInfo : backupInfos) {
                dbNames.add(backupInfo.getDb());
            }
            LogUtil.jobLog(logger, "Databases on " + serverName + " (timeout=" + logTruncationTimeout
                    + " MI=" + logTruncationExecutingMessageInterval + ") to purge logs: " + dbNames);

            // With the default of 15, progress is logged after 15 minutes and then every 15
            // minutes until purgeLog returns.
            if (logTruncationExecutingMessageInterval > 0) {
                // if we have message interval for SQL log truncation executing message, set it up
                ex = Executors.newSingleThreadScheduledExecutor(
                        new CustomizableThreadFactory("sltrm-"));
                ex.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.jobLog(logger, "SQL log truncation is executing on application server " + appServerName);
                    }
                }, logTruncationExecutingMessageInterval, logTruncationExecutingMessageInterval, TimeUnit.MINUTES);
            }

            // LogBackupCallBack receives the task context and the truncation timeout.
            ApplicationCallBack appCallBack = new LogBackupCallBack(taskContext, logTruncationTimeout);
            appProviderVss.purgeLog(vcenterInfoMap, guestInfos, backupInfos, null, appCallBack);
        } catch (Exception e) {
            LogUtil.jobLogError(logger, "Failed to prune logs on " + serverName, e);
        } finally {
            // Stops progress logging whether the purge finished or failed.
            if (ex != null && !ex.isShutdown()) {
                ex.shutdownNow();
            }
        }
        return logTruncateWorkerInfo;
    }

    /**
     * A database is selected only if log backup is enabled, it is protected, and a non-empty log
     * backup destination exists for its id. Each selected entry is a SQL BackupInfo of type "3"
     * carrying the policy id, database, instance and group ids, and a purge cutoff.
     */
    private List<BackupInfo> getBackupInfosForPurgeLogs(Set<DatabaseInfo> databases, TaskContext taskContext) {
        List<BackupInfo> backupInfos;
        // serialized across workers since the DatabaseInfo objects are updated here
        synchronized (SqlLogTruncateWorker.class) {
            backupInfos = new ArrayList<>();
            for (DatabaseInfo databaseInfo : databases) {
                if (!databaseInfo.isLogBackupEnabled()) {
                    logger.info("Not purging logs for db " + databaseInfo.getName() + " because logs are not enabled for this db.");
                    continue;
                }
                if (!databaseInfo.isProtected()) {
                    logger.info("Not purging logs for db " + databaseInfo.getName() + " because it is not protected.");
                    continue;
                }
                logger.info("Selecting db " + databaseInfo.getName() + " to truncate logs");
                // The flag is cleared for every database that passes the first two checks, even
                // one later dropped for having no destination.
                databaseInfo.setLogBackupSelected(false);

                BackupInfo backupInfo = new BackupInfo();
                backupInfo.setAppType("SQL");
                backupInfo.setBackupType("3");

                // Every entry gets the same policy id, taken from the job session's policy
                // snapshot.
                String policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId().toString();
                backupInfo.setPolicyId(policyId);
                backupInfo.setDbId(databaseInfo.getId());
                backupInfo.setDb(databaseInfo.getName());
                backupInfo.setInstanceId(databaseInfo.getInstanceId());
                backupInfo.setInstance(databaseInfo.getInstance());
                backupInfo.setDatabaseGroup(databaseInfo.getGroup());
                backupInfo.setDatabaseGroupId(databaseInfo.getGroupId());

                long purgeTime = getDbPurgeTime(databaseInfo);
                backupInfo.setPurgeLogTime(Long.toString(purgeTime));

                // Looks up the destination for this database id in the log backup options; null or
                // empty means the database is skipped.
                String destMountPoint = Utils.getLogBackupDestination(logTruncateWorkerInfo.getLogBackupOptions(), databaseInfo.getId());
                if (destMountPoint != null && destMountPoint.length() != 0) {
                    backupInfo.setTargetPath(destMountPoint);
                    backupInfos.add(backupInfo);
                } else {
                    logger.error("There is no log backup destination specified for database " + databaseInfo.getName());
                }
            }
        }
        return backupInfos;
    }

    /**
     * Parses the server time recorded for the database and subtracts keepLogsForDays times 86,400,
     * which is a day in seconds. For example, 1000000 with 3 days gives 740800. A non-numeric time
     * throws NumberFormatException, which reaches call()'s catch and stops the whole server.
     */
    private long getDbPurgeTime(DatabaseInfo databaseInfo) {
        long discoverTime = Long.parseLong(databaseInfo.getDbServerTime());
        long purgeTime = discoverTime - (keepLogsForDays * 24 * 60 * 60);
        LogUtil.jobLog(logger, "Time for log truncation: " + purgeTime + " discover time:" + discoverTime);
        return purgeTime;
    }
}

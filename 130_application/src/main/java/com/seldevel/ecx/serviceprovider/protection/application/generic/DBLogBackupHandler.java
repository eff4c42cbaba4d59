/*
 * Turns on transaction-log backups for the databases chosen in a protection task and records the
 * outcome on each DatabaseInfo. The public configureLogBackup first gathers the IDs of databases
 * selected for log backup. Each server entry then either walks the cluster nodes until one accepts
 * or goes straight to the active server URL. For each selected database it builds a BackupInfo
 * with its destination, calls the integration provider's enableLog, and marks each database
 * enabled or not from the per-database results. The log-backup options and integration provider
 * must be set through their setters first, and taskContext and logBackupDatabaseIds are written by
 * the public entry point and read by the private helpers.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogBackupStateSwitchResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.common.GenericApplicationCallBack;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DBLogBackupHandler {
    private static final Logger logger = LoggerFactory.getLogger(DBLogBackupHandler.class);

    /**
     * Must be set before getLogBackupMountPoint or configureLogBackup runs, since both dereference
     * it without a null check.
     */
    private PolicyUtils.LogBackupOptions logBackupOptions;
    private TaskContext taskContext;
    /**
     * Filled at the start of each configureLogBackup run; getBackupInfos uses it to decide which
     * of a server's databases to include.
     */
    private Set<String> logBackupDatabaseIds;

    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
    /**
     * Not injected, unlike its neighbours; it comes only from setAppIntegrationProvider and is
     * required once enableLog is reached.
     */
    private AppIntegrationProvider appIntegrationProvider;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private SourceObjectsCollector sourceObjectsCollector;
    /**
     * Log purge period in days, defaulting to 7 when the property is absent; it is passed
     * unchanged to the provider in the enable options.
     */
    @Autowired
    @Value("${application.logpurge.days:7}")
    private Integer duration;

    public PolicyUtils.LogBackupOptions getLogBackupOptions() {
        return logBackupOptions;
    }

    public void setLogBackupOptions(PolicyUtils.LogBackupOptions logBackupOptions) {
        this.logBackupOptions = logBackupOptions;
    }

    /**
     * Hands the updater to messageUtils, which emits the begin and end log-backup messages.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        messageUtils.setStatusUpdater(statusUpdater);
    }

    public String getLogBackupMountPoint() {
        // Returns the shared mount point only when log backup is enabled; with per-database
        // destinations this can still be null or empty.
        if (logBackupOptions.isLogBackupEnabled()) {
            return logBackupOptions.getDestinationMountPoint();
        }
        return null;
    }

    public void configureLogBackup(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
            TaskContext taskContext) {
        // Stored before getLogBackupDatabaseIds runs, because that method reads the field rather
        // than taking a parameter.
        this.taskContext = taskContext;
        logBackupDatabaseIds = getLogBackupDatabaseIds();
        int totalDbs = logBackupDatabaseIds.size();
        // Nothing selected means no begin or end messages and no server calls at all.
        if (totalDbs == 0) {
            return;
        }
        messageUtils.enableLogBackupBeginMessages();

        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
            try {
                ApplicationServerInfo appServerInfo = databasesEntry.getKey();
                Set<DatabaseInfo> databases = databasesEntry.getValue();
                // A cluster whose node has not yet been chosen goes through node selection; a
                // standalone server or an already chosen node uses the active URL directly.
                if (appServerInfo.isClustered() && !appServerInfo.isClusterNodeSelected()) {
                    configureLogBackupOnCluster(appServerInfo, databases, taskContext);
                } else {
                    String appServerUrl = appServerInfo.getActiveServerUrl();
                    configureLogBackup(appServerUrl, databases, taskContext);
                }
            } catch (Exception e) {
                logger.error("Failed to enable log backups:" + e.getLocalizedMessage());
                taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);
            }
        }
        // Reports the total number of selected databases across all servers, not how many were
        // actually enabled.
        messageUtils.enableLogBackupEndMessages(totalDbs);

    }

    // do configure on each node, stop on first success
    private void configureLogBackupOnCluster(ApplicationServerInfo appServerInfo, Set<DatabaseInfo> databases,
            TaskContext taskContext) throws Exception {
        // The cluster entry's URL lists every member server, which are then tried in returned
        // order.
        String allServersUrl = appServerInfo.getAllServersUrl();
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        AppServers allServers = appProtectionUtils.getAppServers(allServersUrl, userContext);
        List<AppServer> appServers = allServers.getAppservers();
        logger.info("Enabling log backup on cluster");
        // A null or empty member list throws, and the caller turns that into a partial task
        // status.
        if (appServers != null && appServers.size() != 0) {
            for (AppServer appServer : appServers) {
                try {
                    configureLogBackup(appServer.getSelfHRef(), databases, taskContext);
                    // Records the winning node on the shared ApplicationServerInfo; with nodes A
                    // and B where A throws and B succeeds, B becomes the active URL and later
                    // calls take the non-cluster path.
                    appServerInfo.setActiveServerUrl(appServer.getSelfHRef());
                    appServerInfo.setClustererNodeSelected(true);
                    return;
                } catch (Exception e) {
                    logger.warn("Enable log backup failed on cluster node:" + appServer.getName() + ":"
                            + e.getLocalizedMessage());
                }
            }
            throw new XSBException("Enabling log backup failed on all the nodes in cluster.");
        } else {
            throw new XSBException("No application servers found for cluster");
        }
    }

    private void configureLogBackup(String appServerUrl, Set<DatabaseInfo> databases, TaskContext taskContext)
            throws Exception {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
        logger.info("Enabling log backup on app server " + appServer.getName());
        // The provider receives a one-element guest list describing only this server.
        List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
        guestInfos.add(commonsFactory.getUtils().getAppNodeInfo(appServer,
                taskContext.getJobsessionContext().getRunAsUserContext(), false));
        // Building the list also flags each chosen DatabaseInfo as selected and stores its
        // destination, even if enableLog later fails.
        List<BackupInfo> backupInfos = getBackupInfos(databases);
        // If none of this server's databases are in the selected set, it warns in the job log and
        // returns normally, so no partial status is set.
        if (backupInfos.size() == 0) {
            LogUtil.jobLogWarn(logger, "Log backups will not be enabled. (There are no databases to enable log backups)");
            return;
        }

        ApplicationCallBack appCallBack = new GenericApplicationCallBack(taskContext);
        Map<String, Object> enableLogBackupOptions = new HashMap<String, Object>();
        enableLogBackupOptions.put("BACKUP_INFO_FOR_LOG", backupInfos);
        enableLogBackupOptions.put("PURGE_LOG_DUREATION", duration);
        // A null result or a failed result is turned into an exception by processBackupResults,
        // which the caller catches.
        LogBackupStateSwitchResult backupResults = appIntegrationProvider.enableLog(null, guestInfos, null,
                enableLogBackupOptions, appCallBack);
        processBackupResults(backupResults, databases);
    }

    private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases) {
        List<BackupInfo> backupInfos = new ArrayList<BackupInfo>();
        for (DatabaseInfo databaseInfo : databases) {
            String dbId = databaseInfo.getId();
            if (!logBackupDatabaseIds.contains(dbId)) {
                continue;
            }
            logger.info("Selecting db " + databaseInfo.getName() + " to enable log backup");
            databaseInfo.setLogBackupSelected(true);
            BackupInfo backupInfo = new BackupInfo();
            backupInfo.setDbId(databaseInfo.getId());
            backupInfo.setDb(databaseInfo.getName());
            backupInfo.setInstanceId(databaseInfo.getInstanceId());
            backupInfo.setInstance(databaseInfo.getInstance());
            String destMountPoint = getLogBackupDestination(databaseInfo.getId());
            databaseInfo.setLogDestination(destMountPoint);
            backupInfo.setTargetPath(destMountPoint);
            backupInfos.add(backupInfo);
        }
        return backupInfos;
    }

    /**
     * A non-empty shared mount point applies to every database; otherwise the per-database map is
     * used. For example, with shared "" and map {db1:/m1}, db1 gets /m1 and db2 gets null.
     */
    private String getLogBackupDestination(String databaseId) {
        String allDbsMountPoint = logBackupOptions.getDestinationMountPoint();
        if (allDbsMountPoint != null && allDbsMountPoint.length() > 0) {
            return allDbsMountPoint;
        }
        Map<String, String> dbLevelMountPoints = logBackupOptions.getDbLevelMountPoints();
        if (dbLevelMountPoints != null) {
            return dbLevelMountPoints.get(databaseId);
        }
        return null;
    }

    /**
     * Matches "true" in any letter case; null or any other text counts as failure.
     */
    private boolean isSuccessMessage(String success) {
        if (success != null && "true".equalsIgnoreCase(success)) {
            return true;
        }
        return false;
    }

    /**
     * Throws when there is no result, when the overall success flag is not true, or when details
     * are missing. Otherwise it indexes details by getDatabase, compared against each DatabaseInfo
     * id, and a later duplicate replaces an earlier one.
     */
    private void processBackupResults(LogBackupStateSwitchResult backupResult, Set<DatabaseInfo> databases) {
        if (backupResult == null) {
            throw new XSBException("Enable log backup failed.");
        }
        if (!isSuccessMessage(backupResult.getIsSuccess())) {
            throw new XSBException(backupResult.getMessage());
        }
        List<LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail> details = backupResult.getResults();
        if (details == null) {
            throw new XSBException("Enable log backup failed.");
        }
        Map<String, LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail> result = new HashMap<String, LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail>();
        for (LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail detail : details) {
            result.put(detail.getDatabase(), detail);
        }
        for (DatabaseInfo database : databases) {
            LogBackupStateSwitchResult.LogBackupStateSwitchResultDetail protectionStatus = result.get(database.getId());
            // Databases with no matching detail, including those not selected for this server,
            // keep their existing enabled flag.
            if (protectionStatus == null) {
                continue;
            }
            database.setLogBackupEnabled(isSuccessMessage(protectionStatus.getIsSuccess()));
        }
    }

    /**
     * Collects IDs across every server into one set, so a database listed under two servers counts
     * once in the total.
     */
    private Set<String> getLogBackupDatabaseIds() {
        Set<String> databaseIds = new HashSet<String>();
        Map<ApplicationServerInfo, Set<DatabaseInfo>> dbsForLogBackup = sourceObjectsCollector
                .getDataBasesToEnableLogBackup(taskContext);
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverDbsEntry : dbsForLogBackup.entrySet()) {
            Set<DatabaseInfo> databases = serverDbsEntry.getValue();
            for (DatabaseInfo database : databases) {
                databaseIds.add(database.getId());
            }
        }
        return databaseIds;
    }

    /**
     * Returns null until a provider has been set.
     */
    public AppIntegrationProvider getAppIntegrationProvider() {
        return appIntegrationProvider;
    }

    public void setAppIntegrationProvider(AppIntegrationProvider appIntegrationProvider) {
        this.appIntegrationProvider = appIntegrationProvider;
    }

}

/*
 * Runs the pre-snapshot step for databases grouped by application server and records which
 * databases it succeeded on. performPreSnapshots counts the eligible databases first. For each
 * server it then builds one guest-info entry and a BackupInfo list, calls the provider's preBackup
 * and passes the results to processBackupResults. That method flags each DatabaseInfo and stores
 * any returned job metadata in the job session. jobMetaDatas collects metadata per server URL
 * across the loop and the whole map is republished after each server, so later entries join
 * earlier ones. performPostSnapshots does nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the per-run state in
 * jobMetaDatas and taskContext is not shared with other users of this bean.
 */
@Component
@Scope("prototype")
public class PreSnapshotHandler implements SnapshotHandler {

    private static final Logger logger = LoggerFactory.getLogger(PreSnapshotHandler.class);

    /**
     * Job metadata maps keyed by the server's active URL; filled by processBackupResults and
     * published as a whole under JOB_CONTEXT_JOB_METADATA.
     */
    private Map<String, Map> jobMetaDatas = new HashMap<String, Map>();

    /**
     * Set at the start of performPreSnapshots; processBackupResults reads it, so it is only valid
     * once that method has begun.
     */
    private TaskContext taskContext;

	@Autowired
    private ApplicationProtectionUtils appProtectionUtils;

    @Autowired
    @Qualifier("appIntegrationProviderOracle")
    private AppIntegrationProvider appProviderOracle;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private CommonsFactory commonsFactory;

	@Override
	public void setStatusUpdater(TaskStatusUpdater statusUpdater)
	{
		messageUtils.setStatusUpdater(statusUpdater);
	}

    @Override
    public void performPreSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
    	this.taskContext = taskContext;

    	int totalDbs = getTotalDatabasesForPreSnapshot(databasesToProtect);
    	// With no database protectable by snapshot or by VMware, neither the begin/end messages
    	// nor any provider call happen.
    	if (totalDbs == 0) return;

    	messageUtils.preBackupBeginMessages();

    	UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
            ApplicationServerInfo appServerInfo = databasesEntry.getKey();
            String appServerUrl = appServerInfo.getActiveServerUrl();
            Set<DatabaseInfo> databases = databasesEntry.getValue();

            AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
            List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
            // The provider receives a single-entry guest list describing this one server's node.
            guestInfos.add(commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext()));

            // Can be empty when no database on this server is eligible; the provider is still
            // called with that empty list.
            List<BackupInfo> backupInfos = getBackupInfos(databases);
            ApplicationCallBack appCallBack = new PreSnapshotCallBack(taskContext);

            try {
                // The first argument is passed as null. Exceptions are caught per server, so a
                // failing server is logged and the loop goes on; its databases keep whatever
                // pre-backup flag they already had.
                List<BackupResult> backupResults = appProviderOracle.preBackup(null, guestInfos, backupInfos, appCallBack);
                processBackupResults(backupResults, databases, appServerUrl);
            } catch (Exception e) {
                logger.error("Failed to pre snapshot on " + appServer.getName() + ":" + e.getLocalizedMessage());
            }
        }
        // totalDbs is the count of eligible databases taken before the loop, not the number that
        // succeeded.
        messageUtils.preBackupEndMessages(totalDbs);
    }

    @SuppressWarnings("unchecked")
	private void processBackupResults(List<BackupResult> backupResults, Set<DatabaseInfo> databases, String appServerUrl) {
        if (backupResults == null || backupResults.size() == 0) {
            return;
        }

        BackupResult backupResult = backupResults.get(0);
		Map<String, Object> details = backupResult.getDetailsInfo();
        if (details == null) {
            return;
        }
        Object objProtectionStatuses = details.get("DATABASE_RESULTS");
        if (objProtectionStatuses == null || !(objProtectionStatuses instanceof Map)) {
            return;
        }

        Map<?, DatabaseProtectionStatus> protectionStatuses = (Map<?, DatabaseProtectionStatus>) objProtectionStatuses;
        // mark databases, what we protected
        for (DatabaseInfo database : databases) {
            // Databases absent from the status map keep their current flag instead of being marked
            // failed.
            DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
            if (protectionStatus == null) {
                continue;
            }
            database.setPreBackupSuccess(protectionStatus.isSuccess());
        }
        // read job metadata from results
        Object objMetaData = details.get("JOB_METADATA");
        if (objMetaData != null) {
            // Example: servers A and B both returning metadata leave jobMetaDatas as {A: ..., B:
            // ...}, and the session property refers to that same map.
            Map jobMetatData = (Map) objMetaData;
            jobMetaDatas.put(appServerUrl, jobMetatData);
            taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_JOB_METADATA", jobMetaDatas);
        }
    }

    @Override
    public void performPostSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
    }

    /**
     * A database counts once even when both checks hold; servers holding {3 eligible, 1 not} and
     * {2 eligible} give 5.
     */
    private int getTotalDatabasesForPreSnapshot(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect)
    {
    	int totalDbs = 0;
    	for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToProtect.entrySet())	{
            Set<DatabaseInfo> databases = serverAndDatabases.getValue();
            for (DatabaseInfo database : databases) {
                if (database.isProtectableBySnapshot() || database.isProtectableByVMware()) totalDbs++;
            }
    	}
    	return totalDbs;
    }

    /**
     * Uses the same eligibility test as getTotalDatabasesForPreSnapshot, so the count and these
     * lists agree; ineligible databases are logged and left out.
     */
    private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases) {
        List<BackupInfo> backupInfos = new ArrayList<BackupInfo>();
        for (DatabaseInfo databaseInfo : databases) {
            if (!databaseInfo.isProtectableBySnapshot() && !databaseInfo.isProtectableByVMware())   {
                logger.info("Not performing pre snapshot of database " + databaseInfo.getName());
                continue;
            }

            BackupInfo backupInfo = new BackupInfo();
            backupInfo.setDbId(databaseInfo.getId());
            backupInfo.setDb(databaseInfo.getName());

            backupInfo.setInstanceId(databaseInfo.getInstanceId());
            backupInfo.setInstance(databaseInfo.getInstance());

            backupInfos.add(backupInfo);
        }
        return backupInfos;
    }
}

/*
 * Enables Oracle log backups for the databases that the job's policy snapshot selects.
 * configureLogBackup stores the task context, loads the log-backup options from the policy, and
 * collects the IDs of databases marked for log backup into a set. Each server entry is then
 * handled on its own. A clustered server with no node chosen is tried node by node, and any other
 * server goes straight to its active URL. Each attempt calls the Oracle provider's backup with an
 * enable-log-backup option and writes the per-database outcome back onto the shared DatabaseInfo
 * objects.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LogBackupHandler {
	private static final Logger logger = LoggerFactory.getLogger(LogBackupHandler.class);
	
	/**
	 * Filled by configureLogBackup from the policy snapshot and read by every later method, so
	 * getLogBackupMountPoint must not run before configureLogBackup.
	 */
	private PolicyUtils.LogBackupOptions logBackupOptions;
	private TaskContext taskContext;
	/**
	 * IDs of the databases the collector marks for log backup, merged across all servers;
	 * getBackupInfos uses it as a filter on each server's databases.
	 */
	private Set<String> logBackupDatabaseIds;
	
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;
	@Autowired
	@Qualifier("appIntegrationProviderOracle")
	private AppIntegrationProvider appProviderOracle;
	@Autowired
	private MessageUtils messageUtils;	
	@Autowired
	private CommonsFactory commonsFactory;
	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;
	
	/**
	 * Hands the updater to messageUtils, which emits the begin and end messages written by
	 * configureLogBackup.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}
	
	/**
	 * Gives only the policy-wide destination, and only when log backup is enabled; it returns null
	 * when disabled, and per-database mount points are not consulted here.
	 */
	public String getLogBackupMountPoint() {
		String mountPoint = null;
		if (logBackupOptions.isLogBackupEnabled()) {
			mountPoint = logBackupOptions.getDestinationMountPoint();
		}
		return mountPoint;
	}
	
	/**
	 * taskContext must be assigned first because getLogBackupPolicyOptions reads the policy
	 * snapshot through it. Nothing is done, not even messages, when log backup is off or no
	 * database is selected.
	 */
	public void configureLogBackup(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
		this.taskContext = taskContext;
		getLogBackupPolicyOptions();
		if (!isLogBackupSelected()) {
			return;
		}

		logBackupDatabaseIds = getLogBackupDatabaseIds();

		// Counts selected IDs across every server, not the databases in databasesToProtect; this
		// number goes into the end message.
		int totalDbs = logBackupDatabaseIds.size();
		if (totalDbs == 0) {
			return;
		}

		messageUtils.enableLogBackupBeginMessages();			
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : 
			databasesToProtect.entrySet()) {
			// A failure on one server is only logged, so the loop still configures the remaining
			// servers.
			try {
				ApplicationServerInfo appServerInfo = databasesEntry.getKey();
				Set<DatabaseInfo> databases = databasesEntry.getValue();
				// A clustered server whose node is not yet chosen tries each node in turn;
				// otherwise the active URL is used, which for a cluster is the node picked on an
				// earlier pass.
				if (appServerInfo.isClustered() && ! appServerInfo.isClusterNodeSelected()) {
					configureLogBackupOnCluster(appServerInfo, databases, taskContext);
				} else {
					String appServerUrl = appServerInfo.getActiveServerUrl();
					configureLogBackup(appServerUrl, databases, taskContext);
				}
			} catch (Exception e) {
				logger.error("Failed to enable log backups:" + e.getLocalizedMessage());					
			}
		}
		messageUtils.enableLogBackupEndMessages(totalDbs);			
	}
	
	/**
	 * Takes the nodes in the order the all-servers URL returns them and stops at the first one
	 * that configures without throwing. It throws XSBException when the list is null or empty, or
	 * when every node fails.
	 */
	private void configureLogBackupOnCluster(ApplicationServerInfo appServerInfo, 
			Set<DatabaseInfo> databases, TaskContext taskContext) throws Exception {

		final String allServersUrl = appServerInfo.getAllServersUrl();
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		AppServers allServers = appProtectionUtils.getAppServers(allServersUrl, userContext);
		List<AppServer> appServers = allServers.getAppservers();

		logger.info("Enabling log backup on cluster");

		if (appServers == null || appServers.size() == 0) {
			throw new XSBException("No application servers found for cluster");
		}

		/*Try configuring on each app server within the cluster*/
		for (AppServer appServer : appServers) {
			try {
				/*Set the appserver url for future use*/
				configureLogBackup(appServer.getSelfHRef(), databases, taskContext);
				// These are set only after success, so later stages that use this
				// ApplicationServerInfo go straight to the node that worked.
				appServerInfo.setActiveServerUrl(appServer.getSelfHRef());
				appServerInfo.setClustererNodeSelected(true);
				return;
			} catch (Exception e) {
				logger.warn("Enable log backup failed on cluster node:" + appServer.getName() + 
						":" + e.getLocalizedMessage());
			}
		}
		throw new XSBException("Enabling log backup failed on all the nodes in cluster.");
	}

	/**
	 * Builds one guest-info map for the server and one BackupInfo per eligible selected database.
	 * It then makes a single provider backup call and applies the results. Exceptions from the
	 * provider or from processBackupResults propagate to the caller.
	 */
	private void configureLogBackup(String appServerUrl, Set<DatabaseInfo> databases, TaskContext taskContext) throws Exception {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
		logger.info("Enabling log backup on app server " + appServer.getName());
		List<Map<String, String>> guestInfos = new ArrayList<>();
		guestInfos.add(commonsFactory.
				getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext()));
		List<BackupInfo> backupInfos = getBackupInfos(databases);
		// The list is empty when none of this server's databases is both selected and eligible,
		// and then the provider is not called.
		if (backupInfos.size() == 0) {
			LogUtil.jobLogWarn(logger, "Log backups will not be enabled. " + 
					"(There are no databases to enable log backups)");
			return;
		}
		ApplicationCallBack appCallBack = new LogBackupCallBack(taskContext);
		Map<String, Object> enableLogBackupOptions = getEnableLogBackupOptions();
		List<BackupResult> backupResults = appProviderOracle.backup(null, 
				guestInfos, backupInfos, enableLogBackupOptions, appCallBack);
		processBackupResults(backupResults, databases);
		
	}

	private Map<String, Object> getEnableLogBackupOptions() {
		Map<String, Object> options = new HashMap<>();
		// The options map carries only this one entry; it is what marks this backup call as an
		// enable-log-backup request.
		options.put("ORACLE_BACKUP_TYPE", "ORACLE_ENABLE_LOG_BACKUP");
		return options;
	}

	/**
	 * Besides building the list, this marks each chosen DatabaseInfo as log-backup selected and
	 * records its destination on it. Databases missing from the ID set are skipped silently, and
	 * ineligible ones get a job-log warning.
	 */
	private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases) {
		List<BackupInfo> backupInfos = new ArrayList<>();
		for (DatabaseInfo databaseInfo : databases) {
			String dbId = databaseInfo.getId();
			if (!logBackupDatabaseIds.contains(dbId)) {
				continue;
			}
			if (! databaseInfo.isLogBackupEligible()) {
				LogUtil.jobLogWarn(logger, "Log backup is not supported for database " + databaseInfo.getName());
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
	 * A non-empty policy-wide mount point wins for every database; otherwise the per-database map
	 * is looked up. For example, with an empty global value and a map holding only db1 to /mnt/a,
	 * db1 gets /mnt/a and db2 gets null.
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
	 * Only the first result is examined. A null or empty list returns quietly, while an
	 * unsuccessful result throws, which in cluster mode makes the caller try the next node.
	 */
	private void processBackupResults(List<BackupResult> backupResults, Set<DatabaseInfo> databases) {
		if (backupResults == null || backupResults.size() == 0) {
			return;
		}
		BackupResult backupResult = backupResults.get(0);
		if (! backupResult.isIsSuccess()) {
			throw new XSBException("Enable log backup failed.");
		}
		Map<String, Object> details = backupResult.getDetailsInfo();
		if (details == null) {
			return;
		}
		Object objProtectionStatuses = details.get("DATABASE_RESULTS");
		if (objProtectionStatuses == null || !(objProtectionStatuses instanceof Map)){
			return;
		}
		// Entries are looked up by database ID; a database with no entry keeps whatever
		// logBackupEnabled value it already had.
		Map<String, DatabaseProtectionStatus> protectionStatuses = (Map) objProtectionStatuses;
		for (DatabaseInfo database : databases) {
			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
			if (protectionStatus ==  null) {
				continue;
			}
			database.setLogBackupEnabled(protectionStatus.isSuccess());
		}
	}

	private void getLogBackupPolicyOptions() {
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		logBackupOptions = PolicyUtils.getLogBackupOptions(policyDTO);
	}
	
	/**
	 * Only the IDs are kept, so a database listed under more than one server counts once, and
	 * matching against databasesToProtect is by ID alone.
	 */
	private Set<String> getLogBackupDatabaseIds() {
		Set<String> databaseIds = new HashSet<>();
		Map<ApplicationServerInfo, Set<DatabaseInfo>> dbsForLogBackup = 
				sourceObjectsCollector.getDataBasesToEnableLogBackup(taskContext);
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverDbsEntry : 
			dbsForLogBackup.entrySet()) {
			Set<DatabaseInfo> databases = serverDbsEntry.getValue();
			for (DatabaseInfo database : databases) {
				databaseIds.add(database.getId());
			}
		}
		return databaseIds;
	}
	
	private boolean isLogBackupSelected() {
		return logBackupOptions.isLogBackupEnabled();
	}

}

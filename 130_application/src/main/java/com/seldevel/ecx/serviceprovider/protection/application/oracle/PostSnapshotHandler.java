/*
 * Post-snapshot step of SnapshotHandler for Oracle; the pre-snapshot step does nothing. For each
 * server, the databases whose pre-backup succeeded go to the provider's postBackup, along with
 * guest info that carries the protection time. Each result sets postBackupSuccess and a shared
 * metadata key on every database of that server. The returned metadata builds up in
 * backupMetaDatas, which is republished to the job session under JOB_CONTEXT_BACKUP_METADATA after
 * each server.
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
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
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

@Component
@Scope("prototype")
public class PostSnapshotHandler implements SnapshotHandler {
	private static final Logger logger = LoggerFactory.getLogger(PostSnapshotHandler.class);
	
	private TaskContext taskContext;

	/**
	 * Keyed by the generated metadata PK. Entries from earlier servers stay, so each publish
	 * carries every server handled so far by this instance.
	 */
	private Map<String, Map> backupMetaDatas = new HashMap<>();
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
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	@Override
	public void performPreSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			TaskContext taskContext) {
		/*Not used here.*/
	}

	@Override
	public void performPostSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			TaskContext taskContext) {
		this.taskContext = taskContext;
		// With no pre-backup successes anywhere, no messages are printed and the provider is never
		// called.
		int totalDbs = getTotalDatabasesForPostSnapshot(databasesToProtect);
		if (totalDbs == 0) {
			return;
		}
		messageUtils.postBackupBeginMessages();			
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : 
			databasesToProtect.entrySet()) {
			ApplicationServerInfo appServerInfo = databasesEntry.getKey();
			String appServerUrl = appServerInfo.getActiveServerUrl();
			Set<DatabaseInfo> databases = databasesEntry.getValue();
			// This lookup is outside the try, so if it fails the remaining servers are skipped; a
			// provider failure is only logged.
			AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
			List<Map<String, String>> guestInfos = getGuestInfos(appServer);
			// The list can be empty when every database on this server failed pre-backup, and
			// postBackup is still called with it.
			List<BackupInfo> backupInfos = getBackupInfos(databases);
			ApplicationCallBack appCallBack = new PostSnapshotCallBack(taskContext);
			List<BackupResult> backupResults = null;
			try {
				// If this throws, backupResults stays null and processBackupResults just logs an
				// invalid result.
				backupResults = appProviderOracle.postBackup(null, guestInfos, backupInfos, appCallBack);
			} catch (Exception e) {
				logger.error("Failed to post snapshot on " + appServer.getName()  + ":" + e.getLocalizedMessage());
				logger.info("Exception stack trace:", e);
			}
			processBackupResults(databases, backupResults);
		}
		messageUtils.postBackupEndMessages(totalDbs);
	}

	/**
	 * Needs exactly one result. The metadata PK comes from the policy name and ID plus the policy
	 * type and the current time, so each server call gets its own key. When DATABASE_RESULTS is
	 * missing, the method returns before stamping databases or storing metadata.
	 */
	private void processBackupResults(Set<DatabaseInfo> databases, List<BackupResult> backupResults) {
		if (backupResults == null || backupResults.size() != 1) {
			logger.error("Invalid backup results...");
			return;
		}
		BackupResult backupResult = backupResults.get(0);
		Map<String, Object> detailsInfo = backupResult.getDetailsInfo();
		Object objMetaData = detailsInfo.get("BACKUP_METADATA");
		if (objMetaData == null || ! (objMetaData instanceof Map)) {
			return;
		}
		Map backupMetatData = (Map) objMetaData;
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		long timeStamp = System.currentTimeMillis();
		String metadataPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(), 
				policyDTO.getType() + timeStamp);				
		Object objProtectionStatuses = detailsInfo.get("DATABASE_RESULTS");
		if (objProtectionStatuses == null || !(objProtectionStatuses instanceof Map)){
			return;
		}
		Map<String, DatabaseProtectionStatus> protectionStatuses = (Map) objProtectionStatuses;
		for (DatabaseInfo database : databases) {
			// Stamped on every database of the server, including those skipped for a failed
			// pre-backup and those with no status entry.
			database.setBackupMetatdataPk(metadataPk);
			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
			if (protectionStatus ==  null) {
				continue;
			}
			database.setPostBackupSuccess(protectionStatus.isSuccess());
		}
		backupMetaDatas.put(metadataPk, backupMetatData);				
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_BACKUP_METADATA", backupMetaDatas);
	}
	
	
	/**
	 * Counts pre-backup successes across all servers; for example, two of three on server A plus
	 * one on server B gives 3.
	 */
	private int getTotalDatabasesForPostSnapshot
			(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		int totalDbs = 0;
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : 
			databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			for (DatabaseInfo database : databases) {
				if (database.isPreBackupSuccess()) {
					totalDbs++;
				}
			}
		}
		return totalDbs;
	}
	
	private List<Map<String, String>> getGuestInfos(AppServer appServer) {
		Map<String, String> guestInfoMap = 
				commonsFactory.getUtils().getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext());
		addProtectionTime(guestInfoMap);
		List<Map<String, String>> guestInfos = new ArrayList<>();
		guestInfos.add(guestInfoMap);
		return guestInfos;
	}
	
	/**
	 * Uses the job-wide time if one is stored, which must be a Long, so every server shares it;
	 * otherwise each call uses its own current milliseconds.
	 */
	private void addProtectionTime(Map<String, String> guestInfoMap) {
		Object objProtectionTime = 
				taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
		long protectionTime = objProtectionTime == null ? 
				System.currentTimeMillis() : ((Long)objProtectionTime).longValue();
		guestInfoMap.put("PROTECTION_TIME", Long.toString(protectionTime));
	}
	
	/**
	 * Same fields as the log-backup list but with no target path; only pre-backup successes are
	 * included.
	 */
	private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases) {
		List<BackupInfo> backupInfos = new ArrayList<>();
		for (DatabaseInfo databaseInfo : databases) {
			if (! databaseInfo.isPreBackupSuccess()) {
				logger.info("Not performing post snapshot for database " + databaseInfo.getName());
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

/*
 * Drives application-consistent snapshots through an AppIntegrationProvider, with one provider
 * call per application server. performPreSnapshots calls preBackup for databases that a snapshot
 * or VMware can protect, records each database's pre-backup success, and fails the job if none
 * succeeded. performPostSnapshots calls postBackup and sends only the databases whose pre-backup
 * succeeded. It records post-backup success and a generated metadata key on each database.
 * Metadata returned by the provider collects in jobMetaDatas and is published to the job session
 * context. setAppIntegrationProvider must be called before either phase, because the provider is
 * not injected.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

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
import com.seldevel.ecx.serviceprovider.protection.application.common.GenericApplicationCallBack;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SnapshotHandlerImpl implements SnapshotHandler {
	private static final Logger logger = LoggerFactory.getLogger(SnapshotHandlerImpl.class);
	private TaskContext taskContext;
	/**
	 * Shared by both phases: pre-snapshot entries are keyed by server URL, and post-snapshot
	 * entries are keyed by the generated metadata key. The same map instance is set under both
	 * JOB_CONTEXT_JOB_METADATA and JOB_CONTEXT_BACKUP_METADATA.
	 */
	private Map<String, Map> jobMetaDatas = new HashMap<>();
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;
	private AppIntegrationProvider appIntegrationProvider;
	@Autowired
	private JobsessionDAO jobsessionDAO;

	@Autowired
	private EnumMessageSource messageSource;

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
		this.taskContext = taskContext;
		messageUtils.preBackupBeginMessages();
		// Counts only databases that a snapshot or VMware can protect; zero falls to the else
		// branch, which logs and throws.
		int totalDbs = getTotalDatabasesForPreSnapshot(databasesToProtect);
		if (totalDbs > 0) {
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
			for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
				ApplicationServerInfo appServerInfo = databasesEntry.getKey();
				String appServerUrl = appServerInfo.getActiveServerUrl();
				Set<DatabaseInfo> databases = databasesEntry.getValue();

				AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);

				List<Map<String, String>> guestInfos = new ArrayList<>();
				// The node info is built without PROTECTION_TIME, unlike the post-snapshot path.
				guestInfos.add(commonsFactory.getUtils().getAppNodeInfo(appServer,
						taskContext.getJobsessionContext().getRunAsUserContext(), false));
				List<BackupInfo> backupInfos = getBackupInfos(databases, true);

				ApplicationCallBack appCallBack = new GenericApplicationCallBack(taskContext);
				// A failure on one server is logged and the loop moves on, so that server's
				// databases keep whatever pre-backup flag they already had.
				try {
					List<BackupResult> backupResults = appIntegrationProvider.preBackup(null, guestInfos, backupInfos,
							appCallBack);

					processBackupResults(backupResults, databases, appServerUrl);
				} catch (Exception e) {
					logger.error("Failed to pre snapshot on " + appServer.getName() + ":" + e.getLocalizedMessage());
				}
			}

			messageUtils.preBackupEndMessages(totalDbs);
			// Recounts by pre-backup success after every server is tried. For example, if both
			// servers' preBackup calls throw, the count is 0 and the job fails even though
			// databases were protectable.
			if (getTotalDatabasesForPostSnapshot(databasesToProtect) == 0) {
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.NO_SUCCESSFUL_BACKUPMODE_DATABASE_INSTANCES);
				LogUtil.jobLogError(logger, msg);
				throw new XSBException(msg);
			}
		} else {
			String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CONTROLLER_NOT_FOUND);
			LogUtil.jobLogError(logger, msg);
			throw new XSBException(msg);
		}
	}

	/**
	 * Only the first result is examined; it must exist, report success and carry a per-database
	 * status map.
	 */
	private boolean validateBackupResult(List<BackupResult> backupResults) {
		boolean bValid = false;
		if ((backupResults == null) || (backupResults.size() == 0)) {
			logger.warn("Failed to get results for pre-snapshot operation");
			return bValid;
		}

		BackupResult backupResult = backupResults.get(0);
		if (backupResult.isIsSuccess() == false) {
			LogUtil.jobLogError(logger, backupResult.getMessage());
			return bValid;
		}

		Map<String, DatabaseProtectionStatus> protectionStatuses = backupResult.getDatabaseBackupResult();
		if (protectionStatuses == null) {
			LogUtil.jobLogError(logger, " Failed to get protection status for databases");
			return bValid;
		}
		return true;
	}

	/**
	 * Databases absent from the status map keep their previous pre-backup flag. Metadata is stored
	 * under the server URL, and the whole map is set on the context again each time.
	 */
	private void processBackupResults(List<BackupResult> backupResults, Set<DatabaseInfo> databases, String appServerUrl) {
		if (validateBackupResult(backupResults) == false) {
			return;
		}
		BackupResult backupResult = backupResults.get(0);
		Map<String, DatabaseProtectionStatus> protectionStatuses = backupResult.getDatabaseBackupResult();
		for (DatabaseInfo database : databases) {
			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
			if (protectionStatus == null) {
				continue;
			}
			database.setPreBackupSuccess(protectionStatus.isSuccess());
		}

		Object objMetaData = backupResult.getJobMetaData();
		if (objMetaData != null) {
			// There is no instanceof check here, so a non-Map value throws ClassCastException,
			// which the catch in performPreSnapshots logs.
			Map jobMetatData = (Map) objMetaData;

			jobMetaDatas.put(appServerUrl, jobMetatData);
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_JOB_METADATA", jobMetaDatas);
		}
	}

	private int getTotalDatabasesForPreSnapshot(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		int totalDbs = 0;

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();

			for (DatabaseInfo database : databases) {

				// Each excluded database produces one job-log warning.
				if (!database.isProtectableBySnapshot() && !database.isProtectableByVMware()) {
					String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.INFO_DATABASE_MISSING_CONTROLLER, new Object[] { database.getName() });
					LogUtil.jobLogWarn(logger, msg);
					continue;
				}
				++totalDbs;
			}
		}

		return totalDbs;
	}

	/**
	 * preSnapshot true filters by protectability; false filters by pre-backup success. Each
	 * BackupInfo carries the database id, name, instance id and instance.
	 */
	private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases, boolean preSnapshot) {
		List<BackupInfo> backupInfos = new ArrayList<>();
		for (DatabaseInfo databaseInfo : databases) {
			if (preSnapshot == false) {
				if (databaseInfo.isPreBackupSuccess() == false) {
					logger.info("Not performing post snapshot for database " + databaseInfo.getName());
					continue;
				}
			} else {
				if (!databaseInfo.isProtectableBySnapshot() && !databaseInfo.isProtectableByVMware()) {
					logger.info("Not performing pre snapshot of database " + databaseInfo.getName());
					continue;
				}
			};

			BackupInfo backupInfo = new BackupInfo();
			backupInfo.setDbId(databaseInfo.getId());
			backupInfo.setDb(databaseInfo.getName());
			backupInfo.setInstanceId(databaseInfo.getInstanceId());
			backupInfo.setInstance(databaseInfo.getInstance());
			backupInfos.add(backupInfo);
		}

		return backupInfos;
	}

	/**
	 * Reset at the start of each post phase and set true once any database reports post-backup
	 * success.
	 */
	private boolean appSnapshotSuccess = false; 

	@Override
	public void performPostSnapshots(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
			TaskContext taskContext) {
		appSnapshotSuccess = false;
		this.taskContext = taskContext;
		int totalDbs = getTotalDatabasesForPostSnapshot(databasesToProtect);

		// Returns without begin or end messages when no database passed pre-backup.
		if (totalDbs == 0) {
			return;
		}

		messageUtils.postBackupBeginMessages();

		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
			ApplicationServerInfo appServerInfo = databasesEntry.getKey();
			String appServerUrl = appServerInfo.getActiveServerUrl();
			Set<DatabaseInfo> databases = databasesEntry.getValue();
			AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);

			// The subtype comes from whichever database the set yields first. It is written to the
			// server and to the policy snapshot, then persisted to the job session record if that
			// record exists. Each server overwrites the policy value, so the last server with
			// databases decides it.
			Optional<DatabaseInfo> database = databases.stream().findFirst();
			if(database.isPresent()) {
				final String applicationSubtype = database.get().getDiscoverDbInfo().getApplicationSubtype();
				appServer.setApplicationSubtype(applicationSubtype);
				taskContext.getJobsessionContext().getPolicySnapshot().setApplicationSubtype(applicationSubtype);

				JobsessionDTO jobSession = jobsessionDAO.getJobsession(taskContext.getSessionId());
				if(jobSession != null)
				{
					jobSession.setPolicySnapshot(taskContext.getJobsessionContext().getPolicySnapshot());
					jobsessionDAO.update(jobSession);
				}
			}
			List<Map<String, String>> guestInfos = getGuestInfos(appServer);
			// Can be empty when all of this server's databases failed pre-backup; postBackup is
			// still called.
			List<BackupInfo> backupInfos = getBackupInfos(databases, false);

			ApplicationCallBack appCallBack = new GenericApplicationCallBack(taskContext);

			List<BackupResult> backupResults = null;

			try {
				backupResults = appIntegrationProvider.postBackup(null, guestInfos, backupInfos, appCallBack);
			} catch (Exception e) {
				logger.error("Failed to post snapshot on " + appServer.getName() + ":" + e.getLocalizedMessage());
				logger.info("Exception stack trace:", e);
			}

			processBackupResults(databases, backupResults);
		}

		messageUtils.postBackupEndMessages(totalDbs);
	}

	/**
	 * Requires exactly one result, whereas the pre-snapshot overload accepts a longer list and
	 * uses the first.
	 */
	private void processBackupResults(Set<DatabaseInfo> databases, List<BackupResult> backupResults) {
		// List can be null
		if (backupResults == null || backupResults.size() != 1) {
			logger.error("Invalid backup results...");
			return;
		}

		BackupResult backupResult = backupResults.get(0);
		Object objMetaData = backupResult.getJobMetaData();
		// Returning here skips status processing, so without metadata no post-backup flags are set
		// and appSnapshotSuccess is not raised for this server.
		if (objMetaData == null || objMetaData instanceof Map == false) {
			return;
		}
		Map backupMetatData = (Map) objMetaData;
		// Generate a unique metadata PK
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		// The key is derived from the policy name and id plus the policy type and current time, so
		// each server call gets its own key, shared by all its databases.
		long timeStamp = System.currentTimeMillis();
		final String metadataPk = GuidGenerator.generateGUID(policyDTO.getName() + policyDTO.getId(),
				policyDTO.getType() + timeStamp);

		Map<String, DatabaseProtectionStatus> protectionStatuses = backupResult.getDatabaseBackupResult();
		// A null status map returns before the key is assigned or the metadata is stored.
		if (protectionStatuses == null) {
			return;
		}
		for (DatabaseInfo database : databases) {
			// Assigned even to databases that have no status entry.
			database.setBackupMetatdataPk(metadataPk);
			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
			if (protectionStatus == null) {
				continue;
			}
			database.setPostBackupSuccess(protectionStatus.isSuccess());

			// set the backup flag to true as the application is successfully snapshotted.
			if(protectionStatus.isSuccess() && !appSnapshotSuccess) {
				appSnapshotSuccess = true;
			}
		}

		// Stored under the generated key, next to any pre-snapshot entries keyed by server URL.
		jobMetaDatas.put(metadataPk, backupMetatData);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_BACKUP_METADATA", jobMetaDatas);
	}

	public boolean isAppSnapshotSuccess() {
		return appSnapshotSuccess;
	}

	/**
	 * Counts databases across all servers whose pre-backup succeeded.
	 */
	private int getTotalDatabasesForPostSnapshot(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		int totalDbs = 0;

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();

			for (DatabaseInfo database : databases) {
				if (database.isPreBackupSuccess() == false) {
					continue;
				}

				++totalDbs;
			}
		}

		return totalDbs;
	}

	/**
	 * Returns a single-entry list whose node info also carries PROTECTION_TIME.
	 */
	private List<Map<String, String>> getGuestInfos(AppServer appServer) {
		Map<String, String> guestInfoMap = commonsFactory.getUtils().getAppNodeInfo(appServer,
				taskContext.getJobsessionContext().getRunAsUserContext(), false);
		addProtectionTime(guestInfoMap);
		List<Map<String, String>> guestInfos = new ArrayList<>();
		guestInfos.add(guestInfoMap);
		return guestInfos;
	}

	private void addProtectionTime(Map<String, String> guestInfoMap) {
		Object objProtectionTime = taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
		// Uses the stored APPLICATION_PROTECTION_TIME when present, otherwise the current
		// milliseconds. The cast requires a Long; a stored value of 1000L becomes "1000".
		long protectionTime = (objProtectionTime == null) ? System.currentTimeMillis() : (long) objProtectionTime;
		guestInfoMap.put("PROTECTION_TIME", Long.toString(protectionTime));
	}

	public AppIntegrationProvider getAppIntegrationProvider() {
		return appIntegrationProvider;
	}

	public void setAppIntegrationProvider(AppIntegrationProvider appIntegrationProvider) {
		this.appIntegrationProvider = appIntegrationProvider;
	}

}

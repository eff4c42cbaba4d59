/*
 * Enables or disables database log backups on application servers for the log backup jobs handed
 * to one worker. call() first takes the task context from the first job, then handles each job as
 * either an enable or a disable. Enabling filters the selected databases and gathers each one's
 * most recent log metadata for this job. It then builds one request for the instance, sends it
 * through ApplicationProtectionHelper, copies the per-database results onto the SourceDatabaseInfo
 * objects and persists a LogBackupInfo record. Disabling groups the databases of each stored
 * LogBackupInfo by instance, sends one disable request per instance, unmounts log volumes when
 * nothing on the server is left enabled, and updates the catalog. The taskContext field is shared
 * by every method, so init() must run before any of them.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.EnableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.EnableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.logbackup.LogBackupHelper;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.ApplicationCalUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.EnableLogBackupThreadPool.LogBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup.EnableLogBackupThreadPool.LogBackupOperation;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup its own worker, so the job set and the taskContext field
 * belong to that one instance and are not shared between workers.
 */
@Component("appProtectionLogBackupBean")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class EnableLogBackupWorker implements Callable<Set<LogBackupJobInfo>> {

	/**
	 * Job-visible messages go through LogUtil.jobLog with this logger, while plain diagnostics use
	 * the logger directly.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EnableLogBackupWorker.class);

	/**
	 * Stays false unless the "ignoreBrokenLogBackupChain" preference is a non-null Boolean true;
	 * when true, every enable request asks the agent to back up if the log backup chain is broken.
	 */
	private boolean checkPerformBackupisSet;

	/**
	 * Starts from the application property and may be replaced in initialize() by a Boolean
	 * preference; while it is null, the enable input keeps its own default for overwriting
	 * existing log backups.
	 */
	@Autowired
	@Value("${application.sql.logbackup.overwriteExistingLogBackups}")
	private Boolean overwriteExistingLogBackups;
	
	/**
	 * Read only in initialize(), which runs once right after injection.
	 */
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * The jobs this worker handles; call() returns this same set, so the caller sees the success
	 * flags, error messages and metadata written onto the source databases inside it.
	 */
	private Set<LogBackupJobInfo> logBackupJobInfos;

	/**
	 * Assigned in init() from the first job; until call() has run init() it is null, and every
	 * catalog, job-session and task-status access below would fail.
	 */
	private TaskContext taskContext;

	/**
	 * Used to format the locale-specific messages that are written to the plain logger.
	 */
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;
	@Autowired
	private LogBackupHelper logBackupHelper;
	@Autowired
	private ApplicationCalUtils applicationCalUtils;

	@Autowired
	private ApplicationUtils applicationHelperUtils;
	
	@Autowired
	private Translator translator;

	/**
	 * Only stores the job set; autowired fields are injected after construction, so none of them
	 * are usable here.
	 */
	public EnableLogBackupWorker(Set<LogBackupJobInfo> logBackupJobInfos) {
		this.logBackupJobInfos = logBackupJobInfos;
	}
	
	/**
	 * A factory set here after the bean is built is not consulted by initialize(), which has
	 * already run as the post-construct step.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	/**
	 * The two preferences are read in order. Any exception, such as an unavailable preference
	 * service or a failed Boolean cast of the first value, is logged and swallowed, and the
	 * defaults from the fields then stay in effect.
	 */
	@PostConstruct
	private void initialize() {
		try {
			// A stored value that is not a Boolean makes this cast throw, so the catch runs and
			// the overwrite preference below is never read.
			Boolean checkPerformBackupisSetValue = (Boolean)(preferenceServiceFactory.getService()).getValue("pref.protection.application.ignoreBrokenLogBackupChain");
			// A missing preference leaves the flag at its default of false.
			if (checkPerformBackupisSetValue != null) {
				this.checkPerformBackupisSet = checkPerformBackupisSetValue;
			}			
			Object objOverwriteExistingLogBackups = preferenceServiceFactory.getService().getValue("pref.application.sql.logbackup.overwriteExistingLogBackups");
			// Only a Boolean preference overrides the property value; anything else, including
			// null, keeps what the property supplied.
			if ((objOverwriteExistingLogBackups != null)&&(objOverwriteExistingLogBackups instanceof Boolean)) {
				this.overwriteExistingLogBackups = (Boolean)objOverwriteExistingLogBackups;
			}
		}
		catch (Exception ex){
			logger.info("Failed to get log backup preferences");
		}
	}

	/**
	 * Jobs run one after another on the calling thread. An exception in one job is logged with
	 * that job's instance and server names and does not stop the remaining jobs.
	 */
	@Override
	public Set<LogBackupJobInfo> call() throws Exception {
		// Step 1: Initialization
		init();
		for (LogBackupJobInfo logBackupJobInfo : logBackupJobInfos) {
			SourceInstanceInfo sourceInstance = logBackupJobInfo.getSosourceInstance();
			AppServerInfo appServerInfo = logBackupJobInfo.getAppServerInfo();
			SourceDbGroupInfo sourceDbGroup = logBackupJobInfo.getSourceDbGroup();
			BliBackupTargetInfo backupTargetInfo = logBackupJobInfo.getBackupTargetInfo();
			Map<String, Object> mountMetaData = logBackupJobInfo.getMountMetaData();
			LogBackupOperation logBackupOperation = logBackupJobInfo.getLogBackupOperation();
			// Fetched again for each job; its user name and password become the notification
			// credentials in both the enable and the disable request.
			UserDTO userDTO = applicationCalUtils.getRemoteAlertUserDTO();

			try {
				// A null operation makes the switch throw NullPointerException, which the catch
				// below reports as a failed log backup for that job.
				switch (logBackupOperation) {
				case DISABLE_LOGBACKUP:
					// disable logs
					disableLogsIfRequired(appServerInfo, userDTO, logBackupJobInfo.getDbsLogDisableMap());
					break;
				case ENABLE_LOGBACKUP:
					// enable logbackup
					enableLogBackupOnInstance(sourceInstance, appServerInfo, sourceDbGroup, backupTargetInfo,
							mountMetaData, userDTO);
					break;
				default:
					// An operation value with no case here is only logged, and the job's databases
					// are left untouched.
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNKNOWN_OPERATION_TYPE_LOG_BACKUP.toString());
					break;
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.LOG_BACKUP_FAILED_INSTANCE_APPLICATION_SERVER.toString(),
						sourceInstance.getName(), appServerInfo.getName());
				logger.info(e.getMessage(), e);
			}
		}
		return logBackupJobInfos;
	}

	/**
	 * Only the first job is read, because of the break; every job in the set is assumed to share
	 * its task context. With an empty set nothing is assigned, but call() then has no jobs to
	 * process either.
	 */
	private void init() {
		for (LogBackupJobInfo logBackupJobInfo : logBackupJobInfos) {
			taskContext = logBackupJobInfo.getTaskContext();
			Utils.setJobsessionMarkers(logBackupJobInfo.getTaskContext());
			break;
		}
	}

	/**
	 * Enables log backup for one instance on one app server. Any exception after the databases are
	 * chosen is caught at the end of this method. That catch marks every chosen database that
	 * already has a LogBackupInfo as failed and appends a message naming the instance and server,
	 * so one bad step fails the whole instance, not a single database.
	 */
	@SuppressWarnings("unchecked")
	private void enableLogBackupOnInstance(SourceInstanceInfo sourceInstance, AppServerInfo appServer,
			SourceDbGroupInfo sourceDbGroup, BliBackupTargetInfo backupTargetInfo, Map<String, Object> mountMetaData,
			UserDTO userDTO) {
		// Without discovery data the instance is skipped, since its application type and supported
		// command options are read from that data later.
		if (sourceInstance.getDiscoverInstanceInfo() == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER.toString(), sourceInstance.getName());
			return;
		}
		Set<SourceDatabaseInfo> sourceDatabases = sourceInstance.getSourceDatabases();
		// Step 1: Get the databases for enable log backup
		Collection<SourceDatabaseInfo> dbsForLogBackup = getDatabasesForEnableLogs(sourceDatabases, messageSource);
		// When no database is both selected and eligible, nothing is sent to the agent and nothing
		// is persisted.
		if (dbsForLogBackup.size() == 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE, sourceInstance.getName()));
			return;
		}
		try {
			// Step 2: Get the previous metadatas
			Map<String, BackupMetaData> prevousLogBackupMetaDatas = getPreviousLogBackupMetaDatas(dbsForLogBackup);
			// Step 3: Get unique Id for using log level at group or instance
			String uniqueId = getUniqueIdForLogBackup(sourceInstance, sourceDbGroup);
			// Step 4: Create relation (getLogBackupDest) to the selected volume
			String logBackupDestVolumePk = Utils.getLogBackupTargetVolumePk(uniqueId, taskContext);

			// Step 5: Create input for enable logbackup call
			EnableLogBackupInput logBackupInput = new EnableLogBackupInput();
			// Only ever switches the request option on; when the preference is off, the request
			// keeps its own default.
			if (checkPerformBackupisSet) {
				logBackupInput.setPerformBackupIfLogBackupChainBroken(true);
			}
			if (overwriteExistingLogBackups != null) {
				logBackupInput.setOverwriteExistingLogBackups(overwriteExistingLogBackups);
			}
			// Job id, policy snapshot name, the fixed operation "backup" and session id identify
			// this run to the agent; the disable path builds the same object.
			JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(),
					taskContext.getJobsessionContext().getPolicySnapshot().getName(), "backup",
					taskContext.getJobsessionContext().getSessionId().toString());
			logBackupInput.setJobInfo(jobInfo);

			// The address the app server should use to notify this side, resolved for this
			// specific server.
			String localAddress = applicationHelperUtils.getLocalIpAddress(appServer.getAppServer());
			// Step 1: Populate the input data for log backup
			logBackupInput.setNotificationOptions(localAddress, userDTO.getUserName(), userDTO.getUserPassword());
			List<DatabaseInputInfo> batabasesInputs = new ArrayList<DatabaseInputInfo>();
			List<String> dbNames = new ArrayList<String>();

			if(backupTargetInfo.getVolumeType() != null){
				logger.info("enableLogBackupOnInstance(): Volume type: "+backupTargetInfo.getVolumeType());
			}

			// For vsnap with cifs volume types, use the ssh user from version 10.1.14 on
			// if one is set, otherwise the storage default user.
			long userId = 0;
			if (backupTargetInfo.getStorage().getStorageType() != null &&
			    backupTargetInfo.getStorage().getStorageType().equalsIgnoreCase("vsnap") &&
			    backupTargetInfo.getVolumeType() != null &&
			    backupTargetInfo.getVolumeType().equalsIgnoreCase("cifs")) {

				// A comparison result of zero or more means the storage version is 10.1.14 or
				// later; both that and a configured ssh user are needed to use the ssh user id.
				if (VersionUtils.vsnapVerCmpr(backupTargetInfo.getStorage().getVersion(), "10.1.14") >= 0 &&
				    backupTargetInfo.getStorage().hasSshUser()) {
					logger.info("enableLogBackupOnInstance(): Use the ssh user");
					// Long.parseLong throws NumberFormatException on a null or non-numeric id,
					// which fails the whole instance through the outer catch.
					userId = Long.parseLong(backupTargetInfo.getStorage().getSshUserId());
				} else {
					// The job gets this warning when a cifs share on vsnap cannot use an ssh user,
					// and the storage default user is used instead.
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						       "WARNING_CIFS_VSNAP10114_REQUIRED");
					userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
				}
			} else {
				logger.info("enableLogBackupOnInstance(): Storage is not vsnap or share is not cifs. Use the storage default user");
				userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
			}
			String userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));
			// Twice the number of databases, with a floor of 100: 10 databases give 20, raised to
			// 100, while 80 databases give 160.
			int accessCount = (dbsForLogBackup.size()*2);
			if(accessCount < 100){
				accessCount = 100;
			}
			// Fetched once and shared by every database's backup destination below, so all
			// databases in the request use the same credentials.
			ApplicationCredentials.Credentials credentials = applicationHelperUtils.getCredentialsFromHref(userIdHref,
					appServer.getAppServer(), taskContext, accessCount);
			for (SourceDatabaseInfo databaseInfo : dbsForLogBackup) {
				// Step 2: Create relation (getLogBackupDest) to the selected
				// volume
				databaseInfo.setLogBackupDestVolumePk(logBackupDestVolumePk);
				SourceDatabaseInfo.LogBackupInfo logBackupInfo = new SourceDatabaseInfo.LogBackupInfo();
				logBackupInfo.setLogBackupTargetInfo(backupTargetInfo);

				databaseInfo.setLogBackupInfo(logBackupInfo);
				// Step 3: Construct the input for each database
				DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(),
						databaseInfo.getId());
				DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();
				// create Url for the database
				databaseInputInfo.setUrl(getDatabaseUrl(databaseInfo, appServer));
				// Step 1: get the volume information for mount
				List<String> addressesList = new ArrayList<String>((Collection<String>)Optional.ofNullable(backupTargetInfo.getRemoteHostAddresses()).orElse(Collections.EMPTY_SET));
				backupDestination.setRemoteHostAddresses(addressesList);
				// Only set when the storage server allows AD authentication for this instance;
				// otherwise the destination keeps its default.
				if (Utils.isAdAuthenticationPossible(sourceInstance, backupTargetInfo.getStorageServer())){
					backupDestination.setUseAdAuthentication(true);
				}
				
				backupDestination.setShareName(backupTargetInfo.getShareName());
				backupDestination.setShareType(backupTargetInfo.getVolumeType());
				backupDestination.setMountedPath(backupTargetInfo.getMountedPath());
				backupDestination.setCredential(credentials);
				// Credentials for the share come only from the storage identity above; no ssh
				// credential is sent.
				backupDestination.setSshCredential(null);
				databaseInputInfo.setBackupDestination(backupDestination);
				// populate log destination
				databaseInputInfo.setLogDestination(backupDestination);
				// Instance-level requests carry no group name or pk.
				if (sourceDbGroup != null) {
					databaseInputInfo.setDatabaseGroup(sourceDbGroup.getName());
					databaseInputInfo.setDatabaseGroupPk(sourceDbGroup.getId());
				}
				
				if (prevousLogBackupMetaDatas != null) {
					// Looked up by database id; databases with no earlier record for this job send
					// no log metadata.
					BackupMetaData previousLogBackupMetaData = prevousLogBackupMetaDatas.get(databaseInfo.getId());
					if (previousLogBackupMetaData != null) {
						Object dbLogBackupMetaData = getDatabaseLogBackupMetadataForAppServer(previousLogBackupMetaData,
								appServer);
						// Sends back only the part of the stored metadata that belongs to this app
						// server, as chosen by getDatabaseLogBackupMetadataForAppServer.
						databaseInputInfo.setLogMetadata(dbLogBackupMetaData);
					}
				}
				// Step 4: Prepare Settings
				DatabaseInputInfo.Settings settings = new DatabaseInputInfo.Settings();
				// The per-database RPO setting is passed through unchanged.
				settings.setRpo(databaseInfo.getLogBackupRpo());
				databaseInputInfo.setSettings(settings);
				// Primary Truncate
				SourceDatabaseInfo.PrimaryLogTruncationInfo primaryLogTruncationInfo = databaseInfo.getPrimaryLogTruncationInfo();
				// Every chosen database must carry primary log truncation info; a null value
				// throws here and fails the instance through the outer catch.
				databaseInputInfo.setPurgePrimaryLogs(primaryLogTruncationInfo.getPurgePrimaryLogs());
				databaseInputInfo.setPrimaryLogRetentionHours(primaryLogTruncationInfo.getPrimaryLogRetentionHours());
				databaseInputInfo.setPrimaryLogRetentionDays(primaryLogTruncationInfo.getPrimaryLogRetentionDays());

				batabasesInputs.add(databaseInputInfo);
				dbNames.add(databaseInfo.getName());
			}
			// Step 4.2: Populate the data for instance
			InstanceInputInfo instanceInputInfo = new InstanceInputInfo(sourceInstance.getType(),
					sourceInstance.getName(), sourceInstance.getId(), batabasesInputs);
			List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
			instancesInputInfo.add(instanceInputInfo);
			logBackupInput.setInstances(instancesInputInfo);
			// Used only in the job log message that follows.
			String backupTargetLocation = getBackupTargetLocation(backupTargetInfo);
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
					LogMessages.ENABLING_LOG_BACKUPS_APPLICATION.toString(), dbNames, sourceInstance.getName(),
					appServer.getName(), backupTargetLocation);
			// call the helper
			EnableLogBackupOutput logBackupOutput = applicationProtectionHelper
					.enableLogBackup(appServer.getAppServer(), logBackupInput, taskContext);
			// process the result
			processEnableLogBackupResults(appServer, sourceInstance, logBackupOutput);
			// update persistence
			updateLogEnabledDatabasesInfo(appServer, sourceInstance, dbsForLogBackup, uniqueId, mountMetaData);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.LOG_BACKUP_FAILED_INSTANCE_APPLICATION_SERVER.toString(), sourceInstance.getName(),
					appServer.getName());
			logger.info(e.getMessage(), e);
			if (dbsForLogBackup != null) {
				for (SourceDatabaseInfo dbForLogBackup : dbsForLogBackup) {
					// Databases without a LogBackupInfo are left unchanged; the others are marked
					// failed and get the instance and server names appended to their last error.
					if (dbForLogBackup.getLogBackupInfo() != null) {
						dbForLogBackup.getLogBackupInfo().setLogBackupSuccess(false);
						String message = "Log backup failed on instance: " +sourceInstance.getName() + " on server:"+ appServer.getName();
						dbForLogBackup.appendToLastErrorMessage(message);
					}
				}
			}
		}
	}

	private String getDatabaseUrl(SourceDatabaseInfo databaseInfo, AppServerInfo appServerInfo) {
		String url = null;
		try {
			AppServer appServer = appServerInfo.getAppServer();
			String localIp = applicationHelperUtils.getLocalIpAddress(appServer);
			url = "https://" + localIp + databaseInfo.getUrlPrefix();
		} catch (Exception e) {
			logger.info("Error constructing database url");
		}
		return url;
	}

	/**
	 * Returns the metadata to pass back to the agent. The version-2 branch treats the stored value
	 * as a map and its values as BackupMetaData.MetaData, so a different value type there throws
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private Object getDatabaseLogBackupMetadataForAppServer(BackupMetaData backupMetaData,
			AppServerInfo appServerInfo) {
		Object dbMetaData = null;
		dbMetaData = backupMetaData.getLogBackupMetadata();
		// Metadata before version 2 is returned as stored. From version 2 on it is a map keyed by
		// app server id. With type MULTIPLE, only this server's entry is used, unwrapped, or null if
		// absent. Otherwise the value left after iterating is used, which is the only entry when
		// the map has one.
		if (backupMetaData.getVersion() >= 2) {
			Map<String, Object> appServersMetadata = backupMetaData.getLogBackupMetadata();
			String logBackupMetaDataType = backupMetaData.getLogBackupMetadataType();
			if (logBackupMetaDataType != null && logBackupMetaDataType.equalsIgnoreCase("MULTIPLE")) {
				BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) appServersMetadata.get(appServerInfo.getId());
				dbMetaData = metaData == null ? null : metaData.getMetadata();
			} else {
				Collection<Object> metaDatas = appServersMetadata.values();
				for (Object objMetaData : metaDatas) {
					BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) objMetaData;
					dbMetaData = metaData.getMetadata();
				}
			}
		}
		return dbMetaData;

	}

	/**
	 * Builds the target description for the job log. It uses the mounted-path form when both
	 * remote host and share name are null, and the share form otherwise. Missing storage server or
	 * volume print as "null"; for example, storage s1, volume v1, host h and share sh give "
	 * storage:s1 volume:v1 share_addr:h share_name:sh".
	 */
	private String getBackupTargetLocation(BliBackupTargetInfo backupTargetInfo) {
		String backupTargetLocation = null;
		String remoteHost = backupTargetInfo.getRemoteHost();
		String shareName = backupTargetInfo.getShareName();
		String storageName = null;
		if (backupTargetInfo.getStorageServer() != null) {
			storageName = backupTargetInfo.getStorageServer().getName();
		}

		String volumeName = null;
		if (backupTargetInfo.getStorageVolume() != null) {
			volumeName = backupTargetInfo.getStorageVolume().getName();
		}
		if (remoteHost == null && shareName == null) {
			backupTargetLocation = " storage: " + storageName + " volume:" + volumeName + "mounted_path"
					+ backupTargetInfo.getMountedPath();
		} else {
			backupTargetLocation = " storage:" + storageName + " volume:" + volumeName + " share_addr:" + remoteHost
					+ " share_name:" + shareName;
		}
		return backupTargetLocation;
	}

	/**
	 * Each map entry pairs a stored LogBackupInfo with the database ids to disable on this server.
	 * Databases are grouped by instance pk, and one disable request is sent per instance. Each
	 * request is followed by a possible unmount, a catalog update and a check for leftover mounts
	 * on other servers. A failure in one entry is logged and the next entry is still processed.
	 */
	private void disableLogsIfRequired(AppServerInfo appServerInfo, UserDTO userDTO,
			Map<LogBackupInfo, Set<String>> dbLogsDisableMap) {
		if (dbLogsDisableMap == null || dbLogsDisableMap.size() == 0) {
			logger.info("There are no databases to disable logs on app server " + appServerInfo.getName());
			return;
		}
		AppServer appServer = appServerInfo.getAppServer();
		// The recovery catalog is used for persistence and for loading group and instance records
		// by pk, while the app catalog resolves instances from database pks.
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
		AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("appCatalogProvider");
		for (Map.Entry<LogBackupInfo, Set<String>> dbLogMapEntry : dbLogsDisableMap.entrySet()) {
			try {
				LogBackupInfo logBackupInfo = dbLogMapEntry.getKey();
				Set<String> disableDbs = dbLogMapEntry.getValue();
				// The databases recorded for this app server in the record, keyed by database pk.
				Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfos = logBackupInfo
						.getAppServerLogBackupInfos(appServerInfo.getId());
				Map<String, InstanceInputInfo> disableLogBackupInstances = new HashMap<String, InstanceInputInfo>();
				for (String disableDbId : disableDbs) {
					// Every id to disable must be recorded for this server; a missing one throws
					// here and aborts the rest of this entry through the catch.
					LogBackupInfo.DatabaseLogBackupInfo dbToDisableLog = logBackupInfos.get(disableDbId);
					String instancePk = dbToDisableLog.getInstancePk();
					String applicationType = logBackupInfo.getApplicationType();
					String instanceName = dbToDisableLog.getInstanceName();

					// Records without an instance pk are resolved through the app catalog, from
					// the database pk to its parent instance. Application type and instance name
					// fill gaps only; a database whose instance cannot be found is skipped with an
					// error.
					if (instancePk == null) {
						InstanceInfo instanceInfo = getInstanceFromDatabasePk(disableDbId,
								appCatalogProviderContext);
						if (instanceInfo == null) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.ERROR_GETTING_INSTANCE_INFORMATION_FOR_DATABASE.toString(),
									dbToDisableLog.getDatabaseName());
							continue;
						}
						instancePk = instanceInfo.getPrimaryKey();
						if (applicationType == null) {
							applicationType = instanceInfo.getApplicationType();
						}
						if (instanceName == null) {
							instanceName = instanceInfo.getName();
						}

					}

					// Groups the databases by instance: databases A and B under instance I1 and C
					// under I2 produce two instance inputs and therefore two disable calls.
					InstanceInputInfo instanceInputInfo = disableLogBackupInstances.get(instancePk);
					if (instanceInputInfo == null) {
						List<DatabaseInputInfo> databaseInputInfos = new ArrayList<DatabaseInputInfo>();
						instanceInputInfo = new InstanceInputInfo(applicationType, instanceName, instancePk,
								databaseInputInfos);
						disableLogBackupInstances.put(instancePk, instanceInputInfo);

					}
					DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(dbToDisableLog.getDatabaseName(),
							dbToDisableLog.getDatabasePk());
					// Each database is sent with temporary disable turned off and with the
					// metadata recorded when its logging was enabled.
					databaseInputInfo.setTemporaryDisable(false);
					databaseInputInfo.setLogMetadata(dbToDisableLog.getMetaData());
					instanceInputInfo.getDatabases().add(databaseInputInfo);
				}

				// Each instance gets its own request, output processing, possible unmount and
				// catalog update, in that order.
				for (Map.Entry<String, InstanceInputInfo> entry : disableLogBackupInstances.entrySet()) {
					Set<String> dbNames = new HashSet<String>();
					InstanceInputInfo instanceInputInfo = entry.getValue();
					List<DatabaseInputInfo> databaseInputInfos = instanceInputInfo.getDatabases();
					for (DatabaseInputInfo dbInputInfo : databaseInputInfos) {
						dbNames.add(dbInputInfo.getName());
					}
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.DISABLING_LOG_BACKUPS.toString(), dbNames);

					JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(),
							taskContext.getJobsessionContext().getPolicySnapshot().getName(), "backup",
							taskContext.getJobsessionContext().getSessionId().toString());
					DisableLogBackupInput disableLogBackupInput = new DisableLogBackupInput();
					String localAddress = applicationHelperUtils.getLocalIpAddress(appServer);
					disableLogBackupInput.setNotificationOptions(localAddress, userDTO.getUserName(),
							userDTO.getUserPassword());
					disableLogBackupInput.setJobInfo(jobInfo);
					List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
					instancesInputInfo.add(instanceInputInfo);
					disableLogBackupInput.setInstances(instancesInputInfo);
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.DISABLE_LOG_BACKUP_INSTANCE_APPLICATION_SERVER.toString(),
							instanceInputInfo.getName(), appServer.getName());
					DisableLogBackupOutput logBackupOutput = logBackupHelper.disableLogBackup(appServer,
							disableLogBackupInput, taskContext);
					// True only when the helper reports every database in this instance's request
					// as disabled.
					boolean isAllDBsDisabled = logBackupHelper.processDisableLogBackupResults(databaseInputInfos,
							logBackupOutput, taskContext);
					// The volume is unmounted only when the number of ids requested equals the
					// number recorded for this server and the request fully succeeded. For
					// example, with 3 recorded databases, disabling all 3 unmounts the volume,
					// while disabling 2 leaves it mounted.
					if (disableDbs.size() == logBackupInfos.size() && isAllDBsDisabled) {
						logBackupHelper.unmountLogVolume(taskContext, appServer, logBackupInfo, logBackupOutput);
					}
					logBackupHelper.updateLogDisabledDatabasesInfo(appServer, logBackupInfo, databaseInputInfos,
							recoveryCatalogProviderContext);
					// Runs after the catalog update, so it sees whether any server in the record
					// still has log backup enabled.
					checkAndUnmountAdditionalShares(logBackupInfo, recoveryCatalogProviderContext);

				}

			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_TO_DISABLE_LOGBACKUP_FOR_APPSERVER.toString(), appServerInfo.getName());
				logger.info(e.getMessage(), e);
			}
		}

	}

	/**
	 * Unmounts leftover log volumes on other servers, but only when no server in the record still
	 * has log backup enabled and some server still has mount metadata. Each such server is
	 * resolved with the job's run-as user and unmounted with no disable output. The record is then
	 * updated with no app server and an empty database list.
	 */
	private void checkAndUnmountAdditionalShares(LogBackupInfo logBackupInfo,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		logger.info("Checking if any additional log backup unmount(s) has to be done...");
		Collection<String> appServersWithLogBackups = logBackupInfo.getLogBackupEnabledAppServers();
		if (appServersWithLogBackups.size() != 0) {
			// there are still app servers with log backup enabled
			return;
		}
		Collection<String> appServersWithMountMetaData = logBackupInfo.getAppServersWithMountMetaData();
		if (appServersWithMountMetaData.size() == 0) {
			// there are no mount metadata saved
			return;
		}
		logger.info("There are additional log backup unmount(s) has to be done...");
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (String appServerId : appServersWithMountMetaData) {
			AppServerInfo appServerInfo = applicationCalUtils.getAppServerInfo(appServerId, userContext);
			logBackupHelper.unmountLogVolume(taskContext, appServerInfo.getAppServer(), logBackupInfo, null);
		}
		logBackupHelper.updateLogDisabledDatabasesInfo(null, logBackupInfo, Collections.emptyList(),
				recoveryCatalogProviderContext);

	}

	/**
	 * Looks up one database group by pk in the recovery catalog; a null pk, a null result or an
	 * empty result yields null.
	 */
	private DatabaseGroupInfo getDbGroupByPk(String dbGroupPk,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		DatabaseGroupInfo dbGroup = null;
		if (dbGroupPk == null) {
			return dbGroup;
		}
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", dbGroupPk));
		List<DatabaseGroupInfo> dbGroups = recoveryCatalogProviderContext.query(
				new DatabaseGroupInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (dbGroups != null && !dbGroups.isEmpty()) {
			dbGroup = dbGroups.get(0);
		}
		return dbGroup;
	}

	/**
	 * Returns the first app catalog instance whose pk is in the given set and whose
	 * appServerVmInfos include this app server id; a null or empty set returns null without
	 * querying.
	 */
	private InstanceInfo getInstanceByGroupAndAppServerId(Set<String> instancePks, String appServerId,
			AppCatalogProviderContext appCatalogProviderContext) {
		InstanceInfo instance = null;
		if (instancePks == null || instancePks.isEmpty()) {
			return instance;
		}
		List<ApiFilterUtils.FilterSpec> filters = ApiFilterUtils.getFilterSpec("pk", "IN", instancePks);
		String jsonFilterData = ApiFilterUtils
				.getFilterString(ApiFilterUtils.addFilterSpec(filters, "appServerVmInfos.appServerId", "=", appServerId));
		List<InstanceInfo> instances = appCatalogProviderContext.query(new InstanceInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (instances != null && !instances.isEmpty()) {
			instance = instances.get(0);
		}
		return instance;
	}

	/**
	 * Looks up one instance by pk in the recovery catalog; a null pk, a null result or an empty
	 * result yields null.
	 */
	private InstanceInfo getInstanceByPk(String instancePk,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		InstanceInfo instance = null;
		if (instancePk == null) {
			return instance;
		}
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", instancePk));
		List<InstanceInfo> instances = recoveryCatalogProviderContext.query(new InstanceInfo(), jsonFilterData, null,
				0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (instances != null && !instances.isEmpty()) {
			return instances.get(0);
		}
		return instance;
	}
	
	/**
	 * Runs two app catalog queries, first the database by pk and then its parent instance by the
	 * database's parent primary key. It returns null when the pk is null or either query finds
	 * nothing.
	 */
	private InstanceInfo getInstanceFromDatabasePk(String databasePk, AppCatalogProviderContext appCatalogProviderContext ) {
		DatabaseInfo databaseInfo = null;
		if (databasePk == null) {
			return null;
		}
		
		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", databasePk));
		List<DatabaseInfo> databases = appCatalogProviderContext.query(
				new DatabaseInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		
		if (databases == null || databases.size() == 0) {
			return null;
		}
		databaseInfo = databases.get(0);
		
		InstanceInfo instance = null;
		
		jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", databaseInfo.getParentPrimaryKey()));
		List<InstanceInfo> instances = appCatalogProviderContext.query(new InstanceInfo(), jsonFilterData, null,
				0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
		
		if (instances == null || instances.size() == 0) {
			return null;
		}
		
		return instances.get(0);
		
	}

	/**
	 * Loads the stored LogBackupInfo whose pk Utils derives from the instance or group id and the
	 * task context. The filter string is the toString of a list holding one map whose values are
	 * already wrapped in quotes.
	 */
	public static LogBackupInfo getLogEnabledDatabasesInfo(String instanceOrGroupId, TaskContext taskContext,
			EnumMessageSource messageSource) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
		List<Object> filter = new ArrayList<Object>();
		String pk = Utils.getLogBackupInfoPk(instanceOrGroupId, taskContext);
		Map<String, Object> filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"pk\"");
		filterObj.put("value", "\"" + pk + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		List<? extends DTOBase> logBackupInfos = recoveryCatalogProviderContext.query(new LogBackupInfo(),
				filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (logBackupInfos == null || logBackupInfos.size() == 0) {
			logger.info("No previous log backup information found");
			return null;
		}
		// More than one matching record is treated the same as none, so callers then create a new
		// record.
		if (logBackupInfos.size() > 1) {
			logger.info("No previous log backup information found");
			return null;
		}

		return (LogBackupInfo) logBackupInfos.get(0);
	}

	/**
	 * Loads the record for the instance or group, or creates one with the derived pk and the id as
	 * parent, and fills a missing application type from discovery. It merges the job's mount
	 * metadata, then adds an entry for this app server for each database whose enable succeeded.
	 * Nothing is persisted unless at least one database succeeded, so a new record holding only
	 * mount metadata is not saved.
	 */
	private void updateLogEnabledDatabasesInfo(AppServerInfo appServer, SourceInstanceInfo sourceInstance,
			Collection<SourceDatabaseInfo> dbsForLogBackup, String instanceOrGroupId,
			Map<String, Object> mountMetaData) {
		LogBackupInfo logBackupInfo = getLogEnabledDatabasesInfo(instanceOrGroupId, taskContext, messageSource);
		boolean persists = false;
		if (logBackupInfo == null) {
			String pk = Utils.getLogBackupInfoPk(instanceOrGroupId, taskContext);
			logBackupInfo = new LogBackupInfo();
			logBackupInfo.setPrimaryKey(pk);
			logBackupInfo.setParentPrimaryKey(instanceOrGroupId);
			logBackupInfo.setApplicationType(sourceInstance.getDiscoverInstanceInfo().getApplicationType());
		}
		if (logBackupInfo.getApplicationType() == null) {
			logBackupInfo.setApplicationType(sourceInstance.getDiscoverInstanceInfo().getApplicationType());
		}
		if (mountMetaData != null) {
			for (Map.Entry<String, Object> entry : mountMetaData.entrySet()) {
				logBackupInfo.addToMountMetaData(entry.getKey(), entry.getValue());
			}
		}

		for (SourceDatabaseInfo database : dbsForLogBackup) {
			LogBackupInfo.DatabaseLogBackupInfo dbLogBackupInfo = new LogBackupInfo.DatabaseLogBackupInfo(
					database.getName(), database.getId(), sourceInstance.getName(), sourceInstance.getId(), null);
			// Looked up by this AppServerInfo's id; only a BackupMetaData.MetaData value is
			// unwrapped and stored, and any other value leaves the entry's metadata null.
			Object objLogMetadata = database.getLogBackupMetadata().get(appServer.getId());
			if (objLogMetadata != null && objLogMetadata instanceof BackupMetaData.MetaData) {
				BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) objLogMetadata;
				dbLogBackupInfo.setMetaData(metaData.getMetadata());
			}
			// Failed databases are left out of the record, so a later disable run will not send
			// requests for them on this server.
			if (database.getLogBackupInfo().isLogBackupSuccess()) {
				persists = true;
				logBackupInfo.addAppServerLogBackupInfo(appServer.getId(), database.getId(), dbLogBackupInfo);

			}
		}
		// Persist
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		if (persists) {
			recoveryCatalogProviderContext.persistProviderObjects(null, null, sessionId,
					new LogBackupInfo[] { logBackupInfo });
		}

	}

	/**
	 * Keeps only databases selected for log backup that have discovery data and pass the
	 * eligibility check. A missing discovery record logs an error without flagging the database,
	 * while an ineligible one logs a warning and is flagged as skipped. The result is a HashSet,
	 * so input order is not kept.
	 */
	public static Collection<SourceDatabaseInfo> getDatabasesForEnableLogs(
			Collection<SourceDatabaseInfo> sourceDatabases,
			EnumMessageSource messageSource) {
		Set<SourceDatabaseInfo> dbsForLogBackup = new HashSet<>();
		for (SourceDatabaseInfo sourceDatabase : sourceDatabases) {
			if(!sourceDatabase.isLogBackupSelected()) {
				continue;
			}
			DatabaseInfo discoverDbInfo = sourceDatabase.getDiscoverDatabaseInfo();
			if (discoverDbInfo == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_FIND_DATABASE_DISCOVERY_LOG_BACKUP_ENABLED.toString(),
						sourceDatabase.getName());
				continue;
			}
			if (!Utils.isDatabaseEligibleForLogBackup(discoverDbInfo)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.DATABASE_ELIGIBLE_ENABLING_LOG_LOG_BACKUP_ENABLED.toString(),
						discoverDbInfo.getName());
				sourceDatabase.setlogBackupSkippedBySpp(true);
				continue;
			}
			dbsForLogBackup.add(sourceDatabase);
		}
		return dbsForLogBackup;
	}

	/**
	 * For each database, asks the recovery catalog for BackupMetaData with that database id and
	 * this job id, sorted by session id descending, and keeps the first row, which is the latest
	 * session. An exception stops the loop and returns whatever was collected so far.
	 */
	private Map<String, BackupMetaData> getPreviousLogBackupMetaDatas(Collection<SourceDatabaseInfo> dbsForLogBackup) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
		Map<String, BackupMetaData> prevousLogBackupMetaDatas = new HashMap<String, BackupMetaData>();
		try {
			for (SourceDatabaseInfo dbForLogBackup : dbsForLogBackup) {
				List<Object> filter = new ArrayList<Object>();
				Map<String, Object> filterObj = new HashMap<String, Object>();
				filterObj.put("property", "\"databseId\"");
				filterObj.put("value", "\"" + dbForLogBackup.getId() + "\"");
				filterObj.put("op", "\"=\"");
				filter.add(filterObj);
				filterObj = new HashMap<String, Object>();
				filterObj.put("property", "\"jobId\"");
				filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
				filterObj.put("op", "\"=\"");
				filter.add(filterObj);
				List<Object> sortKeys = new ArrayList<Object>();
				Map<String, Object> sortKey = new HashMap<String, Object>();
				sortKey.put("property", "\"sessionId\"");
				sortKey.put("direction", "\"DESC\"");
				sortKeys.add(sortKey);
				List<? extends BackupMetaData> backupMetaDatas = recoveryCatalogProviderContext
						.query(new BackupMetaData(), filter.toString(), sortKeys.toString(), 0, 1,
								FilterCriteria.CollectionCriteria.BASEONLY.toString());
				if (backupMetaDatas == null || backupMetaDatas.size() == 0) {
					continue;
				}
				// Only the first, most recent row is used even when several come back.
				if (backupMetaDatas.size() > 1) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.ONE_BACKUP_METATDATA_RECORDS_RETURNED.toString());
				}
				BackupMetaData backupMetaData = backupMetaDatas.get(0);
				if (backupMetaData != null) {
					prevousLogBackupMetaDatas.put(dbForLogBackup.getId(), backupMetaData);
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_GET_PREVIOUS_LOG_BACKUP_METATDATAS.toString());
			logger.info(e.getMessage(), e);
		}
		return prevousLogBackupMetaDatas;
	}

	/**
	 * A database group takes priority over the instance when choosing the id for log backup.
	 */
	private String getUniqueIdForLogBackup(SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup) {
		String uniqueId = null;
		if (sourceDbGroup != null) {
			uniqueId = sourceDbGroup.getId();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_DATABASE_GROUP_LEVEL_LOG,
					uniqueId));
		} else {
			uniqueId = sourceInstance.getId();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_INSTANCE_LEVEL_LOG, uniqueId));
		}
		return uniqueId;
	}

	/**
	 * Copies the agent's per-database results onto the instance's source databases. A failed or
	 * partial output marks the task partial and records a reason; an unsuccessful output also
	 * appends its message to every database of the instance, selected or not. The two checks are
	 * independent, so both can apply to one output.
	 */
	private void processEnableLogBackupResults(AppServerInfo appServerInfo, SourceInstanceInfo sourceInstanceInfo,
			EnableLogBackupOutput backupOutput) {
		String logBackupMetataDataType = null;
		InstanceInfo discoverInstanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();
		// Database ids must be unique within the instance, because Collectors.toMap throws
		// IllegalStateException on a duplicate key.
		Map<String, SourceDatabaseInfo> databasesMap = sourceInstanceInfo.getSourceDatabases().stream()
				.collect(Collectors.toMap(SourceDatabaseInfo::getId, Function.identity()));
		// The metadata type the discovered instance declares for the enablelogbackup command; only
		// a String value is kept, and otherwise the type stays null.
		Object objBackupMetataDataType = discoverInstanceInfo.GetSupportedCommandOption(
				"enablelogbackup", "metadataType");
		if (objBackupMetataDataType != null && objBackupMetataDataType instanceof String) {
			logBackupMetataDataType = (String) objBackupMetataDataType;
		}
		if (backupOutput.isFailedOrPartial()) {
			String status = backupOutput.getFailedOrPartialMessage();
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.ENABLE_LOG_BACKUP_STATUS_REPORTED.toString(), status, backupOutput.getMessage());
			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.STATUS_PARTAIL_REASON_ENABLE_LOG_BACKUP_FAILED);
			Utils.addToTaskPartialResonsMessages(taskContext, message);
		}
		if (!backupOutput.isIssuccess()) {
			Utils.appendErrorMessageToAllDatabases(databasesMap.values(), backupOutput.getMessage());
		}
		List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
		// With no instance list, no database gets a success flag, so updateLogEnabledDatabasesInfo
		// then persists nothing.
		if (instancesOp == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.INSTANCES_RETURNED_LOGBACKUP_OUTPUT.toString());
			return;
		}
		for (InstanceOutputInfo instanceOp : instancesOp) {
			List<DatabaseOutputInfo> databasesOp = instanceOp.getDatabases();
			for (DatabaseOutputInfo databaseOp : databasesOp) {
				String dbKey = databaseOp.getPrimaryKey();

				SourceDatabaseInfo sourceDb = databasesMap.get(dbKey);
				// Output entries whose key is not a database of this instance are logged and
				// ignored.
				if (sourceDb == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.FAILED_FIND_DATABASE_KEY_LOG_BACKUP_OUTPUT.toString(), dbKey);
					continue;
				}
				if (sourceDb.getLogBackupInfo() != null) {
					sourceDb.getLogBackupInfo().setLogBackupSuccess(databaseOp.isIssuccess());
				}
				if (!databaseOp.isIssuccess()) {
					// The agent message is translated to en_US before it goes to the job log and
					// to the database's error text.
					String databaseOpMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", databaseOp.getMessage());
					String failedDbInfo = appServerInfo.getName() + "->" + sourceInstanceInfo.getName() + "->"
							+ sourceDb.getName();
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.ENABLE_LOG_BACKUP_FAILED_DATABASE.toString(), failedDbInfo, databaseOpMessage);
					String message = "Enable log backup failed: " + databaseOpMessage;
					sourceDb.appendToLastErrorMessage(message);
				}
				// The skipped flag, metadata and metadata type are set for every matched database,
				// whether it succeeded or not.
				sourceDb.setlogBackupSkippedByAgent(databaseOp.isSkipped());
				AppServer appServer = appServerInfo.getAppServer();
				// Stores the returned metadata under this server's id and host address, which is
				// where updateLogEnabledDatabasesInfo and later enable runs read it from.
				sourceDb.addToLogBackupMetadata(appServer.getId(), appServer.getHostAddress(),
						databaseOp.getLogMetadata());
				sourceDb.setLogBackupMetadataType(logBackupMetataDataType);
			}
		}
	}
}

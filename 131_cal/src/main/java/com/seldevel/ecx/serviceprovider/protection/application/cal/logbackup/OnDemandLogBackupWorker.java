/*
 * Runs one batch of on-demand log backup jobs on a worker thread and returns the same job set it
 * was given. Each job either enables log backup for one instance or disables it for databases on
 * one application server. Enabling builds a single-instance LogBackupInput, sends it to the
 * application server, and writes the per-database results back onto the job's SourceDatabaseInfo
 * objects. Disabling groups databases by instance, sends one disable request per instance, then
 * unmounts log volumes and updates catalog records through LogBackupHelper. The task context
 * captured by init from the first job is shared by every later step, so init must run before any
 * job is handled.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DisableLogBackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.LogBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.LogBackupOutput;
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
import java.util.Iterator;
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
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the job set, the captured task context
 * and the preference values belong to a single worker.
 */
@Component("appProtectionOnDemandLogBackupBean")
@Scope("prototype")
public class OnDemandLogBackupWorker implements Callable<Set<OnDemandLogBackupThreadPool.LogBackupJobInfo>> {
	/** The logger. */
	private static final Logger logger = LoggerFactory
			.getLogger(OnDemandLogBackupWorker.class);

	/**
	 * The boolean which deteremines whether agent should continue log backup or
	 * not.
	 */
	private boolean checkPerformBackupisSet;

	/** The boolean which deteremines if existing log backups is overwriteable or not. */
	@Autowired
	@Value("${application.sql.logbackup.overwriteExistingLogBackups}")
	private Boolean overwriteExistingLogBackups;

	/**
	 * Read only in initialize, so a factory swapped in through the setter after construction does
	 * not change the preference values already loaded.
	 */
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * The caller's set itself, not a copy; call iterates it in order and returns this same object,
	 * whose source databases have by then been updated with success flags, error messages and
	 * metadata.
	 */
	private Set<OnDemandLogBackupThreadPool.LogBackupJobInfo> logBackupJobInfos;

	/**
	 * Taken from the first job in init and used for every job in the set, including catalog
	 * lookups, job info and progress updates; stays null when the set is empty.
	 */
	private TaskContext taskContext;

	/**
	 * Supplies the localized text for the info-level log messages built with XSBEnv's log locale.
	 */
	@Autowired
	private EnumMessageSource messageSource;
	/**
	 * Performs the enable call that sends a LogBackupInput to an application server and returns
	 * its LogBackupOutput.
	 */
	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;
	/**
	 * Handles everything on the disable path: the disable call, result checking, log volume
	 * unmounts and catalog updates of disabled databases.
	 */
	@Autowired
	private LogBackupHelper logBackupHelper;
	@Autowired
	private ApplicationCalUtils applicationCalUtils;
	/**
	 * Resolves the local address the application server reaches this node on and fetches storage
	 * credentials from an identity href.
	 */
	@Autowired
	private ApplicationUtils applicationHelperUtils;
	/**
	 * Turns the message keys that come back in failed per-database results into English text for
	 * the job log.
	 */
	@Autowired
	private Translator translator;

	public OnDemandLogBackupWorker(Set<OnDemandLogBackupThreadPool.LogBackupJobInfo> logBackupJobInfos) {
		this.logBackupJobInfos = logBackupJobInfos;
	}

	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Runs after injection. A missing broken-chain preference leaves the flag at false. The
	 * overwrite preference replaces the property value only when it is a Boolean. Any exception,
	 * for example a ClassCastException if the first preference is not a Boolean, is logged and
	 * ends the method, so the overwrite preference is then never read.
	 */
	@PostConstruct
	private void initialize() {

		try {

			Boolean checkPerformBackupisSetValue = (Boolean) (this.preferenceServiceFactory
					.getService()).getValue("pref.protection.application.ignoreBrokenLogBackupChain");

			// Only a non-null value changes the flag; otherwise the field keeps its default of
			// false.
			if (checkPerformBackupisSetValue != null)
				this.checkPerformBackupisSet = checkPerformBackupisSetValue
						.booleanValue();

			Object objOverwriteExistingLogBackups = this.preferenceServiceFactory
					.getService().getValue("pref.application.sql.logbackup.overwriteExistingLogBackups");

			// A missing or non-Boolean preference keeps the value injected from the application
			// property.
			if (objOverwriteExistingLogBackups == null
					|| !(objOverwriteExistingLogBackups instanceof Boolean))
				return;

			this.overwriteExistingLogBackups = (Boolean) objOverwriteExistingLogBackups;
		} catch (Exception ex) {
			logger.info("Failed to get log backup preferences");
		}
	}

	/**
	 * Handles jobs one at a time. Each job's exception is caught and logged, so a failing job does
	 * not stop the rest. Progress is reported after every job, whether it succeeded or not.
	 */
	@Override
	public Set<OnDemandLogBackupThreadPool.LogBackupJobInfo> call() throws Exception {
		// Must come first: the loop and both operation paths read taskContext, which only init
		// sets.
		this.init();
		Iterator<OnDemandLogBackupThreadPool.LogBackupJobInfo> iterator = this.logBackupJobInfos
				.iterator();
		SourceInstanceInfo sourceInstance = null;
		AppServerInfo appServerInfo = null;
		BliBackupTargetInfo backupTargetInfo = null;
		SourceDbGroupInfo sourceDbGroup = null;
		Map<String, Object> mountMetaData = null;
		UserDTO userDTO = null;
		OnDemandLogBackupThreadPool.LogBackupJobInfo logBackupJobInfo = null;
		OnDemandLogBackupThreadPool.LogBackupOperation logBackupOperation = null;
		while (iterator.hasNext()) {
			logBackupJobInfo = iterator.next();
			sourceInstance = logBackupJobInfo.getSosourceInstance();
			appServerInfo = logBackupJobInfo.getAppServerInfo();
			sourceDbGroup = logBackupJobInfo.getSourceDbGroup();
			backupTargetInfo = logBackupJobInfo.getBackupTargetInfo();
			mountMetaData = logBackupJobInfo.getMountMetaData();
			logBackupOperation = logBackupJobInfo.getLogBackupOperation();
			// The remote alert user is fetched for each job; its name and password go into the
			// request's notification options.
			userDTO = this.applicationCalUtils.getRemoteAlertUserDTO();
			try {
				// A null operation makes the switch throw a NullPointerException inside the try,
				// so it is logged like any other job failure.
				switch (logBackupOperation) {
				case DISABLE_LOGBACKUP: {
					this.disableLogsIfRequired(appServerInfo, userDTO,
							logBackupJobInfo.getDbsLogDisableMap());
					break;
				}

				case ENABLE_LOGBACKUP: {
					this.performLogBackupOnInstance(sourceInstance,
							appServerInfo, sourceDbGroup, backupTargetInfo,
							mountMetaData, userDTO);
					break;
				}
				// Any operation other than the two handled ones is only logged; nothing is sent
				// and progress is still updated.
				default: {
					LogUtil.jobLog(logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.UNKNOWN_OPERATION_TYPE_LOG_BACKUP
									.toString(), new Object[0]);
				}
				}

			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.LOG_BACKUP_FAILED_INSTANCE_APPLICATION_SERVER
								.toString(), new Object[] {
								sourceInstance.getName(),
								appServerInfo.getName() });
				logger.info(e.getMessage(), e);
			}
			// Progress is derived from all source databases of the job's instance after the job,
			// so databases marked failed or successful above are counted.
			Utils.ProgressInfo progressInfo = Utils
					.getLogBackupProgressInfo(logBackupJobInfo
							.getSosourceInstance().getSourceDatabases());
			Utils.updateIncJobProgress(this.taskContext, progressInfo);
		}
		return logBackupJobInfos;
	}

	/**
	 * Only the first job is used. Its task context becomes the worker's context and its job
	 * session markers are set for logging. An empty set returns early, and call's loop then does
	 * nothing.
	 */
	private void init() {
		Iterator<OnDemandLogBackupThreadPool.LogBackupJobInfo> iterator = this.logBackupJobInfos.iterator();
		if (!iterator.hasNext())
			return;
		OnDemandLogBackupThreadPool.LogBackupJobInfo logBackupJobInfo = iterator.next();
		this.taskContext = logBackupJobInfo.getTaskContext();
		Utils.setJobsessionMarkers(logBackupJobInfo.getTaskContext());
	}

	/**
	 * Runs the enable path for one instance: select databases, fetch previous metadata, pick
	 * target volume and credentials, build one DatabaseInputInfo per database, send the request,
	 * then map the output back. Any exception after selection marks every prepared database failed
	 * instead of propagating.
	 */
	private void performLogBackupOnInstance(SourceInstanceInfo sourceInstance,
			AppServerInfo appServer, SourceDbGroupInfo sourceDbGroup,
			BliBackupTargetInfo backupTargetInfo,
			Map<String, Object> mountMetaData, UserDTO userDTO) {
		// Without discovered instance data nothing is sent; processLogBackupResults also reads
		// this object for the metadata type.
		if (sourceInstance.getDiscoverInstanceInfo() == null) {
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.ERROR,
					null,
					LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER
							.toString(),
					new Object[] { sourceInstance.getName() });

			return;
		}
		// Returns the instance's databases chosen for this on-demand run; the false argument is
		// passed through as it stands.
		Collection<SourceDatabaseInfo> dbsForLogBackup = OnDemandLogBackupHandler
				.getDatabasesForOnDemandLogBackups(sourceInstance,
						taskContext, false);

		// An empty selection is only logged at info level; no request is sent and no database is
		// marked.
		if (dbsForLogBackup.size() == 0) {

			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.NO_DATABASES_SELECTED_LOGBACKUP_INSTANCE,
					new Object[] { sourceInstance.getName() }));
			return;

		}

		try {

			// Maps database id to the newest earlier metadata record for this job; databases with
			// none are absent from the map.
			Map<String, BackupMetaData> prevousLogBackupMetaDatas = getPreviousLogBackupMetaDatas(dbsForLogBackup);
			// The group id when a group is given, else the instance id; this key selects the log
			// backup target volume.
			String uniqueId = getUniqueIdForLogBackup(sourceInstance,
					sourceDbGroup);
			String logBackupDestVolumePk = Utils.getLogBackupTargetVolumePk(uniqueId,this.taskContext);
			
			LogBackupInput logBackupInput = new LogBackupInput();

			// Only a true preference sets the flag; otherwise the input keeps its own default.
			if (checkPerformBackupisSet)
				logBackupInput.setPerformBackupIfLogBackupChainBroken(true);
			// Job id, policy snapshot name, the fixed type "backup" and the session id as a string
			// identify the run to the agent.
			JobInfo jobInfo = new JobInfo(taskContext
					.getJobsessionContext().getJobId(), taskContext
					.getJobsessionContext().getPolicySnapshot().getName(),
					"backup", taskContext.getJobsessionContext()
							.getSessionId().toString());
			logBackupInput.setJobInfo(jobInfo);
			// The address this node has as seen from the application server is sent as the
			// notification address.
			String localAddress = this.applicationHelperUtils
					.getLocalIpAddress(appServer.getAppServer());
			logBackupInput.setNotificationOptions(localAddress,
					userDTO.getUserName(), userDTO.getUserPassword());
			List<DatabaseInputInfo> batabasesInputs = new ArrayList<DatabaseInputInfo>();
			DatabaseInputInfo databaseInputInfo = null;
			SourceDatabaseInfo.LogBackupInfo logBackupInfo = null;
			List<String> dbNames = new ArrayList<String>();
			
			String userIdHref = null;
			if(backupTargetInfo.getVolumeType() != null){
				logger.info("performLogBackupOnInstance(): Volume type: "+backupTargetInfo.getVolumeType());
			}
			long userId = 0l;
			
			/**
			 * If storage type is vsnap and
			 * volume type is cifs
			 * then for vsnap 10.1.14 and later with an ssh user,
			 * use the ssh user credential,
			 * otherwise use the storage user credential.
			 */
			if(backupTargetInfo.getStorage().getStorageType() != null &&
					backupTargetInfo.getStorage().getStorageType().equalsIgnoreCase("vsnap") &&
					backupTargetInfo.getVolumeType() != null && backupTargetInfo.getVolumeType().equalsIgnoreCase("cifs")){
				
				// A comparison result of 0 or more means the storage version is at least the one
				// given. Only then, and only with an ssh user present, is that user's id used. Any
				// id that does not parse as a long throws a NumberFormatException, which the outer
				// catch turns into a failure of the whole instance.
				if(VersionUtils.vsnapVerCmpr(backupTargetInfo.getStorage().getVersion(), "10.1.14") >= 0 && backupTargetInfo.getStorage().hasSshUser()){
					logger.info("performLogBackupOnInstance(): Use the ssh user");
					userId = Long.parseLong(backupTargetInfo.getStorage().getSshUserId());
				}else{				
					// Logged as a job warning whenever the storage and volume types match but the
					// version or ssh user condition is not met.
					LogUtil.jobLog(logger,
							LogUtil.LogType.WARN,
							null,
							"WARNING_CIFS_VSNAP10114_REQUIRED", new Object[0]);
					userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
				}				
			}else {
				logger.info("performLogBackupOnInstance(): Storage is not vsnap or share is not cifs. Use the storage default user");
				userId = Long.parseLong(backupTargetInfo.getStorage().getUserId());
			}
			
			// The numeric user id chosen above is turned into the identity href that the
			// credentials are fetched from.
			userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));
			
			// Twice the database count, with a floor of 100. For example, 30 databases give 60,
			// raised to 100, while 80 databases give 160. The value is passed to the credentials
			// lookup.
			int accessCount = dbsForLogBackup.size() * 2;
			
			 if (accessCount < 100) {
				 accessCount = 100;
		       }
			 // One credentials object is fetched once and shared by every database's destination
			 // below.
			 ApplicationCredentials.Credentials credentials = this.applicationHelperUtils.getCredentialsFromHref(userIdHref,
						appServer.getAppServer(),this.taskContext,accessCount);
			SourceDatabaseInfo.PrimaryLogTruncationInfo primaryLogTruncationInfo = null;
			for (SourceDatabaseInfo databaseInfo : dbsForLogBackup) {
				
				// Each selected database gets the volume key and a fresh LogBackupInfo. That
				// object is what the catch block below and processLogBackupResults later mark as
				// succeeded or failed.
				databaseInfo.setLogBackupDestVolumePk(logBackupDestVolumePk);
				logBackupInfo = new SourceDatabaseInfo.LogBackupInfo();
				logBackupInfo.setLogBackupTargetInfo(backupTargetInfo);
				databaseInfo.setLogBackupInfo(logBackupInfo);
				databaseInputInfo = new DatabaseInputInfo(
						databaseInfo.getName(), databaseInfo.getId());
				DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();
				// May be null when the local address cannot be resolved; getDatabaseUrl logs that
				// case and returns null.
				databaseInputInfo
						.setUrl(this.getDatabaseUrl(databaseInfo, appServer));
				// A null address set becomes an empty list, so the destination never holds a null
				// list.
				List<String> addressesList = new ArrayList<String>(
						Optional.ofNullable(
								backupTargetInfo.getRemoteHostAddresses())
								.orElse(Collections.emptySet()));
				backupDestination.setRemoteHostAddresses(addressesList);
				/**
				 * We are checking weather ad authentication is possible. If it is possible it is send as parameter
				 */
				if (Utils.isAdAuthenticationPossible(sourceInstance,backupTargetInfo.getStorageServer())) {
					// Set only when the check passes; otherwise the destination keeps its default.
					backupDestination.setUseAdAuthentication(true);
				}
				backupDestination.setShareName(backupTargetInfo.getShareName());

				backupDestination.setShareType(backupTargetInfo.getVolumeType());

				backupDestination.setMountedPath(backupTargetInfo
						.getMountedPath());

				// The shared storage credential is used, and the ssh credential is cleared
				// explicitly for every database.
				backupDestination.setCredential(credentials);
				backupDestination.setSshCredential(null);
				// The same destination object serves as both backup and log destination.
				databaseInputInfo.setBackupDestination(backupDestination);
				databaseInputInfo.setLogDestination(backupDestination);
				// Group name and key are sent only for group-level backups; instance-level
				// requests leave them unset.
				if (sourceDbGroup != null) {
					databaseInputInfo.setDatabaseGroup(sourceDbGroup.getName());
					databaseInputInfo.setDatabaseGroupPk(sourceDbGroup
							.getId());
				}

				if (prevousLogBackupMetaDatas != null) {
					BackupMetaData previousLogBackupMetaData = prevousLogBackupMetaDatas
							.get(databaseInfo.getId());

					// Databases with no earlier metadata record get no log metadata, so the agent
					// receives none for them.
					if (previousLogBackupMetaData != null) {
						Object dbLogBackupMetaData = getDatabaseLogBackupMetadataForAppServer(
								previousLogBackupMetaData, appServer);
						databaseInputInfo.setLogMetadata(dbLogBackupMetaData);
					}
				}
				
				DatabaseInputInfo.Settings settings = new DatabaseInputInfo.Settings();
				settings.setRpo(databaseInfo.getLogBackupRpo());
				databaseInputInfo.setSettings(settings);

				// Each database must carry truncation info. A null one throws here, and the outer
				// catch then fails every database in the batch.
				primaryLogTruncationInfo = databaseInfo.getPrimaryLogTruncationInfo();
				databaseInputInfo.setPurgePrimaryLogs(primaryLogTruncationInfo.getPurgePrimaryLogs());
				databaseInputInfo.setPrimaryLogRetentionHours(primaryLogTruncationInfo.getPrimaryLogRetentionHours());
				databaseInputInfo.setPrimaryLogRetentionDays(primaryLogTruncationInfo.getPrimaryLogRetentionDays());
				
				batabasesInputs.add(databaseInputInfo);
				dbNames.add(databaseInfo.getName());

			}
			// One instance per request, holding all the database inputs built above.
			InstanceInputInfo instanceInputInfo = new InstanceInputInfo(
					sourceInstance.getType(), sourceInstance.getName(),
					sourceInstance.getId(), batabasesInputs);
			List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
			instancesInputInfo.add(instanceInputInfo);
			logBackupInput.setInstances(instancesInputInfo);

			// Builds text for the job log only; it is not part of the request.
			String backupTargetLocation = getBackupTargetLocation(backupTargetInfo);

			LogUtil.jobLog(
					logger,
					LogUtil.LogType.DETAIL,
					null,
					LogMessages.PERFORM_LOG_BACKUPS_APPLICATION.toString(),
					new Object[] { dbNames, sourceInstance.getName(),
							appServer.getName(), backupTargetLocation });
			// Sends the request to the application server; the returned output is matched back to
			// databases by primary key in processLogBackupResults.
			LogBackupOutput logBackupOutput = this.applicationProtectionHelper
					.logBackup(appServer.getAppServer(),
							logBackupInput,taskContext);
			processLogBackupResults(appServer, sourceInstance, logBackupOutput);

		} catch (Exception e) {
			// Failure path: after logging, only databases that already carry a LogBackupInfo are
			// marked failed and given the message, so an exception before the loop starts leaves
			// databases without one untouched.
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.ERROR,
					null,
					LogMessages.LOG_BACKUP_FAILED_INSTANCE_APPLICATION_SERVER
							.toString(),
					new Object[] { sourceInstance.getName(),
							appServer.getName() });
			logger.info(e.getMessage(), e);
			if (dbsForLogBackup != null)
				for (SourceDatabaseInfo dbForLogBackup : dbsForLogBackup) {
					if (dbForLogBackup.getLogBackupInfo() != null) {
						dbForLogBackup.getLogBackupInfo().setLogBackupSuccess(
								false);
						String message = "Log backup failed on instance: "
								+ sourceInstance.getName() + " on server:"
								+ appServer.getName();
						dbForLogBackup.appendToLastErrorMessage(message);
					}
				}
		}
	}

	private String getDatabaseUrl(SourceDatabaseInfo databaseInfo,
			AppServerInfo appServerInfo) {
		String url = null;
		try {
			AppServer appServer = appServerInfo.getAppServer();
			String localIp = this.applicationHelperUtils
					.getLocalIpAddress(appServer);
			url = "https://" + localIp + databaseInfo.getUrlPrefix();

		} catch (Exception e) {
			logger.info("Error constructing database url");
		}
		return url;
	}

	/**
	 * Picks the agent metadata to resend. Below version 2 the raw stored metadata is returned as
	 * is. From version 2 the stored value is a map of MetaData wrappers keyed by app server id.
	 * Any value that is not a MetaData throws a ClassCastException.
	 */
	private Object getDatabaseLogBackupMetadataForAppServer(
			BackupMetaData backupMetaData, AppServerInfo appServerInfo) {
		Object dbMetaData = null;
		dbMetaData = backupMetaData.getLogBackupMetadata();

		if (backupMetaData.getVersion() >= 2) {
			@SuppressWarnings("unchecked")
			Map<String, Object> appServersMetadata = backupMetaData.getLogBackupMetadata();
			String logBackupMetaDataType = backupMetaData.getLogBackupMetadataType();
			// MULTIPLE keeps one entry per app server, unwrapped here; a missing entry yields null.
			if (logBackupMetaDataType != null && logBackupMetaDataType.equalsIgnoreCase("MULTIPLE")) {
				BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) appServersMetadata.get(appServerInfo.getId());
				dbMetaData = metaData == null ? null : metaData.getMetadata();
			} else {
				// Non-MULTIPLE records: every wrapper is unwrapped in turn and the last one in the
				// map's iteration order wins. An empty map skips the loop and returns the map
				// itself, since dbMetaData still holds it.
				Collection<Object> metaDatas = appServersMetadata.values();
				Iterator<Object> itr = metaDatas.iterator();
				BackupMetaData.MetaData metaData = null;
				Object objMetaData = null;
				while (itr.hasNext()) {
					objMetaData = itr.next();
					metaData = (BackupMetaData.MetaData) objMetaData;
					dbMetaData = metaData.getMetadata();
				}
			}

		}
		return dbMetaData;
	}

	/**
	 * Builds a location string for the job log. Without both remote host and share name it takes
	 * the mounted-path form, for example " storage: S volume:V mounted_pathP", which has no space
	 * before the path. Otherwise it takes the share form. A missing storage server or volume
	 * prints as "null".
	 */
	private String getBackupTargetLocation(BliBackupTargetInfo backupTargetInfo) {

		String backupTargetLocation = null;

		String remoteHost = backupTargetInfo.getRemoteHost();
		String shareName = backupTargetInfo.getShareName();

		String storageName = null;
		if (backupTargetInfo.getStorageServer() != null)
			storageName = backupTargetInfo.getStorageServer().getName();

		String volumeName = null;
		if (backupTargetInfo.getStorageVolume() != null)
			volumeName = backupTargetInfo.getStorageVolume().getName();

		if (remoteHost == null && shareName == null)
			backupTargetLocation = " storage: " + storageName + " volume:"
					+ volumeName + "mounted_path"
					+ backupTargetInfo.getMountedPath();
		else
			backupTargetLocation = " storage:" + storageName + " volume:"
					+ volumeName + " share_addr:" + remoteHost + " share_name:"
					+ shareName;

		return backupTargetLocation;

	}

	/**
	 * Disables log backups listed per catalog record for one application server. Each record's
	 * databases are grouped by instance, and one disable request is sent per instance. Results
	 * then decide whether to unmount and how to update the record. An exception skips the rest of
	 * that record only.
	 */
	private void disableLogsIfRequired(AppServerInfo appServerInfo,
			UserDTO userDTO,
			Map<LogBackupInfo, Set<String>> dbLogsDisableMap) {
		// A null or empty map is only logged; no catalog context is read.
		if (dbLogsDisableMap == null || dbLogsDisableMap.size() == 0) {
			logger.info("There are no databases to disable logs on app server "
					+ appServerInfo.getName());
			return;
		}

		AppServer appServer = appServerInfo.getAppServer();
		// Both catalog contexts come from job session properties set elsewhere; they are read once
		// and used for every record.
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
				.getJobsessionContext().getProperty(
						"RECOVERY_CATALOG_PROVIDER");
		AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) this.taskContext
				.getJobsessionContext().getProperty(
						"appCatalogProvider");

		for (Map.Entry<LogBackupInfo, Set<String>> dbLogMapEntry : dbLogsDisableMap
				.entrySet()) {

			try {
				LogBackupInfo logBackupInfo = dbLogMapEntry.getKey();
				Set<String> disableDbs = dbLogMapEntry.getValue();
				// This server's entries in the record, keyed by database id.
				Map<String, LogBackupInfo.DatabaseLogBackupInfo> logBackupInfos = logBackupInfo
						.getAppServerLogBackupInfos(appServerInfo.getId());
				LogBackupInfo.DatabaseLogBackupInfo dbToDisableLog = null;

				Map<String, InstanceInputInfo> disableLogBackupInstances = new HashMap<String, InstanceInputInfo>();
				InstanceInputInfo instanceInputInfo = null;
				for (String disableDbId : disableDbs) {
					// Every id in the disable set must have an entry for this server. A missing
					// one makes the next line throw, which abandons the whole record through the
					// catch below.
					dbToDisableLog = logBackupInfos.get(disableDbId);
					String instancePk = dbToDisableLog.getInstancePk();
					String applicationType = logBackupInfo
							.getApplicationType();
					String instanceName = dbToDisableLog.getInstanceName();
					// Without a stored instance key, the instance is looked up through the
					// database's catalog entry. Application type and name are filled from it only
					// where the record has none.
					if (instancePk == null) {
						InstanceInfo instanceInfo = getInstanceFromDatabasePk(
								disableDbId, appCatalogProviderContext);
						// An unresolvable instance is logged, and only that database is skipped.
						if (instanceInfo == null) {
							LogUtil.jobLog(
									logger,
									LogUtil.LogType.ERROR,
									null,
									LogMessages.ERROR_GETTING_INSTANCE_INFORMATION_FOR_DATABASE
											.toString(),
									new Object[] { dbToDisableLog
											.getDatabaseName() });
							continue;
						}
						instancePk = instanceInfo.getPrimaryKey();
						if (applicationType == null)
							applicationType = instanceInfo
									.getApplicationType();
						if (instanceName == null)
							instanceName = instanceInfo.getName();
					}

					// Groups databases by instance key: the first database of an instance creates
					// its input, and later ones are appended to that input's list.
					instanceInputInfo = disableLogBackupInstances
							.get(instancePk);
					if (instanceInputInfo == null) {
						List<DatabaseInputInfo> databaseInputInfos = new ArrayList<DatabaseInputInfo>();
						instanceInputInfo = new InstanceInputInfo(
								applicationType, instanceName, instancePk,
								databaseInputInfos);
						disableLogBackupInstances.put(instancePk,
								instanceInputInfo);
					}

					DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(
							dbToDisableLog.getDatabaseName(),
							dbToDisableLog.getDatabasePk());

					// False is sent explicitly, so the agent treats the disable as non-temporary.
					databaseInputInfo.setTemporaryDisable(false);

					// The metadata stored for this database when its log backup was enabled is
					// passed back to the agent.
					databaseInputInfo.setLogMetadata(dbToDisableLog.getMetaData());

					instanceInputInfo.getDatabases().add(databaseInputInfo);
				}

				// One request per instance, each with only that instance's databases.
				for (Map.Entry<String, InstanceInputInfo> entry : disableLogBackupInstances
						.entrySet()) {
					// A set of names used only for the job log message.
					Set<String> dbNames = new HashSet<String>();
					instanceInputInfo = entry.getValue();
					List<DatabaseInputInfo> databaseInputInfos = instanceInputInfo
							.getDatabases();
					DatabaseInputInfo databaseInputInfo = null;
					for (Iterator<DatabaseInputInfo> itr = databaseInputInfos
							.iterator(); itr.hasNext();) {
						databaseInputInfo = itr.next();
						dbNames.add(databaseInputInfo.getName());
					}
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.DISABLING_LOG_BACKUPS.toString(),
							new Object[] { dbNames });

					JobInfo jobInfo = new JobInfo(this.taskContext
							.getJobsessionContext().getJobId(),
							this.taskContext.getJobsessionContext()
									.getPolicySnapshot().getName(), "backup",
							this.taskContext.getJobsessionContext()
									.getSessionId().toString());
					DisableLogBackupInput disableLogBackupInput = new DisableLogBackupInput();

					String localAddress = this.applicationHelperUtils
							.getLocalIpAddress(appServer);
					disableLogBackupInput.setNotificationOptions(localAddress,
							userDTO.getUserName(), userDTO.getUserPassword());
					disableLogBackupInput.setJobInfo(jobInfo);
					List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
					instancesInputInfo.add(instanceInputInfo);
					disableLogBackupInput.setInstances(instancesInputInfo);

					/**
					 * Disable the on demand log backup.
					 */
					LogUtil.jobLog(
							logger,
							LogUtil.LogType.INFO,
							null,
							LogMessages.DISABLE_LOG_BACKUP_INSTANCE_APPLICATION_SERVER
									.toString(), new Object[] {
									instanceInputInfo.getName(),appServer.getName() });
					DisableLogBackupOutput logBackupOutput = this.logBackupHelper
							.disableLogBackup(appServer,disableLogBackupInput,taskContext);

					// True only when the helper finds every database in this instance's request
					// disabled.
					boolean isAllDBsDisabled = this.logBackupHelper
							.processDisableLogBackupResults(
									databaseInputInfos, logBackupOutput,
									this.taskContext);
					
					
					// Unmounts only when the disable set is as large as the record's entry list
					// for this server and all databases here were disabled. With 3 entries,
					// disabling all 3 unmounts, while disabling 2 does not. The sizes cover the
					// whole record, so with several instances the check repeats after each
					// instance's request.
					if (disableDbs.size() == logBackupInfos.size()
							&& isAllDBsDisabled)
						this.logBackupHelper.unmountLogVolume(this.taskContext,appServer, logBackupInfo,logBackupOutput);
					// Records the disabled databases in the catalog record whether or not the
					// unmount ran.
					this.logBackupHelper.updateLogDisabledDatabasesInfo(appServer, logBackupInfo,
							databaseInputInfos,recoveryCatalogProviderContext);
					// Runs after each instance's request, so further unmounts happen once the
					// record shows no server with log backups still enabled.
					checkAndUnmountAdditionalShares(logBackupInfo,recoveryCatalogProviderContext);
				}
			} catch (Exception e) {
				LogUtil.jobLog(
						logger,
						LogUtil.LogType.ERROR,
						null,
						LogMessages.FAILED_TO_DISABLE_LOGBACKUP_FOR_APPSERVER
								.toString(),
						new Object[] { appServerInfo.getName() });
				logger.info(e.getMessage(), e);
			}
		}

	}

	/**
	 * Acts only when no app server in the record still has log backups enabled but some still hold
	 * mount metadata. It unmounts on each such server, with no disable output, then updates the
	 * record with a null server and an empty database list.
	 */
	private void checkAndUnmountAdditionalShares(
			LogBackupInfo logBackupInfo,ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		logger.info("Checking if any additional log backup unmount(s) has to be done...");
		Collection<String> appServersWithLogBackups = logBackupInfo
				.getLogBackupEnabledAppServers();
		if (appServersWithLogBackups.size() != 0)
			return;
		Collection<String> appServersWithMountMetaData = logBackupInfo
				.getAppServersWithMountMetaData();
		if (appServersWithMountMetaData.size() == 0)
			return;

		logger.info("There are additional log backup unmount(s) has to be done...");
		// The job's run-as user resolves each app server id to its server info.
		UserContext userContext = this.taskContext.getJobsessionContext()
				.getRunAsUserContext();

		for (String appServerId : appServersWithMountMetaData) {
			AppServerInfo appServerInfo = this.applicationCalUtils
					.getAppServerInfo(appServerId, userContext);

			this.logBackupHelper.unmountLogVolume(this.taskContext, appServerInfo.getAppServer(), logBackupInfo,
					null);

		}

		this.logBackupHelper.updateLogDisabledDatabasesInfo(null,logBackupInfo,
				Collections.EMPTY_LIST, recoveryCatalogProviderContext);
	}

	/**
	 * Null key returns null; otherwise a one-row query by pk in the recovery catalog returns the
	 * first match or null.
	 */
	private DatabaseGroupInfo getDbGroupByPk(String dbGroupPk,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		DatabaseGroupInfo dbGroup = null;
		if (dbGroupPk == null)
			return dbGroup;

		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils
				.getFilterSpec("pk", "=", dbGroupPk));

		List<DatabaseGroupInfo> dbGroups = recoveryCatalogProviderContext.query(
				new DatabaseGroupInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (dbGroups != null && !dbGroups.isEmpty())
			dbGroup = dbGroups.get(0);

		return dbGroup;
	}

	/**
	 * Finds an instance whose key is in the set and that is linked to the given app server. The
	 * query asks for at most one row and returns null for a null or empty set or when nothing
	 * matches.
	 */
	private InstanceInfo getInstanceByGroupAndAppServerId(Set<String> instancePks,
			String appServerId,
			AppCatalogProviderContext appCatalogProviderContext) {
		InstanceInfo instance = null;
		if (instancePks == null || instancePks.isEmpty())
			return instance;

		List<ApiFilterUtils.FilterSpec> filters = ApiFilterUtils
				.getFilterSpec("pk", "IN", instancePks);
		filters = ApiFilterUtils.addFilterSpec(filters,
				"appServerVmInfos.appServerId", "=", appServerId);
		String jsonFilterData = ApiFilterUtils.getFilterString(filters);

		List<InstanceInfo> instances = appCatalogProviderContext.query(
				new InstanceInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());

		if (instances != null && !instances.isEmpty())
			instance = instances.get(0);

		return instance;
	}

	/**
	 * Null key returns null; otherwise the first instance with this pk from a one-row recovery
	 * catalog query, or null.
	 */
	private InstanceInfo getInstanceByPk(String instancePk,
			ProtectionCatalogProviderContext recoveryCatalogProviderContext) {
		InstanceInfo instance = null;
		if (instancePk == null)
			return instance;

		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils
				.getFilterSpec("pk", "=", instancePk));
		List<InstanceInfo> instances = recoveryCatalogProviderContext.query(
				new InstanceInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (instances != null && !instances.isEmpty())
			return instances.get(0);

		return instance;
	}

	/**
	 * Two lookups in the application catalog: the database by its key, then the instance by the
	 * database's parent key. A null key or any empty result returns null.
	 */
	private InstanceInfo getInstanceFromDatabasePk(String databasePk,
			AppCatalogProviderContext appCatalogProviderContext) {
		DatabaseInfo databaseInfo = null;
		if (databasePk == null)
			return null;

		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils
				.getFilterSpec("pk", "=", databasePk));
		List<DatabaseInfo> databases = appCatalogProviderContext.query(
				new DatabaseInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (databases == null || databases.size() == 0)
			return null;

		databaseInfo = databases.get(0);

		InstanceInfo instance = null;
		jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils
				.getFilterSpec("pk", "=", databaseInfo.getParentPrimaryKey()));
		List<InstanceInfo> instances = appCatalogProviderContext.query(
				new InstanceInfo(), jsonFilterData, null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());
		if (instances == null || instances.size() == 0)
			return null;

		return instances.get(0);
	}

	/**
	 * Loads the catalog record of enabled log backups for an instance or group. The filter is a
	 * list holding one map of property, value and op, each value wrapped in double quotes, passed
	 * as the list's string form. The message source argument is not read here.
	 */
	public static LogBackupInfo getLogEnabledDatabasesInfo(
			String instanceOrGroupId, TaskContext taskContext,
			EnumMessageSource messageSource) {
		LogBackupInfo logBackupInfo = null;

		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
				.getJobsessionContext().getProperty(
						"RECOVERY_CATALOG_PROVIDER");

		List<Object> filter = new ArrayList<Object>();
		String pk = Utils.getLogBackupInfoPk(instanceOrGroupId, taskContext);
		Map<String, Object> filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"pk\"");
		filterObj.put("value", "\"" + pk + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		List<? extends DTOBase> logBackupInfos = recoveryCatalogProviderContext.query(
				new LogBackupInfo(), filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());

		// Both no match and more than one match return null, so callers see only a single
		// unambiguous record.
		if (logBackupInfos == null || logBackupInfos.size() == 0) {
			logger.info("No previous log backup information found");
			return logBackupInfo;
		} else if (logBackupInfos.size() > 1) {
			logger.info("No previous log backup information found");
			return logBackupInfo;
		}
		return (LogBackupInfo) logBackupInfos.get(0);
	}

	/**
	 * Loads or creates the record for the instance or group, fills in a missing application type,
	 * merges mount metadata, and adds an entry for each database whose log backup succeeded on
	 * this server. The record is persisted only if at least one entry was added.
	 */
	private void updateLogEnabledDatabasesInfo(AppServerInfo appServer,SourceInstanceInfo sourceInstance,
			Collection<SourceDatabaseInfo> dbsForLogBackup,String instanceOrGroupId, Map<String, Object> mountMetaData) {
		LogBackupInfo logBackupInfo = OnDemandLogBackupWorker
				.getLogEnabledDatabasesInfo(instanceOrGroupId, this.taskContext, this.messageSource);

		boolean persists = false;

		if (logBackupInfo == null) {
			String pk = Utils.getLogBackupInfoPk(instanceOrGroupId, this.taskContext);
			logBackupInfo = new LogBackupInfo();
			logBackupInfo.setPrimaryKey(pk);
			logBackupInfo.setParentPrimaryKey(instanceOrGroupId);
			// A new record gets its key from the same helper used for lookup, with the instance or
			// group id as parent.
			logBackupInfo.setApplicationType(sourceInstance
					.getDiscoverInstanceInfo().getApplicationType());
		}

		if (logBackupInfo.getApplicationType() == null)
			logBackupInfo.setApplicationType(sourceInstance
					.getDiscoverInstanceInfo().getApplicationType());

		if (mountMetaData != null)
			for (Map.Entry<String, Object> entry : mountMetaData.entrySet()) {
				logBackupInfo.addToMountMetaData(entry.getKey(), entry.getValue());
			}

		// update app server information
		SourceDatabaseInfo.LogBackupInfo logBackupInfoSrcDb = null;
		LogBackupInfo.DatabaseLogBackupInfo dbLogBackupInfo = null;
		for (SourceDatabaseInfo database : dbsForLogBackup) {

			dbLogBackupInfo = new LogBackupInfo.DatabaseLogBackupInfo(
					database.getName(), database.getId(),
					sourceInstance.getName(), sourceInstance.getId(), null);

			// The database's metadata is keyed by app server id. Values that are not MetaData
			// wrappers are ignored, and the entry keeps null metadata.
			Object objLogMetadata = database.getLogBackupMetadata().get(
					appServer.getId());

			if (objLogMetadata != null
					&& (objLogMetadata instanceof BackupMetaData.MetaData)) {

				BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) objLogMetadata;
				dbLogBackupInfo.setMetaData(metaData.getMetadata());
			}

			logBackupInfoSrcDb = database.getLogBackupInfo();
			// Each database must already carry a LogBackupInfo, as performLogBackupOnInstance sets
			// one; only successful databases are added.
			if (logBackupInfoSrcDb.isLogBackupSuccess()) {
				persists = true;
				logBackupInfo.addAppServerLogBackupInfo(appServer.getId(),database.getId(), dbLogBackupInfo);
			}

		}

		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
				.getJobsessionContext().getProperty(
						"RECOVERY_CATALOG_PROVIDER");
		long sessionId = this.taskContext.getJobsessionContext()
				.getSessionId();

		// With no successful database, nothing is written, so an existing record is left
		// unchanged.
		if (persists)
			recoveryCatalogProviderContext.persistProviderObjects(null, null,
					sessionId, new LogBackupInfo[] { logBackupInfo });

	}

	/**
	 * Eligible only when both the eligibility set and its log backup entry exist and report
	 * eligible; any missing level yields false.
	 */
	private static boolean isDatabaseEligibleForLogBackup(
			DatabaseInfo databaseInfo) {

		DatabaseInfo.DatabaseEligilities eligibilities = databaseInfo
				.getEligibility();

		if (eligibilities != null) {

			DatabaseInfo.DatabaseEligility eligibility = eligibilities
					.getLogbackup();

			if (eligibility != null)
				return eligibility.isEligible();
		}

		return false;
	}

	/**
	 * For each database, queries the latest metadata record of this job: it filters on the stored
	 * database-id field and the job id, sorts by session id descending and asks for one row. An
	 * exception ends the loop, but entries gathered so far are still returned, and the map is
	 * never null.
	 */
	private Map<String, BackupMetaData> getPreviousLogBackupMetaDatas(
			Collection<SourceDatabaseInfo> dbsForLogBackup) {
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
				.getJobsessionContext().getProperty(
						"RECOVERY_CATALOG_PROVIDER");

		Map<String, BackupMetaData> prevousLogBackupMetaDatas = new HashMap<String, BackupMetaData>();
		List<? extends BackupMetaData> backupMetaDatas = null;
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
				filterObj.put("value", "\"" + this.taskContext.getJobsessionContext().getJobId() + "\"");
				filterObj.put("op", "\"=\"");
				filter.add(filterObj);
				List<Object> sortKeys = new ArrayList<Object>();
				Map<String, Object> sortKey = new HashMap<String, Object>();
				sortKey.put("property", "\"sessionId\"");
				sortKey.put("direction", "\"DESC\"");
				sortKeys.add(sortKey);
				backupMetaDatas = recoveryCatalogProviderContext.query(
						new BackupMetaData(), filter.toString(),
						sortKeys.toString(), 0, 1,
						FilterCriteria.CollectionCriteria.BASEONLY.toString());
				if (backupMetaDatas == null || backupMetaDatas.size() == 0)
					continue;

				// If more than one row comes back anyway, a warning is logged and only the first
				// is used.
				if (backupMetaDatas.size() > 1)
					LogUtil.jobLog(
							logger,
							LogUtil.LogType.WARN,
							null,
							LogMessages.ONE_BACKUP_METATDATA_RECORDS_RETURNED
									.toString(), new Object[0]);

				BackupMetaData backupMetaData = backupMetaDatas.get(0);
				if (backupMetaData == null)
					continue;

				prevousLogBackupMetaDatas.put(dbForLogBackup.getId(),
						backupMetaData);
			}
		} catch (Exception e) {
			// Databases after the failing one get no previous metadata, so their request carries
			// none.
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.ERROR,
					null,
					LogMessages.FAILED_GET_PREVIOUS_LOG_BACKUP_METATDATAS
							.toString(), new Object[0]);
			logger.info(e.getMessage(), e);
		}
		return prevousLogBackupMetaDatas;
	}

	/**
	 * A group id takes precedence over the instance id, and the chosen level is logged.
	 */
	private String getUniqueIdForLogBackup(SourceInstanceInfo sourceInstance,
			SourceDbGroupInfo sourceDbGroup) {
		String uniqueId = null;
		if (sourceDbGroup != null) {
			uniqueId = sourceDbGroup.getId();
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_DATABASE_GROUP_LEVEL_LOG,
					new Object[] { uniqueId }));

		} else {
			uniqueId = sourceInstance.getId();
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.USING_INSTANCE_LEVEL_LOG,
					new Object[] { uniqueId }));

		}
		return uniqueId;
	}

	/**
	 * Maps agent output back to the instance's databases. It marks the task partial when needed,
	 * applies whole-call errors to all databases, then sets per-database success, skip flag,
	 * metadata, metadata type and recovery time.
	 */
	private void processLogBackupResults(AppServerInfo appServerInfo,
			SourceInstanceInfo sourceInstanceInfo,
			LogBackupOutput backupOutput) {
		String logBackupMetataDataType = null;
		InstanceInfo discoverInstanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();

		// Indexes all source databases of the instance by id; duplicate ids make Collectors.toMap
		// throw an IllegalStateException, which reaches the caller's catch.
		Map<String, SourceDatabaseInfo> databasesMap = sourceInstanceInfo
				.getSourceDatabases()
				.stream()
				.collect(
						Collectors.toMap(SourceDatabaseInfo::getId,
								Function.identity()));
		// The metadata type advertised by the instance for the enable command; a missing or
		// non-String option leaves it null, and null is then stored on each database.
		Object objBackupMetataDataType = discoverInstanceInfo.GetSupportedCommandOption("enablelogbackup", "metadataType");
		if (objBackupMetataDataType != null
				&& (objBackupMetataDataType instanceof String))
			logBackupMetataDataType = (String) objBackupMetataDataType;

		// A failed or partial result logs the status, marks the task partial, and adds the reason
		// to the task's list of partial-status reasons.
		if (backupOutput.isFailedOrPartial()) {
			String status = backupOutput.getFailedOrPartialMessage();

			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.ONDEMAND_LOG_BACKUP_STATUS_REPORTED.toString(),
					new Object[] { status, backupOutput.getMessage() });
			this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			String message = this.messageSource.getMessage(
					XSBEnv.getLogLocale(),
					LogMessages.STATUS_PARTAIL_REASON_ENABLE_LOG_BACKUP_FAILED);
			Utils.addToTaskPartialResonsMessages(this.taskContext, message);
		}

		// A whole-call failure adds the output message to every source database of the instance,
		// selected or not.
		if (!backupOutput.isIssuccess()) {
			Utils.appendErrorMessageToAllDatabases(databasesMap.values(),
					backupOutput.getMessage());
		}

		List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
		// With no instance list, the function returns after logging, and databases keep whatever
		// success state they had before.
		if (instancesOp == null) {
			LogUtil.jobLog(
					logger,
					LogUtil.LogType.ERROR,
					null,
					LogMessages.INSTANCES_RETURNED_LOGBACKUP_OUTPUT
							.toString(), new Object[0]);
			return;

		}
		SourceDatabaseInfo sourceDb = null;
		String dbKey = null;
		AppServer appServer = null;

		String failedDbInfo = null;
		String databaseOpMessage = null;
		String message = null;
		for (InstanceOutputInfo instanceOp : instancesOp) {
			List<DatabaseOutputInfo> databasesOp = instanceOp.getDatabases();
			for (DatabaseOutputInfo databaseOp : databasesOp) {
				dbKey = databaseOp.getPrimaryKey();
				sourceDb = databasesMap.get(dbKey);
				// Output for a key not among the instance's databases is logged and skipped.
				if (sourceDb == null) {
					LogUtil.jobLog(
							logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.FAILED_FIND_DATABASE_KEY_LOG_BACKUP_OUTPUT
									.toString(), new Object[] { dbKey });
					continue;
				}
				// The flag is set only on databases prepared by performLogBackupOnInstance, which
				// gives them a LogBackupInfo.
				if (sourceDb.getLogBackupInfo() != null)
					sourceDb.getLogBackupInfo().setLogBackupSuccess(
							databaseOp.isIssuccess());

				if (!databaseOp.isIssuccess()) {
					// The agent's message is translated with the fixed en_US locale, so the error
					// text is English.
					databaseOpMessage = ProtectionServiceProviderUtils
							.getTranslatedMessage(translator,
									"en_US",
									databaseOp.getMessage());
					// Path of the failed database, for example "srv->inst->db1".
					failedDbInfo = appServerInfo.getName() + "->"
							+ sourceInstanceInfo.getName() + "->"
							+ sourceDb.getName();

					LogUtil.jobLog(
							logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.ONDEMAND_LOG_BACKUP_FAILED_DATABASE
									.toString(), new Object[] {
									failedDbInfo, databaseOpMessage });
					message = "Log backup failed: " + databaseOpMessage;
					sourceDb.appendToLastErrorMessage(message);

				}
				// Skip flag, metadata and metadata type are recorded for every matched database,
				// whether it succeeded or failed.
				sourceDb.setlogBackupSkippedByAgent(databaseOp.isSkipped());
				appServer = appServerInfo.getAppServer();
				// Metadata is stored under this app server's id and host address;
				// updateLogEnabledDatabasesInfo later reads it back by server id.
				sourceDb.addToLogBackupMetadata(appServer.getId(), appServer.getHostAddress(), databaseOp.getLogMetadata());
				sourceDb.setLogBackupMetadataType(logBackupMetataDataType);
				
				// Record the recovery time stamp (seconds converted to milliseconds)
				String recoveryTimeStamp = databaseOp.getRecoveryTimestamp();
				if(recoveryTimeStamp != null){
					try{
						// For example, "120" becomes 120000. A non-numeric value throws; it is
						// logged below, and the database's timestamp is not set.
						long timeStamp = Long.parseLong(recoveryTimeStamp) * 1000L;
						sourceDb.setRecoveryTimeStamp(timeStamp);
					}catch (Exception e) {
						LogUtil.jobLog(logger, 
								LogUtil.LogType.ERROR, 
								null,
								LogMessages.FAILED_CONVERT_RECOVERY_TIME_STAMP_DATABASE.toString(), 
								new Object[] { recoveryTimeStamp, sourceDb.getName()});
					}					
				}

			}
		}
	}
}

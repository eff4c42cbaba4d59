/*
 * Runs block-level backups of database instances on application servers, handling one job entry
 * (an instance on a server) after another. For each entry, call gathers the eligible databases and
 * sets up or reuses their target volumes, which are mounted or shared and carry credentials and
 * resource tokens. It sends one backup request to the server, retrying on SSH failures when
 * allowed, and writes the results back onto the source database and folder objects. Targets set up
 * for an entry are cached per volume handler and released in a finally block before the next
 * entry. Their storage ids are recorded in the task context.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup;

import com.seldevel.ecx.remoteexecutor.exception.RemoteExecutorSshException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.BackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.BackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FolderOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupThreadPool.BliBackupJobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupWorker;
import com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume.BackupTargetVolumeHandler;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each worker its own instance, so the per-instance cache and context fields
 * below belong to one worker only.
 */
@Component("appProtectionBliBackupBean")
@Scope("prototype")
public class BliBackupWorker implements Callable<Set<BliBackupThreadPool.BliBackupJobInfo>> {

	/**
	 * Job entries this worker handles in order; call changes the objects inside them and hands
	 * back this same set.
	 */
	private Set<BliBackupJobInfo> bliBackupJobInfos;
	
	private static final Logger logger = LoggerFactory.getLogger(BliBackupWorker.class);
	
	/**
	 * Taken from the first job entry in init and used for every entry; also the lock object when
	 * storage ids are recorded.
	 */
	private TaskContext taskContext;
	
	/**
	 * Targets already set up for the current instance, keyed by volume handler, so databases
	 * sharing a handler mount and take a token only once; rebuilt for every job entry and walked
	 * by releaseAllBliBackupTargetInfos.
	 */
	private Map<BackupTargetVolumeHandler, TargetInfo> targetInfoCache;
	
	/**
	 * Read from the job session property "APPLICATION_MESSAGE_UTILS" in init and used for the
	 * user-facing backup and failure messages.
	 */
	private ApplicationMessageUtils applicationMessageUtils;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;
	
	@Autowired
	private Translator translator;
	
	@Autowired
	private ApplicationUtils  applicationHelperUtils;
	
	@Autowired
	private ProtectionCommonUtils protectionCommonUtils;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * Keeps the caller's set as given; call updates the objects it contains and returns this same
	 * set.
	 */
	public BliBackupWorker(Set<BliBackupJobInfo> bliBackupJobInfos) {
		this.bliBackupJobInfos = bliBackupJobInfos;
	}

	@Override
	public Set<BliBackupJobInfo> call() throws Exception {
		
		// init must run first because it sets taskContext and applicationMessageUtils, which every
		// later step reads; with an empty set taskContext stays null and init fails, so call needs
		// at least one entry.
		init();
		
		
		for (BliBackupJobInfo bliBackupJobInfo : bliBackupJobInfos) {
		
			// Reset for every instance so mounts and tokens are not carried over from the previous
			// instance. The release in the finally below walks this map.
			targetInfoCache = new HashMap<BackupTargetVolumeHandler, TargetInfo>();
		
			try {
				
				// Any exception from building the request, setting up targets or running the
				// backup is caught per entry, so one failing instance does not stop the remaining
				// entries.
				performRemoteBackupOfInstance(bliBackupJobInfo);
				
			} catch (Exception e) {
				
				// The message is logged with the instance and server name, then appended to every
				// source database of the instance, so each database carries the reason it was not
				// backed up.
				String errorMessage = e.getLocalizedMessage();
				
				String instanceName = bliBackupJobInfo.getSourceInstance().getName();
				
				AppServerInfo appServerInfo = bliBackupJobInfo.getAppServerInfo();
				
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PERFORM_BACKUP_DB_INSTANCE_APPLICATION_SERVER.toString() , new Object[] { instanceName, appServerInfo.getName(),errorMessage });
				
				logger.info(errorMessage, e);
				
				Utils.appendErrorMessageToAllDatabases(bliBackupJobInfo.getSourceInstance().getSourceDatabases(), errorMessage);
				
			} finally {
				
				//release all target info
				releaseAllBliBackupTargetInfos(bliBackupJobInfo);
				
			}
			
			//update ProgressInfo
			Utils.ProgressInfo progressInfo = Utils.getProgressInfo(bliBackupJobInfo.getSourceInstance().getSourceDatabases() , bliBackupJobInfo.getJobGroupToBackup() );
			// Progress is derived from the instance's databases and job group and pushed to the
			// task context after each entry, after the targets are released, whether the backup
			// succeeded or threw.
			Utils.updateIncJobProgress(taskContext, progressInfo);			
						
		}		
		// The same set passed to the constructor, now carrying results and error messages on its
		// source objects.
		return bliBackupJobInfos;
	}
	
	/**
	 * Only the first entry is read: its task context becomes the worker's context and its job
	 * session markers are set, then the loop breaks, so later entries' contexts are never
	 * consulted.
	 */
	private void init() {
		
		for (BliBackupJobInfo bliBackupJobInfo : bliBackupJobInfos) {
			
			this.taskContext = bliBackupJobInfo.getTaskContext(); 
			
			Utils.setJobsessionMarkers(bliBackupJobInfo.getTaskContext());
			
			break;
			
		}
		
		// The property must hold an ApplicationMessageUtils; any other type makes this cast throw
		// ClassCastException.
		applicationMessageUtils = (ApplicationMessageUtils) this.taskContext.getJobsessionContext().getProperty("APPLICATION_MESSAGE_UTILS");
	}

	/**
	 * Adds the handler's storage id to a set kept in the task context under "STORAGE_ID", creating
	 * that set on first use.
	 */
	private void recordStorageIds(BackupTargetVolumeHandler targetVolumeHandler) {
		//record storage ids
		synchronized (taskContext) {
			// The check-and-create and the add happen under a lock on the task context, so callers
			// locking the same context cannot create two sets or add at the same time.
			if (taskContext.getProperty("STORAGE_ID") == null) {
				taskContext.setProperty("STORAGE_ID", new HashSet<>());
			}
			
			@SuppressWarnings("unchecked")
			Set<Object> storageIds = (Set<Object>) taskContext.getProperty("STORAGE_ID");
			
			// Being a set, repeated releases of handlers on the same storage record its id once.
			storageIds.add(targetVolumeHandler.getStorageId());
		}		
	}

	/**
	 * Returns the target for one database. The handler is picked by the database's discovery key
	 * when job groups are honored, otherwise the one handler stored under the null key. A cached
	 * target is reused; on a miss the volume is mounted or its info fetched, share-update details
	 * and a resource token are built, and the storage user's credentials are looked up.
	 */
	private TargetInfo getTargetInfoForDatabase(DatabaseInfo discoverDbInfo,BliBackupJobInfo bliBackupJobInfo) {
				
		Map<String,BackupTargetVolumeHandler> targetVolumeHandlers = bliBackupJobInfo.getTargetVolumeHandlers();
		BackupTargetVolumeHandler backupTargetVolumeHandler  = null;

		if(bliBackupJobInfo.isHonorJobGroup()) {
			String databaseId = discoverDbInfo.getPrimaryKey();
			backupTargetVolumeHandler  = targetVolumeHandlers.get(databaseId);
		}else {
			// Without job grouping every database resolves to this one handler, so they all share
			// one cache entry and the volume is set up once per instance.
			backupTargetVolumeHandler  = targetVolumeHandlers.get(null);
		}
		
		// A null handler never matches, since entries are only put after the null check below, so
		// a missing handler always falls through to the exception.
		TargetInfo targetInfo = targetInfoCache.get(backupTargetVolumeHandler);
		
		if (targetInfo != null) {
			return targetInfo;
		}
		
		// Caught by the per-entry handler in call, so a missing handler fails the whole instance
		// rather than one database.
		if(backupTargetVolumeHandler == null)  {
			throw new XSBException("Failed to setup backup target volume");
		}
		
		SourceInstanceInfo instance = bliBackupJobInfo.getSourceInstance();
		
		AppServerInfo appServer = bliBackupJobInfo.getAppServerInfo();
		
		String destinationType = null; 
		
		BliBackupTargetInfo bliBackupTargetInfo = null;
		
		boolean mounted = false;
		
		// With a required mount, the volume is mounted on the app server using the instance's
		// mount path options and the type becomes MOUNTED_PATH; otherwise the handler's existing
		// target info is used and the type stays null unless a share update applies below.
		if (Utils.isTargetVolumeMountRequired(instance, "backup")) {
			Object mountPathOptions = Utils.getMountPathOptionsForInstance(instance, "backup");
			BackupTargetVolumeHandler.MountOptions mountOptions = new BackupTargetVolumeHandler.MountOptions(false, mountPathOptions);
			bliBackupTargetInfo = backupTargetVolumeHandler.mountTargetVolume(appServer, mountOptions , this.taskContext);
			destinationType = "MOUNTED_PATH";
			mounted = true;
		} else {
			bliBackupTargetInfo = backupTargetVolumeHandler.getBliBackupTargetInfo();
		}

		DatabaseInputInfo.ShareUpdate shareUpdate = null;
		
		// A required share update overrides the type to SHARE even after a mount; the URL is built
		// from the local address returned for this app server plus the target info, and the user
		// session id goes along with it.
		if (Utils.isShareUpdateRequired(instance, "backup")) {
			
			String localIpAddress =  this.applicationHelperUtils.getLocalIpAddress(appServer.getAppServer());
			
			String shareUpdateUrl = Utils.getShareUpdateUrl(localIpAddress, bliBackupTargetInfo);
			
			String sessionId = this.applicationHelperUtils.getUserSessionId(taskContext);
			
			shareUpdate = new DatabaseInputInfo.ShareUpdate(shareUpdateUrl, sessionId);
			
			destinationType = "SHARE";
		}
		
		ResourceToken resourceToken = backupTargetVolumeHandler.generateResourceToken(appServer, instance);
		
		// Cached now so the mount and token are released even if the credential lookup below fails.
		targetInfoCache.put(backupTargetVolumeHandler, new TargetInfo(bliBackupTargetInfo,resourceToken,null,null,shareUpdate, destinationType));
		
		/*
		 * determine if we need to use the storage default user or the ssh user
		 * 
		 * use the ssh user only for cifs shares on vsnap 10.1.14 and above when the storage server has the ssh user id
		 * 
		 * default to use the storage default user.
		 */
		long userId = 0;
		
		// A matching storage and share type on an older version, or without an ssh user, logs a
		// warning and falls back to the default user. Ids go through Long.parseLong, so a
		// non-numeric id throws NumberFormatException; that fails the instance, while the mount
		// and token cached above are still released.
		if (bliBackupTargetInfo.getStorage().getStorageType() != null 
			&& bliBackupTargetInfo.getStorage().getStorageType().equalsIgnoreCase("vsnap") 
			&& bliBackupTargetInfo.getVolumeType() != null 
			&& bliBackupTargetInfo.getVolumeType().equalsIgnoreCase("cifs")) {
			
			if(VersionUtils.vsnapVerCmpr(bliBackupTargetInfo.getStorage().getVersion(), "10.1.14") >= 0 && bliBackupTargetInfo.getStorage().hasSshUser()) {
				logger.info("getTargetInfoForDatabase(): Use the ssh user");
				userId = Long.parseLong(bliBackupTargetInfo.getStorage().getSshUserId());
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN,null,"WARNING_CIFS_VSNAP10114_REQUIRED", new Object[0]);
				userId = Long.parseLong(bliBackupTargetInfo.getStorage().getUserId());
			}
		} else {
			logger.info("getTargetInfoForDatabase(): Storage is not vsnap or share is not cifs. Use the storage default user");
			userId = Long.parseLong(bliBackupTargetInfo.getStorage().getUserId());
		}
		
		// The chosen numeric user id becomes an identity URL from which the credentials are then
		// fetched for this app server.
		String userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));
		
		int accessCount = 100;
		
		ApplicationCredentials.Credentials credentials = this.applicationHelperUtils.getCredentialsFromHref(userIdHref, appServer.getAppServer(), taskContext,accessCount);
		
		// Replaces the partial cache entry with one carrying the credentials; the ssh credential
		// is passed as null here.
		targetInfo = new TargetInfo(bliBackupTargetInfo,resourceToken,credentials,null,shareUpdate, destinationType);	
		
		// Set separately because the constructor always starts with mounted false; the flag later
		// decides whether an ssh credential goes into the request.
		targetInfo.setMounted(mounted);
		
		targetInfoCache.put(backupTargetVolumeHandler, targetInfo);
		
		return targetInfo;
	}
	
	/**
	 * For each cached target: unmounts when target info is present, releases the resource token
	 * when present, then records the storage id. It also covers the partial entry left when setup
	 * failed after the token was taken.
	 */
	private void releaseAllBliBackupTargetInfos(BliBackupJobInfo bliBackupJobInfo) {

		AppServerInfo appServer = bliBackupJobInfo.getAppServerInfo();
		
		for (Map.Entry<BackupTargetVolumeHandler, TargetInfo> targetInfoEntry : targetInfoCache.entrySet()) {

			BackupTargetVolumeHandler backupTargetVolumeHandler = targetInfoEntry.getKey();

			TargetInfo targetInfo = targetInfoEntry.getValue();

			BliBackupTargetInfo bliBackupTargetInfo = targetInfo.getBliBackupTargetInfo();

			if (bliBackupTargetInfo != null) {

				backupTargetVolumeHandler.unMountTargetVolume(appServer, bliBackupTargetInfo, taskContext);

			}

			ResourceToken resourceToken = targetInfo.getResourceToken();

			if (resourceToken != null) {
				backupTargetVolumeHandler.releaseResourceToken(resourceToken);
			}
			
			//record storage ids
			recordStorageIds(backupTargetVolumeHandler);
		}
	}
	
	/**
	 * Builds one BackupInput for an instance: job info, backup document path, options, one input
	 * per eligible database with its destination and previous metadata, plus related folders and
	 * labels. It then sends the request to the app server with retries and processes the output.
	 * With no eligible database it logs an error and returns without contacting the server.
	 */
	private void performRemoteBackupOfInstance(BliBackupJobInfo  bliBackupJobInfo) {
		
		SourceInstanceInfo instance = bliBackupJobInfo.getSourceInstance();
		
		AppServerInfo appServer = bliBackupJobInfo.getAppServerInfo();
		
		BackupInput backupInput = new BackupInput();
		
		// The job id, policy name, the "backup" operation and the session id identify this run to
		// the app server.
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext().getPolicySnapshot().getName(),"backup",taskContext.getJobsessionContext().getSessionId().toString());
		
		backupInput.setJobInfo(jobInfo);
		
		String backupDocumentPath = protectionCommonUtils.getBackupDocumentPath(instance, "backup", "createsBackupDocument");
		
		backupInput.setBackupDocumentPath(backupDocumentPath);
		
		AppServer.Properties opProperties = appServer.getAppServer().getOpProperties();
		
		// Concurrency and custom options are sent only when the app server has op properties;
		// without them the request has no application options, even if the session holds custom
		// options.
		if (opProperties != null) {

			int maxConcurrency = opProperties.getMaxConcurrency();

			BackupInput.ApplicationOptions applicationOptions = new BackupInput.ApplicationOptions();

			applicationOptions.setMaxParallelDatabases(maxConcurrency);

			// pass the job session's custom options on to the application
			JobsessionContext jobSessionContext = taskContext.getJobsessionContext();
			Object customOptions = jobSessionContext.getProperty("customOptions");
			if (customOptions != null) {
				applicationOptions.setCustomOptions(customOptions);
			}
			backupInput.setApplicationOptions(applicationOptions);
		}
		
		List<DatabaseInputInfo> batabasesInputs = new ArrayList<DatabaseInputInfo>();
		
		Set<SourceDatabaseInfo> sourceDatabases = instance.getSourceDatabases();
		
		List<String> dbNames = new ArrayList<String>();
		
		String jobGroupName = bliBackupJobInfo.getJobGroupToBackup();
		
		for (SourceDatabaseInfo databaseInfo : sourceDatabases) {
			
			DatabaseInfo discoverDbInfo = databaseInfo.getDiscoverDatabaseInfo();
			
			String bliDestVolumePk = null;
			
			// Databases outside the job group are skipped quietly, with no error text and no
			// skipped flag, unlike the discovery and eligibility cases below.
			if (bliBackupJobInfo.isHonorJobGroup()) {
				if (!Utils.isDatabaseInJobGroup(discoverDbInfo, jobGroupName)) {
					continue;
				}
				 // The destination volume key is looked up per database id with job groups and
				 // with a null id otherwise, the same per-database versus shared choice used for
				 // the handler.
				 bliDestVolumePk = Utils.getBliBackupTargetVolumePk(instance,this.taskContext,databaseInfo.getId());
			}else {
				 bliDestVolumePk = Utils.getBliBackupTargetVolumePk(instance,this.taskContext,null);
			}
			
			
			// Missing discovery data or failed eligibility marks the database skipped with an
			// error message and keeps it out of the request; the other databases go on.
			if (discoverDbInfo == null) {
				
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_DISCOVERY_SKIPPED_PROTECTION.toString(), new Object[] { databaseInfo.getName() });
				
				databaseInfo.appendToLastErrorMessage("Failed to find the db from discovery output");
				
				databaseInfo.setSkipped(true);
				
				continue;
				
			}

			if (!isDatabaseEligibleForBackup(discoverDbInfo)) {
				
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DATABASE_ELIGIBLE_SKIPPED_PROTECTION.toString(), new Object[] { databaseInfo.getName() });
				
				databaseInfo.appendToLastErrorMessage("Not eligible for backup");
				
				databaseInfo.setSkipped(true);
				
				continue;
					
			}
				
			//Get Sshcredential and ShareTarget Information
			
			databaseInfo.setBliBackupDestVolumePk(bliDestVolumePk);
				
			// May throw, for example when no handler exists; the exception leaves this method and
			// fails the whole instance, including databases already prepared.
			TargetInfo targetInfo = getTargetInfoForDatabase(discoverDbInfo, bliBackupJobInfo);
			
			if  (targetInfo != null && targetInfo.getBliBackupTargetInfo() != null) {
				
				// The source database keeps the target, the protected instance info and a new
				// BliBackupInfo; processBackupResults later fills that BliBackupInfo with the
				// outcome.
				databaseInfo.setTargetInfo(targetInfo);
				
				BliBackupTargetInfo backupTargetInfo = targetInfo.getBliBackupTargetInfo();

				databaseInfo.setProtectedInstanceInfo(instance.getDiscoverInstanceInfo()); 

				SourceDatabaseInfo.BliBackupInfo bliBackupInfo = new SourceDatabaseInfo.BliBackupInfo();

				bliBackupInfo.setBliBackupTargetInfo(backupTargetInfo);

				databaseInfo.setBliBackupInfo(bliBackupInfo);

				DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(), databaseInfo.getId());

				DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();
				
				backupDestination.setDestinationType(targetInfo.getDestinationType());
				
				backupDestination.setMountedPath(backupTargetInfo.getMountedPath());

				//setting databaseLocation
				databaseInputInfo.setLocation(discoverDbInfo.getLocation());
				
				//setting databaseSubType
				databaseInputInfo.setSubType(discoverDbInfo.getSubType());
				
				//setting database discovery meta data
				databaseInputInfo.setDiscoveryMetadata(databaseInfo.getDiscoveryMetadata());
				
				//Setting database folder pks
				databaseInputInfo.setFolderPks(discoverDbInfo.getFolderPks());
				
				//Setting database labels pks
				databaseInputInfo.setLabelPks(discoverDbInfo.getLabelPks());
				
				if (backupTargetInfo.getRemoteHostAddresses() != null) {

					// Copied into a list because the destination takes a list while the target
					// holds a set.
					List<String> addressesList = new ArrayList<String>(backupTargetInfo.getRemoteHostAddresses());

					backupDestination.setRemoteHostAddresses(addressesList);

				}
				
				
				// SLA selections are copied only when present, so an empty set leaves the input's
				// selections unset.
				if (databaseInfo.getSlaSelections().size() > 0) {

					databaseInputInfo.setSlaSelections(
							databaseInfo.getSlaSelections().stream().collect(Collectors.toList()));

				}
				
				// Share fields are set for every volume type; for cifs, testandSetCifsInfo then
				// overwrites the addresses (an empty list when none) and adds AD or credential
				// authentication.
				backupDestination.setShareName(backupTargetInfo.getShareName());

				backupDestination.setShareType(backupTargetInfo.getVolumeType());

				backupDestination.setShareUpdate(targetInfo.getShareUpdate());

				testandSetCifsInfo(backupTargetInfo, backupDestination,instance,targetInfo.getCredentials());
				
				//Set linux ssh credential
				
				if ((backupTargetInfo.getVolumeType() == null || !backupTargetInfo.getVolumeType().equals("cifs")) &&  !targetInfo.getMounted()){
					// An ssh credential is passed only for non-cifs volumes that were not mounted;
					// mounted paths and cifs shares carry none.
					backupDestination.setSshCredential(targetInfo.getSshCredential());
				}
				
				databaseInputInfo.setBackupDestination(backupDestination);

				// The latest metadata this job stored for the database is passed back to the app
				// server, narrowed to this server's part by getDatabaseMetadataForAppServer.
				BackupMetaData backupMetaData = getDatabaseBackupMetadata(databaseInfo, taskContext,messageSource);
				
				if (backupMetaData != null) {
					Object prevDatabaseMetaData = getDatabaseMetadataForAppServer(backupMetaData, appServer);
					databaseInputInfo.setAppMetadata(prevDatabaseMetaData);
				}
				
				// Snapshot metadata is added the same way when the instance needs it, using the
				// snapshot worker's lookups.
				if(Utils.isSnapshotBackupMetadataRequired(instance, "backup")) {
					BackupMetaData snapshotBackupMetaData = SnapshotBackupWorker.getSnapshotBackupMetadataForDatabase(databaseInfo, taskContext,messageSource);
					if (snapshotBackupMetaData != null) {
						Object prevSnapshotMetadata = SnapshotBackupWorker.getDatabaseMetadataForAppServer(snapshotBackupMetaData, appServer);
						databaseInputInfo.setSnapshotBackupMetadata(prevSnapshotMetadata);
					}
				}
				
				// One catalog query per database; a force-base flag in its protection info turns
				// this run into a base backup for that database.
				if (isRunAsBaseRequested(databaseInfo)) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.FORCE_BASE_BACKUP , new Object[] {databaseInfo.getName()}));
					databaseInputInfo.setForceBase(true);
				}
				
				databaseInputInfo.setDbOptions(databaseInfo.getDbOptions());

				batabasesInputs.add(databaseInputInfo);

				// Only databases that made it into the request are named in the start message.
				dbNames.add(databaseInfo.getName());

			}

		}

		// The skipped databases keep their flags and messages;
		// populateBackupServerInfoOnAllDatabases is not reached on this path.
		if (batabasesInputs.size() == 0) {

			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DATABASES_PROTECT_INSTANCE.toString(), new Object[] { instance.getName() });

			return;

		}

		InstanceInputInfo instanceInputInfo = new InstanceInputInfo(instance.getType(), instance.getName(), instance.getId(), batabasesInputs);

		// System credentials are added only when discovery says the instance needs them; missing
		// discovery data counts as not needed.
		if (isSystemCredentialsRequired(instance)) {
			
			SystemCredentials systemCredentials = this.applicationHelperUtils.getSystemCredentials(appServer.getAppServer(), taskContext);
			
			backupInput.setSystemCredential(systemCredentials);
		}

		// Setting protected instance discovery metadata
		instanceInputInfo.setDiscoveryMetadata(instance.getDiscoveryMetadata());

		// Setting protected instance related folders
		ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<InstanceInputInfo.RelatedFolder>();

		// Every folder of the instance is sent, whatever the job group; a folder without discovery
		// data gets a null subtype.
		instance.getDatabaseFolders().forEach(folder -> {

			InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();

			relatedFolder.setName(folder.getName());

			String subType = folder.getDiscoverDatabaseFolderInfo() == null ? null
					: folder.getDiscoverDatabaseFolderInfo().getSubType();

			relatedFolder.setSubType(subType);

			relatedFolder.setPrimaryKey(folder.getId());

			relatedFolder.setDiscoveryMetadata(folder.getDiscoveryMetadata());

			relatedFolders.add(relatedFolder);

		});

		instanceInputInfo.setRelatedFolders(relatedFolders);

		// Setting protected instance related labels
		ArrayList<InstanceInputInfo.RelatedLabel> relatedLabels = new ArrayList<InstanceInputInfo.RelatedLabel>();

		// Every label of the instance is sent with its name, key and discovery metadata.
		instance.getDatabaseLabels().forEach(label -> {

			InstanceInputInfo.RelatedLabel relatedLabel = new InstanceInputInfo.RelatedLabel();

			relatedLabel.setName(label.getName());

			relatedLabel.setPrimaryKey(label.getId());

			relatedLabel.setDiscoveryMetadata(label.getDiscoveryMetadata());

			relatedLabels.add(relatedLabel);

		});

		instanceInputInfo.setRelatedLabels(relatedLabels);

		List<InstanceInputInfo> instancesInputInfo = new ArrayList<InstanceInputInfo>();
		
		instancesInputInfo.add(instanceInputInfo);

		backupInput.setInstances(instancesInputInfo);
		
		printBackupOnAppServerMessage(bliBackupJobInfo , dbNames, appServer.getName());
		
		// Always between 1 and 10; see getBackupRetryCount.
		int maxRetries = getBackupRetryCount(instance.getDiscoverInstanceInfo());
		
		int currentTry = 0;

		// A successful backup and result processing break out. A RemoteExecutorSshException waits
		// a random time and retries until the attempt count reaches maxRetries, then is rethrown.
		// Other exceptions propagate at once without retry. Example with maxRetries 3: tries 1 and
		// 2 fail and wait, try 3 succeeds and breaks; if try 3 also fails, 3 >= 3 rethrows.
		do {

			currentTry += 1;

			logger.info("Attempting backup " + currentTry + " of " + maxRetries);

			BackupOutput backupOutput;

			try {

				backupOutput = applicationProtectionHelper.backup(appServer.getAppServer(), backupInput, taskContext);

				processBackupResults(appServer, instance, backupOutput);

				break;

			} catch (RemoteExecutorSshException e) {

				if (currentTry >= maxRetries) {

					// Ending the retry attempt
					throw (e);

				}

				logger.info("Backup failed: " + e.getLocalizedMessage());

				waitBeforeRetryBackup();

				// waitBeforeRetryBackup restores the interrupt flag instead of throwing, so this
				// check stops retries for an interrupted worker.
				if (Thread.currentThread().isInterrupted()) {

					throw (e);

				}

				if (currentTry < maxRetries) {

					// reattempt to backup
					continue;

				}

			}

		} while (currentTry < maxRetries);

		// Reached only after a successful attempt, since every other exit throws; every source
		// database of the instance, including skipped ones, is tagged with this server's name.
		populateBackupServerInfoOnAllDatabases(sourceDatabases, appServer);
	}
	
	/**
	 * Returns 1 unless the instance's backup option "retryCommand" is Boolean true; then it reads
	 * the max-retries preference and clamps it to 1..10. Examples: 0 gives 1, 4 gives 4, 15 gives
	 * 10. Any exception, such as a null preference failing to unbox, a non-Integer value or null
	 * instance data, is logged and yields 1.
	 */
	private int getBackupRetryCount(InstanceInfo instance)
	 {
		try {

			Object objRetry = instance.GetSupportedCommandOption("backup",
					"retryCommand");

			if (objRetry == null || false == objRetry instanceof Boolean) {

				return 1;
			}

			Boolean retryCommand = (Boolean) objRetry;

			if (retryCommand == false) {
				return 1;
			}

			Integer value = (Integer) (preferenceServiceFactory.getService())
					.getValue("pref.application.protection.blibackup.maxbackupretries");

			if (value <= 1) {
				return 1;
			} else if (value >= 10) {
				return 10;
			} else {
				return value;
			}

		} catch (Exception e) {
			logger.info("Failed to get backup retry count:" + e.getLocalizedMessage());
			logger.info("Stack trace:", e);
		}

		return 1;
	}
	
	private void waitBeforeRetryBackup() {
		
		// Whole seconds from 1 to 10: Math.random is below 1, so 1 + r*10 lies in [1, 11) and the
		// cast truncates; r = 0.37 gives 4.7 and so 4 seconds.
		long waitTime = (long) (1 + (Math.random() * 10));

		logger.info("Waiting " + waitTime + " before backup retry");

		try {

			Thread.sleep(waitTime * 1000);

		} catch (InterruptedException e) {
			logger.info("Thread sleep interrupted.");
			// Re-sets the interrupt flag so the retry loop can see it and stop.
			Thread.currentThread().interrupt();
		}

	}
	
	/**
	 * A missing discovery record counts as not needing system credentials.
	 */
	private boolean isSystemCredentialsRequired(SourceInstanceInfo instanceInfo) {

		InstanceInfo discInstanceInfo = instanceInfo.getDiscoverInstanceInfo();

		if (discInstanceInfo == null) {
			return false;
		}

		return discInstanceInfo.isNeedsSystemCredential();
	}
	
	/**
	 * The database list is rendered with List.toString, giving for example "[db1, db2]", and the
	 * job group is named only when job groups are honored.
	 */
	private void printBackupOnAppServerMessage(BliBackupJobInfo bliBackupJobInfo , List<String> dbNames,  String appServerName) {
		
		if(bliBackupJobInfo.isHonorJobGroup()) {
			String jobGroup = bliBackupJobInfo.getJobGroupToBackup();
			this.applicationMessageUtils.backupSelectedDatabasesWithGroup(dbNames.toString(), jobGroup, appServerName);
		}else {
			this.applicationMessageUtils.backupSelectedDatabases(dbNames.toString(), appServerName);
		}
		
	}
	
	/**
	 * Version 1 metadata is returned as stored. From version 2 the metadata is a map of per-server
	 * entries: type "MULTIPLE" returns the entry under this server's id, or null when absent; any
	 * other type keeps the metadata of the last entry iterated, which with a single entry is that
	 * entry.
	 */
	public static Object getDatabaseMetadataForAppServer(BackupMetaData backupMetaData,AppServerInfo appServerInfo) {

		Object dbMetaData = null;

		dbMetaData = backupMetaData.getMetadata();

		// metadata version 2 and above holds metadata per app server
		if (backupMetaData.getVersion() >= 2) {

			@SuppressWarnings("unchecked")
			Map<String, Object> appServersMetadata = backupMetaData.getMetadata();

			String appMetaDataType = backupMetaData.getAppMetadataType();

			if (appMetaDataType != null && appMetaDataType.equalsIgnoreCase("MULTIPLE")) {
				BackupMetaData.MetaData serverMetaData = (BackupMetaData.MetaData) appServersMetadata.get(appServerInfo.getId());
				dbMetaData = serverMetaData == null ? null : serverMetaData.getMetadata();
			} else {

				Collection<Object> allMetaDatas = appServersMetadata.values();

				for (Object objMetaData : allMetaDatas) {

					BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) objMetaData;
					dbMetaData = metaData.getMetadata();

				}

			}

		}

		return dbMetaData;

	}
	
	/**
	 * Tags every database of the instance, not only those sent in the request, with the server
	 * that ran the backup.
	 */
	private void populateBackupServerInfoOnAllDatabases(Set<SourceDatabaseInfo> sourceDatabases , AppServerInfo appServer) {
		
		for (SourceDatabaseInfo sourceDatabase :sourceDatabases) {
			
			sourceDatabase.setBliBackupServer(appServer.getName());
			
		}
	}
	
	/**
	 * Looks up the database by its key in the recovery catalog, base records only, and returns its
	 * protection info's force-base flag. False when nothing is found or the record has no
	 * protection info.
	 */
	private boolean isRunAsBaseRequested(SourceDatabaseInfo database) {

		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER"); 

		List<Object> filter = new ArrayList<Object>();
		Map<String, Object> filterObj = new HashMap<String, Object>();

		filterObj.put("property", "\"pk\"");
		filterObj.put("value", "\"" + database.getId() + "\"");
		filterObj.put("op", "\"=\"");

		// The filter becomes List.toString of a HashMap, for example [{op="=", property="pk",
		// value="42"}], with key order set by HashMap iteration.
		filter.add(filterObj);

		List<? extends DTOBase> databaseInfos = recoveryCatalogProviderContext.query(new DatabaseInfo(),filter.toString(), null,0, 1,FilterCriteria.CollectionCriteria.BASEONLY.toString());

		if (databaseInfos == null || databaseInfos.size() == 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.PREVIOUS_BACKUP_METADATA_FOUND_DATABASE, new Object[] {database.getName()}));
			return false;
		}

		DatabaseInfo databseInfo = (DatabaseInfo)databaseInfos.get(0);
		
		ProtectionInfo protectionInfo = databseInfo.getProtectionInfo();
		
		if (protectionInfo == null) {
			return false;
		}
		
		if(protectionInfo.isForceBase()) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FORCING_BASE_BACKUP_DATABASE.toString(), new Object[] { database.getName()});
		}

		return protectionInfo.isForceBase();

	}
	
	/**
	 * Finds the latest backup metadata that this job stored for the database: it filters on the
	 * job id, the database id and existing metadata, sorts by session id descending, and passes 0
	 * and 1 as the range. It returns null when nothing, or more than one record, comes back.
	 */
	public static BackupMetaData getDatabaseBackupMetadata(SourceDatabaseInfo database,TaskContext taskContext ,EnumMessageSource messageSource) {

		
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");

		List<Object> filter = new ArrayList<Object>();
		Map<String, Object> filterObj = new HashMap<String, Object>();

		filterObj.put("property", "\"jobId\"");
		filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
		filterObj.put("op", "\"=\"");

		filter.add(filterObj);

		filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"databseId\"");
		filterObj.put("value", "\"" + database.getId() + "\"");
		filterObj.put("op", "\"=\"");

		filter.add(filterObj);

		filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"metadata\"");
		filterObj.put("op", "\"EXISTS\"");

		filter.add(filterObj);

		List<Object> sortKeys = new ArrayList<Object>();

		Map<String, Object> sortKey = new HashMap<String, Object>();
		sortKey.put("property", "\"sessionId\"");
		sortKey.put("direction", "\"DESC\"");
		sortKeys.add(sortKey);

		List<? extends DTOBase> databaseBackupMetadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
				filter.toString(), sortKeys.toString(), 0, 1,FilterCriteria.CollectionCriteria.BASEONLY.toString());

		if (databaseBackupMetadatas == null || databaseBackupMetadatas.size() == 0) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.PREVIOUS_BACKUP_METADATA_FOUND_DATABASE, new Object [] {database.getName()}));
			return null;
		}
		
		
		if (databaseBackupMetadatas.size() > 1) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.ONE_BACKUP_METADATA_FOUND_DATABASE, new Object [] {database.getName()}));
			return null;
		}

		return (BackupMetaData) databaseBackupMetadatas.get(0);
	}
	
	/**
	 * Only an explicit backup eligibility can allow a backup; missing eligibility data counts as
	 * not eligible.
	 */
	private boolean isDatabaseEligibleForBackup(DatabaseInfo databaseInfo) {
		
		DatabaseInfo.DatabaseEligilities eligibilities = databaseInfo.getEligibility();
		
		if(eligibilities != null) {
			
			DatabaseInfo.DatabaseEligility eligibility = eligibilities.getBackup();
			
			if(eligibility != null) {
				return eligibility.isEligible();
			}
		}
		
		return false;
	}
	
	
	/**
	 * Maps the app server's output back onto the source objects. It reads the metadata type from
	 * the instance's backup option "metadataType", indexes databases by id, and marks the task
	 * partial or records a failure on all databases. It then copies each database and folder
	 * outcome onto the matching source object, logging keys it cannot match.
	 */
	private void processBackupResults(AppServerInfo appServer, SourceInstanceInfo sourceInstanceInfo,
			BackupOutput backupOutput) {
		
		Set<SourceDatabaseInfo> databases = sourceInstanceInfo.getSourceDatabases();
		
		InstanceInfo discoverInstanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();
		
		String backupMetataDataType = null;
		
		Object objBackupMetataDataType = discoverInstanceInfo
					.GetSupportedCommandOption("backup",
							"metadataType");

		// A non-String option is ignored, leaving the type null on every database.
		if (objBackupMetataDataType != null && objBackupMetataDataType instanceof String) {
						backupMetataDataType = (String) objBackupMetataDataType;
		}
		
		Map<String,SourceDatabaseInfo> databasesMap = new HashMap<String, SourceDatabaseInfo>();
		
		for (SourceDatabaseInfo sourceDatabase : databases) {
			databasesMap.put(sourceDatabase.getId(), sourceDatabase);
		}
		
		// Partial and failure are checked separately, so one output can mark the task partial and
		// also append a failure to every database.
		if(backupOutput.isPartial()) {
			
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.BACKUP_STATUS_REPORTED.toString(), new Object[0]);			
			String message = messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.STATUS_PARTAIL_REASON_BACKUP_PARTIAL);
			Utils.addToTaskPartialResonsMessages(taskContext, message);
			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			
		}
		
		if(!backupOutput.isIssuccess()) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale() , LogMessages.BACKUP_DATABASES_FAILED , new Object[] {backupOutput.getMessage()});
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_DATABASES_FAILED.toString() , new Object[] {backupOutput.getMessage()});
			Utils.appendErrorMessageToAllDatabases(databases, message);
		}
	
		List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
		
		for (InstanceOutputInfo instanceOp: instancesOp) {
			
			for (DatabaseOutputInfo databaseOp : instanceOp.getDatabases()) {
				
				String dbKey =  databaseOp.getPrimaryKey();
				
				SourceDatabaseInfo sourceDb  =  databasesMap.get(dbKey);
				
				if(sourceDb == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,  LogMessages.FAILED_FIND_DATABASE_KEY_BACKUP_OUTPUT.toString(), new Object[] { dbKey });
					continue;
				}

				SourceDatabaseInfo.BliBackupInfo bliBackupInfo = sourceDb.getBliBackupInfo();
				
				// Failure messages are translated with the fixed "en_US" locale before being shown
				// and appended to the database's error text.
				if(!databaseOp.isIssuccess()) {
					
					String databaseOpMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", databaseOp.getMessage());
					
					String message = "Backup failed: " + databaseOpMessage;
					
					applicationMessageUtils.backupOfDatabaseFailed(sourceDb, databaseOpMessage);
					
					sourceDb.appendToLastErrorMessage(message);
				}

				// Fills the BliBackupInfo attached when the request was built with the success
				// flag and transfer figures.
				bliBackupInfo.setBliAgentBackupSuccess(databaseOp.isIssuccess());

				bliBackupInfo.setTransferDuration(databaseOp.getTransferDuration());
				 
				bliBackupInfo.setTransferSize(databaseOp.getTransferSize());

				sourceDb.setBackupDocumentFile(backupOutput.getBackupDocumetFile());

				sourceDb.setIsBackupSuccess(databaseOp.isIssuccess());
				
				AppServer server = appServer.getAppServer();
				
				// The app metadata is stored under this server's id and host address.
				sourceDb.addToAppMetadata(server.getId(),server.getHostAddress(), databaseOp.getAppMetadata());
				
				sourceDb.setAppMetadataType(backupMetataDataType);
				
				sourceDb.setRecoveryTransactionId(databaseOp.getRecoveryTransactionId());
				
				sourceDb.setBackupPaths(databaseOp.getBackupPaths());
				
				String recoveryTimeStamp =  databaseOp.getRecoveryTimestamp();
				
				String downloadFilePath = databaseOp.getDownloadFilePath();
				
				if (downloadFilePath != null) {
					sourceDb.setDownloadFilePath(downloadFilePath);
				}
				
				if(recoveryTimeStamp  != null) {
					try {
						
						// Seconds become milliseconds, for example "1500" becomes 1500000; a
						// non-numeric value is logged and leaves the timestamp unset.
						long timeStamp = Long.parseLong(recoveryTimeStamp) * 1000;
						
						sourceDb.setRecoveryTimeStamp(timeStamp);
						
					}catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CONVERT_RECOVERY_TIME_STAMP_DATABASE.toString() , new Object[] { recoveryTimeStamp, sourceDb.getName()});
					}
					
				}
				
			}
			
			List<FolderOutputInfo> folderOutputs = instanceOp.getRelatedFolders();
			
			Set<SourceDatabaseFolderInfo> dbFolders = sourceInstanceInfo.getDatabaseFolders();

			Map<String, SourceDatabaseFolderInfo> foldersMap = new HashMap<String, SourceDatabaseFolderInfo>();
			
			// Without a folder list the loop has nothing to do; the folder map is built only when
			// the server returned one.
			if (folderOutputs == null) {

				folderOutputs = Collections.emptyList();
			} else {

				for (SourceDatabaseFolderInfo dbFolder : dbFolders) {
					foldersMap.put(dbFolder.getId(), dbFolder);
				}
			}
			
			for (FolderOutputInfo folderOp : folderOutputs) {

				String folderKey = folderOp.getPrimaryKey();

				SourceDatabaseFolderInfo sourceFolder = foldersMap.get(folderKey);

				if (sourceFolder == null) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,  LogMessages.FAILED_FIND_FOLDER_KEY_BACKUP_OUTPUT.toString(), new Object[] { folderKey });
					continue;
				}

				// A failed folder gets its message and is skipped, so its timestamp and success
				// flag stay unset.
				if (!folderOp.isIssuccess()) {

					String folderOpMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator,  "en_US", folderOp.getMessage());
					
					applicationMessageUtils.backupOfFolderFailed(sourceFolder, folderOpMessage);

					sourceFolder.appendToLastErrorMessage(folderOpMessage);
					
					// No point in setting timestamps and other informations.
					continue;
				}
				
				String recoveryTimeStamp = folderOp.getRecoveryTimestamp();
				
				// No null check here: a null timestamp makes Long.parseLong throw
				// NumberFormatException, which is logged, and the success flag is still set below.
				try {

					long timeStamp = Long.parseLong(recoveryTimeStamp) * 1000;

					sourceFolder.setRecoveryTimeStamp(timeStamp);

				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,  LogMessages.FAILED_CONVERT_RECOVERY_TIME_STAMP_DATABASE.toString(), new Object[] { recoveryTimeStamp, sourceFolder.getName() });
				}
				
				sourceFolder.setCopyBackupSuccess(folderOp.isIssuccess());
				
			}
		}
	}
	
	/**
	 * Acts only on cifs volumes: sets the addresses (an empty list when the target has none),
	 * share name and type, then either turns on AD authentication when the instance and storage
	 * server allow it or passes the storage credentials. Other volume types are left as they are.
	 */
	private void testandSetCifsInfo(BliBackupTargetInfo backupTargetInfo , DatabaseInputInfo.BackupDestination backupDestination , SourceInstanceInfo instance  , ApplicationCredentials.Credentials credentials) {
		
		if (backupTargetInfo.getVolumeType() != null && backupTargetInfo.getVolumeType().equals("cifs")) {
			Set<String> remoteHostAddresses = backupTargetInfo.getRemoteHostAddresses();
			List<String> remoteHostAddressesList = new ArrayList<String>(
					(Collection<String>) Optional.ofNullable(remoteHostAddresses).orElse(Collections.emptySet()));
			backupDestination.setRemoteHostAddresses(remoteHostAddressesList);
			backupDestination.setShareName(backupTargetInfo.getShareName());
			backupDestination.setShareType(backupTargetInfo.getVolumeType());
			
			if (Utils.isAdAuthenticationPossible(instance , backupTargetInfo.getStorageServer())) {
				backupDestination.setUseAdAuthentication(true);
			}else {
				backupDestination.setCredential(credentials);
			}
					
		}
	}
	
	/**
	 * Everything set up for one volume handler during an instance: target info, resource token,
	 * storage credentials, ssh credential, share update, destination type and mounted flag. Held
	 * in targetInfoCache and released after the instance.
	 */
	public static class TargetInfo {
		
		
		private BliBackupTargetInfo bliBackupTargetInfo;
		
		private ResourceToken resourceToken;
		
		private ApplicationCredentials.Credentials credentials;
		
		private ApplicationCredentials.SshCredentials sshCredential;		
		
		private DatabaseInputInfo.ShareUpdate shareUpdate;
		
		private String destinationType; // SHARE, MOUNTED_PATH or null
		
		/**
		 * Starts false in the constructor and is set by getTargetInfoForDatabase only when the
		 * volume was mounted.
		 */
		private boolean mounted;
		
		/**
		 * The ssh credential and destination type may be null; mounted is always reset to false
		 * here.
		 */
		public TargetInfo(BliBackupTargetInfo bliBackupTargetInfo , ResourceToken resourceToken ,ApplicationCredentials.Credentials credentials ,ApplicationCredentials.SshCredentials sshCredential , DatabaseInputInfo.ShareUpdate shareUpdate , String destinationType ) {
			
			this.bliBackupTargetInfo = bliBackupTargetInfo;
			
			this.resourceToken = resourceToken;
			
			this.credentials = credentials;
			
			this.sshCredential = sshCredential;
			
			this.shareUpdate = shareUpdate;
			
			this.destinationType = destinationType;
			
			this.mounted = false;
		}
		
		public BliBackupTargetInfo getBliBackupTargetInfo() {
			return bliBackupTargetInfo;
		}
		public ResourceToken getResourceToken() {
			return resourceToken;
		}
		
		public ApplicationCredentials.Credentials getCredentials() {
			return credentials;
		}

		public DatabaseInputInfo.ShareUpdate getShareUpdate() {
			return shareUpdate;
		}

		public String getDestinationType() {
			return destinationType;
		}

		public void setDestinationType(String destinationType) {
			this.destinationType = destinationType;
		}

		public boolean getMounted() {
			return mounted;
		}

		public void setMounted(boolean mounted) {
			this.mounted = mounted;
		}

		public ApplicationCredentials.SshCredentials getSshCredential() {
			return sshCredential;
		}

		public void setSshCredential(ApplicationCredentials.SshCredentials sshCredential) {
			this.sshCredential = sshCredential;
		}	
	}


}

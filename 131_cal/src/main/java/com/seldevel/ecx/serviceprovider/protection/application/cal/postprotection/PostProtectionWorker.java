/*
 * Builds and sends a post-backup request to an application server for each source instance in a
 * set. call first takes the task context and job-session markers from the set's first entry, then
 * handles each entry in turn. For each entry, it checks that the discovered instance advertises
 * the postbackup command, then assembles a PostBackupInput. That input holds the job identity,
 * concurrency and custom options, one input per database and the related folders and labels. Each
 * database input carries the previous backup metadata from the recovery catalog, optional snapshot
 * metadata and a BLI destination. Optional system credentials are added before the helper's
 * postbackup call. A failure on one instance is logged, and the remaining instances still run.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.postprotection;

import com.seldevel.ecx.remoteexecutor.exception.RemoteExecutorSshException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.PostBackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemCredentials;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupWorker;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupWorker;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBFilterCriteria;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The bean name is the one the thread pool looks up. Prototype scope gives each submitted set its
 * own worker and its own state.
 */
@Component("appProtectionPostBackupBean")
@Scope(value = "prototype")
public class PostProtectionWorker implements Callable<Set<PostProtectionThreadPool.PostProtectionJobInfo>> {

	private static final Logger logger = LoggerFactory.getLogger(PostProtectionWorker.class);
	/**
	 * This is set once by init from the first job info and is then used for every job info in the
	 * set, not each info's own context.
	 */
	private TaskContext taskContext;
	private Set<PostProtectionThreadPool.PostProtectionJobInfo> postProtectionJobInfos;
	private ApplicationMessageUtils applicationMessageUtils;
	
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;
	
	@Autowired
	private ApplicationUtils applicationHelperUtils;
	
	
	/**
	 * The set comes from the getBean arguments. Autowired fields are filled after construction, so
	 * they are not usable here.
	 */
	public PostProtectionWorker(Set<PostProtectionThreadPool.PostProtectionJobInfo> postProtectionJobInfos){
		this.postProtectionJobInfos = postProtectionJobInfos;
	}

	@Override
	public Set<PostProtectionThreadPool.PostProtectionJobInfo> call() throws Exception {
		// Must run before the loop, because performPostProtection reads taskContext and the
		// session properties on every call.
		init();
		for (PostProtectionThreadPool.PostProtectionJobInfo postProtectionJobInfo : postProtectionJobInfos) {
			// Catching per entry keeps one failing instance from stopping the rest. The error log
			// names the instance, the app server and the exception message.
			try {
				performPostProtection(postProtectionJobInfo);
			} catch(Exception e) {
				String errorMessage = e.getLocalizedMessage();
				String instanceName = postProtectionJobInfo.getSourceInstance().getName();
				AppServerInfo appServerInfo = postProtectionJobInfo.getAppServerInfo(); 
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PERFORM_POSTBACKUP_DB_INSTANCE_APPLICATION_SERVER.toString(), new Object[] {instanceName , appServerInfo.getName(), errorMessage});
				logger.info(errorMessage, e);
			}
		}
		// The same set it was given is returned. The thread pool only waits on it and ignores the
		// value.
		return postProtectionJobInfos;
	}
	
	
	private void performPostProtection(PostProtectionThreadPool.PostProtectionJobInfo postBackupJobInfo) {
		SourceInstanceInfo instance = postBackupJobInfo.getSourceInstance();
		// Instances that do not list postbackup among their supported commands are skipped without
		// logging.
		if(isInstanceEligibleForPostBackup(instance) == false) {
			return;
		}
		AppServerInfo appServer  = postBackupJobInfo.getAppServerInfo();
		
		PostBackupInput postBackupInput = new PostBackupInput();
		// The job identity comes from the session's job id, the policy snapshot name, the fixed
		// operation "postbackup" and the session id as text.
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext().getPolicySnapshot().getName(), "postbackup", taskContext.getJobsessionContext().getSessionId().toString());
		postBackupInput.setJobInfo(jobInfo);
		
		AppServer.Properties opProperties = appServer.getAppServer().getOpProperties();
		// Application options are sent only when the server has op properties. Without them,
		// neither max parallel databases nor customOptions reach the request, even if the session
		// holds customOptions.
		if(opProperties != null) {
			int maxConcurrency = opProperties.getMaxConcurrency();
			PostBackupInput.ApplicationOptions applicationOptions = new PostBackupInput.ApplicationOptions();
			applicationOptions.setMaxParallelDatabases(maxConcurrency);
			
			JobsessionContext jobSessionContext = taskContext.getJobsessionContext();
			// The session's customOptions property is passed through as an opaque object.
			Object customOptions = jobSessionContext.getProperty("customOptions");
			if(customOptions != null) {
				applicationOptions.setCustomOptions(customOptions);
			}
			postBackupInput.setApplicationOptions(applicationOptions);
		}
		
		List<DatabaseInputInfo> databasesInputs = new ArrayList<>();
		// Add all database we need postbackup to run.
		Set<SourceDatabaseInfo> sourceDatabases = instance.getSourceDatabases();
		List<String> dbNames = new ArrayList<>();
		// Every source database goes into the request, whether or not its backup succeeded. The
		// success flag and any last error travel with it so the server can act on them.
		for (SourceDatabaseInfo databaseInfo : sourceDatabases) {
			DatabaseInfo discoverDbInfo = databaseInfo.getDiscoverDatabaseInfo();
			DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();
			DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(), databaseInfo.getId());
			databaseInputInfo.setIsBackupSuccess(databaseInfo.getIsBackupSuccess());
			if(databaseInfo.getLastErrorMessage() != null) {
				databaseInputInfo.setErrorMessage(databaseInfo.getLastErrorMessage());
			}
			databaseInputInfo.setLocation(discoverDbInfo.getLocation());
			databaseInputInfo.setSubType(discoverDbInfo.getSubType());
			databaseInputInfo.setDiscoveryMetadata(databaseInfo.getDiscoveryMetadata());
			databaseInputInfo.setFolderPks(discoverDbInfo.getFolderPks());
			databaseInputInfo.setLabelPks(discoverDbInfo.getLabelPks());
			// SLA selections are copied into a list only when there is at least one. Otherwise the
			// field is left unset.
			if(databaseInfo.getSlaSelections().size() > 0) {
				databaseInputInfo.setSlaSelections(databaseInfo.getSlaSelections().stream().collect(Collectors.toList()));
			}
			
			//Set the app metadata
			BackupMetaData backupMetaData = getDatabaseBackupMetadata(databaseInfo, taskContext, messageSource);
			// A null here means the catalog held no record, or more than one, for this job and
			// database.
			if(backupMetaData != null) {
				Object prevDatabaseMetaData = getDatabaseMetadataForAppServer(backupMetaData, appServer);
				databaseInputInfo.setAppMetadata(prevDatabaseMetaData);
			} else {
				// If there is no backup metadata, pass along an empty object.
				Map<String, String> backupmetadatas = new HashMap<>();
				// The fallback shape is {"backupmetadatas": {}}, so the server still receives a
				// metadata object with the expected key.
				Map<String, Map<String, String>> appMetadata = new HashMap<>();
				appMetadata.put("backupmetadatas", backupmetadatas);
				databaseInputInfo.setAppMetadata(appMetadata);
			}
			
			//Set the snapshot metadata if required
			if(Utils.isSnapshotBackupMetadataRequired(instance, "backup")) {
				BackupMetaData snapshotBackupMetaData = SnapshotBackupWorker.getSnapshotBackupMetadataForDatabase(databaseInfo, taskContext, messageSource);
				if(snapshotBackupMetaData != null) {
					Object prevSnapshotMetadata = SnapshotBackupWorker.getDatabaseMetadataForAppServer(snapshotBackupMetaData, appServer);
					databaseInputInfo.setSnapshotBackupMetadata(prevSnapshotMetadata);
				}
			}
			
			databaseInputInfo.setDbOptions(databaseInfo.getDbOptions());
			
			//BLi backup info
			BliBackupWorker.TargetInfo targetInfo = databaseInfo.getTargetInfo();
			// With a BLI target, the destination is filled from the target info. Otherwise an
			// empty BackupDestination is sent. Both branches add the database to the request.
			if(targetInfo != null && targetInfo.getBliBackupTargetInfo() != null) {
				BliBackupTargetInfo backupTargetInfo = targetInfo.getBliBackupTargetInfo();
				SourceDatabaseInfo.BliBackupInfo bliBackupInfo = new SourceDatabaseInfo.BliBackupInfo();
				bliBackupInfo.setBliBackupTargetInfo(backupTargetInfo);
				if(backupTargetInfo.getRemoteHostAddresses() != null) {
					List<String> addressesList = new ArrayList<>(backupTargetInfo.getRemoteHostAddresses());
					backupDestination.setRemoteHostAddresses(addressesList);
				}
				backupDestination.setDestinationType(targetInfo.getDestinationType());
				backupDestination.setShareName(backupTargetInfo.getShareName());
				backupDestination.setShareType(backupTargetInfo.getVolumeType());
				backupDestination.setShareUpdate(targetInfo.getShareUpdate());
				// The SSH credential is attached only for a non-cifs share, or one with no volume
				// type, that is not mounted. For example, an unmounted nfs share gets it, while
				// any cifs share or any mounted target does not.
				if((backupTargetInfo.getVolumeType() == null || backupTargetInfo.getVolumeType().equals("cifs") == false) && targetInfo.getMounted() == false) {
					backupDestination.setSshCredential(targetInfo.getSshCredential());
				}
				
				databaseInputInfo.setBackupDestination(backupDestination);
				databasesInputs.add(databaseInputInfo);
				dbNames.add(databaseInfo.getName());
			} else {
				databaseInputInfo.setBackupDestination(backupDestination);
				databasesInputs.add(databaseInputInfo);
				dbNames.add(databaseInfo.getName());
			}
			
		}		
		
		// Each request carries exactly one instance together with all of that instance's database
		// inputs.
		InstanceInputInfo instanceInputInfo = new InstanceInputInfo(instance.getType(), instance.getName(),
					instance.getId(), databasesInputs);
		
		// Credentials are fetched from the app server only when the discovered instance says it
		// needs them.
		if(isSystemCredentialsRequired(instance)){
			SystemCredentials systemCredentials = applicationHelperUtils.getSystemCredentials(appServer.getAppServer(), taskContext);
			postBackupInput.setSystemCredential(systemCredentials);
		}
		instanceInputInfo.setDiscoveryMetadata(instance.getDiscoveryMetadata());
		ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<>();
		instance.getDatabaseFolders().forEach(folder -> {
			InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
			relatedFolder.setName(folder.getName());
			// A folder without discovery info is sent with a null subtype instead of failing.
			String subType = folder.getDiscoverDatabaseFolderInfo() == null ? null : folder.getDiscoverDatabaseFolderInfo().getSubType();
			relatedFolder.setSubType(subType);
			relatedFolder.setPrimaryKey(folder.getId());
			relatedFolder.setDiscoveryMetadata(folder.getDiscoveryMetadata());
			relatedFolders.add(relatedFolder);
		}
			);
		instanceInputInfo.setRelatedFolders(relatedFolders);
		
		ArrayList<InstanceInputInfo.RelatedLabel> relatedLabels = new ArrayList<>();
		instance.getDatabaseLabels().forEach(label -> {
			InstanceInputInfo.RelatedLabel relatedLabel = new InstanceInputInfo.RelatedLabel();
			relatedLabel.setName(label.getName());
			relatedLabel.setPrimaryKey(label.getId());
			relatedLabel.setDiscoveryMetadata(label.getDiscoveryMetadata());
			relatedLabels.add(relatedLabel);
		});
		instanceInputInfo.setRelatedLabels(relatedLabels);


		List<InstanceInputInfo> instancesInputInfo = new ArrayList<>();
		instancesInputInfo.add(instanceInputInfo);
		postBackupInput.setInstances(instancesInputInfo);
		// SSH failures from the remote call are logged at info and passed on to call(), which
		// reports them as instance failures. Any other exception also reaches call().
		try {
			//Call postbackup on the application server.
			applicationProtectionHelper.postbackup(appServer.getAppServer(), postBackupInput, taskContext);
		} catch(RemoteExecutorSshException e) {
			logger.info("Post backup failed: " + e.getLocalizedMessage());
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}		
	}
	
	/**
	 * Returns true only when capabilities has a supportedCommands list containing an entry whose
	 * "command" value equals "postbackup". A missing list, or no matching entry, gives false.
	 */
	private boolean isInstanceEligibleForPostBackup(SourceInstanceInfo sourceInstanceInfo) {
		InstanceInfo instanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();
		Map<String, Object> capabilities = instanceInfo.getCapabilities();
		if(capabilities.get("supportedCommands") != null) {
			List<Map<String, Object>> supportedCommands = (List<Map<String, Object>>) capabilities.get("supportedCommands");
			for (Map<String, Object> command : supportedCommands) {
				if("postbackup".equals(command.get("command"))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only the first job info supplies the task context and the job-session markers. The message
	 * utils come from that context's session properties.
	 */
	private void init() {
		Iterator<PostProtectionThreadPool.PostProtectionJobInfo> iterator = postProtectionJobInfos.iterator();
		if(iterator.hasNext()) {
			PostProtectionThreadPool.PostProtectionJobInfo postProtectionJobInfo = iterator.next();
			this.taskContext = postProtectionJobInfo.getTaskContext();
			Utils.setJobsessionMarkers(postProtectionJobInfo.getTaskContext());
		}
		this.applicationMessageUtils = (ApplicationMessageUtils)taskContext.getJobsessionContext().getProperty("APPLICATION_MESSAGE_UTILS");
	}
	
	/**
	 * Looks up the latest backup metadata record for this job and database in the recovery
	 * catalog. The filter matches jobId, databseId and the existence of metadata, and results are
	 * sorted by sessionId descending. It returns null when nothing, or more than one record, comes
	 * back.
	 */
	public static BackupMetaData getDatabaseBackupMetadata(SourceDatabaseInfo database, TaskContext taskContext, EnumMessageSource messageSource) 
	{
		ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
		List<Object> filter = new ArrayList<>();
		Map<String, Object> filterObj = new HashMap<>();
		// List and HashMap toString turn these maps into bracketed query text, which is why each
		// property, value and operator carries its own double quotes.
		filterObj.put("property", "\"jobId\"");
		filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		
		filterObj = new HashMap<>();
		filterObj.put("property", "\"databseId\"");
		filterObj.put("value", "\"" + database.getId() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		
		filterObj = new HashMap<>();
		filterObj.put("property", "\"metadata\"");
		filterObj.put("op", "\"EXISTS\"");
		filter.add(filterObj);
						
		List<Object> sortKeys = new ArrayList<>();
		Map<String, Object> sortKey = new HashMap<>();
		sortKey.put("property", "\"sessionId\"");
		sortKey.put("direction", "\"DESC\"");
		sortKeys.add(sortKey);
		
		List<? extends DTOBase> databaseBackupMetadatas = recoveryCatalogProviderContext.query(new BackupMetaData(), filter.toString(),
				sortKeys.toString(), 0, 1, XSBFilterCriteria.CollectionCriteria.BASEONLY.toString());
				
		if((databaseBackupMetadatas == null) || (databaseBackupMetadatas.size() == 0)) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PREVIOUS_BACKUP_METADATA_FOUND_DATABASE, new Object[] {database.getName()}));
			return null;
		}
		
		// More than one result is treated like no result, so the caller falls back to empty
		// metadata.
		if(databaseBackupMetadatas.size() > 1) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ONE_BACKUP_METADATA_FOUND_DATABASE, new Object[] {database.getName()}));
			return null;
		}
		BackupMetaData backupMetaData = (BackupMetaData)databaseBackupMetadatas.get(0);
		return backupMetaData;
	}

	/**
	 * To get database metadata for every app servers based on metadata version
	 * @param backupMetaData
	 * @param appServerInfo
	 */
	public static Object getDatabaseMetadataForAppServer(BackupMetaData backupMetaData, AppServerInfo appServerInfo) {
		Object dbMetaData = null;
		dbMetaData = backupMetaData.getMetadata();
		// Version 1 metadata is returned as stored. From version 2 it is a map keyed by app server
		// id. MULTIPLE, in any case, picks this server's entry, unwrapped, or null if absent. Otherwise
		// each value is a MetaData wrapper, and with several entries the one iterated last
		// supplies the result.
		if(backupMetaData.getVersion() >= 2) {
			Map<String,Object> appServersMetadata = backupMetaData.getMetadata();
			String appMetaDataType = backupMetaData.getAppMetadataType();
			if(appMetaDataType != null && appMetaDataType.equalsIgnoreCase("MULTIPLE")) {
				BackupMetaData.MetaData metaData = (BackupMetaData.MetaData) appServersMetadata.get(appServerInfo.getId());
				dbMetaData = metaData == null ? null : metaData.getMetadata();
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
	 * Returns false when there is no discovered instance info. Otherwise it returns the instance's
	 * own needs-credential flag.
	 */
	private boolean isSystemCredentialsRequired(SourceInstanceInfo instanceInfo) {
		InstanceInfo discInstanceInfo = instanceInfo.getDiscoverInstanceInfo();
		if(discInstanceInfo == null) {
			return false;
		} else
			return discInstanceInfo.isNeedsSystemCredential();		
	}
}

/*
 * Takes one snapshot of each distinct storage volume that received a successful database backup or
 * log backup in the current job, then asks the storage service to refresh capacity for each
 * storage that holds a snapshotted volume. performDatabaseVolumeSnapshots is the entry point: it
 * checks for cancellation, and then performVolumeSnapshots reads the policy info from the job
 * session and groups backup targets by volume key. It then creates the snapshots, attaches each
 * snapshot to every target in its group, and finally calls refreshCapacities. The connection
 * settings for the refresh come from properties, which init may replace with preferences.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo.BliBackupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo.LogBackupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.service.RestAdminClient;
import com.syncsort.dp.xsb.restclient.service.RestClientFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the swfPolicyInfo and
 * subPolicyName fields written during a run are not shared with other users of this bean.
 */
@Component
@Scope("prototype")
public class VolumeSnapshotHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(VolumeSnapshotHandler.class);
	
	/**
	 * Written and read only inside performVolumeSnapshots, where it holds the policy of the
	 * current run.
	 */
	private SWFPolicyInfo swfPolicyInfo;
	private String subPolicyName;
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private RestClientFactory restClientFactory;
	
	/**
	 * These injected property values are defaults: init may overwrite the protocol, host, port and
	 * endpoint, but storage_refreshparam always keeps its property value.
	 */
	@Autowired
	@Value("${storage.protocol}")
	private String storage_protocol;
	
	@Autowired
	@Value("${storage.host}")
	private String storage_host;
	
	@Autowired
	@Value("${storage.port}")
	private String storage_port;
	
	@Autowired
	@Value("${storage.endpoint}")
	private String storage_endpoint;
	
	@Autowired
	@Value("${storage.refreshparam}")
	private String storage_refreshparam;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	/**
	 * Runs after injection, so preferences take precedence over properties, and each one replaces
	 * its field only when it is non-null. The port preference is read as an Integer and stored as
	 * a string, so 8443 becomes "8443". Any exception, including a failed cast, ends the method:
	 * overrides already applied stay, and later fields keep their property values.
	 */
	@PostConstruct
	private void init() {
		try {
			String valueString = ((String) preferenceServiceFactory.getService()
					.getValue("pref.storage.protocol"));
			if (valueString != null)
				storage_protocol = valueString;
			valueString = ((String) preferenceServiceFactory.getService()
					.getValue("pref.storage.host"));
			if (valueString != null)
				storage_host = valueString;
			Integer valueInt = (Integer) preferenceServiceFactory.getService()
					.getValue("pref.storage.port");
			if (valueInt != null)
				storage_port = valueInt.toString();
			valueString = ((String) preferenceServiceFactory.getService()
					.getValue("pref.storage.endpoint"));
			if (valueString != null)
				storage_endpoint = valueString;
		}
		catch (Exception e) {
			// At least ignore any null pointers or other issues
		}
	}
	
	/**
	 * Never throws. Any exception from the snapshot work, including the unsupported subpolicy
	 * error, is written to the job log as an error and to the logger, and the method then returns
	 * normally.
	 */
	public void performDatabaseVolumeSnapshots(SourceObjects sourceObjects, TaskContext taskContext){
		
		try {
			// if job is cancelled, and resources are not already cataloged in previous executions, we will decide here that don't do any further processings
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext) && !JobAndTaskContextUtils.catalogAlreadyProtectedResources(taskContext))
				return;
			
			performVolumeSnapshots(sourceObjects, taskContext);
		}catch(Exception e){
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_PERFORM_DATABASE_VOLUME_SNAPSHOS.toString(), new Object[]{e.getLocalizedMessage()});
			logger.info(e.getMessage(), e);
		}
	}
	
	private void performVolumeSnapshots(SourceObjects sourceObjects, TaskContext taskContext) {
		// Expects the policy info under this job session property; if it is missing, the next line
		// fails and the caller catches the exception.
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		
		// Primary snapshot policies take no volume snapshots here, and any policy that is not CBT
		// is rejected with an XSBException.
		if(swfPolicyInfo.isPrimarySnapshotBackup())
			return;
		if(!swfPolicyInfo.isCbtBackup())
			throw new XSBException("Subpolicy type not supported");
		
		subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		
		String jobId = taskContext.getJobsessionContext().getJobId();
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		
		// Maps each volume key to the backup targets on that volume, so databases whose data or
		// logs land on the same volume share one snapshot. A database counts only if its bli
		// backup succeeded and has a target. Example: databases A and B both writing to a volume
		// with key v1 yield one entry, v1 -> {A's target, B's target}.
		Map<String, Set<BliBackupTargetInfo>> backupTargetsToSnapshot = new HashMap<String, Set<BliBackupTargetInfo>>();
		Set<SourceDatabaseInfo> allSourceDatabases = sourceObjects.getDatabases();
		Set<String> storageIds = new HashSet<>();
		for(SourceDatabaseInfo sourceDatabase : allSourceDatabases) {
			BliBackupInfo bliBackupInfo =  sourceDatabase.getBliBackupInfo();
			if(bliBackupInfo == null || !bliBackupInfo.isBliAgentBackupSuccess())
				continue;
			
			BliBackupTargetInfo targetInfo = bliBackupInfo.getBliBackupTargetInfo();
			if(targetInfo == null)
				continue;

			StorageVolume destVolume = targetInfo.getStorageVolume();
			String volumeId = destVolume.getKey();
			Set<BliBackupTargetInfo> targetInfos = backupTargetsToSnapshot.get(volumeId);
			if(targetInfos == null){
				targetInfos = new HashSet<BliBackupTargetInfo>();
				backupTargetsToSnapshot.put(volumeId, targetInfos);
			}
			
			targetInfos.add(targetInfo);
			
			// The log target is added here only when the bli backup above succeeded; a database
			// whose bli backup failed reaches only the log loop below.
			LogBackupInfo logBackupInfo = sourceDatabase.getLogBackupInfo();
			if(logBackupInfo == null || !logBackupInfo.isLogBackupSuccess())
				continue;
			
			targetInfo = logBackupInfo.getLogBackupTargetInfo();
			if(targetInfo == null)
				continue;

			destVolume = targetInfo.getStorageVolume();
			volumeId = destVolume.getKey();
			targetInfos = backupTargetsToSnapshot.get(volumeId);
			if(targetInfos == null){
				targetInfos = new HashSet<BliBackupTargetInfo>();
				backupTargetsToSnapshot.put(volumeId, targetInfos);
			}
			
			targetInfos.add(targetInfo);
		}
		
		// For log backup policies, adds the log target of every database whose log backup
		// succeeded, whatever its bli backup outcome; a target already added above goes into the
		// same set again.
		if(swfPolicyInfo.isLogBackup()) {
			for(SourceDatabaseInfo sourceDatabase : allSourceDatabases) {
				LogBackupInfo logBackupInfo = sourceDatabase.getLogBackupInfo();
				if(logBackupInfo == null || !logBackupInfo.isLogBackupSuccess())
					continue;
				
				BliBackupTargetInfo targetInfo = logBackupInfo.getLogBackupTargetInfo();
				if(targetInfo == null)
					continue;
				
				StorageVolume destVolume = targetInfo.getStorageVolume();
				String volumeId = destVolume.getKey();
				Set<BliBackupTargetInfo> targetInfos = backupTargetsToSnapshot.get(volumeId);
				if(targetInfos == null){
					targetInfos = new HashSet<BliBackupTargetInfo>();
					backupTargetsToSnapshot.put(volumeId, targetInfos);
				}				
				targetInfos.add(targetInfo);
			}
					
		}
		
		// With no qualifying targets there are no snapshots and no capacity refresh.
		if(backupTargetsToSnapshot.size() == 0)
			return;
		
		for(Entry<String, Set<BliBackupTargetInfo>> backupTargetToSnapshot : backupTargetsToSnapshot.entrySet()){
			Set<BliBackupTargetInfo> backupTargetInfos = backupTargetToSnapshot.getValue();
			// Every target in the set shares the volume key, so the first one the set yields is
			// enough to reach the volume.
			StorageVolume destStorageVolume = null;
			for(BliBackupTargetInfo bliBackupTargetInfo : backupTargetInfos){
				destStorageVolume = bliBackupTargetInfo.getStorageVolume();
				break;
			}

			try{
				String snapshotName = getSnapshotName(destStorageVolume.getId(), jobId, policyName, subPolicyId);
				LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.CREATING_SNAPSHOT_BACKUP_TARGET.toString(), new Object[]{snapshotName, destStorageVolume.getName()});
				// On success, the storage id is recorded for the refresh and the same snapshot
				// object is set on every target of the group. On a connection or creation failure,
				// the error is logged and the loop moves to the next volume; those targets get no
				// snapshot, and their storage is left out of the refresh unless another of its
				// volumes succeeded.
				StorageSnapshot storageSnapshot = destStorageVolume.createSnapshot(snapshotName, null, false, false, null);
				storageIds.add(destStorageVolume.getStorageId());
				for(BliBackupTargetInfo bliBackupTargetInfo : backupTargetInfos){
					bliBackupTargetInfo.setStorageSnapshot(storageSnapshot);
				}
			}catch(StorageConnectionException | StorageSnapshotCreateException e){
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.SNAPSHOT_CREATION_FAILED_VOLUME.toString(),
						new Object[]{destStorageVolume.getName(),e.getLocalizedMessage()});
				logger.info(e.getMessage(), e);
			}
		}
		refreshCapacities(storageIds);
	}
	
	/**
	 * One admin client is built from the connection fields and reused for all ids; the set holds
	 * each storage id once, even when several of its volumes were snapshotted.
	 */
	private void refreshCapacities(Set<String> storageIds) {
		RestAdminClient client = restClientFactory.createRestAdminClient(storage_protocol, storage_host, storage_port, storage_endpoint);
		for(String s : storageIds) {
			refreshCapacity(client, s);
		}
	}
	
	/**
	 * Posts an empty JSON body to the path formed by appending storage_refreshparam to the storage
	 * id; an XSBException is only logged as a warning, so one failed refresh does not stop the
	 * others.
	 */
	private void refreshCapacity(RestAdminClient client, String storageId) {
		try {
			client.postRemote("{}", ((storageId) + storage_refreshparam), JSONObject.class);
		} catch (XSBException e) {
			logger.warn(String.format("Unable to update capacity for storage (id = %s): %s", storageId, e.getMessage()));
		}
	}
	
	/**
	 * Delegates to the shared naming utility, passing null for the two arguments this handler does
	 * not supply.
	 */
	private String getSnapshotName(String volId, String jobId, String policyName, String subPolicyId){
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, null, jobId, policyName, volId, null);		
	}

}

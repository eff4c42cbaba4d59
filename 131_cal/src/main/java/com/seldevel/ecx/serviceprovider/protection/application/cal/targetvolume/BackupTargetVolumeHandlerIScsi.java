/*
 * Provisions an iSCSI LUN-backed backup target volume on a storage server and attaches it to
 * application servers for backup sessions. setupTargetVolume chooses or creates the destination
 * volume once per handler instance. It reuses a previous volume unless a new one is required, and
 * grows a reused one when it falls short of the pool. mountTargetVolume maps the volume's LUNs to
 * the app server's iSCSI host entry, initializes the disk on the first mount, mounts it through
 * the app server agent and records the result per app server and session. unMountTargetVolume
 * reverses those steps only after the last session on that server releases the volume. Volume,
 * storage and session state live in inherited base-class fields and in mountVolumeOutput, so setup
 * must run before mount, and mount before unmount.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSshKeysInvalidException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.GetNetworkInfoOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InitVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InitVolumeOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.OsAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.RescanInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.UnmountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.InitiatorsInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means Spring creates a new handler for each injection or lookup, so the
 * inherited setup flag, destination volume and mount output belong to one instance. The
 * synchronized public methods serialize the sessions that share that instance.
 */
@Component
@Scope("prototype")
public class BackupTargetVolumeHandlerIScsi extends BackupTargetVolumeHandlerBase implements BackupTargetVolumeHandler {

	private static final Logger logger = LoggerFactory.getLogger(BackupTargetVolumeHandlerIScsi.class);
	
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private OsAndVolumeUtils osAndVolumeUtils;

	/**
	 * Size text in the form convertVolumeSizeToLong accepts, a number followed by TB or GB.
	 * initialize may replace it with a preference value. If the text cannot be parsed,
	 * getTargetVolumeSize and expandVolumeIfNeeded fall back to their built-in default.
	 */
	@Autowired
	@Value("${application.common.iscsi.maxvolumesize}")
	private String iScsiMaxVolumeSize;
	
	/**
	 * Lower bound for new LUN sizes, parsed the same way as the maximum; no preference overrides
	 * it.
	 */
	@Autowired
	@Value("${application.common.iscsi.minvolumesize}")
	private String iScsiMinVolumeSize;

	/**
	 * Output of the most recent mount request on this instance. mountVolumesOnAppServer writes it
	 * and getBackupDestinationInfo reads it for the mounted path and mount metadata, so it stays
	 * null until the first mount call.
	 */
	private MountVolumeOutput mountVolumeOutput;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	@Autowired
	private ApplicationUtils applicationHelperUtils;
	
	@Override
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory){
		this.preferenceServiceFactory = preferenceServiceFactory;
	}


	@Override
	public void init(TaskContext taskContext) {
		this.taskContext = taskContext;
		super.init();
	}

	/**
	 * Runs after injection. If the preference service returns both a value and a unit for the
	 * maximum size, they are joined into the property's text form, e.g. 300 and "TB" become
	 * "300TB". Any exception, including a failed Integer cast, leaves the injected property as it
	 * was.
	 */
	@PostConstruct
	private void initialize(){
		try{
			Integer value = (Integer)(this.preferenceServiceFactory.getService()).getValue("pref.application.common.iscsi.maxvolumesize");
			String unit = this.preferenceServiceFactory.getService().getUnit("pref.application.common.iscsi.maxvolumesize");
			if( value != null && unit != null )
				this.iScsiMaxVolumeSize = value + unit;			
		}catch(Exception e){}
	}


	@Override
	public StorageServer getTargetVolumeStorageServer(TargetOptions targetOptions, TaskContext taskContext) {
		return null;
	}

	// Note: The implementation should be idempotent with respect to the session identifier 
	@Override
	public synchronized void setupTargetVolume(TargetOptions targetOptions, TaskContext taskContext) {
		// Delegates with createShare set to true.
		setupTargetVolume(targetOptions, taskContext, true);
	}

	// Note: The implementation should be idempotent with respect to the session identifier 
	@Override
	public synchronized void setupTargetVolume(TargetOptions targetOptions, TaskContext taskContext, boolean createShare) {
		
		this.taskContext = taskContext;
		
		LogUtil.jobLog(BackupTargetVolumeHandlerIScsi.logger, 
				LogUtil.LogType.DETAIL, 
				null, 
				LogMessages.BACKUP_TARGET_VOLUME_TYPE.toString(),
				new Object[] {"lun"});

		// This will be true when setup instance is called more than one time for same session.. 
		if(setupComplted){
			logger.info("Target volume is already setup for " + targetOptions.getVolumeKey());
			updateApplicationBackupInfoForInstance(currentVolumeInfo);
			return;
		}
		
		logger.info("Initializing target volume for {}", targetOptions.getVolumeKey());
		// Looks up the volume that an earlier backup used under the same volume key. If
		// isNewDestinationRequired rejects it, the volume is dropped and load balancing picks a
		// new destination instead.
		currentVolumeInfo = getBackupTargetVolumeInfoForInstance(targetOptions.getVolumeKey());
		if(isNewDestinationRequired(currentVolumeInfo)){
			currentVolumeInfo = null;
		}
		if(currentVolumeInfo == null){
			logger.info("Using load balance strategy to determine backup target volume");
			createDestinationStorageVolume(targetOptions);
		} else {
			logger.info("Using existing backup target volume");
			createSessionForExistingVolume(currentVolumeInfo, targetOptions);
			// Growth is only attempted on a reused volume.
			expandVolumeIfNeeded();
		}
		
		// Rebuilds currentVolumeInfo for whichever destination the branches above selected.
		currentVolumeInfo = getBackupTargetVolumeInfo(currentVolumeInfo);
		
		// Update the key used for selecting the unique destination volume
		currentVolumeInfo.setPrimaryKey(targetOptions.getVolumeKey());
		
		updateApplicationBackupInfoForInstance(currentVolumeInfo);
		// The flag is set only after every step has succeeded. If an earlier step throws, a retry
		// for the same session runs setup again; a repeat call after success only republishes the
		// stored volume info.
		setupComplted = true;
	}

	// Note: The implementation should be idempotent with respect to the session identifier 
	@Override
	public synchronized BliBackupTargetInfo mountTargetVolume(AppServerInfo appServer, MountOptions mountOptions, TaskContext taskContext) {

		// Records whether LUNs reached the host, so the failure path only unmaps when mapping has
		// completed.
		boolean lunMapped = false;
		StorageServer.GetHostResult hostResult = null;
		
		this.taskContext = taskContext;
		// A non-null result means this app server already has the volume mounted for an earlier
		// session. Its stored target info is returned without remapping or remounting.
		MountResult mountResult = getMountResultsAndAddSession(appServer.getId(), 
				taskContext.getJobsessionContext().getSessionId().toString());
		if(mountResult != null) {
			logger.info("The volume " + dstVolume.getName() + " is already mounted on application server " + appServer.getName());
			return mountResult.getBliBackupTargetInfo();
		}

		logger.info("Mounting destination volume " + dstVolume.getName() + " on application server " + appServer.getName());
		try
		{
			// Initiators come from the app server's discovered info when present, otherwise from
			// the agent. The first initiator also names the storage host entry.
			List<String> iscsiInitiators = getAppServerIscsiInitors(appServer);
			
			hostResult = getHostConfigurationFromStorage(appServer, iscsiInitiators);
	
			// Mapping comes before the agent calls because the app server cannot reach the LUNs
			// until they are mapped to its host entry.
			mapVolumeLunToHost(hostResult);
			lunMapped = true;
			
			List<MountVolumeInput.VolumeMountInputInfo> volumeMountInputInfos = null; 
			VolumeInfo.StorageVolumeInfo storageVolumeInfo = currentVolumeInfo.getStorageVolumeInfo();
			// On the first mount the agent initializes the LUN and reports the volume layout it
			// created. Setting the flag makes later mounts rebuild that layout from the stored
			// volume info and LUN serials instead of initializing again.
			if(!storageVolumeInfo.isInitialized()){
				InitVolumeOutput initVolumeOutput = initializeVolumesOnAppServer(appServer);
				storageVolumeInfo.setInitialized(true);
				volumeMountInputInfos = getVolumeMountInfos(initVolumeOutput);
			} else{
				volumeMountInputInfos = getVolumeMountInfos(currentVolumeInfo);
			}

			// This call fills mountVolumeOutput, which getBackupDestinationInfo reads for the
			// mounted path, so these two calls must stay in this order.
			mountVolumesOnAppServer(appServer, volumeMountInputInfos);
	
			BliBackupTargetInfo backupDestinationInfo = getBackupDestinationInfo(hostResult, volumeMountInputInfos);
			updateVolumeMountPointInfo(appServer.getId(), backupDestinationInfo);
			// The result is stored under the app server id and session id, which the early return
			// above and unMountTargetVolume look up.
			addToMountResults(appServer.getId(), taskContext.getJobsessionContext().getSessionId().toString(), backupDestinationInfo);
			
			return backupDestinationInfo;
		}
		catch(Exception e)
		{
			// hostResult is always set once lunMapped is true. The unmap uses the initiator that
			// the storage host matched. Unmap errors are only logged, so the original exception is
			// what propagates.
			if (lunMapped)
				unmapLuns(dstVolume, hostResult.getInitiator());
			
			throw e;
		}
	}

	// Note: The implementation should be idempotent with respect to the session identifier 
	@Override
	public synchronized void unMountTargetVolume(AppServerInfo appServer, BliBackupTargetInfo targetInfo, TaskContext taskContext) {
		
        this.taskContext = taskContext;
		
		String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
		// Removes this session from the app server's mount record. While other sessions still use
		// the volume, it stays mounted and mapped.
		MountResult mountResult = getMountResultsAndRemoveSession(appServer.getId(), sessionId);
		if (mountResult.anySessionsRemaining()){
			logger.info("Not unmounting volume " + dstVolume.getName() + " from appserver " + appServer.getName() + " bacause it is used by the sessions " + mountResult.getBackupSessions());
			return;	
		}
		logger.info("Unmounting volume " + dstVolume.getName()  + " from appserver " + appServer.getName());
		// Teardown order is: drop the record, unmount through the agent, unmap the LUNs from the
		// stored initiator, then rescan the app server. Unmount and unmap failures are logged
		// rather than thrown, so the rescan still runs.
		removeMountResults(appServer.getId(), sessionId);
		
		unmountVolumesOnAppServer(appServer, targetInfo);
		unmapLuns(targetInfo);
        rescanAppServer(appServer, targetInfo);
	}

	// Note: The implementation should be idempotent with respect to the session identifier 
	@Override
	public synchronized void cleanupTargetVolume(TaskContext taskContext) {
	}

	@Override
	public BliBackupTargetInfo getBliBackupTargetInfo(){
		// Passes no host result and no mount input. The initiator name and volume layout stay
		// unset and an error is job-logged; the mounted path is filled only if this instance has
		// already mounted.
		return getBackupDestinationInfo(null, null);
	}

	@Override
	public boolean isNewDestinationRequired(VolumeInfo prevBackupInfo){
		return super.isNewDestinationRequired(prevBackupInfo);
	}

	@Override
	String getTargetVolumeType(){
		return "LUN";
	}

	@Override
	String getTargetVolumeFileSystemType(){
		throw new XSBException("Not implemented");
	}

	@Override
	long getTargetVolumeSize(){

		// Built-in defaults for unparseable properties are 0x1000000000000, which is 2^48 bytes
		// (256 TiB), and 0x80000000000, which is 2^43 bytes (8 TiB).
		long maxVolumeSize = convertVolumeSizeToLong(iScsiMaxVolumeSize.trim(), 0x1000000000000L);
		long minVolumeSize = convertVolumeSizeToLong(iScsiMinVolumeSize.trim(), 0x80000000000L);

		// The pool-derived size is rounded up to a whole 4096-byte block, matching getBlockSize,
		// and then clamped. For example, 10000 bytes gives 10000/4096 = 2, so (2+1)*4096 = 12288,
		// which the minimum then raises. Because the minimum is applied last, it wins if the
		// minimum is set above the maximum.
		long volumeSize = this.getPoolSizeWithCompressionAndDedupFactor();
		if( (volumeSize % 4096) != 0){
			volumeSize = (volumeSize/4096 + 1)*4096;
		}
		if (volumeSize > maxVolumeSize)
			volumeSize = maxVolumeSize;
		if (volumeSize < minVolumeSize)
			volumeSize = minVolumeSize;
		
		return volumeSize;

	}

	@Override
	long getBlockSize(){
		return 4096L;
	}

	/**
	 * Grows the destination volume when volumeComparisonToPool reports a shortfall of more than 4
	 * GiB (2^32 bytes). The new size is the current size plus the shortfall, capped by the
	 * configured maximum and by 2^48 bytes; e.g. 8 TiB plus a 1 TiB shortfall becomes 9 TiB. If
	 * capping leaves it no larger than the current size, nothing changes.
	 */
	protected void expandVolumeIfNeeded(){
		long maxVolumeSize = convertVolumeSizeToLong(iScsiMaxVolumeSize.trim(), 0x1000000000000L);

		Long diffSize = super.volumeComparisonToPool();
		if(diffSize > 4294967296L){ // 4GB
			StorageVolumeUpdateParam updateParams = new StorageVolumeUpdateParam();
			long newSize = dstVolume.getSize()+diffSize;
			newSize = (newSize > maxVolumeSize)?maxVolumeSize:newSize;
			newSize = (newSize > 0x1000000000000L)?0x1000000000000L:newSize; // 256TB
			if(dstVolume.getSize() >= newSize)
			{
				logger.info("Not expanding destination volume any more. Current size:"+ByteConversionUtil.byteToSize(dstVolume.getSize(),2));
				return;
			}
			updateParams.setSize_total(Long.toString(newSize));
			try{
				List<String> hostIds;
				
				// A resize is only requested while no host has the volume mapped; a mapped volume
				// gets a warning and keeps its size. A successful resize replaces dstVolume with
				// the object the storage returns.
				hostIds = dstVolume.getHostIds() != null ? dstVolume.getHostIds() : Collections.<String>emptyList();
				if(hostIds.isEmpty()){
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
							LogMessages.BACKUP_DESTINATION_VOLUME_EXPANSION.toString(), 
							new Object[]{dstVolume.getName(),ByteConversionUtil.byteToSize(dstVolume.getSize(),2),ByteConversionUtil.byteToSize(newSize,2)});
					dstVolume = dstVolume.updateVolume(updateParams);
					return;
				} else {
					LogUtil.jobLog(logger, 
							LogUtil.LogType.WARN, 
							null, 
							LogMessages.VOLUME_LUN_MAPPED_NOT_TO_BE_EXPAPNDED.toString(), 
							new Object[] {dstVolume.getName() + " is mounted and cannot be expanded", new Exception()});
				}
			} catch (StorageVolumeUpdateException | StorageVolumeNotFoundException | StorageConnectionException e){
				// Storage failures during the resize are logged and swallowed, so setup continues
				// with the existing size.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), new Object[] {e.getLocalizedMessage()});
				logger.info(e.getMessage(), e);  
			}
		}
	}

	/**
	 * Clears the reference only when destroy succeeds. On failure the reference is kept, which
	 * lets the error log name the volume.
	 */
	private void destroyDestinationVolume(){
		try{
			dstVolume.destroy(true,false);
			dstVolume = null;
		}catch(Exception e){
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DESTORY_DESTINATION_VOLUME.toString(), new Object[] {dstVolume.getName()});
		}

	}

	/**
	 * Converts the agent's initialize output into mount input, one entry per reported volume,
	 * including the partition details of each parent disk.
	 */
	private List<MountVolumeInput.VolumeMountInputInfo> getVolumeMountInfos(InitVolumeOutput initVolumeOutput) {
		List<MountVolumeInput.VolumeMountInputInfo> volumeMountInfos = new ArrayList<>();
		List<InitVolumeOutput.VolumeInfo>  volumes = initVolumeOutput.getVolumes();
		for (InitVolumeOutput.VolumeInfo volume : volumes)
		{
			MountVolumeInput.VolumeMountInputInfo volumeMountInputInfo = new MountVolumeInput.VolumeMountInputInfo();
			volumeMountInputInfo.setId(volume.getId());
			volumeMountInputInfo.setName(volume.getName());
			volumeMountInputInfo.setLvName(volume.getLvName());
			volumeMountInputInfo.setVgName(volume.getVgName());
			volumeMountInputInfo.setFsType(volume.getFsType());
			volumeMountInputInfo.setVolumeSerialNo(volume.getVolumeSerialNo());
			volumeMountInputInfo.setDisks(getParentDisks(volume.getDisks()));
			volumeMountInputInfo.setVolumeMetadata(volume.getVolumeMetadata());
			volumeMountInfos.add(volumeMountInputInfo );
		}
		return volumeMountInfos;
	}

	/**
	 * Rebuilds mount input for a volume that an earlier mount initialized. Id and name come from
	 * the stored storage info. Parent disks are the LUN serials of dstVolume, with no partition
	 * data.
	 */
	private List<MountVolumeInput.VolumeMountInputInfo> getVolumeMountInfos(VolumeInfo volumeInfo) {
		List<MountVolumeInput.VolumeMountInputInfo> volumeMountInfos = new ArrayList<>();
		MountVolumeInput.VolumeMountInputInfo volumeMountInputInfo = new MountVolumeInput.VolumeMountInputInfo();
		VolumeInfo.StorageVolumeInfo storageVolumeInfo = volumeInfo.getStorageVolumeInfo();
		volumeMountInputInfo.setId(storageVolumeInfo.getVolumeId());
		volumeMountInputInfo.setName(storageVolumeInfo.getVolumeName());
		volumeMountInputInfo.setLvName(volumeInfo.getLvName());
		volumeMountInputInfo.setVgName(volumeInfo.getVgName());
		volumeMountInputInfo.setFsType(volumeInfo.getFsType());
		volumeMountInputInfo.setVolumeSerialNo(volumeInfo.getVolumeSerialNo());
		volumeMountInputInfo.setDisks(getParentDisksFromStorageVolume());
		volumeMountInputInfo.setVolumeMetadata(volumeInfo.getVolumeMetadata());
		volumeMountInfos.add(volumeMountInputInfo );
		return volumeMountInfos;
	}

	/**
	 * Without mount metadata there is nothing to hand the agent, so the method returns. A failed
	 * unmount does not throw: it marks the task partial and adds a localized reason message.
	 */
	private void unmountVolumesOnAppServer(AppServerInfo appServer, BliBackupTargetInfo targetInfo) {
		Object mountMetaData = targetInfo.getMountMetadata();
		if(mountMetaData == null){
			return;
		}
		UnmountVolumeInput unmountVolumeInput  = new UnmountVolumeInput();
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), 
				taskContext.getJobsessionContext().getPolicySnapshot().getName(), 
				"backup", taskContext.getJobsessionContext().getSessionId().toString());
		unmountVolumeInput.setMountMetadata(mountMetaData);
		unmountVolumeInput.setJobInfo(jobInfo);

		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.UNMOUNTING_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(), new Object [] {targetInfo.getStorageVolume().getName(), appServer.getName()});
		CommandOutput unmountVolumeOutput = osAndVolumeUtils.unmountVolume(appServer.getAppServer(), unmountVolumeInput, taskContext);
		if(!unmountVolumeOutput.isIssuccess()){
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_UNMOUNT_BACKUP_DESTINATION.toString(), new Object[] {unmountVolumeOutput.getMessage()});
			taskContext.setProperty("TASK_STATUS_PARTIAL", true);
			String message = messageSource.getMessage(
					XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_UNMOUNT_VOLUME);
			Utils.addToTaskPartialResonsMessages(taskContext, message);
		}
	}

	/**
	 * Asks the agent to rescan storage, passing the mount metadata when target info is given. A
	 * failed rescan is only job-logged.
	 */
	private void rescanAppServer(AppServerInfo appServer, BliBackupTargetInfo targetInfo) {
        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.RESCANNING_STORAGE_APPLICATION_SERVER.toString(), new Object[] {appServer.getName()});
        RescanInput rescanInput = new RescanInput();
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), 
                taskContext.getJobsessionContext().getPolicySnapshot().getName(), 
                "backup", taskContext.getJobsessionContext().getSessionId().toString());
        rescanInput.setJobInfo(jobInfo);
        if(targetInfo!=null) {
            rescanInput.setMountMetadata(targetInfo.getMountMetadata());
        }
        CommandOutput rescanOutput = osAndVolumeUtils.rescan(appServer.getAppServer(), rescanInput, taskContext);
        if(!rescanOutput.isIssuccess()){
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_RESCAN_APPLICATION.toString(), new Object[] {appServer.getName()});
        }
    }
 

	/**
	 * Builds the agent's initialize request. It holds an optional SSH tunnel credential, one
	 * target per iSCSI target on the storage server, and one disk per LUN of dstVolume, identified
	 * by serial with vendor LIO-ORG and file system ntfs. The call fails unless the agent reports
	 * at least one volume.
	 */
	private InitVolumeOutput initializeVolumesOnAppServer(AppServerInfo appServer ) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INITIALIZING_BACKUP_TARGET_APPLICATION_SERVER.toString(), new Object[] {});
		InitVolumeInput initVolumeInput = new InitVolumeInput();

		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), 
				taskContext.getJobsessionContext().getPolicySnapshot().getName(), 
				"backup", taskContext.getJobsessionContext().getSessionId().toString());
		initVolumeInput.setJobInfo(jobInfo);

		ApplicationCredentials.SshCredentials sshCred = null;
		// With transport encryption on, the storage must name an SSH user. The credential is
		// fetched through the app server with an access count of 100, and the storage's host key
		// fingerprints are attached to it.
		if(useTransportEncryption(appServer))
		{
			logger.info("iSCSI Mount: Initialize Vol: Using SSH credentials to create tunnel.");
			if(! storage.hasSshUser())
			{
				String msg = LogUtil.getMessage(null, "STORAGE_SSH_USER_INVALID", new Object[] {storage.getName()});
				throw new XSBException( msg );
			}
			try{
				String userIdHref = Utils.getStorageIdentityUserUrl(storage.getSshUserId());
				int accessCount = 100;
				ApplicationCredentials.Credentials cred = applicationHelperUtils.getCredentialsFromHrefFQDN(userIdHref, appServer.getAppServer(), taskContext, accessCount);
				sshCred = new ApplicationCredentials.SshCredentials(cred.getUrl(), cred.getSessionId(), cred.getToken());

				StorageSshKeys keys = storage.getSshKeys();

				// The storage must provide host keys to verify the tunnel endpoint
				if(keys == null || keys.getKeys() == null || keys.getKeys().size() == 0)
				{
					String msg = LogUtil.getMessage(null, "STORAGE_SSH_KEYS_INVALID", new Object[] {storage.getName()});
					throw new StorageSshKeysInvalidException(msg);
				}

				sshCred.addFingerprints(keys);
			}
			catch (Exception e) 
			{ 
				// The missing-keys error passes through unchanged. Any other failure, such as a
				// failed credential lookup, is wrapped with the storage server name.
				if (e instanceof StorageSshKeysInvalidException)
					throw e;
				throw new XSBException("Failed to get credentials for secure iSCSI mount for storage server " + storageServer.getName(), e);
			}
		}
		else
		{
			logger.info("iSCSI Mount: Initialize Vol: No tunnel.");
		}

		// Set  iscsi target...
		List<InitVolumeInput.TargetInfo> targets = new ArrayList<InitVolumeInput.TargetInfo>();
		
		try {
			StorageIscsiTarget[] storageTargets = storageServer.getIscsiTargets();
			for(StorageIscsiTarget storageTarget: storageTargets){
				InitVolumeInput.TargetInfo targetInfo = new InitVolumeInput.TargetInfo();
				targetInfo.setType("iscsi");
				// Every target receives the same address list: the storage's iSCSI interface
				// addresses plus its registration address.
				Set<String> addresses = getIscsiIpAddresses();
				List<String> addressesList = new ArrayList<>(addresses);
				targetInfo.setAddresses(addressesList);
				targetInfo.setIqn(storageTarget.getIqn());
				targetInfo.setSshCredential(sshCred);
				targets.add(targetInfo);
			}   
		} catch (StorageConnectionException | StorageTargetGetException e) {
			throw new XSBException("Failed to get iscsi targets info from storage server "+storageServer.getName(), e);
		}   

		List<InitVolumeInput.TargetVolumeInfo> targetVolumes = new ArrayList<>();
		InitVolumeInput.TargetVolumeInfo targetVolumeInfo = new InitVolumeInput.TargetVolumeInfo();
		List<InitVolumeInput.DiskInfo> disks = new ArrayList<>();

		try{
			StorageLun[] luns = dstVolume.getLuns();
			for (StorageLun lun : luns){
				InitVolumeInput.DiskInfo diskInfo = new InitVolumeInput.DiskInfo();
				diskInfo.setUuid(lun.getSerial());
				diskInfo.setVendor("LIO-ORG");
				disks.add(diskInfo);
			}
		} catch(StorageConnectionException | StorageLunGetException e){
			throw new XSBException("Failed to get disk information of luns", e);
		}
		targetVolumeInfo.setDisks(disks);
		targetVolumeInfo.setFsType("ntfs");
		targetVolumes.add(targetVolumeInfo);
		initVolumeInput.setTargets(targets);
		initVolumeInput.setTargetVolumes(targetVolumes);

		// invoke initialize volume on the application server and get the response..
		InitVolumeOutput initVolumeOutput = osAndVolumeUtils.initVolume(appServer.getAppServer(), initVolumeInput, taskContext);

		// validate and return the response...
		List<InitVolumeOutput.VolumeInfo>  volumes = initVolumeOutput.getVolumes();
		if( volumes == null || volumes.size() == 0 ){
			throw new XSBException("Failed to initialize volumes: " + initVolumeOutput.getMessage());
		}

		return initVolumeOutput;
	}

	/**
	 * Collects the addresses of interfaces flagged for iSCSI, in interface order, then appends the
	 * registration address. The LinkedHashSet keeps that order and drops duplicates, so an address
	 * already listed keeps its earlier position.
	 */
	private Set<String> getIscsiIpAddresses() {
		try {
			Set<String> iscsiIpAddresses = new LinkedHashSet<>();
			StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
			for(StorageNetInterface netInterface : interfaces) {
				if (netInterface.isIscsi())
					iscsiIpAddresses.addAll(netInterface.getAllIpAddresses());
			}
			iscsiIpAddresses.add(getRegistrationAddress());
			return iscsiIpAddresses;
		} catch (StorageConnectionException | StorageNetInterfaceGetException e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_GET_ISCSI_IPADDRESSES);
			throw new XSBException(message, e);
		}
	}

	/**
	 * Asks storage for a host entry that matches the initiators, with iSCSI priority. The host
	 * name joins app server, policy and first initiator, e.g. app1, daily and initA give
	 * app1_daily_initA. The list must be non-empty, which getAppServerIscsiInitors ensures.
	 */
	private StorageServer.GetHostResult getHostConfigurationFromStorage(AppServerInfo appServer,
			List<String> iscsiInitiators) {
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.FINDING_ISCSI_HOST_CONFIGURATION_STORAGE.toString(), new Object[] {storageServer.getName()});
		String initiatorName = appServer.getName() + "_" + taskContext.getJobsessionContext().getPolicySnapshot().getName()+"_" + iscsiInitiators.get(0);
		StorageServer.GetHostResult hostResult = null;
		try{
			hostResult = storageServer.getHost(StorageServer.ProtocolPriority.ISCSI, null, iscsiInitiators.toArray(new String[iscsiInitiators.size()]), null, initiatorName);
		} catch (StorageConnectionException | StorageHostGetException e){
			throw new XSBException("Failed to get iscsi host config information from storage server "+storageServer.getName());
		}
		return hostResult;
	}


	/**
	 * Prefers initiators already discovered for the app server. Only when that list is missing or
	 * empty is the agent asked for network info, and a missing or empty answer there aborts the
	 * mount.
	 */
	private List<String> getAppServerIscsiInitors(AppServerInfo appServer) {

		InitiatorsInfo initiatorsInfo = appServer.getInitiatorsInfo();
		if( initiatorsInfo != null ){
			List<String> iscsiInitiators = initiatorsInfo.getIscsi();
			if( iscsiInitiators != null && iscsiInitiators.size() != 0 ){
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.USING_ISCSI_INITIATORS_DISCOVERY.toString(), new Object[] {});
				return iscsiInitiators;	
			}
		}

		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.FINDING_ISCSI_CONFIGURATION_APPLICATION_SERVER.toString(), new Object[] {appServer.getName()});
		GetNetworkInfoOutput networkInfoOutput = osAndVolumeUtils.getNetworkInfo(appServer.getAppServer(), taskContext);
		GetNetworkInfoOutput.InitiatorInfo initiatorInfo = networkInfoOutput.getInitiators();
		if( initiatorInfo == null){
			throw new XSBException("Failed to get iscsi initiators from app server: " +appServer.getName());
		}
		List<String> iscsiInitiators = initiatorInfo.getIscsi();
		if( iscsiInitiators == null || iscsiInitiators.size() == 0){
			throw new XSBException("Failed to get iscsi initiators from app server: " +appServer.getName());
		}
		return iscsiInitiators;
	}

	/*
	 *  SQL and Exchange app servers use an SSH tunnel when transport encryption is enabled on the storage server
	 */
	private boolean useTransportEncryption(AppServerInfo appServer)
	{
		// An app type of sql matches case-insensitively, and Exchange matches because its
		// lower-case form contains exch. Any other type, or encryption turned off on the storage
		// server, means no tunnel.
		boolean useEnryption = false;
		String appType = "unknown";

		appType = appServer.getAppServer().getApplicationType();
		if (appType.equalsIgnoreCase("sql")) {
			if(storageServer.isTransportEncryptionEnabled())	// Global setting on storage server
				useEnryption = true;
		} else if(appType.toLowerCase().contains("exch")) {
			if(storageServer.isTransportEncryptionEnabled())	// Global setting on storage server
				useEnryption = true;
		}

		if (useEnryption)
			logger.info("iSCSI Mount: Enabling SSH credentials to create tunnel for app '" + appType + "'"); 
		else
			logger.info("iSCSI Mount: No tunnel for app '" + appType + "'"); 
		return useEnryption;
	}

	/**
	 * Sends the mount request with mount-point renaming set to none and the same tunnel credential
	 * rules as initialization. It includes one target per iSCSI target on the storage server, and
	 * each target also carries that target's own address. The output is stored in
	 * mountVolumeOutput before validation, so it is set even when validation throws.
	 */
	private void mountVolumesOnAppServer(AppServerInfo appServer, List<MountVolumeInput.VolumeMountInputInfo> volumeMountInfos) {
		
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.MOUNTING_BACKUP_TARGET_APPLICATION_SERVER.toString(), new Object[] {dstVolume.getName(), appServer.getName()});
		
		JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), 
				taskContext.getJobsessionContext().getPolicySnapshot().getName(), 
				"backup", taskContext.getJobsessionContext().getSessionId().toString());
		
		MountVolumeInput mountVolumeInput = new MountVolumeInput();
		mountVolumeInput.setJobInfo(jobInfo);
		MountVolumeInput.ApplicationOptions applicationOptions = new MountVolumeInput.ApplicationOptions();
		applicationOptions.setMountPointRename("none");
		mountVolumeInput.setApplicationOptions(applicationOptions);

		ApplicationCredentials.SshCredentials sshCred = null;
		if(useTransportEncryption(appServer))
		{
			logger.info("iSCSI Mount: Initialize Vol: Using SSH credentials to create tunnel.");
			if(! storage.hasSshUser())
			{
				String msg = LogUtil.getMessage(null, "STORAGE_SSH_USER_INVALID", new Object[] {storage.getName()});
				throw new XSBException( msg );
			}
			try{

				String userIdHref = Utils.getStorageIdentityUserUrl(storage.getSshUserId());
				int accessCount = 100;
				ApplicationCredentials.Credentials cred = applicationHelperUtils.getCredentialsFromHrefFQDN(userIdHref, appServer.getAppServer(), taskContext, accessCount);
				sshCred = new ApplicationCredentials.SshCredentials(cred.getUrl(), cred.getSessionId(), cred.getToken());

				StorageSshKeys keys = storage.getSshKeys();

				// The storage must provide host keys to verify the tunnel endpoint
				if(keys == null || keys.getKeys() == null || keys.getKeys().size() == 0)
				{
					String msg = LogUtil.getMessage(null, "STORAGE_SSH_KEYS_INVALID", new Object[] {storage.getName()});
					throw new StorageSshKeysInvalidException(msg);
				}
				if( keys != null && keys.getKeys() != null )
					sshCred.addFingerprints(keys);
			}
			catch (Exception e) 
			{ 
				if (e instanceof StorageSshKeysInvalidException)
					throw e;
				throw new XSBException("Failed to get credentials for secure iSCSI mount for storage server " + storageServer.getName(), e);
			}
		}
		else
		{
			logger.info("iSCSI Mount: Initialize Vol: No tunnel.");
		}

		List<MountVolumeInput.TargetInfo> targets = new ArrayList<>();
		try {
			StorageIscsiTarget[] storageTargets = storageServer.getIscsiTargets();
			for(StorageIscsiTarget storageTarget: storageTargets){
				MountVolumeInput.TargetInfo targetInfo = new MountVolumeInput.TargetInfo();
				targetInfo.setType("iscsi");
				targetInfo.setAddress(storageTarget.getAddress());
				Set<String> iscsiIpAddresses = getIscsiIpAddresses();
				List<String> iscsiIpAddressesList = new ArrayList<>(iscsiIpAddresses);
				targetInfo.setAddresses(iscsiIpAddressesList);
				targetInfo.setIqn(storageTarget.getIqn());
				targetInfo.setSshCredential(sshCred);
				targets.add(targetInfo);
			}   
		} catch (StorageConnectionException | StorageTargetGetException e) {
			throw new XSBException("Failed to get iscsi target information from storage server "+storageServer.getName());
		}   
		mountVolumeInput.setTargets(targets);   
		mountVolumeInput.setVolumes(volumeMountInfos);
		mountVolumeOutput = osAndVolumeUtils.mountVolume(appServer.getAppServer(), mountVolumeInput, taskContext);
		// Check the response and validate that the volumes are successfully mounted..

		if(mountVolumeOutput.getVolumes() == null ){
			throw new XSBException("Failed to mount backup target volume");
		} else if( mountVolumeOutput.getVolumes().size() == 0 ){
			throw new XSBException("Failed to mount backup target volume");
		} else {
			// Only the first volume's success flag is checked, and getBackupDestinationInfo also
			// reads only the first volume.
			MountVolumeOutput.VolumeOutputInfo volOutputInfo = mountVolumeOutput.getVolumes().get(0);
			if( !volOutputInfo.getIsSuccess() ) {
				throw new XSBException("Failed to mount backup target volume");
			}
		}
	}

	/**
	 * Copies the parent disk, partition and partition type of each disk from the agent's
	 * initialize output into mount input form.
	 */
	private List<MountVolumeInput.ParentDiskInfo> getParentDisks(List<InitVolumeOutput.ParentDiskInfo> sourceDisks) {
		List<MountVolumeInput.ParentDiskInfo> parentDisks = new ArrayList<>();
		for (InitVolumeOutput.ParentDiskInfo sourceDisk : sourceDisks) {
			MountVolumeInput.ParentDiskInfo destDisk = new MountVolumeInput.ParentDiskInfo();
			destDisk.setParentDisk(sourceDisk.getParentDisk());
			destDisk.setPartition(sourceDisk.getPartition());
			destDisk.setPartitionType(sourceDisk.getPartitionType());
			parentDisks.add(destDisk);
		}

		return parentDisks;
	}

	private List<MountVolumeInput.ParentDiskInfo> getParentDisksFromStorageVolume() {
		List<MountVolumeInput.ParentDiskInfo> disks = new ArrayList<>();
		try{
			StorageLun[] luns = dstVolume.getLuns();
			for(StorageLun lun : luns) {
				MountVolumeInput.ParentDiskInfo diskInfo = new MountVolumeInput.ParentDiskInfo();
				diskInfo.setParentDisk(lun.getSerial());
				disks.add(diskInfo);
			}
		}catch(StorageConnectionException | StorageLunGetException e){
			throw new XSBException("Failed to get disk information of luns", e);
		}
		return disks;
	}


	/**
	 * Converts mount input disks into the VolumeInfo disk form stored in the backup target info.
	 */
	private List<VolumeInfo.DiskInfo> getParentDisks(MountVolumeInput.VolumeMountInputInfo  volumeMountInputInfo) {
		List<VolumeInfo.DiskInfo> parentDisks = new ArrayList<>();
		List<MountVolumeInput.ParentDiskInfo> inputDisks =   volumeMountInputInfo.getDisks();
		for (MountVolumeInput.ParentDiskInfo parentDisk : inputDisks) {
			VolumeInfo.DiskInfo destDisk = new VolumeInfo.DiskInfo();
			destDisk.setParentDisk(parentDisk.getParentDisk());
			destDisk.setPartition(parentDisk.getPartition());
			destDisk.setPartitionType(parentDisk.getPartitionType());
			parentDisks.add(destDisk);
		}

		return parentDisks;

	}

	/**
	 * Uses the volume and initiator that getBackupDestinationInfo saved in the target info when
	 * the volume was mounted.
	 */
	private void unmapLuns(BliBackupTargetInfo targetInfo)
	{
		StorageVolume storageVolume = targetInfo.getStorageVolume();
		String initiator = targetInfo.getInitiatorName();
		
		unmapLuns(storageVolume, initiator);
	}

	/**
	 * Removes each LUN's mapping for the initiator; a volume with no LUNs needs nothing. Errors
	 * are logged, not thrown, so the failure and teardown paths that call this carry on.
	 */
	private void unmapLuns(StorageVolume storageVolume, String initiator)
	{
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.UNMAPPING_LUN_VOLUME_HOST.toString(), new Object[] {storageVolume.getName(), initiator});
		try{
			StorageLun[] luns = storageVolume.getLuns();
			if( luns == null || luns.length == 0)
				return;

			for(StorageLun lun : luns){
				lun.unmap(initiator);
			}
		} catch(StorageConnectionException | StorageLunGetException | StorageLunUnmapException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_UNMAP_LUN_BACKUP_TARGET.toString(), new Object[] {e.getLocalizedMessage()});
			logger.info(e.getMessage(), e);
		}
	}

	/**
	 * Maps every LUN of dstVolume to the host that storage returned, passing null as the second
	 * argument. Any storage error aborts the mount with a wrapped exception.
	 */
	private void mapVolumeLunToHost(StorageServer.GetHostResult hostResult){
		try{
			StorageHost host = hostResult.getHost();
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.MAPPING_LUN_VOLUME_HOST.toString(), new Object[] {dstVolume.getName(), host.getName(), hostResult.getInitiator()});
			StorageLun[] luns = dstVolume.getLuns();
			for (StorageLun lun: luns){
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MAP_LUN, new Object[] {lun.getName(),host.getName()}));
				host.mapLun(lun,null);
			}
		} catch(StorageConnectionException | StorageLunGetException | StorageHostLunMapException e){
			throw new XSBException("Failed to map luns to application server host :", e);
		}
	}

	/**
	 * Assembles target info from base-class fields, the destination volume and the storage
	 * objects. The initiator name needs hostResult, and the mount path and metadata need a prior
	 * mount on this instance. The volume layout is copied only when exactly one mount entry is
	 * given; otherwise an error is job-logged and the layout is left unset.
	 */
	private BliBackupTargetInfo getBackupDestinationInfo(StorageServer.GetHostResult hostResult, 
			List<MountVolumeInput.VolumeMountInputInfo> volumeMountInputInfos) {
		BliBackupTargetInfo backupDestinationInfo = new BliBackupTargetInfo();
		super.assignDestinationInfo(backupDestinationInfo);
		backupDestinationInfo.setStorageVolume(dstVolume);
		backupDestinationInfo.setStorageServer(storageServer);
		backupDestinationInfo.setStorage(storage);
		if(hostResult != null){
			backupDestinationInfo.setInitiatorName(hostResult.getInitiator());
		}
		if(mountVolumeOutput != null) {
			// TODO: need to change to get in the for all volumes.. since there can be more than one volumes per source.
			String backupDestinationMountPoint = (mountVolumeOutput.getVolumes().get(0)).getNewMountPoints().get(0);			
			backupDestinationInfo.setMountedPath(backupDestinationMountPoint);
			backupDestinationInfo.setMountMetadata(mountVolumeOutput.getMountMetadata());
		}
		backupDestinationInfo.setVolumeType("lun");

		// TODO: need to set as list....
		if( volumeMountInputInfos != null && volumeMountInputInfos.size() == 1 ) {
			MountVolumeInput.VolumeMountInputInfo volumeMountInputInfo = volumeMountInputInfos.get(0);

			backupDestinationInfo.setVolumeName(volumeMountInputInfo.getName() );
			backupDestinationInfo.setLvName(volumeMountInputInfo.getLvName());
			backupDestinationInfo.setVgName(volumeMountInputInfo.getVgName());
			backupDestinationInfo.setFsType(volumeMountInputInfo.getFsType() );
			backupDestinationInfo.setVolumeSerialNo(volumeMountInputInfo.getVolumeSerialNo());
			backupDestinationInfo.setDisks( getParentDisks(volumeMountInputInfo ) );
			backupDestinationInfo.setVolumeMetadata(volumeMountInputInfo.getVolumeMetadata());
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.GET_BACK_MOUNTED_VOLUME.toString(), new Object[] {});
		}

		return backupDestinationInfo;
	}

	/**
	 * The whole text must match digits, optional spaces and TB or GB, which is case sensitive; the
	 * number is then shifted left by 40 or 30 bits. For example, 2TB gives 2<<40 = 2199023255552
	 * bytes and 500 GB gives 500<<30 = 536870912000 bytes. Any other form, such as 2tb or 2 TiB,
	 * is logged and defaultSize is returned.
	 */
	private Long convertVolumeSizeToLong(String size, Long defaultSize){
		Long value = 0L;
		Pattern pattern = Pattern.compile("(\\d+)[ ]*(TB|GB)");
		Matcher matcher = pattern.matcher(size);
		try{
			if(!matcher.matches()){
				throw new Exception("Invalid property specified");
			}
			value = Long.valueOf(matcher.group(1));
			String  unit = matcher.group(2);
			if(unit.equals("TB"))
				value = value << 40;
			else if(unit.equals("GB"))
				value = value << 30;
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.PROPERTY_SIZE_PROVIDED_BYTE_VALUE, 
					new Object[] {size,value}));
		} catch(Exception e){
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
					LogMessages.INVALID_PROPERTY_DEFAULTING_SIZE,
					new Object[] {size,defaultSize}), e);
			value = defaultSize;
		}
		return value;
	}


	@Override
	protected void addMountOrShareInformation(BliBackupTargetInfo backupTargetInfo) {
		throw new XSBException("Not implemented for iSCSI");
	}

}

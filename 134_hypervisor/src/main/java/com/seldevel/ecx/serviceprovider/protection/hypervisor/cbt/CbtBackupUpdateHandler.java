/*
 * Receives per-VM callbacks during a backup and turns them into job state. It records progress in
 * the shared status object, logs throughput once per update interval and rechecks the target
 * storage quota. It reports cancellation when the job is cancelled or the quota is exceeded. It
 * also acquires and releases storage resource tokens sized by disk count, assigns a storage proxy
 * agent to the target volumes, and widens the target share access lists. Backup state moves to
 * RUNNING on progress and to COMPLETED on END or proxy release.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt.CbtBackupWorker.BackupState;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.RequesterType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CbtBackupUpdateHandler implements HypervisorBackupVmUpdater {
	private TaskContext taskContext;
	private final static Logger logger = LoggerFactory.getLogger(CbtBackupUpdateHandler.class);
	private HypervisorVmInfo sourceVm;
	private MessageUtils messageUtils;
	private CbtBackupStatus cbtBackupStatus;
	private CbtStorageSpaceHandler storageSpaceHandler;
	private boolean storageQuotaChecked = false;
	private CbtTargetVolumeHandler cbtTargetVolumeHandler;
	private HypervisorProviderUtils utils;
	/**
	 * Guards the snapshot script so it runs only on the first SNAPSHOT_CREATED update for this VM.
	 */
	private boolean scriptExcutedOnce = false;
	//Time of the last throughput update
	private long lastUpdateTime;
	/**
	 * The byte count seen at the last throughput update. The next update subtracts it to get the
	 * bytes moved since then.
	 */
	private long processedBytes = 0;
	private ResourceManager storageResourceManager;
	private VadpProxy vadpProxy;
	private OssmProxyService ossmProxyService;
	/**
	 * Starts at NONE and is written only through the synchronized setter, so reads through the
	 * synchronized getter see the latest value.
	 */
	private CbtBackupWorker.BackupState backupState = CbtBackupWorker.BackupState.NONE;

	
	public CbtBackupUpdateHandler(HypervisorVmInfo sourceVm,MessageUtils messageUtils,CbtBackupStatus cbtBackupStatus, TaskContext taskContext ,
							   CbtTargetVolumeHandler cbtTargetVolumeHandler, HypervisorProviderUtils utils,
							   CbtStorageSpaceHandler storageSpaceHandler,ResourceManager storageResourceManager,VadpProxy vadpProxy,EnumMessageSource messageSource,OssmProxyService ossmProxyService) {
		this.sourceVm = sourceVm;
		this.cbtBackupStatus = cbtBackupStatus;
		this.taskContext = taskContext;
		this.messageUtils = messageUtils;
		this.cbtTargetVolumeHandler = cbtTargetVolumeHandler;
		this.utils = utils;
		this.storageSpaceHandler = storageSpaceHandler;
		this.storageResourceManager = storageResourceManager;
		this.vadpProxy =vadpProxy;
		this.ossmProxyService = ossmProxyService;
		// Seeds the throughput clock, so the first speed log waits a full update interval after
		// construction.
		lastUpdateTime = System.currentTimeMillis();
	}


	

	@Override
	public boolean isCancelled() {
		// Job cancellation is checked first and logged. A quota flag set by updateStatus also
		// stops the backup, but without a log here.
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			logger.info(LogUtil.getMessage(null,LogMessages.CANCELLING_CBT_BACKUP));
			return true;
		}
		if (sourceVm.isQuotaExceeded())
			return true;
		return false;
	}
	
	@Override
	public void verifyVMMetadata(String vmName, String uniqueId) {
		// Only a mismatch between two non-null IDs fails. If either ID is null, the check passes.
		if (uniqueId != null && this.sourceVm.getUniqueId() != null && !this.sourceVm.getUniqueId().equals(uniqueId)) {
			String name = vmName != null ? vmName : this.sourceVm.getName();
			
			throw new XSBException("VM unique ID doesn't match backup specification. Please check for duplicate UUIDs for VM "+name);
		}

	}
	
	@Override
	public ResourceToken getResourceToken() {
		// One stream per virtual disk, capped at 5: 8 disks ask for 5 and 3 disks ask for 3. A
		// null disk list asks for 1, while an empty list yields 0.
		int streamCount = 1;
		if(this.sourceVm.getVirtualDisks() != null){
			streamCount = this.sourceVm.getVirtualDisks().size();
			streamCount = streamCount < 5 ? streamCount : 5;
		}
		else{
			logger.info("resmgr: storage: sourceVm.getVirtualDisks() is null. Set streamCount to 1");
		}
		logger.info("resmgr: storage: get resource token for "+ this.sourceVm.getName() +", streamcount " + streamCount);
		// Keyed by the config volume's target storage server. An empty key or name is sent when
		// the VM has none set.
		ResourceRequest request = new ResourceRequest(getStorageServerKey(),getStorageServerName(),taskContext,RequesterType.HYPERVISOR,this.sourceVm.getUuid(),this.sourceVm.getName(),streamCount);
		ResourceToken token = storageResourceManager.getResourceToken(request);
		logger.info("resmgr: storage: get resource token for "+ this.sourceVm.getName() +", streamcount " + streamCount + " ... done");

		return token;
	}

	@Override
	public void releaseResourceToken(Object token) {
		// A null token is logged and skipped rather than passed to the resource manager.
		if(token == null){
			logger.info("resmgr: storage: release resource token for "+ this.sourceVm.getName() + " skipped. Invalid resource token: null");
			return;
		}
		logger.info("resmgr: storage: release resource token for " + this.sourceVm.getName() + ", streamCount: " + ((ResourceToken)token).getRequest().getRequestCount());
		storageResourceManager.releaseResourceToken((ResourceToken)token);
	}
	
	@Override
	public void removeVMfromProxy(String jobSessionId, String vnName, String vmUniqueId) {
		// Removing the VM from the proxy also marks the backup COMPLETED, the same as
		// releaseProxy.
		vadpProxy.removeVMfromProxy(jobSessionId, vnName, vmUniqueId);
		setBackupState(BackupState.COMPLETED);
	}

	@Override
	public void releaseProxy(String requesterId) {
		vadpProxy.releaseProxy(requesterId);
		setBackupState(BackupState.COMPLETED);		
	}
	

	private String getStorageServerKey(){
		if(this.sourceVm.getConfigVolumeTargetStorageKey() != null)
			return this.sourceVm.getConfigVolumeTargetStorageKey();
		return "";
	}
	
	private String getStorageServerName(){
		if(this.sourceVm.getConfigVolumeTargetStorageName() != null)
			return this.sourceVm.getConfigVolumeTargetStorageName();
		return "";
	}
	
	/**
	 * Returns the first non-null storage server key among the controllers of the destination
	 * volume whose key matches case-insensitively. The search stops at the first matching volume,
	 * and an empty string is returned if nothing is found.
	 */
	private String getStorageServerKeyFromConfigVolume(String key){
		for (HypervisorVolumeInfo volumeInfo : this.sourceVm.getDestinationVolumes()) {
			if(volumeInfo.getVolumeKey().equalsIgnoreCase(key)){
				for (StorageControllerAndVolume controllerVolume : volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
					if(controllerVolume.getStorageServer() != null)
						return controllerVolume.getStorageServer().getKey();
				}
				break;
			}
		}
		return "";
		
	}
	/**
	 * Checks every storage server across all destination volumes before failing, and flags each
	 * volume whose server is out of quota. Only the last exception caught is rethrown.
	 */
	private void checkSpace(List<HypervisorVolumeInfo> destinationVolumes) {
		StorageQuotaExceeded quotaExceeded = null;
		for (HypervisorVolumeInfo volumeInfo : destinationVolumes) {
			for (StorageControllerAndVolume controllerVolume : volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
				if (controllerVolume.getStorageServer() != null){
					try {
						storageSpaceHandler.checkSpace(controllerVolume.getStorageServer());
					}catch(StorageQuotaExceeded e) {
						volumeInfo.setQuotaExceeded(true);
						quotaExceeded = e;
					}
				}
			}
		}
		if (quotaExceeded != null) {
			throw quotaExceeded;
		}
	}
	
	@Override
	public void updateStatus(HypervisorBackupVmResult backupResult) {		
		// END marks COMPLETED. Any other state, SNAPSHOT_CREATED included, marks RUNNING.
		if(HypervisorBackupVmResult.State.END == backupResult.getState()) {
			logger.info("Setting backup worker status to completed based on VsphereBackupVmResult.getState  for Vm "+ this.sourceVm.getName());
			setBackupState(BackupState.COMPLETED);
		} else {
			logger.info("Setting backup worker status to Running based on VsphereBackupVmResult.getState for Vm "+ this.sourceVm.getName() + " processed bytes" + backupResult.getProcessedBytes());
			setBackupState(BackupState.RUNNING);
		}
		JobsessionContext jc = this.taskContext.getJobsessionContext();
		// Progress is recorded on every call. The throughput log and the quota check run only once
		// the update interval has passed.
		this.cbtBackupStatus.reportProgress(this.sourceVm.getName(), backupResult);
		long updateTime = System.currentTimeMillis();
		long elapsedTime = updateTime - lastUpdateTime;
		// The update interval is in seconds, so 60 gives 60000 ms. The block runs only when
		// strictly more time than that has passed.
		long duration = this.sourceVm.getUpdateInterval() * 1000L;
		if (elapsedTime > duration) {
			long currentBytes = backupResult.getProcessedBytes();
			long lastTransferSize = currentBytes - processedBytes;
			// Example: 65000 ms elapsed and 3,250,000 new bytes give 65 seconds and 50,000 bytes
			// per second. Seconds are truncated, so 65999 ms also counts as 65.
			long elapsedSeconds = (long) (elapsedTime / 1000.0);
			long byteSpeedPerSecond = (long) ((double) lastTransferSize / elapsedSeconds);
			String speed = ByteConversionUtil.byteToSize(byteSpeedPerSecond, 2);
			logger.info(String.format("Transfer update VM: %s transferred %s size %s in %s", this.sourceVm.getName(),currentBytes,lastTransferSize,elapsedSeconds));
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TRANSFERRED_THROUGHPUT_SINCE_LAST_UPDATE.toString(),
					this.sourceVm.getName(),
					ByteConversionUtil.byteToSize(currentBytes, 2),
					backupResult.getPercentage(),
					speed);
			// The baseline is reset before the quota check, so even after a quota failure the next
			// interval is measured from now.
			lastUpdateTime = updateTime;
			processedBytes = currentBytes;
			try {
				checkSpace(this.sourceVm.getDestinationVolumes());
			} catch (StorageQuotaExceeded e) {
				// Out of space: mark the VM as quota exceeded so the backup gets cancelled
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CANCELLING_VADP_BACKUP_VM.toString(),this.sourceVm.getName(),e.getMessage());
				// The job-session flag records the quota failure for the whole job. The VM flag
				// makes isCancelled return true on its next poll.
				jc.setProperty("VADP_TARGET_QUOTA_EXCEEDED", true);
				this.sourceVm.setQuotaExceeded(true);

				this.sourceVm.appendToLastErrorMessage(e.getMessage());
			}
		}
		
		// The combined all-VM message is pushed after every update, so it also reflects other VMs'
		// progress held in the shared status.
		this.messageUtils.cbtInProgressMessage(this.cbtBackupStatus.getMessage());
		if(!scriptExcutedOnce && backupResult.getState().equals(HypervisorBackupVmResult.State.SNAPSHOT_CREATED)){
			scriptExcutedOnce = true;
			this.utils.runSnapScript(this.sourceVm, false, jc);
		}
	}
	
	@Override
	public boolean assignStorageProxyForVadp(String vadpId) {
		// assign only one StorageProxyAgent to this Vadp
		synchronized (CbtBackupUpdateHandler.class) {
			OssmProxy ossmProxy = this.ossmProxyService.getByVadpId(vadpId);
			Map<String, StorageVolume> volumesToAssign = new HashMap<String, StorageVolume>();
			try {
				for (HypervisorVolumeInfo volumeInfo : this.sourceVm.getDestinationVolumes()) {
					for (StorageControllerAndVolume controllerVolume : volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
						StorageVolume dstVolume = controllerVolume.getVolumeInfo().getStorageVolume();
						// Any volume that needs no storage proxy makes the whole call return false
						// before anything is assigned. Assignment happens only after every volume
						// passes.
						if (!dstVolume.requiresStorageProxy()) {
							return false;
						}
						// The missing-proxy error is raised only when some volume requires a
						// proxy. This error and any other failure are rewrapped by the catch
						// below.
						if (ossmProxy == null) {
							throw new XSBException("No storage proxy found");
						}
						// Volumes reached through several controllers are deduplicated by id, so
						// each one is assigned once.
						if (!volumesToAssign.containsKey(dstVolume.getId())) {
							volumesToAssign.put(dstVolume.getId(), dstVolume);
						}
					}
				}
				for (StorageVolume vol : volumesToAssign.values()) {
					vol.assignStorageProxy(String.valueOf(ossmProxy.getAgentId()));
				}
				return true;
			} catch (Exception e) {
				throw new XSBException("Error assigning storage proxy",e);
			}
		}
	}
	
	@Override
	public void updateAccess(List<String> ipAddresses) {
		synchronized (CbtBackupUpdateHandler.class) {
			boolean updateAccessList = false;
			for (HypervisorVolumeInfo volumeInfo : this.sourceVm.getDestinationVolumes()) {
				for (StorageControllerAndVolume controllerVolume : volumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
					try {
						if (controllerVolume.getStorageServer() != null){
							String shareType;
							// The vmware hypervisor type with transport encryption enabled on the
							// server mounts over SMB. Every other case uses NFS.
							if (this.sourceVm.getHypervisorType().equalsIgnoreCase("vmware") && controllerVolume.getStorageServer().isTransportEncryptionEnabled()) {
								shareType = "smb";
							} else {
								shareType = "nfs";
							}
							StorageVolume dstVolume = controllerVolume.getVolumeInfo().getStorageVolume();
							StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume,shareType);
							List<String> accessList = new ArrayList<String>();
							// Starts from the clients already mounted, so the update adds to the
							// current access list rather than replacing it.
							String[] liveAccessList = mounter.getMountedClients();
							if (liveAccessList != null) {
								accessList.addAll(Arrays.asList(liveAccessList));
							}
							for (String ip : ipAddresses) {
								// Addresses already present and the loopback address are not
								// added. For example, current [a] with input [a, b] yields [a, b].
								if (!accessList.contains(ip) && !ip.equalsIgnoreCase("127.0.0.1")) {
									accessList.add(ip);
									updateAccessList = true;
									logger.info(String.format("Target volume %s include IP: %s",dstVolume.getName(),ip));
								}
							}
							// The flag is declared outside the volume loops, so after the first
							// added IP every later volume also calls updateShare.
							if (updateAccessList) {
								try {
									logger.info(String.format("Updating access list for %s to include IP: %s",dstVolume.getName(),accessList.toString()));
									mounter.updateShare(accessList, null, null);
								} catch (Exception e) {
									accessList.clear();
									throw e;
								}
							} else {
								logger.info(String.format("IP %s already included for volume %s",ipAddresses.toString(),dstVolume.getName()));
							}
						}
					} catch (Exception e) {
						// Any failure for a volume, including a rethrown updateShare error, ends
						// the whole update with a localized message that carries only the cause's
						// text.
						throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_UPDATE_ACCESS_VOLUME, e.getMessage()));
					}
				}
			}
		}
	}
	
	/**
	 * Synchronized with the setter, so a caller on another thread sees the latest state.
	 */
	public synchronized BackupState getBackupState() {
		return backupState;
	}
	
	private synchronized void setBackupState(BackupState backupState) {
		this.backupState = backupState;
	}
	
	/**
	 * Records the chosen proxy's name and address on the VM info.
	 */
	public void setProxy(String name, String ipAddress){
		this.sourceVm.setProxyName(name);
		this.sourceVm.setProxyIpAddress(ipAddress);
	}
}

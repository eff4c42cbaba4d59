/*
 * Maps datastore and raw-device-mapped disks to storage volumes. It first gathers every
 * HypervisorStorageMapInfo from the map and builds one Resolvable per disk, keyed by UUID. It
 * passes all of them to LunToVolumeResolverHelper in a single call, then walks the same list again
 * to attach each resolved volume and its server to the datastore info and mark it resolved with
 * its sub-policy and IA-mount state. Results are logged per datastore, and the resolved count goes
 * to MessageUtils. setStatusUpdater should be called before resolveDatastoreStorages, because its
 * value is handed to MessageUtils at the start of each run.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.util.Resolvable;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.ResolvableImpl;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.LunToVolumeResolverHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VirtualDiskVolumeResolver {
    /**
     * Joins the per-disk lines built in getDatastoreResolutionInformation.
     */
    private static final String MESSAGE_SEPARATOR =" ,";
    private static final Logger logger = LoggerFactory.getLogger(VirtualDiskVolumeResolver.class);
    
    private TaskStatusUpdater statusUpdater;
    private TaskContext taskContext;
    /**
     * UUID to Resolvable, filled while preparing the resolver input and read back by
     * resolveHLODiskPartition; it is never cleared, so a reused instance keeps entries from
     * earlier runs.
     */
    private Map<String,Resolvable> resolvableStorageLun = new HashMap<>();
    private ProtectionJobHelper protectionJobHelper;
    /**
     * Set once per run from the policy; decides whether a resolved, IA-mounted datastore gets a
     * warning instead of the resolved job log.
     */
    private boolean skipIAMountDS;
    
    @Autowired
    private LunToVolumeResolverHelper volumeHelper;
    @Autowired
    private ProtectionUtils protectionUtils;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private MessageUtils messageUtils ;
    
    
    /**
     * Reads the job helper from the job session context, so taskContext must already be assigned,
     * which is why resolveDatastoreStorages sets it before calling init.
     */
    private void init(){
    	this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    }
		
	public void resolveDatastoreStorages(Map<HypervisorInfo,List<HypervisorStorageMapInfo>> datastoreStorages, TaskContext taskContext, String subPolicyType, String subPolicyName, String subPolicySubType) {

		// set objects locally for use later
		this.taskContext = taskContext;
		this.messageUtils.setStatusUpdater(this.statusUpdater);
		init();

		// Collect all datastores from the map
		List<HypervisorStorageMapInfo> vmfsDatastoreInfos = findVmfsDatastores(datastoreStorages, subPolicySubType);
		
		// With no datastores the method returns before the begin and end messages, so neither is
		// emitted.
		if(vmfsDatastoreInfos.size()==0) {
			return;
		}
		
		this.messageUtils.resolveVmfsDatastoresBeginMessages(subPolicySubType);
		this.skipIAMountDS = PolicyUtils.isSkipIAMounts(this.protectionJobHelper, subPolicyName);
		
		List<Resolvable> resolvables = new ArrayList<Resolvable>();
		
		
		// prepare the resolver input
		for (HypervisorStorageMapInfo datastoreStorageInfo : vmfsDatastoreInfos)
		{
			// A failure for one datastore is logged and the loop moves on; any of its disks added
			// before the exception remain in the resolver input.
			try{
				if(datastoreStorageInfo.isRdm()){
					Resolvable resolvable =new ResolvableImpl(datastoreStorageInfo.getHypervisorDisk().getSerial(), datastoreStorageInfo.getHypervisorDisk().getUniqueId(), datastoreStorageInfo.getHypervisorDisk().getVendor(), Resolvable.LunType.LUN);
					resolvables.add(resolvable);
					this.resolvableStorageLun.put(resolvable.getUUID(), resolvable);
				}else{
					Collection <HypervisorScsiDisk> diskPatitions = datastoreStorageInfo.getHypervisorVolume().getDisks();
					for(HypervisorScsiDisk p : diskPatitions){
						
						String diskId = p.getSerial();
						String diskType = p.getVendor().trim();
						
						// The serial is passed as both of the first two arguments, with the
						// trimmed vendor as the type.
						Resolvable resolvable =new ResolvableImpl(p.getSerial(), diskId, diskType, Resolvable.LunType.LUN);
						logger.info(LogUtil.getMessage(null, LogMessages.RESOLVABLE_LUN, resolvable.getUUID()));

						resolvables.add(resolvable);
						resolvableStorageLun.put(resolvable.getUUID(), resolvable);
					}
				}
			} catch (Exception e) {
				logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_RESOLVE_STORAGE, datastoreStorageInfo.getName()));
			}

		}

		// resolve the volumes
		volumeHelper.resolveVolumes(this.taskContext, resolvables);
		
		for (Resolvable resolvable : resolvables) {
			logger.info(LogUtil.getMessage(null, LogMessages.RESOLVABLE_RESOLVED,resolvable.getUUID(),resolvable.isResolved(),resolvable.getVolume()));
		}
		
		// prepare the output

		for (HypervisorStorageMapInfo datastoreStorageInfo : vmfsDatastoreInfos)
		{
			// An exception for one datastore, including a failed lookup in
			// resolveHLODiskPartition, is logged, and that datastore keeps whatever state was
			// already set.
			try{
				if (datastoreStorageInfo.isRdm()){
					resolveHLODiskPartition(datastoreStorageInfo, datastoreStorageInfo.getHypervisorDisk(), subPolicyType, subPolicyName, subPolicySubType);
				} else{			
					Collection<HypervisorScsiDisk> diskPartitions = datastoreStorageInfo.getHypervisorVolume().getDisks();
					for(HypervisorScsiDisk p : diskPartitions){
						// The parameter is reassigned from the first disk's vendor when empty, and
						// the value sticks for later disks, later datastores and the end message.
						// Example: a null subtype with a first disk from vendor IBM makes every
						// later call use IBM.
						if(subPolicySubType == null || subPolicySubType.isEmpty()){
							subPolicySubType = p.getVendor();
						}
						resolveHLODiskPartition(datastoreStorageInfo, p, subPolicyType, subPolicyName, subPolicySubType);
					}		
				}	

			} catch (Exception e) {	
				logger.error(LogUtil.getMessage(null, LogMessages.UNABLE_RESOLVE_STORAGE, datastoreStorageInfo.getName()));
			}
		}
		
		// report the results
		printResolutionDetails(vmfsDatastoreInfos);
		
		// Counts datastores, not disks, so a datastore with several resolved disks counts once.
		int total = findResolvedDatastoresCount (vmfsDatastoreInfos);
		this.messageUtils.resolveVmfsDatastoresEndMessages(subPolicySubType, total);
	}


	public void setStatusUpdater(TaskStatusUpdater updater) {
		this.statusUpdater= updater;
	}
	
	/**
	 * The lookup key must match a UUID stored during preparation: normally the disk serial, but
	 * for vendor ibm (compared trimmed and case-insensitively) the unique id with "naa." removed,
	 * so "naa.X" becomes "X". If no entry matches, get returns null and the following call throws,
	 * which the caller's catch logs.
	 */
	private void resolveHLODiskPartition(HypervisorStorageMapInfo dsStorageInfo, HypervisorScsiDisk diskPartition, String subPolicyType, String subPolicyName, String policySubType){
		String diskId = diskPartition.getSerial();

		// IBM disks are looked up by their unique id without the "naa." prefix
		if(diskPartition.getVendor().trim().equalsIgnoreCase("ibm")){
			diskId = diskPartition.getUniqueId().replace("naa.","").trim();
		}
	
		Resolvable resolvable = resolvableStorageLun.get(diskId);
		
		// An unresolved disk leaves the datastore untouched, while any single resolved disk marks
		// the whole datastore resolved.
		if(resolvable.isResolved()){
			boolean isIAmounted = this.protectionUtils.isIAMounted(taskContext, resolvable.getUUID());
			StorageVolume storageVolume = resolvable.getVolume();	
			VolumeInfo volumeInfo = new VolumeInfo(storageVolume.getName(),null);
			volumeInfo.setStorageVolume(storageVolume);

			HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume = dsStorageInfo.addControllerAndVolume(resolvable.getServer(), volumeInfo);
			// Keyed by the disk's unique id; getDatastoreResolutionInformation reads it back by
			// the same key.
			dsStorageInfo.addToDiskStorageMap(diskPartition.getUniqueId(), ctrlAndVolume);

			logger.info(LogUtil.getMessage(null, LogMessages.RESOLVED_DISK_PARTITION_COMMON_STORAGE, diskPartition.getUniqueId(), storageVolume.getName()));

			dsStorageInfo.setResolved(true);
			dsStorageInfo.setSubPolicyName(subPolicyName);
			dsStorageInfo.setSubPolicyType(subPolicyType);
			dsStorageInfo.setSubPolicySubType(policySubType);
			dsStorageInfo.setIAMounted(isIAmounted);
		}

	}

	
	
	/**
	 * Flattens the lists of every hypervisor in the map into one list without filtering out any
	 * entry; the order follows the map's iteration.
	 */
	private List<HypervisorStorageMapInfo> findVmfsDatastores(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> datastoreStorages, String subPolicySubType) {
	
		List<HypervisorStorageMapInfo> vmfsDatastoreInfos = new ArrayList<>();

		for (Map.Entry<HypervisorInfo,List<HypervisorStorageMapInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
			List<HypervisorStorageMapInfo> rdmdatastores = datastoresStoragesEntry.getValue();
			for (HypervisorStorageMapInfo datastoreStorageInfo : rdmdatastores) {
				vmfsDatastoreInfos.add(datastoreStorageInfo);
			}
		}
		return vmfsDatastoreInfos;
	}
	
	/**
	 * Each datastore gets one of three outcomes: a warning when resolved but skipped as
	 * IA-mounted, a job log when resolved, or an error log when unresolved.
	 */
	private void printResolutionDetails(List<HypervisorStorageMapInfo> vmfsDatastoreInfos) {
		
		for (HypervisorStorageMapInfo dsStorageInfo : vmfsDatastoreInfos) {
			String details = getDatastoreResolutionInformation(dsStorageInfo);
			if(dsStorageInfo.isResolved ()) {
				if(this.skipIAMountDS && dsStorageInfo.isIAMounted()) {
					String message = LogUtil.getMessage(null, LogMessages.INFO_VMFS_DATASTORE_IAMOUNTED, dsStorageInfo.getName());
					logger.warn(message);
				}else {
					String message = LogUtil.getMessage(null, LogMessages.INFO_VMFS_DATASTORE_RESOLVED, dsStorageInfo.getName(), details);
					LogUtil.jobLog(logger, message);
				}
			} else {
				String message = LogUtil.getMessage(null, LogMessages.ERROR_VMFS_DATASTORE_RESOLUTION, dsStorageInfo.getName(),details);
				logger.error(message);
			}
		}	

	}
	
	/**
	 * Returns one line per disk that has a storage mapping, or an empty string when none do.
	 */
	private String getDatastoreResolutionInformation(HypervisorStorageMapInfo dsStorageInfo) {
		StringBuilder completeMessage = new StringBuilder();
		List<HypervisorScsiDisk> disks = new ArrayList<>();

		if (dsStorageInfo.isRdm()){
			disks.add(dsStorageInfo.getHypervisorDisk());
		} else {
			disks = (List<HypervisorScsiDisk>) dsStorageInfo.getHypervisorVolume().getDisks();
		}
		
		for(HypervisorScsiDisk disk : disks) {
			HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume = dsStorageInfo.getStorageForDisk(disk.getUniqueId());
				// disks that were not resolved have no storage mapping
				if(ctrlAndVolume == null) {
					continue;
				}
				String message = LogUtil.getMessage(null, LogMessages.INFO_DISK_PARTITION_RESOLVED_NON_CLUSTER, disk.getName(), ctrlAndVolume.getVolumeInfo().getName(), ctrlAndVolume.getStorageServer().getName());
				// The separator goes only between entries: two disks give "m1 ,m2".
				if(completeMessage.length() > 0) {
					completeMessage.append(MESSAGE_SEPARATOR);
				}
				completeMessage.append(message);
		}
		
		return completeMessage.toString();
	}

	private int findResolvedDatastoresCount(List<HypervisorStorageMapInfo> vmfsDatastoreInfos) {
		int count = 0;
		for (HypervisorStorageMapInfo dsStorageInfo : vmfsDatastoreInfos) {
			if(dsStorageInfo.isResolved ()) {
				count++;
			}
		}
		return count;
	}	

}

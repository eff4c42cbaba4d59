/*
 * Matches database disks from the common storage vendors to a storage controller and volume, then
 * marks each matched disk as protectable by snapshot. resolveDatabaseStorages is the entry point.
 * It filters the disks by vendor and reads the sub-policy from the job context. It then tries the
 * previous run's storage catalog, and lists live LUNs only if some disk is still unmatched. The
 * filtered disk list and the server-to-LUN map are instance state shared by these steps, and
 * getDiscoveredVolume reads that state afterwards to group the resolved volumes by server.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 *
 * <p>This class resolves the database disks with volumes and storage controller.</p>
 *
 */
@Component
@Scope("prototype")
public class DBDiskResolver {
	private static final Logger logger = LoggerFactory.getLogger(DBDiskResolver.class);
	private TaskContext taskContext;
	/**
	 * Filled by findDatabaseDisks and never cleared, so calling resolveDatabaseStorages twice on
	 * one instance appends the same disks again.
	 */
	private List<DBDiskInfo> databaseDisks = new ArrayList<>();
	/**
	 * Filled only when the live pass runs; keys are the registered servers whose storage type
	 * matches the sub-policy sub-type.
	 */
	private Map<StorageServer,Set<StorageLun>> storageServersAndLuns =  new HashMap<>();
	/**
	 * The three sub-policy fields are set together by getSubPolicyNameAndType and copied onto
	 * every disk and volume that gets resolved.
	 */
	private String subPolicyName;
	private String subPolicyType;
	private String subPolicySubType;
	//IBM,Pure,Netapp,FileServer,Nimble and other common storage vendors
	private String[] commonStorageVendors = {"IBM", "PURE", "NETAPP", "FileServer", "Nimble"};
	//VMware storage vendors
	private String[] vMwareStorageVendors = {"VMware"};
	/**
	 * The VMware check does an exact, case-sensitive set lookup, while isCommonStorageVendor
	 * ignores case.
	 */
	private Set<String> vmwareStorageVendorSet = new HashSet<>(Arrays.asList(vMwareStorageVendors));

	@Autowired
	private StorageSessionFactory storageFactory;
	@Autowired
	private MessageUtils messageUtils;
		
	/**
	 * Pairs a disk's vendor and model; it is a non-static inner class, so it is only created from
	 * an instance of the resolver.
	 */
	public class StorageVendorModel{
		
		String vendor;
		String model;
		
		StorageVendorModel(String vendor,String model){
			this.vendor = vendor;
			this.model = model;
		}

		public String getVendor() {
			return vendor;
		}

		public void setVendor(String vendor) {
			this.vendor = vendor;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}
		
	}

	/**
	 * The task context is stored first because the catalog pass, the server lookup and the
	 * sub-policy lookup all read it.
	 */
	public void resolveDatabaseStorages(Set<DatabaseInfo.DBDiskInfo> allDatabaseDisks,TaskContext taskContext) {
		this.taskContext = taskContext;
		findDatabaseDisks(allDatabaseDisks);
		// With no common-vendor disk, no begin or end message is sent and the sub-policy fields
		// stay unset.
		if (databaseDisks.size() == 0) return;
		// This must run before the messages and both passes, since they use subPolicySubType.
		getSubPolicyNameAndType();
		messageUtils.resolveDatabasesBeginMessages(subPolicySubType);
		resolveDatabaseDisksUsingCatalog();
		// If any disk is still unresolved, the live pass rescans every disk, so a disk resolved
		// from the catalog can be overwritten by a live match.
		resolveDatabaseDisksUsingLiveInfo();
		// Counts the filtered disks flagged protectable by snapshot, which
		// setStorageControllerAndVolumeInfo sets on each resolved disk.
		int total = findResolvedDatabasesCount();
		messageUtils.resolveDatabasesEndMessages(subPolicySubType,total);		
	}
	
	public void setStatusUpdater(TaskStatusUpdater statusUpdater){
		messageUtils.setStatusUpdater(statusUpdater);
	}
		
	private void resolveDatabaseDisksUsingLiveInfo() {
		// Skips contacting the storage servers when the catalog already resolved every disk.
		if (isAllDisksResolved()) return;
		// Builds the server-to-LUN map that resolveDatabaseDisk scans; it adds to any sets left
		// from an earlier call.
		getStorageServersAndLuns();
		for (DBDiskInfo databaseDisk : databaseDisks) {
			resolveDatabaseDisk(databaseDisk);
		}
	}

	/**
	 * Checks whether every database disk has been resolved to a storage controller and volume.
	 * @return true if no database disk is left unresolved
	 */
    private boolean isAllDisksResolved(){
    	for(DBDiskInfo databaseDisk: this.databaseDisks){
    	    StorageControllerAndVolume storageControllerAndVolume = databaseDisk.getStorageControllerAndVolume();
    	    if (storageControllerAndVolume == null) return false;
    	}
    	return true;
    }
	
	private void resolveDatabaseDisksUsingCatalog() {
		String logMsg = "";
		// The catalog provider is looked up by name in the job session properties.
		ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext)this.taskContext.getJobsessionContext().getProperty("catalogProvider");
		List<StorageCatalogVolume> storageVolumes = catalogProviderContext.getStorageVolumesFromPreviousRun(this.taskContext.getJobsessionContext().getJobId());
		if ((storageVolumes == null) || (storageVolumes.size() == 0)) {
			logger.info("No storage volumes from previous job instances.");
			return;
		}
		Map<String, StorageCatalogVolume> storageDiskIdToVolumeMap = new HashMap<>();
		for (StorageCatalogVolume storageVolume : storageVolumes) {
			String[] storageDiskIds = storageVolume.getStorageDiskIds();
			if (null != storageDiskIds) {
				for (String storageDiskId : storageDiskIds) {
					if (null != storageDiskId) {
						storageDiskIdToVolumeMap.put(storageDiskId.toLowerCase(), storageVolume);
					} else {
						logMsg = String.format("Storage volume (%s) has a null disk ID.", (null != storageVolume && null != storageVolume.getName()) ? storageVolume.getName() : "");
						logger.warn(logMsg);
					}
				}
			} else {
				logMsg = String.format("Storage volume (%s) does not have disk IDs.", (null != storageVolume && null != storageVolume.getName()) ? storageVolume.getName() : "");
				logger.warn(logMsg);
			}
		}
		// Only servers of the sub-policy's storage type are returned, so a catalog volume on
		// another type of server is not found in the map.
		StorageServer[] storageServers = getStorageServers();
		if ((storageServers == null) || (storageServers.length == 0)) {
			logger.error("There are no storage controllers registered of type " + subPolicySubType.toLowerCase());
			return;
		}
		// If two servers share a storage ID, the later one in the array is kept.
		Map<String,StorageServer> storageIdToStorageServerMap = new HashMap<>();
		for (StorageServer storageServer : storageServers) {
			storageIdToStorageServerMap.put(storageServer.getStorageId(), storageServer);
		}
		Map<String,VolumeInfo> volPkToVolumeInfosMap = new HashMap<>();		
		for (DBDiskInfo databaseDisk : databaseDisks) {
			// A disk with a null ID throws a NullPointerException here, which ends the whole
			// resolution.
			String diskId = databaseDisk.getId().toLowerCase();
			StorageCatalogVolume storageCatalogVoulme = storageDiskIdToVolumeMap.get(diskId);
			if (storageCatalogVoulme == null) {
				logger.info("Failed to get a volume for disk from catalog");
				continue;
			}
			String storageId = storageCatalogVoulme.getStorageId();
			StorageServer storageServer = storageIdToStorageServerMap.get(storageId);
			// The disk stays unresolved and is left for the live pass.
			if (storageServer == null) {
				logger.error("Failed to get a storage server for id:"+storageId);
				continue;
			}
			String volumePk = storageCatalogVoulme.getPrimaryKey();
			VolumeInfo volumeInfo = volPkToVolumeInfosMap.get(volumePk);
			if (volumeInfo == null) {
				StorageVolume storageVolume = null;
				try {
					// The catalog only supplies the primary key; the volume itself is fetched live
					// from the server, so a volume deleted since the previous run lands in the
					// catch below.
					storageVolume = storageServer.getVolume(volumePk, null);
				}catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
					logger.error("Failed to find a storage volume with id:" + volumePk);
					// Any of the three storage errors skips only this disk.
					continue;
				}

				// The volume name comes from the live volume, not from the catalog entry.
				volumeInfo = new VolumeInfo(storageVolume.getName(), storageVolume);
			}
			setStorageControllerAndVolumeInfo(databaseDisk, storageServer, volumeInfo);
			LogUtil.jobLog(logger,"Database disk with id "+databaseDisk.getId()+" is resolved to volume:" + volumeInfo.getName() +" on server " +storageServer.getName()+ "(using catalog)");
		}
	}
	
	/**
	 * Any failure, including failing to open the session, is logged and yields null, which both
	 * callers treat the same as no servers.
	 */
	private StorageServer[] getStorageServers(){
		StorageSession session = null;
		StorageServer[] storageServers = null;
		try {
			this.taskContext.getJobsessionContext().getRunAsUserContext();
			session = storageFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
			// The sub-type is lowercased to form the storage type, so "NETAPP" queries type
			// "netapp"; a null sub-type throws inside the try and also yields null.
			storageServers = session.getServersByStorageType(subPolicySubType.toLowerCase()).toArray(new StorageServer[0]);
		}catch(Exception e) {
			logger.error("Failed to get storages:" + e.getLocalizedMessage());
		}
		return storageServers;
	}

	/**
	 * Scans LUNs across servers in HashMap order and stops at the first LUN whose lowercased NAA
	 * ID contains the lowercased disk ID; for example, disk ID "ABC1" matches NAA ID
	 * "naa.abc1230", and when several LUNs match, the first one visited wins.
	 */
	private void resolveDatabaseDisk(DBDiskInfo dbDiskInfo) {
		String diskId = dbDiskInfo.getId().toLowerCase();
	    logger.info("Disk id is:"+diskId);
	    for(Map.Entry<StorageServer, Set<StorageLun>> serverLunsEntry:storageServersAndLuns.entrySet()){
	        StorageServer storageServer = serverLunsEntry.getKey();
	        Set<StorageLun> storageLuns = serverLunsEntry.getValue();
	        for(StorageLun storageLun: storageLuns){
	            // The LUN is set before the match test and for every LUN visited, so on a match
	            // the disk holds the matching LUN, and with no match it holds the last LUN
	            // scanned; the sub-type comparison is case-sensitive.
	            if(subPolicySubType.equals("NETAPP")) 
	            	dbDiskInfo.setStorageLun(storageLun);
	            if(storageLun.getNaaId().toLowerCase().contains(diskId)){
	                StorageVolume storageVolume = storageLun.getVolume();
	                VolumeInfo volumeInfo = new VolumeInfo(storageVolume.getName(),storageVolume);
	                setStorageControllerAndVolumeInfo(dbDiskInfo, storageServer, volumeInfo);
	    			LogUtil.jobLog(logger,"Database disk with id "+dbDiskInfo.getId()+" is resolved to volume:" + volumeInfo.getName() + " on server " + storageServer.getName() + "(using live data)");
	                return;
	            }
	        }
	    }
	}

	/**
	 * Records the match on both the disk and the volume; the volume's sub-type comes from the
	 * server's storage type in upper case, while the disk's comes from the sub-policy.
	 */
	private void setStorageControllerAndVolumeInfo(DBDiskInfo dbDiskInfo,StorageServer storageServer, VolumeInfo volumeInfo) {
		StorageControllerAndVolume storageControllerAndVolume = new StorageControllerAndVolume(storageServer,volumeInfo);
		dbDiskInfo.setStorageControllerAndVolume(storageControllerAndVolume);
		// This flag is what findResolvedDatabasesCount counts.
		dbDiskInfo.setProtectableBySnapshot(true);
		dbDiskInfo.setSubPolicyName(this.subPolicyName);
		dbDiskInfo.setSubPolicyType(this.subPolicyType);	
		dbDiskInfo.setSubPolicySubType(this.subPolicySubType);
		dbDiskInfo.addStorageType(storageServer.getStorageType());
		volumeInfo.setSubPolicyName(this.subPolicyName);
		volumeInfo.setSubPolicyType(this.subPolicyType);
		volumeInfo.setSubPolicySubType(storageServer.getStorageType().toUpperCase());
	}

	/**
	 * Compares ignoring case, so "netapp" and "NetApp" both match "NETAPP"; a null vendor returns
	 * false because equalsIgnoreCase(null) is false.
	 */
	private boolean isCommonStorageVendor(String storageVendor){
		for(String vendor: commonStorageVendors){
			if(vendor.equalsIgnoreCase(storageVendor))
		      return true;
		}
		return false;
	}

	
	/**
	 * Keeps disks whose vendor is non-null and in commonStorageVendors; each kept disk is appended
	 * to databaseDisks.
	 */
	private void findDatabaseDisks(Set<DBDiskInfo> allDatabaseDisks){

	    for(DBDiskInfo databaseDisk:allDatabaseDisks){
	    	String storageVendor = databaseDisk.getVendor();
	          if(storageVendor!=null && isCommonStorageVendor(storageVendor))
	              databaseDisks.add(databaseDisk);
	    }
	}
	
	/**
	 * Returns the vendor and model of the first common-vendor disk in the set's iteration order,
	 * or null when there is none.
	 */
	private StorageVendorModel findStorageVendorAndModel(Set<DBDiskInfo> allDatabaseDisks){

		for(DBDiskInfo databaseDisk:allDatabaseDisks){
	    	String storageVendor = databaseDisk.getVendor();
	         if(storageVendor!=null && isCommonStorageVendor(storageVendor))
	              return  new StorageVendorModel(storageVendor,databaseDisk.getModel());
			
		}
		
		return null;
	}
	
		
	private void getStorageServersAndLuns() {
	    StorageServer[] storageServers = getStorageServers();
	    if ((storageServers == null) || (storageServers.length == 0)) {
	        logger.error("There are no storage controllers registered...");
	        return;
	    }
	    for (StorageServer storageServer : storageServers) {
	        StorageLun[] storageLuns = null;
	        // LUNs are requested without volumes.
	        StorageLunGetParams params = new StorageLunGetParams();
	        params.setWithVolumes(false);
	        try {
	            storageLuns = storageServer.getLuns(params);
	        } catch (Exception e) {
	            logger.error("Failed to get LUNS from storage server "+storageServer.getName()+":"+e.getLocalizedMessage()+" You can ignore the message if the resource in this policy does not use this storage.");
	            continue;
	        }
	        if ((storageLuns == null) || (storageLuns.length == 0)) {
	            logger.info("There are no luns for storage controller");
	        } else {
	            for (StorageLun storageLun : storageLuns) {
	                logger.info("LUN information:" + storageLun.getNaaId());
	                addToStorageServersAndLuns(this.storageServersAndLuns, storageServer, storageLun);
	            }
	        }
	    }
	}
	
	/**
	 * Creates the server's LUN set on first use and adds the LUN to it.
	 */
	private void addToStorageServersAndLuns(Map<StorageServer,Set<StorageLun>> storageServersAndLuns,StorageServer storageServer,StorageLun storageLun){

	    Set<StorageLun> storageLuns = storageServersAndLuns.get(storageServer);
	    if(storageLuns==null){
	        storageLuns = new HashSet<StorageLun>();
	        storageServersAndLuns.put(storageServer, storageLuns);
	    }
	    storageLuns.add(storageLun);
	}

	
	
	/**
	 * Return the number of databases to which storage resolution was successful and marked to be protected by Storage Snapshot 
	 * @return the number of disks protectable by snapshot
	 */
	private int findResolvedDatabasesCount(){
		
		int count = 0;
		for(DBDiskInfo dsStorageInfo : databaseDisks){
    		if(dsStorageInfo.isProtectableBySnapshot())
    			count++;
		}		
		return count;
	}
	
	/**
	 * The backup kinds are tested in a fixed order and the first true one wins; if none is true,
	 * the name and type keep their earlier values, which are null on a fresh instance, and the
	 * sub-type is looked up with that name.
	 */
	private void getSubPolicyNameAndType() {
		
		// A missing policy-info property makes the next line throw a NullPointerException.
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		if(swfPolicyInfo.isStorageBackup("SNAPSHOT")){
			this.subPolicyName = swfPolicyInfo.getStoragePrimarySnapshotSubPolicyName();	
			this.subPolicyType = "SNAPSHOT";
		}else if(swfPolicyInfo.isIbmGlobalMirrorBackup()){
			this.subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();
			this.subPolicyType = "MIRROR";
		}else if(swfPolicyInfo.isCommonStorageReplicationBackup()){
			this.subPolicyName = swfPolicyInfo.getCommonStorageReplicationSubPolicyName();
			this.subPolicyType = "MIRROR";
		}else if(swfPolicyInfo.isIbmSafeGuardBackup()){
			this.subPolicyName = swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname();
			this.subPolicyType = "SAFEGUARD";
		}
		
		this.subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
	}
	
	/**
	 * Mark all disks from VMware storage vendors as protectable by VMware
	 * @param allDatabaseDisks the disks to check
	 * @param taskContext the task context
	 */
	public void resolveVMwareDisks(Set<DBDiskInfo> allDatabaseDisks,TaskContext taskContext){
		// Works on the given set directly and does not touch databaseDisks, so it does not depend
		// on resolveDatabaseStorages having run.
		int total = 0;
		messageUtils.resolveDatabasesBeginMessages("VMware");
		for (DBDiskInfo databaseDisk : allDatabaseDisks) {
			if (databaseDisk.getVendor() != null && vmwareStorageVendorSet.contains(databaseDisk.getVendor())) {
				databaseDisk.setProtectableByVMware(true);
				total++;
			}
		}
		messageUtils.resolveDatabasesEndMessages("VMware", total);
	}

	/**
	 * Returns an empty map until resolveDatabaseStorages has resolved at least one disk; each
	 * server maps to the volumes of its resolved disks, and whether repeated volumes collapse in
	 * the set depends on how VolumeInfo defines equality.
	 */
	public Map<StorageServer,Set<VolumeInfo>> getDiscoveredVolume() {
	
		Map<StorageServer, Set<VolumeInfo>> storageAndVolumeMap = new HashMap<>();
		List<DBDiskInfo> diskInfos = this.databaseDisks;
		for(DBDiskInfo dbDiskInfo: diskInfos) {
			StorageControllerAndVolume storageAndVolume =dbDiskInfo.getStorageControllerAndVolume(); 
			// disks that were not resolved have no volume to report
			if (storageAndVolume == null) continue;
			Set<VolumeInfo> volumeInfo = storageAndVolumeMap.computeIfAbsent(storageAndVolume.getStorageServer(), server -> new HashSet<VolumeInfo>());
			volumeInfo.add(storageAndVolume.getVolumeInfo());
		}
		return storageAndVolumeMap;
	}
}

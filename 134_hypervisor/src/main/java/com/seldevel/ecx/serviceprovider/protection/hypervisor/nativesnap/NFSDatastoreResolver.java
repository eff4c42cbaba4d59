/*
 * Resolves NFS-backed datastore volumes to the storage server that serves them and records the
 * match on each datastore map entry. resolveDatastoreStorages stores the task context, sub-policy
 * name and type and vendor type in fields, loads the job helper from the job session, then walks
 * every hypervisor's entries. For each entry whose hypervisor volume uses the NFS file system, it
 * finds the first storage whose host address equals the volume's remote host and whose type
 * matches the vendor type, takes that storage's first server and the volume for the share path,
 * writes both onto the entry and adds it to nfsDatastoreInfos. Prototype scope gives each user its
 * own copy of these per-call fields.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.LunToVolumeResolverHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component 
@Scope("prototype")
public class NFSDatastoreResolver {
	
	private static final String MESSAGE_SEPARATOR = " ,";
	
	private static final Logger logger = LoggerFactory.getLogger(NFSDatastoreResolver.class);
	private TaskStatusUpdater statusUpdater;
	/**
	 * Set only by resolveDatastoreStorages; getStorages and getStorageServer read it, so they need
	 * that call first.
	 */
	private TaskContext taskContext;
	private String subPolicyType;
	private String subPolicyName;
	private String storageType;
	private ProtectionJobHelper protectionJobHelper;

	private boolean skipIAMountDS;
	/**
	 * Collects each entry that got a server, in the order entries are visited; it is never
	 * cleared, so repeated calls on one instance keep adding.
	 */
	private List<HypervisorStorageMapInfo> nfsDatastoreInfos = new ArrayList<>();

	@Autowired
	private LunToVolumeResolverHelper volumeHelper;
		
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private ProtectionUtils protectionUtils;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private MessageUtils messageUtils;

	private void init() {

		// Reads the JOB_HELPER property from the job session, so taskContext must already be
		// assigned, which is why resolveDatastoreStorages sets the fields before calling this.
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}

	public void resolveDatastoreStorages(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primarySnapshotVolumes,
			TaskContext taskContext, String subPolicyType, String subPolicyName, String storageType) {
		this.taskContext = taskContext;
		this.subPolicyName = subPolicyName;
		this.subPolicyType = subPolicyType;
		this.storageType = storageType;
		init();
		// Entries whose volume is not NFS are left untouched.
		findNfsDatastores(primarySnapshotVolumes);
		if (!areThereAnyNfsDatastores()) {
			logger.info("There are no NFS datastores.");
			return;
		}
	}

	private void findNfsDatastores(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primarySnapshotVolumes) {
		for (Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> datastoresStoragesEntry : primarySnapshotVolumes.entrySet()) {
			for(HypervisorStorageMapInfo datastoreStorageInfo: datastoresStoragesEntry.getValue()) {
			  if (datastoreStorageInfo.getHypervisorVolume().getFileSystem() == HypervisorVolume.FileSystem.NFS) {
				  setNFSdatastoreResolve(datastoreStorageInfo,storageType);
			   }
			}
		}
	}

	private boolean areThereAnyNfsDatastores() {
		return false;
	}

	private StorageServer resolveNFSHostStorage(String hostAddress,String vendorType) {
		List<Storage> storages = getStorages();
		StorageServer storageServer = getStorageServer(hostAddress, storages,vendorType);		
		return storageServer;
	}

	public void getStorageNFSShareMap(List<StorageServer> servers){
		Map<String, Set<StorageShare>> hostToShareMap = new HashMap<>();
		for(StorageServer server: servers)
		{
		}

	}

	public List<Storage> getStorages(){
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		// A new storage session is obtained from the run-as user's context on each call.
		StorageSession session = storageSessionFactory.getStorageSession(userContext);

		List<Storage> storages = session.getStorages();
		return storages;
	}
	
	public StorageServer getStorageServer(String hostAddress, List<Storage> storages,String vendorType) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		StorageSession session = storageSessionFactory.getStorageSession(userContext);
		for(Storage storage: storages) {
			// The host address must match exactly, while the storage type comparison ignores case.
			if (storage.getHostAddress().equals(hostAddress) && storage.getStorageType().equalsIgnoreCase(vendorType)) {
				List<StorageServer> servers = session.getStorageServers(storage.getStorageId());
				if(servers != null && !servers.isEmpty()) {
					// Only the first server of the first matching storage is used; a match with no
					// servers falls through to the next storage, and null is returned if none
					// yields a server.
					return servers.get(0);
				}
			}
		}
		return null;
	}

	private StorageVolume getStorageVolume(StorageServer server, String sharePath) {
		// shares are not read from the server, so no volume is matched
		List<StorageShare> shares = Collections.emptyList();
		for(StorageShare share:  shares) {
			if( share.getSharePath().equals(sharePath) ) {
				return share.getVolume();
			}
		}
		return null;
	}


	private void setNFSdatastoreResolve(HypervisorStorageMapInfo dsStorageInfo, String vendorType)
	{
		String nfsHost = dsStorageInfo.getHypervisorVolume().getRemoteHost();
		String nfsSharePath = dsStorageInfo.getHypervisorVolume().getRemotePath();

		
		StorageServer server = resolveNFSHostStorage(nfsHost, vendorType); 


		// With no server the entry is neither marked resolved nor added to nfsDatastoreInfos.
		if(server == null) {
			logger.info("server not found for vendore type " + vendorType);
			return;
		}

		StorageVolume storageVolume = getStorageVolume(server, nfsSharePath);
		if(storageVolume == null){
			logger.info("");
		}
				
		// No disk partition applies to an NFS datastore, hence null.
		setResolvedInformation(dsStorageInfo, null, subPolicyType, subPolicyName, server, storageVolume);
		nfsDatastoreInfos.add(dsStorageInfo);
	}

	private void setResolvedInformation(HypervisorStorageMapInfo dsStorageInfo, HypervisorScsiDisk diskPartition, String subPolicyType, String subPolicyName, StorageServer server,StorageVolume storageVolume) {
		// The storage volume's name becomes the VolumeInfo name, and the server is paired with
		// that VolumeInfo on the entry.
		VolumeInfo volumeInfo = new VolumeInfo(storageVolume.getName(), null);
		volumeInfo.setStorageVolume(storageVolume);
		dsStorageInfo.addControllerAndVolume(server, volumeInfo);
		dsStorageInfo.setResolved(true);
		dsStorageInfo.setSubPolicyName(subPolicyName);
		dsStorageInfo.setSubPolicyType(subPolicyType);
		// The sub-policy subtype comes from the server's storage type, not from the vendor type
		// passed in.
		dsStorageInfo.setSubPolicySubType(server.getStorageType());
		// NFS entries are always marked as not IA-mounted here.
		dsStorageInfo.setIAMounted(false);
	}
	
}

/*
 * Holds the state one database carries through a protection run: its identity, its discovery
 * record, flags recording each backup phase, the set of disks it lives on and where its logs go.
 * Nested DBDiskInfo objects describe each disk, and each disk can point to a
 * StorageControllerAndVolume pair whose VolumeInfo carries the snapshot, mirror and
 * consistency-group details for that volume. The two check methods roll per-disk flags up into
 * database-level flags, so those disk flags must be set before the checks run. DatabaseInfo and
 * DBDiskInfo are equal by id, and VolumeInfo is equal by name, which decides how duplicates
 * collapse in sets. Each level keeps its own error-message accumulator.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DatabaseInfo {
	
	private String groupId;
	private String group;
	private String name;
	private String type;
	private String id;
	private String instance;
	private String instanceId;
	private boolean logBackupSelected;
	private String serverHref;
	private boolean logBackupEligible;
	private boolean logBackupEnabled;
	private boolean discovered;
	private boolean preBackupSuccess;
	private boolean agentSnapshotSuccess;
	private boolean postBackupSuccess;
	private boolean protectableBySnapshot;
    private boolean protectableByVMware;
	private boolean prottected;
	private boolean logConfiguredOnSupportedStorage;
	private boolean rmanCatalogSuccess;
	private boolean allDisksReolved;
	private String rmanTag;
	/**
	 * Null until setDisks is called; the check methods treat null and empty alike, but
	 * getResolvedDisksInformation iterates it without a null check.
	 */
	private Set<DBDiskInfo> disks;
	private String backupMetatdataPk;
	private DiscoverResult.InstanceInfo.DatabaseInfo discoverDbInfo;
	/**
	 * Per-object accumulator: appendToLastErrorMessage adds to it, both getLastErrorMessage and
	 * getErrorMessage read the same accumulated text, and only clearAllMessages empties it.
	 */
	private final ErrorMessages errorMessage = new ErrorMessages();
    private String vssMetatdataPk;
	private String vssMetatdataFile;
    private SourceVmInfo sourceVmInfo;
	private String logDestination;
	private String logDestinationDiskUuid;
	private RemoteLogDestintionDetails remoteLogDestinationDetails;

    private String logDestinationVolumeRemotePath;
	private String databaseGroupHref;
	private Set<ApplicationServerInfo> availabilityGroupAppServers;
	private boolean logPurgeSuccess;
	private String dbServerTime;
	private boolean preferredReplicaConfigured;
	private DBDiskInfo logDestinationDisk;

   public String getLogDestinationVolumeRemotePath() {
        return logDestinationVolumeRemotePath;
    }

    public void setLogDestinationVolumeRemotePath(String logDestinationVolumeRemotePath) {
        this.logDestinationVolumeRemotePath = logDestinationVolumeRemotePath;
    }

    /**
     * The instanceName argument is stored in the instance field. There is no setter for id, so the
     * hash code derived from it stays fixed for the object's lifetime.
     */
    public DatabaseInfo(String name, String type, String id, String serverHref, String instanceName, String instanceId) {
		this.name = name;
		this.type = type;
		this.id = id;
		this.serverHref = serverHref;
		this.instance = instanceName;
		this.instanceId = instanceId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getServerHref() {
		return serverHref;
	}
	
	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public boolean isDiscovered() {
		return discovered;
	}

	public void setDiscovered(boolean discovered) {
		this.discovered = discovered;
	}

	public boolean isProtectableBySnapshot() {
		return protectableBySnapshot;
	}

	public void setProtectableBySnapshot(boolean protectable) {
		this.protectableBySnapshot = protectable;
	}

    public boolean isProtectableByVMware() {
        return protectableByVMware;
    }

    public void setProtectableByVMware(boolean protectableByVMware) {
        this.protectableByVMware = protectableByVMware;
    }

	public Set<DBDiskInfo> getDisks() {
		return disks;
	}

	/**
	 * Stores the given set itself, so later changes the caller makes to that set are seen here and
	 * by the check methods.
	 */
	public void setDisks(Set<DBDiskInfo> disks) {
		this.disks = disks;
	}
	
	public DiscoverResult.InstanceInfo.DatabaseInfo getDiscoverDbInfo() {
		return discoverDbInfo;
	}

	public void setDiscoverDbInfo(DiscoverResult.InstanceInfo.DatabaseInfo dbInfo) {
		this.discoverDbInfo = dbInfo;
	}

	public boolean isProtected() {
		return prottected;
	}

	public void setProtected(boolean prottected) {
		this.prottected = prottected;
	}
	
	public String getBackupMetatdataPk() {
		return backupMetatdataPk;
	}

	public void setBackupMetatdataPk(String metadataPk) {
		this.backupMetatdataPk = metadataPk;
	}

    public String getVssMetatdataPk() {
        return vssMetatdataPk;
    }

    public void setVssMetatdataPk(String vssMetatdataPk) {
        this.vssMetatdataPk = vssMetatdataPk;
    }

    public String getVssMetatdataFile() {
        return vssMetatdataFile;
    }

    public void setVssMetatdataFile(String vssMetatdataFile) {
        this.vssMetatdataFile = vssMetatdataFile;
    }

    public SourceVmInfo getSourceVmInfo() {
        return sourceVmInfo;
    }

    public void setSourceVmInfo(SourceVmInfo sourceVmInfo) {
        this.sourceVmInfo = sourceVmInfo;
    }

    public boolean isPreBackupSuccess() {
		return preBackupSuccess;
	}

	public void setPreBackupSuccess(boolean success) {
		this.preBackupSuccess = success;
	}
	
	public boolean isAgentSnapshotSuccess() {
		return agentSnapshotSuccess;
	}

	public void setAgentSnapshotSuccess(boolean success) {
		this.agentSnapshotSuccess = success;
	}

	public boolean isPostBackupSuccess() {
		return postBackupSuccess;
	}

	public void setPostBackupSuccess(boolean success) {
		this.postBackupSuccess = success;
	}
	
	

	public boolean isRmanCatalogSuccess() {
		return rmanCatalogSuccess;
	}

	public void setRmanCatalogSuccess(boolean success) {
		this.rmanCatalogSuccess = success;
	}

	public boolean isLogBackupEligible() {
		return logBackupEligible;
	}

	public void setLogBackupEligible(boolean eligible) {
		this.logBackupEligible = eligible;
	}

	public boolean isLogBackupEnabled() {
		return logBackupEnabled;
	}

	public void setLogBackupEnabled(boolean enabled) {
		this.logBackupEnabled = enabled;
	}
	
	public String getRmanTag() {
		return rmanTag;
	}

	public void setRmanTag(String rmanTag) {
		this.rmanTag = rmanTag;
	}
	
	public boolean isLogBackupSelected() {
		return logBackupSelected;
	}

	public void setLogBackupSelected(boolean logBackupSelected) {
		this.logBackupSelected = logBackupSelected;
	}

	public boolean isLogConfiguredOnSupportedStorage() {
		return logConfiguredOnSupportedStorage;
	}

	public void setLogConfiguredOnSupportedStorage(boolean configured) {
		this.logConfiguredOnSupportedStorage = configured;
	}
	
	public String getLastErrorMessage() {
		return errorMessage.getErrorMessages();
	}

	public void appendToLastErrorMessage(String errorMessage) {
		this.errorMessage.appendErrorMessage(errorMessage);
	}
	
	public void clearAllMessages() {
		this.errorMessage.clearAllMessages();
	}

	public String getLogDestination() {
		return logDestination;
	}

	public void setLogDestination(String logDestination) {
		this.logDestination = logDestination;
	}

	public RemoteLogDestintionDetails getRemoteLogDestinationDetails() {
		return remoteLogDestinationDetails;
	}

	public void setRemoteLogDestinationDetails(
			RemoteLogDestintionDetails remoteLogDestinationDetails) {
		this.remoteLogDestinationDetails = remoteLogDestinationDetails;
	}

	public String getDatabaseGroupHref() {
		return databaseGroupHref;
	}

	public void setDatabaseGroupHref(String databaseGroupHref) {
		this.databaseGroupHref = databaseGroupHref;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getLogDestinationDiskUuid() {
		return logDestinationDiskUuid;
	}

	public void setLogDestinationDiskUuid(String logDestinationDiskUuid) {
		this.logDestinationDiskUuid = logDestinationDiskUuid;
	}

	public boolean isAllDisksReolved() {
		return allDisksReolved;
	}

	public void setAllDisksReolved(boolean allDisksReolved) {
		this.allDisksReolved = allDisksReolved;
	}

	public Set<ApplicationServerInfo> getAvailabilityGroupAppServers() {
		return availabilityGroupAppServers;
	}

	public void setAvailabilityGroupAppServers(
			Set<ApplicationServerInfo> availabilityGroupAppServers) {
		this.availabilityGroupAppServers = availabilityGroupAppServers;
	}

	/**
	 * Delegates to the discovery record, and reports false when no discovery record has been
	 * attached.
	 */
	public boolean isSystemDatabase(){
		if(null != discoverDbInfo){
			return discoverDbInfo.getIsSystemDatabase();
		} else {
			return false;
		}
	}

	/**
	 * Rolls the per-disk snapshot flags up into one database flag. It resets the flag to false
	 * first, so a stale true from an earlier call cannot survive. With no disks the database stays
	 * unprotectable. Example: for three disks whose flags are true, false, true, the loop returns
	 * at the second disk and the flag stays false; only when all three are true is it set to true.
	 */
	public void checkIfDatabaseProtectableBySnapshot() {
		setProtectableBySnapshot(false);
		if (disks == null || disks.size() == 0) {
			return;
		}

		for (DBDiskInfo dbDisk : disks) {
			if (dbDisk.isProtectableBySnapshot() == false) {
				return;
			}
		}
		setProtectableBySnapshot(true);
	}

    /**
     * Same all-disks rule as the snapshot check, applied to the VMware flag: reset to false, false
     * for a null or empty set, true only when every disk reports true.
     */
    public void checkIfDatabaseProtectableVMwareProtection() {
        setProtectableByVMware(false);
        if (disks == null || disks.size() == 0) {
            return;
        }

        for (DBDiskInfo dbDisk : disks) {
            if (!dbDisk.isProtectableByVMware()) {
                return;
            }
        }
        setProtectableByVMware(true);
    }

	@Override
	public boolean equals(Object obj) {
		// The identity test comes after the null and type tests, so an object whose id is null is
		// still equal to itself. It never equals any other instance, because the final line
		// requires a non-null id.
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof DatabaseInfo)) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}
	
		DatabaseInfo rhs = (DatabaseInfo)obj;
		return id != null && id.equals(rhs.getId());
	}
	
	@Override
	public int hashCode() {
		// Falls back to the identity hash when id is null, which matches equals treating a null-id
		// object as equal only to itself.
		return (id != null) ? id.hashCode() : super.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("name: " + name);
		stringBuilder.append(" id: " + id);
		stringBuilder.append(" discovered: " + discovered);
		stringBuilder.append(" disks: " + disks);
		// The label "resolved" prints protectableBySnapshot, not the allDisksReolved field.
		stringBuilder.append(" resolved: " + protectableBySnapshot);
		return stringBuilder.toString();
	}
	
	/**
	 * Requires disks to be non-null and every disk to have its controller, server and volume info
	 * set, since each disk's text is built from them. The pieces are joined with no separator
	 * beyond their own padding. Example: two disks give " (controller:a volume:x)  (controller:b
	 * volume:y) ".
	 */
	public String getResolvedDisksInformation() {
		StringBuilder message = new StringBuilder();
		for (DBDiskInfo diskInfo : disks) {
			 message.append(diskInfo.getResolvedDiskInformation());
		}
		return message.toString();
	}
	
	public String getErrorMessage() {
		return errorMessage.getErrorMessages();
	}

    public boolean isLogPurgeSuccess() {
        return logPurgeSuccess;
    }

    public void setLogPurgeSuccess(boolean logPurgeSuccess) {
        this.logPurgeSuccess = logPurgeSuccess;
    }

    public String getDbServerTime() {
        return dbServerTime;
    }

    public void setDbServerTime(String dbServerTime) {
        this.dbServerTime = dbServerTime;
    }

	public boolean isPreferredReplicaConfigured() {
		return preferredReplicaConfigured;
	}

	public void setPreferredReplicaConfigured(boolean preferredReplicaConfigured) {
		this.preferredReplicaConfigured = preferredReplicaConfigured;
	}

	public DBDiskInfo getLogDestinationDisk() {
		return logDestinationDisk;
	}

	public void setLogDestinationDisk(DBDiskInfo logDestinationDisk) {
		this.logDestinationDisk = logDestinationDisk;
	}

	/**
	 * Per-disk record keyed by a lower-cased id. Each disk carries its own protectability flags,
	 * storage mapping, sub-policy details, discovery data and error messages.
	 */
	public static class DBDiskInfo {
		private String vendor;
		private String model;
		private String id;
		private String shareAddr;
		private String sharePath;
		private boolean protectableBySnapshot;
        private boolean protectableByVMware;
		private boolean prottected;
		private StorageControllerAndVolume storageControllerAndVolume;
		private String subPolicyName;
		private String subPolicyType;
		private String subPolicySubType;
		private String virtualDiskPk;
		private DisksInfo discoverDisksInfo;
		private VsphereVDisk vsphereVDisk;
		/**
		 * Starts empty rather than null, so addStorageType and getStorageType work without a prior
		 * setter.
		 */
		private List<String> storageType = new ArrayList<String>();
		private final ErrorMessages errorMessage = new ErrorMessages();
		private StorageLun storageLun;
		
		public StorageLun getStorageLun() {
			return storageLun;
		}

		public void setStorageLun(StorageLun storageLun) {
			this.storageLun = storageLun;
		}

		/**
		 * All three constructors lower-case a non-null id, so ids differing only in letter case
		 * produce equal disks and collapse to one entry in a set. Example: "ABC-01" and "abc-01"
		 * are stored as the same key.
		 */
		public DBDiskInfo(String vendor, String id, String shareAddr, String sharePath) {
			this.vendor = vendor;
			if (id != null) {
				id = id.toLowerCase();
			}
			this.id = id;
			this.shareAddr = shareAddr;
			this.sharePath = sharePath;
		}

		public DBDiskInfo(String vendor, String id) {
			this.vendor = vendor;
			if (id != null) {
				id = id.toLowerCase();
			}
			this.id = id;
		}



        public DBDiskInfo(String vendor, String id, String model) {
            this.vendor = vendor;
            if (id != null) {
                id = id.toLowerCase();
            }
            this.id = id;
            this.model = model;
        }

		/**
		 * Requires the discovery disk info to be attached first. The comparison with "LUN" is
		 * exact and case-sensitive.
		 */
		public boolean isLun(){
			if(this.discoverDisksInfo.getDiskType().equals("LUN")){
				return true;
			}
			return false;
		}

		/**
		 * Same precondition as isLun, with an exact, case-sensitive comparison against "NFS".
		 */
		public boolean isNfs(){
			if(this.discoverDisksInfo.getDiskType().equals("NFS")){
				return true;
			}
			return false;
		}

		public String getVendor() {
			return vendor;
		}
		
		public String getId() {
			return id;
		}

		public boolean isProtectableBySnapshot() {
			return protectableBySnapshot;
		}

		public void setProtectableBySnapshot(boolean protectable) {
			this.protectableBySnapshot = protectable;
		}

        public boolean isProtectableByVMware() {
            return protectableByVMware;
        }

        public void setProtectableByVMware(boolean protectableByVMware) {
            this.protectableByVMware = protectableByVMware;
        }

		public StorageControllerAndVolume getStorageControllerAndVolume() {
			return storageControllerAndVolume;
		}

		public void setStorageControllerAndVolume(StorageControllerAndVolume storageControllerAndVolume) {
			this.storageControllerAndVolume = storageControllerAndVolume;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}
		
		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}
		
		public DisksInfo getDiscoverDisksInfo() {
			return discoverDisksInfo;
		}

		public void setDiscoverDisksInfo(DisksInfo discoverDisksInfo) {
			this.discoverDisksInfo = discoverDisksInfo;
		}

		public boolean isProtected() {
			return prottected;
		}

		public void setProtected(boolean prottected) {
			this.prottected = prottected;
		}

		public String getVirtualDiskPk() {
			return virtualDiskPk;
		}

		public void setVirtualDiskPk(String virtualDiskPk) {
			this.virtualDiskPk = virtualDiskPk;
		}
		public VsphereVDisk getVsphereVDisk() {
			return vsphereVDisk;
		}

		public void setVsphereVDisk(VsphereVDisk vsphereVDisk) {
			this.vsphereVDisk = vsphereVDisk;
		}
		
		/**
		 * Returns a new array each call, so callers cannot change the internal list through it.
		 * The array keeps insertion order and any duplicates added.
		 */
		public String[] getStorageType() {
			return storageType.toArray(new String[storageType.size()]);
		}
		
		/**
		 * Appends without checking for duplicates, so adding the same type twice lists it twice.
		 */
		public void addStorageType(String type) {
			storageType.add(type);
		}

		public String getLastErrorMessage() {
			return errorMessage.getErrorMessages();
		}

		public void appendToLastErrorMessage(String errorMessage) {
			this.errorMessage.appendErrorMessage(errorMessage);
		}
		
		public void clearAllMessages() {
			this.errorMessage.clearAllMessages();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof DBDiskInfo)) {
				return false;
			}
			
			if (obj == this) {
				return true;
			}
		
			DBDiskInfo rhs = (DBDiskInfo)obj;
			// Ids are already lower-cased at construction, so this plain equals compares
			// case-insensitively. As in the outer class, a null id makes the object equal only to
			// itself.
			return id != null && id.equals(rhs.getId());
		}
		
		@Override
		public int hashCode() {
			return (id != null) ? id.hashCode() : super.hashCode();
		}

		@Override
		public String toString() {
			return vendor + ":" + id;
		}
		
		/**
		 * Requires storageControllerAndVolume, its server and its volume info to be non-null. The
		 * volume name passes through StringUtils.normalizeVolumeName before it is appended.
		 */
		public String getResolvedDiskInformation() {
			StringBuilder message = new StringBuilder(); 
			String serverName = storageControllerAndVolume.getStorageServer().getName();
			VolumeInfo volInfo = storageControllerAndVolume.getVolumeInfo();
			
			message.append(" (controller:");
			message.append(serverName);
			message.append(" volume:");
			message.append(StringUtils.normalizeVolumeName(volInfo.getName()));
			message.append(") ");
			
			return message.toString();
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getShareAddr() {
			return shareAddr;
		}

		public void setShareAddr(String shareAddr) {
			this.shareAddr = shareAddr;
		}

		public String getSharePath() {
			return sharePath;
		}

		public void setSharePath(String sharePath) {
			this.sharePath = sharePath;
		}
	}
	
	/**
	 * Pairs a storage server with the volume on it. There are no setters, so both are fixed at
	 * construction.
	 */
	public static class StorageControllerAndVolume {
		private StorageServer storageServer;
		private VolumeInfo volumeInfo;
	
		public StorageControllerAndVolume(StorageServer storageServer, VolumeInfo volumeInfo) {
			this.storageServer = storageServer;
			this.volumeInfo = volumeInfo;
		}
		
		public VolumeInfo getVolumeInfo() {
			return volumeInfo;
		}

		public StorageServer getStorageServer() {
			return storageServer;
		}
	}
	
	/**
	 * Describes one storage volume and what a run attaches to it: its snapshot, mirror,
	 * consistency group, catalog snapshot, incremental volume and replication ids. Equality and
	 * hashing use only the name.
	 */
	public static class VolumeInfo {
		private String name;
		private StorageVolume storageVolume;
		private StorageVolume mirrorVolume;
		private IBMSVCVolume ibmSvcMirrorVolume;
		private StorageServer mirrorVolumeServer;
		private StorageSnapshot storageSnapshot;
		private StorageConsistencyGroup  storageConsistencyGroup;
		private StorageCatalogConsistencyGroupSnapshot storageCatalogConsistencyGroupSnapshot;

		private boolean snapshotted;
		private String storageNodeId;
		private String nodeId;
		private String hostName;
		private String subPolicyName;
		private String subPolicyType;
		private String subPolicySubType;
		private String snapshotReplicationId;
		private final ErrorMessages errorMessage = new ErrorMessages();
		private boolean isIncrementalSnasphsot;
		private StorageVolume incStorageVolume;
		private String replicationGroupId;
		/**
		 * Starts as an empty list; getSnapLabels returns this live list, so callers may add to it
		 * directly.
		 */
		private List<String> snapLabels = new ArrayList<String>();
		private String shareAddr;
		private String sharePath;
	    private String mirrorLabel;


		public String getMirrorLabel() {
			return mirrorLabel;
		}

		// Replaces the "cecx_" / "ECX_" label prefixes with the configured prefixes
		public void setMirrorLabel(String mirrorLabel) {
			// The check for "cecx_" runs before the check for "ECX_", both matching
			// case-sensitively at the start only. Example: "cecx_vol1" becomes mirrorLabelPrefix
			// followed by "vol1", "ECX_data" becomes FlexClonePrefix followed by "data", and
			// "ecx_data", null, or a string shorter than the prefix is stored unchanged.
			if(mirrorLabel != null && mirrorLabel.length() >= 5 && mirrorLabel.substring(0, 5).equals("cecx_")){
				// replaceFirst reads its first argument as a regular expression and its second as
				// a replacement template, so a '$' or '\' in the configured prefix is treated
				// specially rather than copied as-is.
				mirrorLabel = mirrorLabel.replaceFirst("cecx_",
						ConfigurationProperty.mirrorLabelPrefix);
			}else if(mirrorLabel != null && mirrorLabel.length() >= 4 && mirrorLabel.substring(0, 4).equals("ECX_")){
				mirrorLabel = mirrorLabel.replaceFirst("ECX_",
						ConfigurationProperty.FlexClonePrefix);
			}
			this.mirrorLabel = mirrorLabel;
		}

		/**
		 * Name must be non-null for hashCode and equals to work, since both call methods on it
		 * directly.
		 */
		public VolumeInfo(String name, StorageVolume storageVolume) {
			this.name = name;
			this.storageVolume = storageVolume;
		}
		
		public String getName() {
			return name;
		}

		public StorageVolume getStorageVolume() {
			return storageVolume;
		}
		
		public StorageVolume getMirrorVolume() {
			return mirrorVolume;
		}

		public StorageSnapshot getStorageSnapshot() {
			return storageSnapshot;
		}

		public boolean isSnapshotted() {
			return snapshotted;
		}

		public void setSnapshotted(boolean snapshotted) {
			this.snapshotted = snapshotted;
		}

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getStorageNodeId() {
			return storageNodeId;
		}

		public void setStorageNodeId(String storageNodeId) {
			this.storageNodeId = storageNodeId;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}
		
		/**
		 * Changing the name changes hashCode and equals, so rename a VolumeInfo only while it is
		 * not held in a hash-based set or map.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getShareAddr() {
			return shareAddr;
		}

		public void setShareAddr(String shareAddr) {
			this.shareAddr = shareAddr;
		}

		public String getSharePath() {
			return sharePath;
		}

		public void setSharePath(String sharePath) {
			this.sharePath = sharePath;
		}

		public void setStorageVolume(StorageVolume storageVolume) {
			this.storageVolume = storageVolume;
		}
		
		public void setMirrorVolume(StorageVolume mirrorVolume) {
			this.mirrorVolume = mirrorVolume;
		}

		public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
			this.storageSnapshot = storageSnapshot;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}

		public String getLastErrorMessage() {
			return errorMessage.getErrorMessages();
		}

		public void appendToLastErrorMessage(String errorMessage) {
			this.errorMessage.appendErrorMessage(errorMessage);
		}
		
		public void clearAllMessages() {
			this.errorMessage.clearAllMessages();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("name:");
			sb.append(name);
			return sb.toString();
		}
		
		@Override
		public int hashCode() {
			// Uses only the name, so two VolumeInfo objects for the same volume name collapse to
			// one set entry even if their storage objects differ.
			return name.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof VolumeInfo)) {
				return false;
			}
			
			if (obj == this) {
				return true;
			}
		
			VolumeInfo rhs = (VolumeInfo)obj;
			// Compares names exactly, including case, unlike DBDiskInfo ids, which are lower-cased
			// first.
			return name.equals(rhs.getName());
		}

		public StorageCatalogConsistencyGroupSnapshot getStorageCatalogConsistencyGroupSnapshot() {
			return storageCatalogConsistencyGroupSnapshot;
		}

		public void setStorageCatalogConsistencyGroupSnapshot(StorageCatalogConsistencyGroupSnapshot storageCatalogConsistencyGroupSnapshot) {
			this.storageCatalogConsistencyGroupSnapshot = storageCatalogConsistencyGroupSnapshot;
		}

		public StorageConsistencyGroup getStorageConsistencyGroup() {
			return storageConsistencyGroup;
		}

		public void setStorageConsistencyGroup(
				StorageConsistencyGroup storageConsistencyGroup) {
			this.storageConsistencyGroup = storageConsistencyGroup;
		}

		public String getSnapshotReplicationId() {
			return snapshotReplicationId;
		}

		public void setSnapshotReplicationId(String snapshotReplicationId) {
			this.snapshotReplicationId = snapshotReplicationId;
		}

		public StorageServer getMirrorVolumeServer() {
			return mirrorVolumeServer;
		}

		public void setMirrorVolumeServer(StorageServer mirrorVolumeServer) {
			this.mirrorVolumeServer = mirrorVolumeServer;
		}

		public IBMSVCVolume getIbmSvcMirrorVolume() {
			return ibmSvcMirrorVolume;
		}

		public void setIbmSvcMirrorVolume(IBMSVCVolume ibmSvcMirrorVolume) {
			this.ibmSvcMirrorVolume = ibmSvcMirrorVolume;
		}

		public boolean isIncrementalSnasphsot() {
			return isIncrementalSnasphsot;
		}

		public void setIncrementalSnasphsot(boolean isIncrementalSnasphsot) {
			this.isIncrementalSnasphsot = isIncrementalSnasphsot;
		}

		public StorageVolume getIncStorageVolume() {
			return incStorageVolume;
		}

		public void setIncStorageVolume(StorageVolume incStorageVolume) {
			this.incStorageVolume = incStorageVolume;
		}

		public void setReplicationGroupId(String replicationGroupId) {
			this.replicationGroupId = replicationGroupId;
		}
		
		public String getReplicationGroupId() {
			return replicationGroupId;
		}

		public List<String> getSnapLabels() {
			return snapLabels;
		}

		/**
		 * Replaces the list reference itself, so a null argument leaves getSnapLabels returning
		 * null.
		 */
		public void setSnapLabels(List<String> snapLabels) {
			this.snapLabels = snapLabels;
		} 

	}
	
	/**
	 * Holds where logs go when they are not on the database's own disks: a CIFS server, path,
	 * volume and storage server, or a VM identified by uuid and href.
	 */
	public static class RemoteLogDestintionDetails {
		private String cifsServer;
		private String path;
		private String logDestinationVmuuid;
		private String logDestinationVmHref;
		private VolumeInfo logDestinationCifsVolume;
		private StorageServer logDestinationCifsStorageServer;
		
		public String getCifsServer() {
			return cifsServer;
		}

		public void setCifsServer(String cifsServer) {
			this.cifsServer = cifsServer;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getLogDestinationVmHref() {
			return logDestinationVmHref;
		}

		/**
		 * The parameter is named for a server href but is stored as the VM href that
		 * getLogDestinationVmHref returns.
		 */
		public void setLogDestinationVmHref(String logDestinationServerHref) {
			this.logDestinationVmHref = logDestinationServerHref;
		}

		public String getLogDestinationVmuuid() {
			return logDestinationVmuuid;
		}

		public void setLogDestinationVmuuid(String logDestinationVmuuid) {
			this.logDestinationVmuuid = logDestinationVmuuid;
		}

		/**
		 * The accessor name differs from the field it reads; this pair reads and writes
		 * logDestinationCifsVolume.
		 */
		public VolumeInfo getCifsVolumeInfo() {
			return logDestinationCifsVolume;
		}

		public void setCifsVolumeInfo(VolumeInfo logDestinationCifsVolume) {
			this.logDestinationCifsVolume = logDestinationCifsVolume;
		}

		/**
		 * The accessor name differs from the field it reads; this pair reads and writes
		 * logDestinationCifsStorageServer.
		 */
		public StorageServer getCifsStorageServer() {
			return logDestinationCifsStorageServer;
		}

		public void setCifsStorageServer(
				StorageServer logDestinationCifsStorageServer) {
			this.logDestinationCifsStorageServer = logDestinationCifsStorageServer;
		}
	}
}

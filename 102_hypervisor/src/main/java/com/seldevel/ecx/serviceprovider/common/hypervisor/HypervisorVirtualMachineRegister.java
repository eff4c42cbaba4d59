/*
 * Collects the settings for registering a virtual machine through setters for name, host, volume,
 * folder, resource pool, group, paths, network map, the new-unique-id choice and attachments;
 * register() returns the resulting HypervisorVirtualMachine. Of the setters, only setNetworkMap
 * returns a result, a boolean. Attachment is an immutable holder of six strings, and setMetadata
 * and setTargetDatacenterId do nothing by default.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;
import java.util.Map;

public interface HypervisorVirtualMachineRegister {

	/**
	 * Unlike AddAttachmentInfo in the reconfig interface, this also carries a snapshot id and a
	 * storage type.
	 */
	public static class Attachment {
		
		private final String deviceName;
		private final String storageSnapshotId;
		private final String storageSystemId;
		private final String storageSubsystemId;
		private final String storageVolumeId;
		private final String storageType;
		
		public Attachment(String deviceName, String storageSnapshotId, String storageSystemId, String storageSubsystemId, String storageVolumeId, String storageType) {
			this.deviceName = deviceName;
			this.storageSnapshotId = storageSnapshotId;
			this.storageSystemId = storageSystemId;
			this.storageSubsystemId = storageSubsystemId;
			this.storageVolumeId = storageVolumeId;
			this.storageType = storageType;
		}
		
		public String getDeviceName() {
			return deviceName;
		}

		public String getStorageSnapshotId() {
			return storageSnapshotId;
		}
		
		public String getStorageSystemId() {
			return storageSystemId;
		}
		
		public String getStorageSubsystemId() {
			return storageSubsystemId;
		}
		
		public String getStorageVolumeId() {
			return storageVolumeId;
		}

		public String getStorageType() {
			return storageType;
		}
		
	}
	
	void setName(String name);
	void setHost(HypervisorHost host);
	void setVolume(HypervisorVolume destinationVolume);
	void setFolder(HypervisorFolder destinationFolder);
	void setAsTemplate(boolean eabledVmAsTemplate);
	void setResourcePool(HypervisorResourcePool destinationResourcePool);
	void setVmGroup(HypervisorVirtualMachineGroup destinationVmGroup);
	void setPath(String path);
	void setConfigPath(String configPath);
	void setConfigFile(String configFileName);
	boolean setNetworkMap(Map<String, String> networkMap);
	HypervisorVirtualMachine register();
	void setNewUniqueId(boolean newUniqueId);
	void setAttachments(List<Attachment> attachmentList);
	default void setMetadata(Object metadata) {};
	default void setTargetDatacenterId(String targetDatacenterId) {};

}

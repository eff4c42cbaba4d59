/*
 * Describes the changes a caller can request on an existing virtual machine, and the value objects
 * that carry them. Requests for disks, NICs, encryption and storage attachments are packed into
 * the nested immutable classes and handed to the matching methods; AddDiskInfo is built through
 * its mutable Builder, the rest through constructors. The setter-style methods return nothing,
 * while reconfig and reconfigAsTask return a HypervisorVirtualMachine or a
 * HypervisorReconfigVmTask. Disks to remove, update or encrypt are named by a controllerAddress
 * and lun pair. Only addAttachment and removeAttachments have default bodies, so implementations
 * without attachment support need not provide them.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;
import java.util.List;

public interface HypervisorVirtualMachineReconfig {

	/**
	 * Immutable once built: every field is final and is copied from the Builder when the
	 * constructor runs, so setters called on the Builder afterwards do not change an instance that
	 * already exists.
	 */
	public static class AddDiskInfo {

		/**
		 * Kind of controller a new disk goes on; it stays null if Builder.setControllerType is
		 * never called, because the builder picks no default.
		 */
		public enum ControllerType {
			SAS,
			LSI_PARALLEL,
			BUSLOGIC_PARALLEL,
			PARAVIRTUAL,
			IDE
		}
		
		private final HypervisorVolume volume;
		private final String filename;
		private final String baseFilename;
		private final String scsiDiskKey;
		/**
		 * A primitive, so an unset capacity reads as 0 rather than null. The same holds for
		 * controllerAddress and unitNumber, where a 0 from an unset builder cannot be told apart
		 * from a deliberate 0.
		 */
		private final long capacityInKB;
		private final ControllerType controllerType;
		private final int controllerAddress;
		private final int unitNumber;
		/**
		 * Boxed Boolean, unlike isLoadBalance and isCreateNew, so it can be null to mean not set;
		 * assigning isShared() to a plain boolean then throws NullPointerException.
		 */
		private final Boolean isShared;
		private final String mode;
		private final boolean isLoadBalance;
		private final boolean isCreateNew;
		private final String format;
		private final String path;
		private final String uuid;
		
		/**
		 * Reads each value through the builder's getters; calling new AddDiskInfo(builder)
		 * directly gives the same result as builder.create().
		 */
		public AddDiskInfo(Builder builder) {
			this.volume = builder.getVolume();
			this.filename = builder.getFilename();
			this.baseFilename = builder.getBaseFilename();
			this.scsiDiskKey = builder.getScsiDiskKey();
			this.capacityInKB = builder.getCapacityInKB();
			this.controllerType = builder.getControllerType();
			this.controllerAddress = builder.getControllerAddress();
			this.unitNumber = builder.getUnitNumber();
			this.isShared = builder.isShared();
			this.mode = builder.getMode();
			this.isLoadBalance = builder.isLoadBalance();
			this.isCreateNew = builder.isCreateNew();
			this.format = builder.getFormat();
			this.path = builder.getPath();
			this.uuid = builder.getUuid();
		}
		
		public HypervisorVolume getVolume() {
			return volume;
		}

		public String getFilename() {
			return filename;
		}

		public String getBaseFilename() {
			return baseFilename;
		}

		public String getScsiDiskKey() {
			return scsiDiskKey;
		}

		public long getCapacityInKB() {
			return capacityInKB;
		}

		public ControllerType getControllerType() {
			return controllerType;
		}

		public int getControllerAddress() {
			return controllerAddress;
		}

		public int getUnitNumber() {
			return unitNumber;
		}

		public Boolean isShared() {
			return isShared;
		}

		public String getMode() {
			return mode;
		}

		public boolean isLoadBalance() {
			return isLoadBalance;
		}
		
		public boolean isCreateNew() {
			return isCreateNew;
		}
		
		public String getFormat() {
			return format;
		}

		public String getPath() {
			return path;
		}
		
		public String getUuid() {
			return uuid;
		}

		/**
		 * Mutable and chainable: every setter except setUuid returns this, so calls can be strung
		 * together before create(). Nothing is validated, so fields that are never set reach
		 * AddDiskInfo as null, 0 or false.
		 */
		public static class Builder {

			private HypervisorVolume volume;
			private String filename;
			private String baseFilename;
			private String scsiDiskKey;
			private long capacityInKB;
			private ControllerType controllerType;
			private int controllerAddress;
			private int unitNumber;
			private Boolean isShared;
			private String mode;
			private boolean isLoadBalance;
			private boolean isCreateNew;
			private String format;
			private String path;
			private String uuid;
			
			public HypervisorVolume getVolume() {
				return volume;
			}

			public Builder setVolume(HypervisorVolume volume) {
				this.volume = volume;
				return this;
			}

			public String getFilename() {
				return filename;
			}

			public Builder setFilename(String filename) {
				this.filename = filename;
				return this;
			}

			public String getBaseFilename() {
				return baseFilename;
			}

			public Builder setBaseFilename(String baseFilename) {
				this.baseFilename = baseFilename;
				return this;
			}

			public String getScsiDiskKey() {
				return scsiDiskKey;
			}

			public Builder setScsiDiskKey(String scsiDiskKey) {
				this.scsiDiskKey = scsiDiskKey;
				return this;
			}

			public long getCapacityInKB() {
				return capacityInKB;
			}

			public Builder setCapacityInKB(long capacityInKB) {
				this.capacityInKB = capacityInKB;
				return this;
			}

			public ControllerType getControllerType() {
				return controllerType;
			}

			public Builder setControllerType(ControllerType controllerType) {
				this.controllerType = controllerType;
				return this;
			}

			public int getControllerAddress() {
				return controllerAddress;
			}

			public Builder setControllerAddress(int controllerAddress) {
				this.controllerAddress = controllerAddress;
				return this;
			}

			public int getUnitNumber() {
				return unitNumber;
			}

			public Builder setUnitNumber(int unitNumber) {
				this.unitNumber = unitNumber;
				return this;
			}

			public Boolean isShared() {
				return isShared;
			}

			public Builder setIsShared(Boolean isShared) {
				this.isShared = isShared;
				return this;
			}

			public String getMode() {
				return mode;
			}

			public Builder setMode(String mode) {
				this.mode = mode;
				return this;
			}

			public boolean isLoadBalance() {
				return isLoadBalance;
			}

			public Builder setLoadBalance(boolean isLoadBalance) {
				this.isLoadBalance = isLoadBalance;
				return this;
			}
			
			public boolean isCreateNew() {
				return isCreateNew;
			}

			public Builder setCreateNew(boolean isCreateNew) {
				this.isCreateNew = isCreateNew;
				return this;
			}
			
			public String getFormat() {
				return format;
			}

			public Builder setFormat(String format) {
				this.format = format;
				return this;
			}
			
			public String getPath() {
				return path;
			}
			
			public Builder setPath(String path) {
				this.path = path;
				return this;
			}

			/**
			 * Copies the current values, so one builder can yield several independent instances.
			 * After setCapacityInKB(1024).create() gives A and setCapacityInKB(2048).create()
			 * gives B, A still reports 1024.
			 */
			public AddDiskInfo create() {
				AddDiskInfo addDiskInfo = new AddDiskInfo(this);
				return addDiskInfo;
			}
			
			public String getUuid() {
				return uuid;
			}

			/**
			 * Returns void rather than the builder, so it cannot sit inside a setter chain; call
			 * it as its own statement before create(), or the uuid stays null.
			 */
			public void setUuid(String uuid) {
				this.uuid = uuid;
			}

		}
		
	}
	
	/**
	 * Names a disk by controller address and lun; the destroy flag travels with them into
	 * removeDisks(Collection).
	 */
	public static class RemoveDiskInfo {
		
		private final int controllerAddress;
		private final int lun;
		private final boolean destroy;
		
		public RemoveDiskInfo(int controllerAddress, int lun, boolean destroy) {
			this.controllerAddress = controllerAddress;
			this.lun = lun;
			this.destroy = destroy;
		}

		public int getControllerAddress() {
			return controllerAddress;
		}

		public int getLun() {
			return lun;
		}

		public boolean isDestroy() {
			return destroy;
		}
		
	}
	
	/**
	 * Points an existing disk, found by controllerAddress and lun, at a volume or a path,
	 * optionally with a CreateNewInfo and a uuid. Every shorter constructor ends in the
	 * seven-argument one, with omitted values set to null: new UpdateDiskInfo(0, 1, 1000, "p")
	 * yields volume null, path "p", createNewInfo null and uuid null.
	 */
	public static class UpdateDiskInfo {
		
		private final int controllerAddress;
		private final int lun;
		private final Integer controllerKey;
		private final HypervisorVolume volume;
		private final String path;
		private final CreateNewInfo createNewInfo;
		private final String uuid;
		
		/**
		 * This overload and the one taking a String path differ only in the type of the fourth
		 * parameter, so a bare null there is ambiguous and will not compile; cast it to
		 * HypervisorVolume or String. The five-argument pair behaves the same way.
		 */
		public UpdateDiskInfo(int controllerAddress, int lun, Integer controllerKey, HypervisorVolume volume) {
			this(controllerAddress, lun, controllerKey, volume, null, null);
		}		
		
		public UpdateDiskInfo(int controllerAddress, int lun, Integer controllerKey, HypervisorVolume volume, String uuid) {
			this(controllerAddress, lun, controllerKey, volume, null, null, uuid);
		}		
		
		public UpdateDiskInfo(int controllerAddress, int lun,Integer controllerKey, String path) {
			this(controllerAddress, lun, controllerKey, null, path, null);
		}
		
		public UpdateDiskInfo(int controllerAddress, int lun, Integer controllerKey, String path, String uuid) {
			this(controllerAddress, lun, controllerKey, null, path, null, uuid);
		}		
		
		public UpdateDiskInfo(int controllerAddress, int lun,Integer controllerKey, HypervisorVolume volume, String path, CreateNewInfo createNewInfo) {
			this(controllerAddress, lun, controllerKey, volume, path, createNewInfo, null);
		}	
		
		/**
		 * No check is made, so volume and path may both be set or both be null, and controllerKey
		 * may be null.
		 */
		public UpdateDiskInfo(int controllerAddress, int lun,Integer controllerKey, HypervisorVolume volume, String path, CreateNewInfo createNewInfo, String uuid) {
			this.controllerAddress = controllerAddress;
			this.lun = lun;
			this.volume = volume;
			this.path = path;
			this.createNewInfo = createNewInfo;
			this.uuid=uuid;
			this.controllerKey=controllerKey;
		}

		public int getControllerAddress() {
			return controllerAddress;
		}

		public int getLun() {
			return lun;
		}

		public HypervisorVolume getVolume() {
			return volume;
		}

		public String getPath() {
			return path;
		}
		
		public CreateNewInfo getCreateNewInfo() {
			return createNewInfo;
		}
		
		public String getUuid() {
			return uuid;
		}
		
		public Integer getControllerKey(){
			return controllerKey;
		}

	}
	
	/**
	 * Format and size held inside an UpdateDiskInfo; only the six- and seven-argument
	 * UpdateDiskInfo constructors accept one, and the others store null.
	 */
	public static class CreateNewInfo {
		
		private final String format;
		private final long size;
		
		public CreateNewInfo(String format, long size) {
			this.format = format;
			this.size = size;
		}
		
		public String getFormat() {
			return format;
		}
		
		public long getSize() {
			return this.size;
		}
		
	}
	
	/**
	 * Describes one NIC for setNic; isAutoMacAddress is boxed and may be null, which is distinct
	 * from false.
	 */
	public static class NicInfo {
		
		private final String id;
		private final String networkKey;
		private final String macAddress;
		private final Boolean isAutoMacAddress;
		
		public NicInfo(String id, String networkKey, String macAddress, Boolean isAutoMacAddress) {
			this.id = id;
			this.networkKey = networkKey;
			this.macAddress = macAddress;
			this.isAutoMacAddress = isAutoMacAddress;
		}
		
		public String getId() {
			return id;
		}
		
		public String getNetworkKey() {
			return networkKey;
		}
		
		public String getMacAddress() {
			return macAddress;
		}
		
		public Boolean getIsAutoMacAddress() {
			return isAutoMacAddress;
		}
		
	}
	
	/**
	 * One disk to encrypt, named by controllerAddress and lun. encrypt also takes its own
	 * storagePolicyId, keyId and keyProviderId, so these per-disk values sit beside the call-wide
	 * ones.
	 */
	public static class EncryptDiskInfo {
		
		private final int controllerAddress;
		private final int lun;		
		private final String profileId;
		private final String keyId;	
		private final String keyProviderId;
		
		public EncryptDiskInfo(final int controllerAddress, final int lun, final String profileId, final String keyId, final String keyProviderId) {
			this.controllerAddress = controllerAddress;
			this.lun = lun;
			this.profileId = profileId;
			this.keyId = keyId;
			this.keyProviderId = keyProviderId;
		}
		
		public int getControllerAddress() {
			return controllerAddress;
		}
		
		public int getLun() {
			return lun;
		}
		
		public String getProfileId() {
			return profileId;
		}
		
		public String getKeyId() {
			return keyId;
		}
		
		public String getKeyProviderId() {
			return keyProviderId;
		}
		
	}
	
	/**
	 * Ties a device name to storage system, subsystem and volume ids; RemoveAttachmentInfo keeps
	 * only the device name and volume id.
	 */
	public static class AddAttachmentInfo {
		
		private final String deviceName;
		private final String storageSystemId;
		private final String storageSubsystemId;
		private final String storageVolumeId;
		
		public AddAttachmentInfo(String deviceName, String storageSystemId, String storageSubsystemId, String storageVolumeId) {
			this.deviceName = deviceName;
			this.storageSystemId = storageSystemId;
			this.storageSubsystemId = storageSubsystemId;
			this.storageVolumeId = storageVolumeId;
		}

		public String getDeviceName() {
			return deviceName;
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
		
	}
	
	public static class RemoveAttachmentInfo {
		
		private final String deviceName;
		private final String storageVolumeId;
		
		public RemoveAttachmentInfo(String deviceName, String storageVolumeId) {
			this.deviceName = deviceName;
			this.storageVolumeId = storageVolumeId;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public String getStorageVolumeId() {
			return storageVolumeId;
		}		
	}
	
	/**
	 * reconfig returns the virtual machine, while reconfigAsTask returns a
	 * HypervisorReconfigVmTask instead.
	 */
	HypervisorVirtualMachine reconfig();
	HypervisorReconfigVmTask reconfigAsTask();
	void postRegisterConfig(boolean powerOffVmAfterRegister);
	void encrypt(String storagePolicyId, String keyId, String keyProviderId, List<EncryptDiskInfo> disksToEncrypt);
	void setName(String name);
	void setUniqueId(String uniqueId);
	List<AddDiskInfo> addDisks(List<AddDiskInfo> addDiskInfoList);
	/**
	 * Of the two removeDisks overloads, this one takes a volume and a list of disk strings and
	 * returns a list of strings; the next takes RemoveDiskInfo entries and returns nothing.
	 */
	List<String> removeDisks(HypervisorVolume volumeToRemove, List<String> invalidDisks);
	void removeDisks(Collection<RemoveDiskInfo> removeDiskInfoList);
	void removeInvalidDisks();
	void updateDiskPaths(Collection<UpdateDiskInfo> updateDiskInfoList);
	/**
	 * The only NIC method here that returns a result, a boolean.
	 */
	boolean setNic(NicInfo nicInfo);
	void enableNic(String nicId, boolean connected, boolean startConnected);
	/**
	 * setCpu and setMemory take boxed values, so null can be passed; the interface states no unit
	 * for either.
	 */
	void setCpu(Integer cpu);
	void setMemory(Long memory);
	void setExtraConfig(String key, String value);
	void enableNics(boolean enable);
	void setNicsAsDynamic();
	/**
	 * By default the given attachment is returned unchanged and nothing else happens.
	 */
	default AddAttachmentInfo addAttachment(AddAttachmentInfo attachment) {return attachment;}
	/**
	 * By default this does nothing, so an implementation that does not override it ignores
	 * removals without any error.
	 */
	default void removeAttachments(Collection<RemoveAttachmentInfo> removeAttachmentInfoList) {}

}

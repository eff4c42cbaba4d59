/*
 * A Jackson-bound bean that extends ApplicationObjectDTO with volume data: sizes, filesystem type,
 * mount points, disks, copy eligibility, cluster and VM placement, storage details and per-key
 * mount data. Unknown JSON keys are skipped on this class and on its DiskInfo and
 * StorageVolumeInfo nested types instead of failing deserialization. The volume id has no field of
 * its own; it is the inherited primary key, filled from the JSON key id. MountInfo is built only
 * through its annotated constructor and has no setters, while the other types here are mutable
 * beans.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VolumeInfo extends ApplicationObjectDTO {

    /**
     * No setters exist, so both values come only through the constructor and changing them means
     * building a new instance.
     */
    public static class MountInfo {
        /**
         * Typed Object, so Jackson fills it with whatever JSON shape arrives (object, array,
         * string or number) without mapping it to a fixed type.
         */
        private Object mountMetadata;
        private List<String> mountPoints;

        @JsonCreator
        public MountInfo(@JsonProperty("mountMetadata") Object mountMetadata, @JsonProperty("mountPoints") List<String> mountPoints) {
            this.mountMetadata = mountMetadata;
            this.mountPoints = mountPoints;
        }

        public Object getMountMetadata() {
            return mountMetadata;
        }

        public List<String> getMountPoints() {
            return mountPoints;
        }
        
        
    }

    private FileIndex fileIndex;

    /**
     * Also typed Object, so it carries arbitrary JSON structure with no fixed schema.
     */
    private Object volumeMetadata;

    // LVM volume info
    private String lvName;
    private String vgName;

    private String volumeSerialNo;

    /**
     * Boxed Long: an absent size stays null, distinct from a size of zero, and unboxing null into
     * a long throws NullPointerException.
     */
    private Long totalSize;

    private Long usedSize;

    private List<DiskInfo> disks;

    private String fsType;

    private List<String> mountPoints;

    /**
     * Boxed Boolean with three states: true, false, or null when never set.
     * ineligibleForCopyReason is a separate free-form string that nothing here ties to this flag.
     */
    private Boolean isEligibleForCopy;
    private String ineligibleForCopyReason;

    private String vsphereId;
    private DiscoverResult.VmInfo vmInfo;

    private String ownerNode;
    /**
     * Primitive boolean, so it stays false when the JSON omits it.
     */
    private boolean isclustered;

    private List<String> diskIds;

    private List<AppServerVmInfo> appServerVmInfos;

    private String hypervisorId;
    
    private StorageVolumeInfo storageVolumeInfo;
    
    private Map<String, MountInfo> appServerMountInfos;
    
    /**
     * Primitive boolean whose accessors getIsVsnapVendor and setIsVsnapVendor give the bean
     * property name isVsnapVendor; it defaults to false.
     */
    private boolean isVsnapVendor;
    
    public boolean getIsVsnapVendor(){
    	return this.isVsnapVendor;
    }
    
    public void setIsVsnapVendor(boolean isVsnapVendor){
    	this.isVsnapVendor = isVsnapVendor;
    }

    public String getHypervisorId() {
        return hypervisorId;
    }

    public void setHypervisorId(String hypervisorId) {
        this.hypervisorId = hypervisorId;
    }

    public boolean isIsclustered() {
        return isclustered;
    }

    public void setIsclustered(boolean isclustered) {
        this.isclustered = isclustered;
    }

    public String getLvName() {
        return lvName;
    }

    public void setLvName(String lvName) {
        this.lvName = lvName;
    }

    public String getVgName() {
        return vgName;
    }

    public void setVgName(String vgName) {
        this.vgName = vgName;
    }

    public String getVolumeSerialNo() {
        return volumeSerialNo;
    }

    public void setVolumeSerialNo(String volumeSerialNo) {
        this.volumeSerialNo = volumeSerialNo;
    }


    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(Long usedSize) {
        this.usedSize = usedSize;
    }

    public List<DiskInfo> getDisks() {
        return disks;
    }

    public void setDisks(List<DiskInfo> disks) {
        this.disks = disks;
    }

    /**
     * Returns the primary key held by ApplicationObjectDTO, so getVolumeId and getPrimaryKey
     * always give the same value.
     */
    public String getVolumeId() {
        return this.getPrimaryKey();
    }

    @JsonSetter(value = "id")
    public void setVolumeId(String volumeId) {
        this.setPrimaryKey(volumeId);
    }

    public String getFsType() {
        return fsType;
    }

    public void setFsType(String fsType) {
        this.fsType = fsType;
    }

    public Boolean getIsEligibleForCopy() {
        return isEligibleForCopy;
    }

    public void setIsEligibleForCopy(Boolean isEligibleForCopy) {
        this.isEligibleForCopy = isEligibleForCopy;
    }

    public String getIneligibleForCopyReason() {
        return ineligibleForCopyReason;
    }

    public void setIneligibleForCopyReason(String ineligibleForCopyReason) {
        this.ineligibleForCopyReason = ineligibleForCopyReason;
    }
    
    public List<String> getMountPoints() {
        return mountPoints;
    }

    public void setMountPoints(List<String> mountPoints) {
        this.mountPoints = mountPoints;
    }

    public DiscoverResult.VmInfo getVmInfo() {
        return vmInfo;
    }

    public void setVmInfo(DiscoverResult.VmInfo vmInfo) {
        this.vmInfo = vmInfo;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public String getOwnerNode() {
        return ownerNode;
    }

    public void setOwnerNode(String ownerNode) {
        this.ownerNode = ownerNode;
    }

    public List<String> getDiskIds() {
        return diskIds;
    }

    public void setDiskIds(List<String> ids) {
        this.diskIds = ids;
    }

    public List<AppServerVmInfo> getAppServerVmInfos() {
        return appServerVmInfos;
    }

    public void setAppServerVmInfos(List<AppServerVmInfo> infos) {
        this.appServerVmInfos = infos;
    }

    public FileIndex getFileIndex() {
        return fileIndex;
    }

    public Object getVolumeMetadata() {
        return volumeMetadata;
    }

    public void setFileIndex(FileIndex fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setVolumeMetadata(Object volumeMetadata) {
        this.volumeMetadata = volumeMetadata;
    }



    public StorageVolumeInfo getStorageVolumeInfo() {
		return storageVolumeInfo;
	}

	public void setStorageVolumeInfo(StorageVolumeInfo storageVolumeInfo) {
		this.storageVolumeInfo = storageVolumeInfo;
	}

	public Map<String, MountInfo> getAppServerMountInfos() {
		return appServerMountInfos;
	}

	/**
	 * Stores the caller's map by reference in appServerMountInfos, the field
	 * getAppServerMountInfos reads. Under Jackson's setter-name binding, this setter matches the
	 * JSON key appServerMountPoints.
	 */
	public void setAppServerMountPoints(Map<String, MountInfo> mountInfos) {
		this.appServerMountInfos = mountInfos;
	}

    /**
     * Carries parent disk, partition and partition type as independent strings; nothing here
     * checks that the partition belongs to the parent disk.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class DiskInfo {
        private String parentDisk;
        private String partition;
        private String partitionType;

        public String getPartitionType() {
            return partitionType;
        }

        public void setPartitionType(String partitionType) {
            this.partitionType = partitionType;
        }

        public String getPartition() {
            return partition;
        }

        public void setPartition(String partition) {
            this.partition = partition;
        }

        public String getParentDisk() {
            return parentDisk;
        }

        public void setParentDisk(String parentDisk) {
            this.parentDisk = parentDisk;
        }


    }
	
	/**
	 * Its volumeId is a plain field, separate from the outer getVolumeId, which reads the
	 * inherited primary key, so the two values can differ.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class StorageVolumeInfo{
		private String storageId;
		private String storageServerId;
		private String volumeName;
		private String volumeId;
		private String destinationResourceId;
		private String destinationResourceType;
		/**
		 * Primitive boolean, false until set; the isInitialized getter gives it the bean property
		 * name initialized.
		 */
		private boolean initialized;
		public String getStorageId() {
			return storageId;
		}
		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}
		public String getStorageServerId() {
			return storageServerId;
		}
		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}
		public String getVolumeId() {
			return volumeId;
		}
		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}
		public String getDestinationResourceId() {
			return destinationResourceId;
		}
		public void setDestinationResourceId(String destinationResourceId) {
			this.destinationResourceId = destinationResourceId;
		}
		public String getDestinationResourceType() {
			return destinationResourceType;
		}
		public void setDestinationResourceType(String destinationResourceType) {
			this.destinationResourceType = destinationResourceType;
		}
		public boolean isInitialized() {
			return initialized;
		}
		public void setInitialized(boolean initialized) {
			this.initialized = initialized;
		}
		public String getVolumeName() {
			return volumeName;
		}
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}
	}

}

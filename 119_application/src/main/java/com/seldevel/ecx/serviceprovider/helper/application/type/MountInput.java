package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class MountInput {

	/**
	 * Final with no setter, so every MountInput sends "mount".
	 */
	private final String command = "mount";
	private String type;
	private String subType;
	private Map<String, String> applicationOption;
	private List<MountVolInfo> volumes;
	/**
	 * Maps a string key to a list of disk mappings, using the DiskMapping type from
	 * SqlRestoreInput.
	 */
	private Map<String, List<SqlRestoreInput.DiskMapping>> diskMappings;
	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @return the diskMappings
	 */
	public Map<String, List<SqlRestoreInput.DiskMapping>> getDiskMappings() {
		return diskMappings;
	}

	/**
	 * @param diskMappings the diskMappings to set
	 */
	public void setDiskMappings(Map<String, List<SqlRestoreInput.DiskMapping>> diskMappings) {
		this.diskMappings = diskMappings;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Map<String, String> getApplicationOption() {
		return applicationOption;
	}

	public void setApplicationOption(Map<String, String> applicationOption) {
		this.applicationOption = applicationOption;
	}

	/**
	 * @return the volumes
	 */
	public List<MountVolInfo> getVolumes() {
		return volumes;
	}

	/**
	 * @param volumes the volumes to set
	 */
	public void setVolumes(List<MountVolInfo> volumes) {
		this.volumes = volumes;
	}

	/**
	 * One volume to mount. MountResult returns this same type with its success flag and mount
	 * points filled in.
	 */
	public static class MountVolInfo {
                private String id;
		private String restoreVersion;
		/**
		 * Package-private and exposed through two accessor pairs: isSuccess/setSuccess and
		 * isIsSuccess/setIsSuccess. By bean naming these give the properties "success" and
		 * "isSuccess". Both write this one field, so either JSON name sets it, and removing a pair
		 * drops that name.
		 */
		boolean isSuccess;
		/**
		 * mountPoints and newMountPoints are separate lists, and nothing here derives one from the
		 * other.
		 */
		private List<String> mountPoints;
		private List<String> newMountPoints;
		private String name;
		private String lvName;
		private String vgName;
		private String fsType;
		private String volumeSerialNo;
		/**
		 * Disk details use VolumeInfo.DiskInfo, not DisksInfo.
		 */
		private List<VolumeInfo.DiskInfo> disks;
		public boolean isSuccess() {
			return isSuccess;
		}
		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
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
		public String getFsType() {
			return fsType;
		}
		public void setFsType(String fsType) {
			this.fsType = fsType;
		}
		public String getVolumeSerialNo() {
			return volumeSerialNo;
		}
		public void setVolumeSerialNo(String volumeSerialNo) {
			this.volumeSerialNo = volumeSerialNo;
		}
		/**
		 * @return the disks
		 */
		public List<VolumeInfo.DiskInfo> getDisks() {
			return disks;
		}
		/**
		 * @param disks the disks to set
		 */
		public void setDisks(List<VolumeInfo.DiskInfo> disks) {
			this.disks = disks;
		}
		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		/**
		 * @return the restoreVersion
		 */
		public String getRestoreVersion() {
			return restoreVersion;
		}
		/**
		 * @param restoreVersion the restoreVersion to set
		 */
		public void setRestoreVersion(String restoreVersion) {
			this.restoreVersion = restoreVersion;
		}
		/**
		 * @return the isSuccess
		 */
		public boolean isIsSuccess() {
			return isSuccess;
		}
		/**
		 * @param isSuccess the isSuccess to set
		 */
		public void setIsSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
		/**
		 * @return the mountPoints
		 */
		public List<String> getMountPoints() {
			return mountPoints;
		}
		/**
		 * @param mountPoints the mountPoints to set
		 */
		public void setMountPoints(List<String> mountPoints) {
			this.mountPoints = mountPoints;
		}
		/**
		 * @return the newMountPoints
		 */
		public List<String> getNewMountPoints() {
			return newMountPoints;
		}
		/**
		 * @param newMountPoints the newMountPoints to set
		 */
		public void setNewMountPoints(List<String> newMountPoints) {
			this.newMountPoints = newMountPoints;
		}
		
	}
}

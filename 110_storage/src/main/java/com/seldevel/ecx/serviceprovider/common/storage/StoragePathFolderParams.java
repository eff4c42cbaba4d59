package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Names a folder on a storage server: its path within a volume, given by id (and, where the
 * provider needs it, by name).
 */
public class StoragePathFolderParams {

	private String path;

	private String volumeId;

	private String volumeName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
}

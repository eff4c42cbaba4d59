package com.syncsort.dp.xsb.vsphereprovider.type;

/**
 * Where one disk of a VM restore is read from: the storage host and share, the disk's source path and
 * UUID, its path on the storage, its size and the datastore type (VMFS, NFS, VSAN, VVOL or null).
 */
public class VsphereRestoreDisk {

	private String host;
	private String sharePath;
	private String sourcePath;
	private String sourceUuid;
	private String storagePath;
	private long totalBytes;
	private String dsType;

	public VsphereRestoreDisk(String host, String sharePath, String sourcePath, String sourceUuid, String storagePath,
			long totalBytes, String dsType) {
		this.host = host;
		this.sharePath = sharePath;
		this.sourcePath = sourcePath;
		this.sourceUuid = sourceUuid;
		this.storagePath = storagePath;
		this.totalBytes = totalBytes;
		this.dsType = dsType;
	}

	public String getHost() {
		return host;
	}

	public String getSharePath() {
		return sharePath;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getSourceUuid() {
		return sourceUuid;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getDsType() {
		return dsType;
	}

}

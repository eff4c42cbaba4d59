/*
 * Carries the per-disk figures of one VM backup or copy as plain mutable properties with no logic.
 * They cover identifiers and paths on the source, destination, snapshot and storage sides, a
 * status string, a transport mode and three byte counters. Nothing here checks or links the
 * values, so any consistency between them comes from whoever fills them in.
 */
package com.syncsort.dp.xsb.vsphereprovider.backup;

/**
 * One disk of a VM backup or copy as the VADP proxy reports it.
 */
public class VsphereBackupDisk {

	private String label;
	/**
	 * Free text rather than an enum, so no set of allowed values is enforced here.
	 */
	private String status;
	private String sourcePath;
	private String sourceUuid;
	private String destinationPath;
	private String destinationUuid;
	private String snapshotPath;
	private String storagePath;
	private String storageVolumeKey;
	/**
	 * Kept as an opaque string; this class never parses or compares it.
	 */
	private String changeId;
	private String srcTransportMode;
	/**
	 * The three counters are primitive longs, so an unset counter reads as 0 and cannot be told
	 * apart from a reported zero.
	 */
	private long totalBytes;
	private long changedBytes;
	/**
	 * No rule ties processedBytes to totalBytes or changedBytes; a value above either is stored as
	 * given.
	 */
	private long processedBytes;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getSourceUuid() {
		return sourceUuid;
	}

	public void setSourceUuid(String sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}

	public String getDestinationUuid() {
		return destinationUuid;
	}

	public void setDestinationUuid(String destinationUuid) {
		this.destinationUuid = destinationUuid;
	}

	public String getSnapshotPath() {
		return snapshotPath;
	}

	public void setSnapshotPath(String snapshotPath) {
		this.snapshotPath = snapshotPath;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public String getStorageVolumeKey() {
		return storageVolumeKey;
	}

	public void setStorageVolumeKey(String storageVolumeKey) {
		this.storageVolumeKey = storageVolumeKey;
	}

	public String getChangeId() {
		return changeId;
	}

	public void setChangeId(String changeId) {
		this.changeId = changeId;
	}

	public String getSrcTransportMode() {
		return srcTransportMode;
	}

	public void setSrcTransportMode(String srcTransportMode) {
		this.srcTransportMode = srcTransportMode;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getChangedBytes() {
		return changedBytes;
	}

	public void setChangedBytes(long changedBytes) {
		this.changedBytes = changedBytes;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}

	public void setProcessedBytes(long processedBytes) {
		this.processedBytes = processedBytes;
	}

}

/*
 * Byte counts for a storage host's total, snapshot and volume usage.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class StorageHostUsage {
	/**
	 * All three are primitive longs, so unset values read as 0, and nothing here checks that the
	 * parts add up to sizeInBytes.
	 */
	private long sizeInBytes;
	private long snapshotsSizeInBytes;
	private long volumesSizeInBytes;

	public long getSizeInBytes() {
		return sizeInBytes;
	}
	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}
	public long getSnapshotsSizeInBytes() {
		return snapshotsSizeInBytes;
	}
	public void setSnapshotsSizeInBytes(long snapshotsSizeInBytes) {
		this.snapshotsSizeInBytes = snapshotsSizeInBytes;
	}
	public long getVolumesSizeInBytes() {
		return volumesSizeInBytes;
	}
	public void setVolumesSizeInBytes(long volumesSizeInBytes) {
		this.volumesSizeInBytes = volumesSizeInBytes;
	}
}

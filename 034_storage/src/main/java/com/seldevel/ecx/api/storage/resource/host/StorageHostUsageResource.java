/*
 * Holds a host's storage usage as three byte counts (total, snapshots and volumes) in
 * getter/setter bean form, so a JSON mapper can read and fill them.
 */
package com.seldevel.ecx.api.storage.resource.host;

public class StorageHostUsageResource {

	/**
	 * Primitive longs, so a count that is never set reads as 0 rather than null.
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

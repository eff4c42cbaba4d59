package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;

/**
 * 
 * This class holds the status of the VM disks during the backup operation.
 *
 */
public class HypervisorBackupDisk {
	/**
	 * Status is a free-form string; this class does not restrict its values. All String fields
	 * start null and the byte counts start at 0 until set.
	 */
	private String status;
	private String label;
	private String changeId;
	private String sourceUuid;
	private String destinationUuid;

	// Source VMDK path for full backup and snapshot VMDK path for incremental and differential backups
	private String sourcePath;
	
	private String snapshotPath;
	
	// Destination VMDK path
	private String destinationPath;
	
	/**
	 * Holds whatever list the caller passed in. No copy is made, so later changes to that list
	 * show up here.
	 */
	private List<String> destinationPathChain;
	
	// Destination storage volume
	private String storagePath;
	private String storageVolumeKey;
	private String transportMode;

	/*
	* The total capacity of the disk on the source in bytes.
	*/
	private long totalBytes;
	
	/*
	* The number of bytes changed since the previous backup.
	*/
	private long changedBytes;
	
	/*
	* The number of bytes successfully backed up.
	*/
	private long processedBytes;
		
	public String getStorageVolumeKey() {
		return storageVolumeKey;
	}
	public void setStorageVolumeKey(String key) {
		this.storageVolumeKey = key;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getChangeId() {
		return changeId;
	}
	public void setChangeId(String changeId) {
		this.changeId = changeId;
	}
	public String getSourceUuid() {
		return sourceUuid;
	}
	public void setSourceUuid(String sourceUuid) {
		this.sourceUuid = sourceUuid;
	}
	public String getDestinationUuid() {
		return destinationUuid;
	}
	public void setDestinationUuid(String destinationUuid) {
		this.destinationUuid = destinationUuid;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public String getSnapshotPath() {
      return snapshotPath;
	}
	public void setSnapshotPath(String snapshotPath) {
      this.snapshotPath = snapshotPath;
	}
	public String getDestinationPath() {
		return destinationPath;
	}
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}
	/**
	 * Returns the stored list itself, or null if it was never set.
	 */
	public List<String> getDestinationPathChain() {
		return destinationPathChain;
	}
	public void setDestinationPathChain(List<String> destinationPathChain) {
		this.destinationPathChain = destinationPathChain;
	}
	/**
	 * Reads 0 when never set, which cannot be told apart from a disk reported as empty.
	 */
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
	/**
	 * Transport mode is a free-form string and is null until set.
	 */
	public String getTransportMode(){
	   return this.transportMode;
	}
	public void setTransportMode(String mode){
	   this.transportMode = mode;
	}
   public String getStoragePath()
   {
      return storagePath;
   }
   public void setStoragePath(String storagePath)
   {
      this.storagePath = storagePath;
   }	   
}

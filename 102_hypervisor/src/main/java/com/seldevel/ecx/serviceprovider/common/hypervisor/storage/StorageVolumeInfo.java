/*
 * Plain holder with getters and setters only. It keeps the storage server and volume objects
 * alongside their own id and name strings, and a single remote host alongside a list of them;
 * nothing here keeps these pairs consistent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import java.util.List;

/**
 * The backup storage volume a virtual machine (group) is backed up to: the storage server and
 * volume, how the hypervisor mounts it (remote host(s) and path) and the version of the backup.
 */
public class StorageVolumeInfo {

	/**
	 * Free-form key string; this class neither builds nor checks it.
	 */
	private String key;
	private StorageServer storageServer;
	private StorageVolume storageVolume;
	/**
	 * Id, name and volume id are strings stored apart from the storageServer and storageVolume
	 * objects above.
	 */
	private String backupStorageId;
	private String backupStorageName;
	private String backupStorageVolumeId;
	private String remoteHost;
	/**
	 * List form beside remoteHost; setting one leaves the other unchanged, so readers must choose
	 * which to use.
	 */
	private List<String> remoteHosts;
	private String remotePath;
	/**
	 * Boxed Integer, so an unknown version is null rather than 0.
	 */
	private Integer version;
	/**
	 * Same name as the destination's vmGroupId in HypervisorBackupVmResult; this class stores it
	 * as given.
	 */
	private String vmGroupId;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public StorageServer getStorageServer() {
		return storageServer;
	}

	public void setStorageServer(StorageServer storageServer) {
		this.storageServer = storageServer;
	}

	public StorageVolume getStorageVolume() {
		return storageVolume;
	}

	public void setStorageVolume(StorageVolume storageVolume) {
		this.storageVolume = storageVolume;
	}

	public String getBackupStorageId() {
		return backupStorageId;
	}

	public void setBackupStorageId(String backupStorageId) {
		this.backupStorageId = backupStorageId;
	}

	public String getBackupStorageName() {
		return backupStorageName;
	}

	public void setBackupStorageName(String backupStorageName) {
		this.backupStorageName = backupStorageName;
	}

	public String getBackupStorageVolumeId() {
		return backupStorageVolumeId;
	}

	public void setBackupStorageVolumeId(String backupStorageVolumeId) {
		this.backupStorageVolumeId = backupStorageVolumeId;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public List<String> getRemoteHosts() {
		return remoteHosts;
	}

	public void setRemoteHosts(List<String> remoteHosts) {
		this.remoteHosts = remoteHosts;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getVmGroupId() {
		return vmGroupId;
	}

	public void setVmGroupId(String vmGroupId) {
		this.vmGroupId = vmGroupId;
	}
}

/*
 * A plain mutable bean for one volume. Every field starts null and is set only through setters, so
 * any field may be unset when read. It has no annotations and no logic, so any serialisation or
 * checking happens in the code that uses it.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.List;

/**
 * A storage volume to mount or mounted: its disk, the storage (vendor, type, server, share) and the
 * snapshot it comes from.
 */
public class Volume {

	private String id;
	private String name;
	private String diskId;
	private String storageLunId;
	private String diskType;
	private String storageVendor;
	private String storageType;
	private String storageServerId;
	/**
	 * One string holds either a storage id or a URL. Nothing here tells which form a given value
	 * takes, so readers must handle both.
	 */
	private String storageIdOrUrl;
	private String snapshotId;
	private String snapshotName;
	private String sharename;
	/**
	 * This is a list even though the name is singular. The setter keeps the caller's list itself,
	 * so later changes to that list show through here, and the field is null until set.
	 */
	private List<String> server;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public String getStorageLunId() {
		return storageLunId;
	}

	public void setStorageLunId(String storageLunId) {
		this.storageLunId = storageLunId;
	}

	public String getDiskType() {
		return diskType;
	}

	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}

	public String getStorageVendor() {
		return storageVendor;
	}

	public void setStorageVendor(String storageVendor) {
		this.storageVendor = storageVendor;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getStorageIdOrUrl() {
		return storageIdOrUrl;
	}

	public void setStorageIdOrUrl(String storageIdOrUrl) {
		this.storageIdOrUrl = storageIdOrUrl;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public String getSharename() {
		return sharename;
	}

	public void setSharename(String sharename) {
		this.sharename = sharename;
	}

	public List<String> getServer() {
		return server;
	}

	public void setServer(List<String> server) {
		this.server = server;
	}

}

/*
 * Describes one source disk, identified by the name and id given at construction, and links it to
 * its discovered disk record and to the storage objects that resolve it. As a Resolvable, it reads
 * UUID, serial and vendor from the discovered record. The resolved flag, volume and catalog LUN
 * are set from outside and read back unchanged. Equality and hashing use only the id.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.util.Resolvable;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;

public class SourceDiskInfo implements Resolvable {

	private String name;

	private String id;

	private boolean prottected;

	// source discovered DisksInfo
	private DisksInfo discoverDisksInfo;

	private boolean isStorageResolved;

	private StorageVolume storageVolume;

	private StorageSnapshot storageSnapshot;

	private LunType lunType;

	private StorageCatalogLun catalogLun;

	public SourceDiskInfo(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isProttected() {
		return prottected;
	}

	public void setProttected(boolean prottected) {
		this.prottected = prottected;
	}

	public DisksInfo getDiscoverDisksInfo() {
		return discoverDisksInfo;
	}

	public void setDiscoverDisksInfo(DisksInfo discoverDisksInfo) {
		this.discoverDisksInfo = discoverDisksInfo;
	}

	public StorageSnapshot getStorageSnapshot() {
		return this.storageSnapshot;
	}

	public void setStorageSnapshot(StorageSnapshot snapshot) {
		this.storageSnapshot = snapshot;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SourceDiskInfo))
			return false;
		if (obj == this)
			return true;

		SourceDiskInfo rhs = (SourceDiskInfo) obj;
		// Only the id decides equality; name, flags and storage links are ignored.
		return this.id.equals(rhs.getId());
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return this.name + " (" + this.id + ")";
	}

	/**
	 * Upper-cases the discovered record's primary key, so "abc1" yields "ABC1"; null when no
	 * discovered record has been set.
	 */
	public String getUUID() {
		return this.discoverDisksInfo == null ? null
				: this.discoverDisksInfo.getPrimaryKey().toUpperCase();
	}

	/**
	 * Built from the same primary key as getUUID, so it returns the same value.
	 */
	public String getSerial() {
		return this.discoverDisksInfo == null ? null
				: this.discoverDisksInfo.getPrimaryKey().toUpperCase();
	}

	/**
	 * Passed through from the discovered record, or null when there is none.
	 */
	public String getVendor() {
		return this.discoverDisksInfo == null ? null
				: this.discoverDisksInfo.getVendor();
	}

	/**
	 * Reports only the flag given to setResolved; it is not worked out from the volume or LUN
	 * fields.
	 */
	public boolean isResolved() {
		return this.isStorageResolved;
	}

	public void setResolved(boolean resolved) {
		this.isStorageResolved = resolved;
	}

	public StorageVolume getVolume() {
		return this.storageVolume;
	}

	public StorageServer getServer() {
		return null;

	}

	public void setVolume(StorageVolume volume) {

		this.storageVolume = volume;

	}

	public void setServer(StorageServer server) {

	}

	public void setStorageCatalogLun(StorageCatalogLun lun) {
		this.catalogLun = lun;

	}

	public StorageCatalogLun getLun() {
		return this.catalogLun;

	}

	public LunType getLunType() {

		return this.lunType;
	}

}

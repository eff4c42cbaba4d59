/*
 * A plain mutable holder for one volume's name, junction path and volume and snapshot objects;
 * every field starts null and each getter returns whatever its setter last stored.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common.vmware;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;

/**
 * A volume behind a datastore and the snapshot taken of it: a storage volume (with its mirror target,
 * when it has one) or a NetApp volume.
 */
public class VolumeInfo {

	private String name;
	private String junctionPath;
	/**
	 * The storage trio here and the NetApp pair below are separate fields with no check tying
	 * them, so both, one or neither may be set, and readers must test which are non-null.
	 */
	private StorageVolume storageVolume;
	private StorageSnapshot storageSnapshot;
	private StorageVolume mirrorTargetVolume;
	private NetappVolume netappVolume;
	private NetappSnapshot netappSnapshot;

	public String getName() {
		return name;
	}

	/**
	 * Setters store the given value as is, with no validation, so passing null clears a field.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getJunctionPath() {
		return junctionPath;
	}

	public void setJunctionPath(String junctionPath) {
		this.junctionPath = junctionPath;
	}

	public StorageVolume getStorageVolume() {
		return storageVolume;
	}

	public void setStorageVolume(StorageVolume storageVolume) {
		this.storageVolume = storageVolume;
	}

	public StorageSnapshot getStorageSnapshot() {
		return storageSnapshot;
	}

	public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
		this.storageSnapshot = storageSnapshot;
	}

	public StorageVolume getMirrorTargetVolume() {
		return mirrorTargetVolume;
	}

	public void setMirrorTargetVolume(StorageVolume mirrorTargetVolume) {
		this.mirrorTargetVolume = mirrorTargetVolume;
	}

	public NetappVolume getNetappVolume() {
		return netappVolume;
	}

	public void setNetappVolume(NetappVolume netappVolume) {
		this.netappVolume = netappVolume;
	}

	public NetappSnapshot getNetappSnapshot() {
		return netappSnapshot;
	}

	/**
	 * The NetApp snapshot is set on its own, so it may be present while the NetApp volume is still
	 * null.
	 */
	public void setNetappSnapshot(NetappSnapshot netappSnapshot) {
		this.netappSnapshot = netappSnapshot;
	}
}

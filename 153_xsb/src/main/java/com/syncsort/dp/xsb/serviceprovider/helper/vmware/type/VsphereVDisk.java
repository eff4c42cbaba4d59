/*
 * A catalog record of one virtual disk: its vSphere VirtualDisk device, the VM and datastore it
 * belongs to, the ESX server, FCM ids, RBAC path id, bus number and a VDiskType kind. It extends
 * DTOProviderBase. Apart from plain accessors, its only logic is getBackingUuid, which picks the
 * uuid out of the device's backing by checking the backing's class.
 */
package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;

/**
 * A virtual disk of a VM as the catalogs keep it: its vSphere device, datastore, VM and kind.
 */
public class VsphereVDisk extends DTOProviderBase {

	/**
	 * The kind of disk, set through setDiskType. Nothing here derives it from the backing.
	 */
	public enum VDiskType {
		NON_RDM, VRDM, PRDM
	}

	private String vm;
	private String dataStore;
	private String dataStorePrimaryKey;
	private String esxServer;
	private String fcmId;
	private String fcmBackupId;
	private Long rbacPathId;
	/**
	 * A primitive int, so an unset bus number reads 0, the same as bus 0.
	 */
	private int busNumber;
	private VDiskType diskType;
	private VirtualDisk info;

	public String getVm() {
		return vm;
	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public String getDataStore() {
		return dataStore;
	}

	public void setDataStore(String dataStore) {
		this.dataStore = dataStore;
	}

	public String getDataStorePrimaryKey() {
		return dataStorePrimaryKey;
	}

	public void setDataStorePrimaryKey(String dataStorePrimaryKey) {
		this.dataStorePrimaryKey = dataStorePrimaryKey;
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}

	public Long getRbacPathId() {
		return rbacPathId;
	}

	public void setRbacPathId(Long rbacPathId) {
		this.rbacPathId = rbacPathId;
	}

	public int getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(int busNumber) {
		this.busNumber = busNumber;
	}

	public VDiskType getDiskType() {
		return diskType;
	}

	public void setDiskType(VDiskType diskType) {
		this.diskType = diskType;
	}

	public VirtualDisk getInfo() {
		return info;
	}

	public void setInfo(VirtualDisk info) {
		this.info = info;
	}

	/** The uuid of the disk's backing file or raw mapping; null for other backings. */
	public String getBackingUuid() {
		// A null info gives a null backing, and null fails every instanceof test below, so the
		// method then returns null.
		Object backing = info == null ? null : ((VirtualDevice) info).getBacking();
		// Only these four backing classes are checked for a uuid. Each test also matches
		// subclasses of that class.
		if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
			return ((VirtualDiskFlatVer2BackingInfo) backing).getUuid();
		}
		if (backing instanceof VirtualDiskSeSparseBackingInfo) {
			return ((VirtualDiskSeSparseBackingInfo) backing).getUuid();
		}
		if (backing instanceof VirtualDiskSparseVer2BackingInfo) {
			return ((VirtualDiskSparseVer2BackingInfo) backing).getUuid();
		}
		if (backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
			return ((VirtualDiskRawDiskMappingVer1BackingInfo) backing).getUuid();
		}
		// Reached for a null disk, a null backing, or a backing of any class not tested above.
		return null;
	}
}

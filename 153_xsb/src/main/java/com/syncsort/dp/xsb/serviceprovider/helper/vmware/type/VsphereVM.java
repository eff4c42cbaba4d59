package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.VirtualMachineGuestSummary;
import com.vmware.vim25.VirtualMachineConfigSummary;

/**
 * A virtual machine of a vCenter: its name (see DTOBase) and configuration.
 */
public class VsphereVM extends DTOProviderBase {
	private VirtualMachineConfigSummary config;
	/** The VM's managed object id (e.g. vm-42). */
	private String mor;

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	/** The guest summary (host name, address) as vCenter reports it; 124 and 125 read the host name. */
	private VirtualMachineGuestSummary guestInfo;

	public VirtualMachineGuestSummary getGuestInfo() {
		return guestInfo;
	}

	public void setGuestInfo(VirtualMachineGuestSummary guestInfo) {
		this.guestInfo = guestInfo;
	}

	public VirtualMachineConfigSummary getConfig() {
		return config;
	}

	public void setConfig(VirtualMachineConfigSummary config) {
		this.config = config;
	}

	/** Where the VM stands (datacenter, ESX host, datastores and their keys, inventory path) and the FlashCopy
	 * Manager backup and recovery point it was catalogued from. */
	private String datacenter;
	private String esxHostName;
	private String[] dataStores;
	private String[] dataStorePks;
	private String path;
	private String pathType;
	private String parentVmFolderId;
	private String recoveryPoint;
	private String fcmId;
	private String fcmBackupId;

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	public String getEsxHostName() {
		return esxHostName;
	}

	public void setEsxHostName(String esxHostName) {
		this.esxHostName = esxHostName;
	}

	public String[] getDataStores() {
		return dataStores;
	}

	public void setDataStores(String[] dataStores) {
		this.dataStores = dataStores;
	}

	public String[] getDataStorePks() {
		return dataStorePks;
	}

	public void setDataStorePks(String[] dataStorePks) {
		this.dataStorePks = dataStorePks;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getParentVmFolderId() {
		return parentVmFolderId;
	}

	public void setParentVmFolderId(String parentVmFolderId) {
		this.parentVmFolderId = parentVmFolderId;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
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

	/** The VM's configuration: its BIOS uuid; read as vCenter's config summary (instance uuid, path) by 124, 125. */
	public static class Config extends VirtualMachineConfigSummary {
		private String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
}

/*
 * Describes one VM of a backup, as Provider.listAllVMs returns for a backup id: where it runs, how
 * it is identified, and its datastores and disks.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

import java.util.ArrayList;
import java.util.List;

public class IbmFcmVM {
	private String datacenterName;	
	/**
	 * Starts as an empty list so addDatastore can append without a null check on first use.
	 */
	private List<IbmFcmDatastore> datastores = new ArrayList<IbmFcmDatastore>(); //array of datastores
	private String esxHostName;
	/**
	 * Boxed Boolean, so null means the value was never set, which is distinct from false.
	 */
	private Boolean isTemplate;
	private String vmFolder;
	private String vmInstanceUUID;
	private String vmUUID;
	private String vmName;
	private String vmResourcePoolPath;	
	private String backupName;
	/**
	 * Has no add method; callers append through getVmDisks or replace the list with setVmDisks.
	 */
	private List<IbmFcmVMDisk> vmDisks = new ArrayList<IbmFcmVMDisk>(); //array of vm disk info
	
	public String getDatacenterName() {
		return datacenterName;
	}
	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}
	public String getEsxHostName() {
		return esxHostName;
	}
	public void setEsxHostName(String esxHostName) {
		this.esxHostName = esxHostName;
	}
	public Boolean getIsTemplate() {
		return isTemplate;
	}
	public void setIsTemplate(Boolean isTemplate) {
		this.isTemplate = isTemplate;
	}
	public String getVmFolder() {
		return vmFolder;
	}
	public void setVmFolder(String vmFolder) {
		this.vmFolder = vmFolder;
	}
	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}
	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}
	public String getVmName() {
		return vmName;
	}
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
	public String getVmResourcePoolPath() {
		return vmResourcePoolPath;
	}
	public void setVmResourcePoolPath(String vmResourcePoolPath) {
		this.vmResourcePoolPath = vmResourcePoolPath;
	}
	public List<IbmFcmVMDisk> getVmDisks() {
		return vmDisks;
	}
	public void setVmDisks(List<IbmFcmVMDisk> vmDisks) {
		this.vmDisks = vmDisks;
	}
	public String getBackupName() {
		return backupName;
	}
	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}
	public List<IbmFcmDatastore> getDatastores() {
		return datastores;
	}
	/**
	 * Stores the passed list itself, and later addDatastore calls append to it, so a null or
	 * unmodifiable list makes those calls throw.
	 */
	public void setDatastores(List<IbmFcmDatastore> datastores) {
		this.datastores = datastores;
	}
	/**
	 * Appends to whichever list is current, keeping insertion order.
	 */
	public void addDatastore(IbmFcmDatastore ibmFcmDatastore) {
		this.datastores.add(ibmFcmDatastore);
	}
	public String getVmUUID() {
		return vmUUID;
	}
	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}

}

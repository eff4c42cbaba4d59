/*
 * Describes one virtual machine for API output: placement details such as datacenter, ESX host,
 * folder and resource pool, its identifiers, an optional backup name, and lists of the datastores
 * and disks it uses. Both lists start empty, so addDatastore and addDisk can be called straight
 * after construction. Null scalar fields are left out of the JSON, while empty lists are still
 * written.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FcmVMResource {
	private String datacenterName;
	/**
	 * setDatastores replaces this list by reference; setting null here makes a later addDatastore
	 * throw NullPointerException.
	 */
	private List<FcmVMDatastoreResource> datastores = new ArrayList<FcmVMDatastoreResource>();
	private String esxHostName;
	/**
	 * A Boolean, so it can be null and then dropped from output; the getIsTemplate accessor makes
	 * the bean property name isTemplate.
	 */
	private Boolean isTemplate;
	private String vmFolder;
	private String vmInstanceUUID;
	private String vmUUID;
	private String vmName;
	private String vmResourcePoolPath;
	private String backupName;
	private List<FcmVMDiskResource> disks = new ArrayList<FcmVMDiskResource>();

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

	public List<FcmVMDiskResource> getDisks() {
		return disks;
	}

	public void setDisks(List<FcmVMDiskResource> disks) {
		this.disks = disks;
	}

	/**
	 * Appends in call order to whatever list is current, including one passed to setDisks, which
	 * is not copied; a null list set there makes this throw.
	 */
	public void addDisk(FcmVMDiskResource disk) {
		disks.add(disk);
	}

	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public List<FcmVMDatastoreResource> getDatastores() {
		return datastores;
	}

	public void setDatastores(List<FcmVMDatastoreResource> datastores) {
		this.datastores = datastores;
	}

	public void addDatastore(FcmVMDatastoreResource resource) {
		this.datastores.add(resource);
	}

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}
}

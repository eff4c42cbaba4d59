/*
 * Plain mutable holder: every field is set and read through its own accessor with no checks, and
 * only the error text is built up rather than replaced. Nested DatastoreInfo ties each vSphere
 * datastore to a DatastoreStorageInfo, so a reader goes from the VM through its datastores to the
 * volumes and the server or NetApp node holding each.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common.vmware;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.List;

/**
 * A VM protected by a VMware snapshot job, as the application protection reads it from the job context
 * ("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", VMs by database or volume): the vSphere VM, its virtual
 * disks and the datastores they lie on, with the storage volumes behind each datastore.
 */
public class SourceVmInfo {

	private String uuid;
	private String name;
	private String hostId;
	private String registrationUrl;
	private VsphereVM vsphereVM;
	/**
	 * The getters return the very list passed to the setter, not a copy, and null until a setter
	 * runs. Callers should check for null, and changes made through a returned list show here.
	 */
	private List<VsphereVDisk> virtualDisks;
	private List<DatastoreInfo> datastores;
	/**
	 * False until setProtected runs. The accessors are isProtected and setProtected, so JavaBeans
	 * tools see a property named protected, not protectedVm.
	 */
	private boolean protectedVm;
	private String vmSnapshotManifestFile;
	private String subPolicyName;
	private String subPolicyType;
	private String subPolicySubType;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	public VsphereVM getVsphereVM() {
		return vsphereVM;
	}

	public void setVsphereVM(VsphereVM vsphereVM) {
		this.vsphereVM = vsphereVM;
	}

	public List<VsphereVDisk> getVirtualDisks() {
		return virtualDisks;
	}

	public void setVirtualDisks(List<VsphereVDisk> virtualDisks) {
		this.virtualDisks = virtualDisks;
	}

	public List<DatastoreInfo> getDatastores() {
		return datastores;
	}

	public void setDatastores(List<DatastoreInfo> datastores) {
		this.datastores = datastores;
	}

	public boolean isProtected() {
		return protectedVm;
	}

	public void setProtected(boolean protectedVm) {
		this.protectedVm = protectedVm;
	}

	public String getVmSnapshotManifestFile() {
		return vmSnapshotManifestFile;
	}

	public void setVmSnapshotManifestFile(String vmSnapshotManifestFile) {
		this.vmSnapshotManifestFile = vmSnapshotManifestFile;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyType() {
		return subPolicyType;
	}

	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}

	/**
	 * Null until the first append. There is no setter, so appendToLastErrorMessage is the only way
	 * to change it.
	 */
	private String lastErrorMessage;

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/** Adds a message to the VM's error text, one per line. */
	public void appendToLastErrorMessage(String message) {
		// Example: appending "disk busy" to null gives "disk busy"; appending "no datastore" after
		// that gives "disk busy\nno datastore".
		lastErrorMessage = lastErrorMessage == null ? message : lastErrorMessage + "\n" + message;
	}

	/** A datastore one of the VM's disks lies on. */
	public static class DatastoreInfo {

		private VsphereDatastore vsphereDatastore;
		/**
		 * Set independently of vsphereDatastore, so either may be null while the other is filled.
		 */
		private DatastoreStorageInfo datastoreStorgaeInfo;

		public VsphereDatastore getVsphereDatastore() {
			return vsphereDatastore;
		}

		public void setVsphereDatastore(VsphereDatastore vsphereDatastore) {
			this.vsphereDatastore = vsphereDatastore;
		}

		public DatastoreStorageInfo getDatastoreStorgaeInfo() {
			return datastoreStorgaeInfo;
		}

		public void setDatastoreStorgaeInfo(DatastoreStorageInfo datastoreStorgaeInfo) {
			this.datastoreStorgaeInfo = datastoreStorgaeInfo;
		}
	}
}

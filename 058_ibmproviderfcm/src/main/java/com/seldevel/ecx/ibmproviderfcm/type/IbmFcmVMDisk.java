/*
 * One virtual disk record with its label, size, disk files, datastore name and URL, and vmuuid and
 * diskkey values.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

public class IbmFcmVMDisk {
	private String label;
	/**
	 * size and sizeBytes are set separately; nothing here keeps the text form and the byte count
	 * in agreement.
	 */
	private String size;
	/**
	 * Boxed Long, null until set.
	 */
	private Long sizeBytes;
	private String parentDiskFile;
	/**
	 * datastoreURL and datastoreName are plain strings; matching them to an IbmFcmDatastore's url
	 * and name is left to callers.
	 */
	private String datastoreURL;
	private String datastoreName;
	private String diskFile;
	private String vmuuid;
	private String diskkey;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getParentDiskFile() {
		return parentDiskFile;
	}
	public void setParentDiskFile(String parentDiskFile) {
		this.parentDiskFile = parentDiskFile;
	}
	public String getDatastoreURL() {
		return datastoreURL;
	}
	public void setDatastoreURL(String datastoreURL) {
		this.datastoreURL = datastoreURL;
	}
	public String getVmuuid() {
		return vmuuid;
	}
	public void setVmuuid(String vmuuid) {
		this.vmuuid = vmuuid;
	}
	public String getDiskkey() {
		return diskkey;
	}
	public void setDiskkey(String diskkey) {
		this.diskkey = diskkey;
	}
	public Long getSizeBytes() {
		return sizeBytes;
	}
	public void setSizeBytes(Long sizeBytes) {
		this.sizeBytes = sizeBytes;
	}
	public String getDatastoreName() {
		return datastoreName;
	}
	public void setDatastoreName(String datastoreName) {
		this.datastoreName = datastoreName;
	}
	public String getDiskFile() {
		return diskFile;
	}
	public void setDiskFile(String diskFile) {
		this.diskFile = diskFile;
	}

}

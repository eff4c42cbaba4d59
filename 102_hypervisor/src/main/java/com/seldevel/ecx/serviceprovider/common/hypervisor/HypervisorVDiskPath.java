package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Path of a backed up virtual disk file and of the base file it was taken from (for differencing
 * disks).
 */
public class HypervisorVDiskPath {

	private String fileName;
	private String baseFileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getBaseFileName() {
		return baseFileName;
	}

	public void setBaseFileName(String baseFileName) {
		this.baseFileName = baseFileName;
	}
}

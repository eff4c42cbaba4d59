/*
 * Records a VM key and name, its SLA policy name, a storage server name and a total size that
 * addToTotalSize accumulates.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

public class VmStorageResidency {
	private String vmPk;
	private String vmName;
	private String slaPolicyName;
	private String storageServerName;
	private Long totalSize;
	
	public String getVmPk() {
		return vmPk;
	}
	public void setVmPk(String vmPk) {
		this.vmPk = vmPk;
	}
	public String getVmName() {
		return vmName;
	}
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
	public String getSlaPolicyName() {
		return slaPolicyName;
	}
	public void setSlaPolicyName(String slaPolicyName) {
		this.slaPolicyName = slaPolicyName;
	}
	public String getStorageServerName() {
		return storageServerName;
	}
	public void setStorageServerName(String storageServerName) {
		this.storageServerName = storageServerName;
	}
	public Long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}
	
	/**
	 * Adds to the boxed total by unboxing both values, so totalSize and size must be non-null;
	 * e.g. totalSize 100 plus size 50 leaves 150.
	 */
	public void addToTotalSize(Long size) {
		this.totalSize += size;
	}
}

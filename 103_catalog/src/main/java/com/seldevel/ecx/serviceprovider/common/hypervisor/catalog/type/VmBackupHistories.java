/*
 * Wraps a list of VmBackupHistory entries; the field is package-private and null until the setter
 * is called.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.List;

public class VmBackupHistories {
	List<VmBackupHistory> vmBackupHistories;

	public List<VmBackupHistory> getVmBackupHistories() {
		return vmBackupHistories;
	}

	public void setVmBackupHistories(List<VmBackupHistory> vmBackupHistories) {
		this.vmBackupHistories = vmBackupHistories;
	}
	
}

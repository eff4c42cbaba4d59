/*
 * Interface for a virtual machine snapshot: owning VM, creation time and status, plus delete and
 * revert; getStorageSnapshots defaults to an empty list.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collections;
import java.util.List;

public interface HypervisorVirtualMachineSnapshot extends HypervisorObject{

	HypervisorVirtualMachine getVm();

	Long getSnapshotCreationTime();

	void delete();

	HypervisorVirtualMachine revert();
	
	/**
	 * Collections.emptyList is immutable, so adding to this default result throws.
	 */
	default List<Object> getStorageSnapshots() {
		return Collections.emptyList();
	}
	
	HypervisorVirtualMachineSnapshotStatus getSnapshotStatus();
	
}

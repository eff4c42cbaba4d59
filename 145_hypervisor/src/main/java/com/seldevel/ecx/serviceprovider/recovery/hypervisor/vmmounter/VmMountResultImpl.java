/*
 * Holds the job, hypervisor and storage contexts of a finished mount together with the registrar.
 * Callers can list per-VM info from it, and a later unmount can pick up the same contexts.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountInfo;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountResult;

import java.util.ArrayList;
import java.util.List;

public class VmMountResultImpl implements VmMountResult {
	
	//Data
	
	private final HypervisorJobContext hjc;
	private final HypervisorContext hc;
	private final StorageContext sc;
	private final HypervisorRegistar hr;
	
	//Constructor
	
	public VmMountResultImpl(final HypervisorJobContext hjc, final HypervisorContext hc, final StorageContext sc, final HypervisorRegistar hr) {
		this.hjc = hjc;
		this.hc = hc;
		this.sc = sc;
		this.hr = hr;
	}

	//Accessors

	public HypervisorJobContext getHypervisorJobContext() {
		// These accessors let VmUnmountSteps continue on the mount's own contexts instead of fresh
		// ones.
		return this.hjc;
	}

	public HypervisorContext getHypervisorContext() {
		return this.hc;
	}

	public StorageContext getStorageContext() {
		return this.sc;
	}

	//Interface Impl

	@Override
	public List<VmMountInfo> getVmMountInfo() {
		// Builds a new list on every call, with one wrapper per VM in the job context, all sharing
		// this result's contexts and registrar; a job with no VMs gives an empty list.
		final List<VmMountInfo> vmMountInfo = new ArrayList<>();
		for(final VM vm : this.hjc.getVMs())
			vmMountInfo.add(new VmMountInfoImpl(this.hjc, this.hc, this.hr, vm));
		return(vmMountInfo);
	}
}

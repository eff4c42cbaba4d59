/*
 * Reports one VM of a mount job through the VmMountInfo interface, reading the job's VM object at
 * call time rather than keeping copies. getNewVm walks from the mounted VM to its management
 * server and the hypervisor registered for it, then builds a catalog DTO from them. isSuccess asks
 * the job context whether this VM's dependencies failed.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountInfo;

public class VmMountInfoImpl implements VmMountInfo {
	
	//Data
	
	private final HypervisorJobContext hjc;
	private final HypervisorContext hc;
	private final HypervisorRegistar hr;
	private final VM vm;
	
	//Constructor
	
	public VmMountInfoImpl(final HypervisorJobContext hjc, final HypervisorContext hc, final HypervisorRegistar hr, final VM vm) {
		this.hjc = hjc;
		this.hc = hc;
		this.hr = hr;
		this.vm = vm;
	}
	
	//Interface Impl

	@Override
	public String getVmVersionUrl() {
		return this.vm.getSourceUri();
	}

	@Override
	public String getOriginalVmName() {
		return this.vm.getName();
	}

	@Override
	public HypervisorVirtualMachineDTO getNewVm() {
		// Any missing link in the chain yields null instead of a DTO: no mounted VM, no hypervisor
		// VM, no management server, or no hypervisor registered under the server key.
		final VM.Mounted mounted = this.vm.getMounted();
		if(null == mounted)
			return(null);
		final HypervisorVirtualMachine hypVm = mounted.getHypervisorVm(this.hc);
		if(null == hypVm)
			return(null);
		final HypervisorManagementServer server = hypVm.getManagementServer();
		if(null == server)
			return(null);
		final HypervisorCommon hypervisor = this.hr.getHypervisor(server.getKey());
		if(null == hypervisor)
			return(null);
		final HypervisorVirtualMachineDTO catalogVm = HypervisorVirtualMachineDTO.from(hypVm, hypervisor, server);
		return(catalogVm);
	}

	@Override
	public boolean isSuccess() {
		// Success is simply the absence of a dependency failure recorded for this VM.
		return(!this.hjc.isDependencyFailed(this.vm));
	}
}

/*
 * Prototype-scoped executor that ends a mount by running the IV end run steps. When the unmount
 * spec carries a VmMountResultImpl, it reuses that mount's job context and restores its hypervisor
 * and storage contexts, so the end steps see the VMs the mount created. Otherwise it starts from a
 * fresh context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IVEndChunkExecutor;
import com.seldevel.ecx.serviceprovider.vmmounter.VmUnmountSpec;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_UnmountSteps")
@Scope("prototype")
public class VmUnmountSteps extends BaseSteps {

	//Data
	
	private VmUnmountSpec vmUnmountSpec;
	
	//Overrides

	@Override
	public void initialize() {
		//Delegate
		super.initialize();

		//Config
		final HypervisorJobContext hjc = this.getRecoveryJobContext();
		// This runs after the base defaults, which are reapplied even to a reused mount context;
		// preserving clones is the inverse of the spec's remove flag.
		hjc.setEnding(true);
		hjc.setPreserveClones(!this.vmUnmountSpec.isRemoveClones());
		if(this.vmUnmountSpec.getVmMountResult() instanceof VmMountResultImpl) {
			final HypervisorContext hc = ((VmMountResultImpl)this.vmUnmountSpec.getVmMountResult()).getHypervisorContext();
			final StorageContext sc = ((VmMountResultImpl)this.vmUnmountSpec.getVmMountResult()).getStorageContext();
			HypervisorContext.set(this.getPrivateJobsessionContext(), hc);
			StorageContext.set(this.getPrivateJobsessionContext(), sc);
		}
	}

	@Override
	public HypervisorJobContext getNewRecoveryJobContext() {
		// This reads vmUnmountSpec, so setVmUnmountSpec must be called before the job context is
		// created.
		if(this.vmUnmountSpec.getVmMountResult() instanceof VmMountResultImpl) {
			final HypervisorJobContext hjc = ((VmMountResultImpl)this.vmUnmountSpec.getVmMountResult()).getHypervisorJobContext();
			return(hjc);
		}
		return(super.getNewRecoveryJobContext());
	}

	@Override
	public List<String> addSteps() {
		final List<String> steps = IVEndChunkExecutor.getRunSteps();
		return(steps);
	}

	@Override
	public List<String> addCleanupSteps() {
		final List<String> steps = new ArrayList<>();
		return(steps);
	}
	
	//Public Methods

	public void setVmUnmountSpec(final VmUnmountSpec vmUnmountSpec) {
		this.vmUnmountSpec = vmUnmountSpec;
	}
}

/*
 * Prototype-scoped Spring executor that mounts VMs by running the IV recovery run steps, with no
 * cleanup steps registered. initialize turns the VmMountSpec into a policy and naming settings on
 * the job context, so setVmMountSpec has to come first. Afterward, getVmMountResult packages the
 * job, hypervisor and storage contexts for the caller.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IVRecoveryChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountResult;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountSpec;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_MountSteps")
@Scope("prototype")
public class VmMountSteps extends BaseSteps {
    
	//Autowired
	
	@Autowired private HypervisorRegistar hypervisorRegister;

	//Data

	private VmMountSpec vmMountSpec;

	//Overrides

	@Override
	public void initialize() {
		//Delegate
		super.initialize();

		//Config
		final HypervisorJobContext hjc = this.getRecoveryJobContext();
		final PolicySpec policySpec = this.getPolicySpec();
		hjc.setPolicy(policySpec);
		final String clonePrefix = this.vmMountSpec.getClonePrefix();
		// A null or empty prefix leaves whatever clone prefix the job context already holds, while
		// the suffix and extra config are copied even when null.
		if(clonePrefix != null && !clonePrefix.isEmpty())
			hjc.setClonePrefix(clonePrefix);
		hjc.setVmSuffix(this.vmMountSpec.getVmSuffix());
		hjc.setVmExtraConfig(this.vmMountSpec.getVmExtraConfig());
		hjc.setNewVdiskUuidIv(false);
	}

	@Override
	public List<String> addSteps() {
		final List<String> steps = IVRecoveryChunkExecutor.getRunSteps();
		return(steps);
	}

	@Override
	public List<String> addCleanupSteps() {
		final List<String> steps = new ArrayList<>();
		return(steps);
	}

	//Public Methods

	public PolicySpec getPolicySpec() {
		PolicySpec.Subpolicy.Destination.Target target = null;
		// A target is built only when both the URL and the type are present; otherwise the policy
		// gets a null target.
		if(this.vmMountSpec.getTargetUrl() != null && this.vmMountSpec.getTargetType() != null) {
			String type = "host";
			// CLUSTER maps to "cluster" and every other type to "host", so a cluster target at URL
			// U becomes Target(U, "cluster").
			switch(this.vmMountSpec.getTargetType()) {
			case CLUSTER:
				type = "cluster";
				break;
			default:
				type = "host";
				break;
			}
			target = new PolicySpec.Subpolicy.Destination.Target(this.vmMountSpec.getTargetUrl(), type);
		}
		final PolicySpec spec = new PolicySpec(this.vmMountSpec.getVmVersionUrls(), target, this.vmMountSpec.getVmFolderPath(), this.vmMountSpec.getVmUniqueIdMap());
		return(spec);
	}

	public void setVmMountSpec(final VmMountSpec vmMountSpec) {
		this.vmMountSpec = vmMountSpec;
	}

	public VmMountResult getVmMountResult() {
		final HypervisorJobContext hjc = this.getRecoveryJobContext();
		// Both contexts are read from this executor's private jobsession context, and
		// VmUnmountSteps later puts the same objects back into its own.
		final HypervisorContext hc = HypervisorContext.get(this.getPrivateJobsessionContext());
		final StorageContext sc = StorageContext.get(this.getPrivateJobsessionContext());
		return(new VmMountResultImpl(hjc, hc, sc, this.hypervisorRegister));
	}
       
}

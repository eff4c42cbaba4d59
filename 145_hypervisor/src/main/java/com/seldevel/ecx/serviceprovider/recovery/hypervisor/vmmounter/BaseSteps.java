/*
 * Base for the mount and unmount step executors: it supplies a fresh hypervisor job context and,
 * in initialize, sets shared defaults that subclasses extend after calling super.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext;
import com.seldevel.ecx.serviceprovider.recovery.common.StandaloneStepExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

public abstract class BaseSteps extends StandaloneStepExecutor<HypervisorJobContext> {
    
	//Data

	private ResourceLocker resourceLocker;
	
	//Public Config Methods

	public void setResourceLocker(final ResourceLocker resourceLocker) {
		// Must be called before initialize, which copies the locker into the job context;
		// VmMounterImpl sets it before running the executor.
		this.resourceLocker = resourceLocker;
	}

	//Abstract Methods Impl

	@Override
	public HypervisorJobContext getNewRecoveryJobContext() {
		return new HypervisorJobContext();
	}

	//Public Methods

	public void initialize() {
		//Configure
		(this.getRecoveryJobContext()).setResourceLocker(this.resourceLocker);
		
		//Initialize
		final HypervisorJobContext hjc = this.getRecoveryJobContext();
		// The defaults are an IV job in TEST mode with auto cleanup and continue-on-error, no VM
		// power-on and no IP configuration applied.
		hjc.setType(HypervisorJobContext.Type.IV);
		hjc.setMode(HypervisorJobContext.Mode.TEST);
		hjc.setAutoCleanup(true);
		hjc.setContinueOnError(true);
		hjc.setIR(false);
		hjc.setPowerOn(false);
		hjc.setApplyIPConfiguration(false);
		hjc.setApplyOriginalIP(false);
		hjc.setStatusStyle(RecoveryJobContext.Style.PROTECTION);
	}
}

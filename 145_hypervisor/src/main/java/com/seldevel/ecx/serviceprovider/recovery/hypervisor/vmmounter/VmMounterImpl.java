/*
 * Entry point for mounting and unmounting VMs. Each call fetches a new step executor from the
 * Spring application context, hands it the resource locker and the spec, and runs it with the
 * caller's task context and execution result. Mount returns a result built from the executor's
 * contexts, which an unmount spec can carry back so the end steps work on the same job.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.vmmounter;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountResult;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountSpec;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMounter;
import com.seldevel.ecx.serviceprovider.vmmounter.VmUnmountSpec;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class VmMounterImpl implements VmMounter, ApplicationContextAware {

	//Autowired
	
	@Autowired public ResourceLocker resourceLocker;

	//Data
	
	private ApplicationContext ac;
	
	//Interface Impl

	@Override
	public VmMountResult mount(final TaskContext taskContext, final ExecutionResult executionResult, final VmMountSpec vmMountSpec) {
		//Get VmMountSteps instance - so that we get injection support 
		final VmMountSteps mountSteps = ac.getBean("RECOVERY_HYPERVISOR_MountSteps", VmMountSteps.class);
		// The bean is prototype-scoped, so each mount gets its own executor with its autowired
		// fields; the locker and spec are set before run.
		mountSteps.setResourceLocker(this.resourceLocker);
		mountSteps.setVmMountSpec(vmMountSpec);
		mountSteps.run(taskContext, executionResult);
		final VmMountResult vmMountResult = mountSteps.getVmMountResult();
		return(vmMountResult);
	}

	@Override
	public void unmount(final TaskContext taskContext, final ExecutionResult executionResult, final VmUnmountSpec vmUnmountSpec) {
		//Get VmUnmountSteps instance - so that we get injection support 
		final VmUnmountSteps unmountSteps = ac.getBean("RECOVERY_HYPERVISOR_UnmountSteps", VmUnmountSteps.class);
		// Same pattern as mount: a fresh prototype executor, configured before run; nothing is
		// returned.
		unmountSteps.setResourceLocker(this.resourceLocker);
		unmountSteps.setVmUnmountSpec(vmUnmountSpec);
		unmountSteps.run(taskContext, executionResult);
	}

	//ApplicationContextAware Interface Impl

	@Override
	public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
		// Stored by Spring through ApplicationContextAware; mount and unmount both depend on it
		// being set.
		this.ac = applicationContext;
	}	  
}

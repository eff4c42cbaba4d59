/*
 * Supplies protection task executors to the job framework: acceptType says which task types it
 * serves, and getTaskExecutor builds an executor for a type. The application context must be set
 * first, since getTaskExecutor reads it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Factory implementation for @ProtectionTaskExecutor.
 */
public class ProtectionTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory,
		ApplicationContextAware {

	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// Passes the type as the constructor argument of the prototype bean, so each call yields a
		// new ProtectionTaskExecutor fixed to that type.
		return (TaskExecutor) appContext.getBean("hypervisorProtectionTaskExecutor",type);

	}

	@Override
	public boolean acceptType(String type) {
		// Matched case-insensitively; these eight types are the ones ProtectionTaskExecutor maps
		// to step executors.
		return (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_RESOLVE_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SNAPSHOT_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_REPLICATION_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_MAINTENANCE_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_GM_CATALOG_TASK")
				||type.equalsIgnoreCase("HYPERVISOR_PROTECTION_INVENTORY_TASK"));
	}

	@Override
	public void setApplicationContext(ApplicationContext arg0)
			throws BeansException {
		this.appContext=arg0;
	}

}

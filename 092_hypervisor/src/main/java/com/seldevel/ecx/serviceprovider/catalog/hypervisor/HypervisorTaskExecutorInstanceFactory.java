/*
 * Supplies task executors for hypervisor task types from the Spring context. acceptType decides
 * whether this factory handles a type, and getTaskExecutor then fetches the
 * "spHypervisorTaskExecutor" bean, passing the type as its argument. Spring must set the context
 * before any executor is requested.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HypervisorTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {
	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		return (TaskExecutor) appContext.getBean("spHypervisorTaskExecutor", type);
	}

	@Override
	public boolean acceptType(String type) {
		// Matching ignores case, and type must not be null.
		return type.equalsIgnoreCase("HYPERVISOR_RESOLVE_TASK")
				|| type.equalsIgnoreCase("HYPERVISOR_CATALOG_TASK")
				|| type.equalsIgnoreCase("HYPERVISOR_HLO_MAINTENANCE_TASK");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

}

/*
 * Creates this provider's task executors for the three accepted task types. Each call returns a
 * new prototype bean from the Spring context, built with the requested type.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IBMTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// The type is passed as a constructor argument, so each call yields a new executor for
		// that type.
		return (TaskExecutor) appContext.getBean(IBMServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME, type);
	}

	@Override
	public boolean acceptType(String type) {
		// Matching ignores case, the same way IBMTaskExecutor compares its type.
		return type.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_RESOLVE) ||
			   type.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_CATALOG) ||
			   type.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_MAINTENANCE);
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}

/*
 * Connects the job orchestrator's task types to storage task executors. acceptType matches the
 * resolve, catalog and maintenance types without regard to case. Spring sets the application
 * context before getTaskExecutor is used.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implements {@link TaskExecutorInstanceFactory}. It helps Job Orchestrator
 * Service provider to get task executors specific to Catalog Node Storage
 * Service Provider.
 * 
 * @see TaskExecutorInstanceFactory
 * 
 */
public class StorageTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// Requests the prototype bean by name and passes the type as the constructor argument, so
		// each call returns a new StorageTaskExecutor bound to that type.
		return (TaskExecutor) appContext
				.getBean(StorageServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME,
						type);
	}

	@Override
	public boolean acceptType(String type) {
		return type
				.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_RESOLVE)
				|| type.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_CATALOG)
				|| type.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_MAINTENANCE);
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;
	}

}

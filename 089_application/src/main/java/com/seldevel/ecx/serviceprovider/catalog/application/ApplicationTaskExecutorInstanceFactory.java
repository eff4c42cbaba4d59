/*
 * Maps a task type string to the Spring bean that executes tasks of that type, for the resolve,
 * catalog and maintenance task types. acceptType accepts the same three constants, compared
 * ignoring case, that getTaskExecutor checks. The context must be injected through
 * setApplicationContext before any lookup.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.catalog.CatalogTaskExecutor;
import com.seldevel.ecx.serviceprovider.catalog.application.resolve.ResolveTaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	/**
	 * Set by Spring through setApplicationContext and only read afterwards.
	 */
	private ApplicationContext appContext;
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

	@Override
	public TaskExecutor getTaskExecutor(String taskType) {
		// Stays null when taskType matches none of the three task types. A null taskType throws
		// NullPointerException at the first comparison.
		TaskExecutor taskExecutor = null;
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			taskExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME, ResolveTaskExecutor.class);
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_CATALOG)) {
			taskExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_CATALOG_TASK_EXECUTOR_BEAN_NAME, CatalogTaskExecutor.class);
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			taskExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_CATALOG_TASK_EXECUTOR_BEAN_NAME, CatalogTaskExecutor.class);
		}
		return taskExecutor;
	}

	@Override
	public boolean acceptType(String taskType) {
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			return true;
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_CATALOG)) {
			return true;
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			return true;
		}
		return false;
	}

}

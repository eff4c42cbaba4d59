/*
 * Maps a task type string to a Spring-managed task executor bean, ignoring case. acceptType
 * reports which types are handled, and getTaskExecutor looks up the matching bean in the
 * application context that Spring injects through setApplicationContext, so that injection must
 * happen before any lookup.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.resolve.ApplicationCatalogResolveTaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationCatalogTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	/**
	 * Each check runs on its own, without else. The three type constants differ, so at most one
	 * matches, and any other type leaves the result null. A null type throws NullPointerException
	 * from equalsIgnoreCase.
	 */
	public TaskExecutor getTaskExecutor(String type) {

		TaskExecutor taskExecutor = null;

		if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_RESOLVE_CAL)) {
			taskExecutor = (TaskExecutor) appContext.getBean(
					CatalogServiceProviderConstants.CATALOG_APPLICATION_CAL_RESOLVE_TASK_EXECUTOR_BEAN_NAME, ApplicationCatalogResolveTaskExecutor.class);
		}

		if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_CATALOG)) {
			taskExecutor = (TaskExecutor) appContext.getBean(
					CatalogServiceProviderConstants.CATALOG_APPLICATION_CAL_CATALOG_TASK_EXECUTOR_BEAN_NAME, ApplicationCatalogTaskExecutor.class);
		}
		
		// Maintenance tasks get the same catalog executor bean as catalog tasks, found by name and
		// checked against ApplicationCatalogTaskExecutor.
		if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			taskExecutor = (TaskExecutor) appContext.getBean(
					CatalogServiceProviderConstants.CATALOG_APPLICATION_CAL_CATALOG_TASK_EXECUTOR_BEAN_NAME, ApplicationCatalogTaskExecutor.class);
		}

		return taskExecutor;
	}

	/**
	 * Accepts exactly the three types that getTaskExecutor maps, ignoring case; for example
	 * "application_catalog_cal_catalog_task" returns true.
	 */
	public boolean acceptType(String type) {

			if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_RESOLVE_CAL)) {
				return true;
			}

			if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_CATALOG)) {
				return true;
			}

			if (type.equalsIgnoreCase(CatalogServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
				return true;
			}
			
			return false;
	}


	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

}

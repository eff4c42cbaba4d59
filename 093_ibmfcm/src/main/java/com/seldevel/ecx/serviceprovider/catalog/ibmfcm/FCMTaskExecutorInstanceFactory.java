/*
 * Decides which task types get an FCM task executor and creates one per request. acceptType
 * accepts the three type strings case-insensitively, and getTaskExecutor asks the Spring context
 * for a new prototype spFCMTaskExecutor bean built with that type.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FCMTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	/**
	 * Task type to FCM task executor mapping.
	 * 
	 */
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// Does not call acceptType itself. Any type string is passed on to the executor's
		// constructor.
		return (TaskExecutor)appContext.getBean("spFCMTaskExecutor", new Object[] {type});
	}

	/**
	 * Indicate for IBM task types
	 * 
	 */
	@Override
	public boolean acceptType(String type) {
		// A null type throws NullPointerException here.
		return type.equalsIgnoreCase("IBM_FCM_RESOLVE_TASK") ||
			   type.equalsIgnoreCase("IBM_FCM_CATALOG_TASK") ||
			   type.equalsIgnoreCase("IBM_FCM_HLO_MAINTENANCE_TASK");
	}
	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		// Spring sets this before getTaskExecutor can be used.
		this.appContext = appContext;
	}
}

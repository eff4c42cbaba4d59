/*
 * Supplies catalog protection executors: acceptType tests the type string, and getJobExecutor
 * fetches the prototype catalogProtectionJobExecutor bean, a new instance per call, ignoring type
 * and version.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionJobExecutorInstanceFactory implements
		JobExecutorInstanceFactory , ApplicationContextAware{

	private ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(String type, String version) {

		JobExecutor jobExecutor = null;

		// Needs setApplicationContext to have run first; a null appContext throws here.
		jobExecutor = (JobExecutor) appContext.getBean(
				"catalogProtectionJobExecutor", ProtectionJobExecutor.class);

		return jobExecutor;
	}
	
	/**
	 * Case-insensitive match; a null type throws NullPointerException.
	 */
	public boolean acceptType(String type) {
		return type.equalsIgnoreCase("serviceprovider.protection.catalog");
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
		
	}
	
	

}

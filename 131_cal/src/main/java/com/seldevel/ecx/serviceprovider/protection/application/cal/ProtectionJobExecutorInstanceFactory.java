/*
 * Supplies the single CAL application protection job executor for one job type, using the Spring
 * context injected through setApplicationContext.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	/**
	 * Type and version are ignored, so every call returns the same named bean, looked up as a
	 * ProtectionJobExecutor.
	 */
	public JobExecutor getJobExecutor(final String type, String version) {
		final JobExecutor jobExecutor = appContext.getBean("protectApplicationJobExecutorCal", ProtectionJobExecutor.class);

		return jobExecutor;
	}

	public boolean acceptType(final String type) {
		// Case-insensitive match on a single type string; a null type throws NullPointerException.
		return type.equalsIgnoreCase("serviceprovider.protection.application");
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}
}

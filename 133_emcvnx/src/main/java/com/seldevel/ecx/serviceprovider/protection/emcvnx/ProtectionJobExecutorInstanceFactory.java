/*
 * Supplies the job executor for this protection provider. acceptType reports, ignoring case,
 * whether a job type is one of two accepted strings, and getJobExecutor then fetches the executor
 * bean by name from the Spring context injected through setApplicationContext.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings("serial")
public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorInstanceFactory.class);
	private ApplicationContext appContext;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

	public JobExecutor getJobExecutor(String type, String version) {
		JobExecutor jobExecutor = null;
		// Type and version are not consulted; the named bean is prototype scoped, so each call
		// returns a new executor.
		jobExecutor = appContext.getBean("emcVNXJobExecutor", JobExecutor.class);
		return jobExecutor;
	}

	public boolean acceptType(String type) {
		boolean p = (type.equalsIgnoreCase("com.seldevel.ecx.serviceprovider.protection.emcvnx"));
		boolean c = (type.equalsIgnoreCase("PROTECTION.IBM"));
		return (p | c);
	}

}

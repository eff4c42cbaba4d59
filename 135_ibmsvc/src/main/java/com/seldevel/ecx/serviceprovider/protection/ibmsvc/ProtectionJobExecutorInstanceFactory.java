/*
 * Claims IBM SVC protection jobs by package name or provider type and returns the
 * ibmSvcJobExecutor bean from the Spring context for them.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorInstanceFactory.class);

	private ApplicationContext appContext;

	@Override
	public boolean acceptType(String type) {
		// Accepts either the package name or the provider type
		boolean doesSupportPackageType = type.equalsIgnoreCase("com.seldevel.ecx.serviceprovider.protection.ibmsvc");
		boolean doesSupportProviderType = type.equalsIgnoreCase("PROTECTION.IBM");
		// The compound OR only combines the two flags; "protection.ibm" gives false | true, so
		// true. A null type throws before this point.
		return doesSupportPackageType |= doesSupportProviderType;
	}

	@Override
	public JobExecutor getJobExecutor(String type, String version) {

		return appContext.getBean("ibmSvcJobExecutor", JobExecutor.class);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}

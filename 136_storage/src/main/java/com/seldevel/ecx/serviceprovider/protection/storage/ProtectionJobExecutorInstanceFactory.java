package com.seldevel.ecx.serviceprovider.protection.storage;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Returns the right job executor object based on the service type
 *
 */
public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory,
		ApplicationContextAware {

	// The Spring application context
	private ApplicationContext appContext;

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {

		// Set the application context property
		this.appContext = context;

	}

	/**
	 * type and version are ignored. The bean is prototype scoped, so each call returns a new
	 * executor with its own state.
	 */
	@Override
	public JobExecutor getJobExecutor(String type,
			String version) {

		// Return the prototype bean to process the request
		return this.appContext.getBean("storageJobExecutor",
				JobExecutor.class);
	}

	/**
	 * Matches the whole type against five names, ignoring case. type must not be null.
	 */
	@Override
	public boolean acceptType(String type) {

		// Return true if the type is one of the storage protection
		// service types
		boolean isProtectionStorage = type
				.equalsIgnoreCase("serviceprovider.protection.storage");

		
		boolean isPure = type.equalsIgnoreCase("com.seldevel.ecx.serviceprovider.protection.storage.pure");
		boolean isIbmXiv = type.equalsIgnoreCase("com.seldevel.ecx.serviceprovider.protection.storage.ibmxiv");
		
		boolean isProtectionStorageUpper = type
				.equalsIgnoreCase("PROTECTION.STORAGE");
		boolean isPureStorage = type.equalsIgnoreCase("com.seldevel.ecx.serviceprovider.protection.storage.purestorage");
		// Compare the incoming type with the provider supported service
		return (isProtectionStorage | isPure | isIbmXiv| isProtectionStorageUpper| isPureStorage);
	}

}

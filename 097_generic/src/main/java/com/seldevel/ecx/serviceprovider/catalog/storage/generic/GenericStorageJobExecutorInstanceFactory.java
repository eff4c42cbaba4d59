/*
 * Lets the job framework find the Generic Storage executor: acceptType matches a policy type
 * against two names, and getJobExecutor asks the Spring context for the executor bean. Each call
 * returns a new prototype instance whatever type and version are passed.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GenericStorageJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(GenericStorageJobExecutorInstanceFactory.class); 
			
	private ApplicationContext appContext;
	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// The bean name must match the name in the executor's @Component; type and version are not
		// used.
		return appContext.getBean(GenericStorageServiceProviderConstants.JOB_EXECUTER_BEAN_NAME, JobExecutor.class);
	}
	@Override
	public boolean acceptType(String type) {
		 boolean isPackageType = type.equalsIgnoreCase(GenericStorageServiceProviderConstants.POLICY_TYPE);
		 boolean isLegacyType = type.equalsIgnoreCase(GenericStorageServiceProviderConstants.POLICY_TYPE_1_2);
		 // Matches either the package-style or the legacy name, ignoring case; a null type throws
		 // before this line.
		 return isPackageType | isLegacyType;
	}
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}
}

/*
 * Supplies the application catalog job executor for jobs whose type equals the application catalog
 * policy type, ignoring case. getJobExecutor ignores both arguments and fetches the bean by name.
 * Because that bean has prototype scope, each call returns a new executor.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
    private ApplicationContext appContext;

    @Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
    
	@Override
	public JobExecutor getJobExecutor(String jobType, String subType) {
		JobExecutor executor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_JOB_EXECUTOR_BEAN_NAME, ApplicationJobExecutor.class);
		return executor;
	}

	@Override
	public boolean acceptType(String jobType) {
		return jobType.equalsIgnoreCase(ApplicationServiceProviderConstants.POLICY_TYPE);
	}

}

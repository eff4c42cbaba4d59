/*
 * Lets the job framework find the Pure Storage job executor. acceptType matches either of the two
 * policy type strings, ignoring case, and getJobExecutor fetches the job executor bean from the
 * Spring context that setApplicationContext supplied.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PureStorageJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(PureStorageJobExecutorInstanceFactory.class);

	private ApplicationContext appContext;

	
	/**
	 * Type and version are ignored. Because the bean is prototype-scoped, each call returns a new
	 * executor with its own session state.
	 */
	@Override
	public JobExecutor getJobExecutor(String jobExecutorType, String version) {
		// get the bean name from ServiceProviderConstant file
		return appContext.getBean(PureStorageServiceProviderConstants.JOB_EXECUTER_BEAN_NAME, JobExecutor.class);
	}

	@Override
	public boolean acceptType(String jobExecutorType) {
		// The non-short-circuit | always runs both comparisons; the result matches what || would
		// give.
		boolean ret = ( jobExecutorType.equalsIgnoreCase(PureStorageServiceProviderConstants.POLICY_TYPE) | jobExecutorType.equalsIgnoreCase(PureStorageServiceProviderConstants.POLICY_TYPE_1_2) );
		return ret;
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}

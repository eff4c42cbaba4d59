/*
 * Supplies the job framework with IBM FCM job executors: acceptType decides whether a policy type
 * string belongs to this provider, and getJobExecutor then fetches the executor bean by name from
 * the Spring context that setApplicationContext stored.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FCMJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private static final Logger logger =
			LoggerFactory.getLogger(FCMJobExecutorInstanceFactory.class);

	private ApplicationContext appContext;

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory#getJobExecutor(java.lang.String, java.lang.String)
	 */
	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// Type and version are ignored; the named bean is prototype-scoped, so each call returns a
		// new executor with its own session state.
		return appContext.getBean(FCMServiceProviderConstants.JOB_EXECUTER_BEAN_NAME, JobExecutor.class);
	}

	/* (non-Javadoc)
	 * @see com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory#acceptType(java.lang.String)
	 */
	@Override
	public boolean acceptType(String type) {
		// Matching ignores case, so "catalog.ibm.fcm" is accepted; a null type throws
		// NullPointerException here.
		boolean acceptByClassName = type.equalsIgnoreCase(
			FCMServiceProviderConstants.POLICY_TYPE);
		boolean acceptByPolicyType = type.equalsIgnoreCase(
			FCMServiceProviderConstants.POLICY_TYPE_1_2);
		return acceptByClassName | acceptByPolicyType;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}
}

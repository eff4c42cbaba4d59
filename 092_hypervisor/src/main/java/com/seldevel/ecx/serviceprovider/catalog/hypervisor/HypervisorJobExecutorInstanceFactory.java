/*
 * Lets the job framework find the hypervisor catalog executor: acceptType matches the job type,
 * and getJobExecutor fetches the executor bean from the Spring context saved by
 * setApplicationContext.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>The Hypervisor (catalog) implementation of the interface {@link JobExecutorInstanceFactory}.</p>
 *
 */
public class HypervisorJobExecutorInstanceFactory
		implements JobExecutorInstanceFactory, ApplicationContextAware  {
	private ApplicationContext appContext;
	
	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// Ignores type and version; the bean is prototype-scoped, so each call returns a new
		// executor.
		return appContext.getBean(HypervisorServiceProviderConstants.JOB_EXECUTER_BEAN_NAME,
				JobExecutor.class);
	}
	
	/**
	 * Accepts the Hypervisor catalog job type, in either of its two identifiers.
	 */
	@Override
	public boolean acceptType(String type) {
		// Both comparisons ignore case, so "catalog.hypervisor" matches too.
		boolean isServiceProviderType = type.equalsIgnoreCase(HypervisorServiceProviderConstants.POLICY_TYPE);
		boolean isCatalogType = type.equalsIgnoreCase(HypervisorServiceProviderConstants.POLICY_TYPE_1_2);
		// The non-short-circuit OR evaluates both comparisons.
		return isServiceProviderType | isCatalogType;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;		
	}
}

/*
 * Lets the job framework obtain a catalog recovery job executor from the Spring context. It
 * accepts the type name "serviceprovider.recovery.catalog" in any letter case and returns the
 * catalogRecoveryJobExecutor bean.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 *	Supplies the catalog recovery job executor instance
 */
public class RecoveryJobExecutorInstanceFactory implements JobExecutorInstanceFactory,ApplicationContextAware {

	private ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// The bean is prototype-scoped, so each job gets its own executor and state; type and
		// version do not affect the result.
		JobExecutor jobExecutor = appContext.getBean
				("catalogRecoveryJobExecutor", RecoveryJobExecutor.class);
		return jobExecutor;
	}
	@Override
	public boolean acceptType(String type) {
		// For example, "ServiceProvider.Recovery.Catalog" matches; a null type throws
		// NullPointerException.
		return type.equalsIgnoreCase("serviceprovider.recovery.catalog");
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.appContext = ctx;
	}
}

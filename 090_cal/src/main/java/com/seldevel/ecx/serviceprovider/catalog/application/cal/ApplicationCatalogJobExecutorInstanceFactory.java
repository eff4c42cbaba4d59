/*
 * Supplies the job executor for the type "serviceprovider.catalog.application", which acceptType
 * matches without regard to case. getJobExecutor ignores both type and version and fetches the
 * bean "catalogApplicationJobExecutorCal" from the context set in setApplicationContext. Because
 * that bean is prototype-scoped, every call yields a new ApplicationCatalogJobExecutor.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationCatalogJobExecutorInstanceFactory
		implements JobExecutorInstanceFactory, ApplicationContextAware {
	private ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		JobExecutor executor = null;
		executor = appContext.getBean("catalogApplicationJobExecutorCal", ApplicationCatalogJobExecutor.class);
		return executor;
	}

	@Override
	public boolean acceptType(String type) {
		return type.equalsIgnoreCase("serviceprovider.catalog.application");
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}

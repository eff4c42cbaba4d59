/*
 * Gives the job framework the storage catalog job executor. getJobExecutor ignores its arguments
 * and fetches the prototype-scoped "spStorageJobExecutor" bean, so each call gets a new instance.
 * acceptType matches either of two type names, ignoring case.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Storage job executor instance factory. 
 */
public class StorageJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private ApplicationContext appContext;
	
	public JobExecutor getJobExecutor(String type, String version){
		return appContext.getBean("spStorageJobExecutor", JobExecutor.class);
	}
	
	public boolean acceptType(String type){
		boolean byServiceProvider = type.equalsIgnoreCase("serviceprovider.catalog.storage");
		boolean byCatalog = type.equalsIgnoreCase("CATALOG.STORAGE");
		// True if either name matches.
		return byServiceProvider | byCatalog;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}

}

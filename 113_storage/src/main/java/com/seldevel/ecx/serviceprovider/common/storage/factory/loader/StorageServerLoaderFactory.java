/*
 * Hands out a new loader from the Spring context for each call, already initialized with the task
 * context and filter.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.syncsort.dp.xsb.job.TaskContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class StorageServerLoaderFactory  implements ApplicationContextAware{
	
	private ApplicationContext  appContext;
	
	private static final Logger logger = LoggerFactory.getLogger(StorageServerLoaderFactory.class);
	
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
	
	public StorageServerLoader getStorageServerLoader(TaskContext taskContext,StorageServerLoaderFilter filter) {
		
		try {
		// The loader bean has prototype scope, so getBean returns a new instance each time.
		StorageServerLoader storageServerLoader = (StorageServerLoader)appContext.getBean("storageServerLoaderImpl");
		storageServerLoader.initializeLoader(taskContext,filter);
		return storageServerLoader;
		}catch (Exception e) {
			// The same exception is rethrown after logging, so a StorageLoaderException from
			// initialization reaches the caller unchanged.
			logger.info("Error occured while getting storageLoader bean "+e);
			throw e;
		}
	}

}

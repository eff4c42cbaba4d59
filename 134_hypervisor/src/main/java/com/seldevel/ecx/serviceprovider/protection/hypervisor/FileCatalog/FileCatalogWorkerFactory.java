/*
 * Builds FileCatalogWorker beans from the Spring context, so each worker gets its injected
 * executor and receives the given info as its constructor argument.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Factory that creates the {@link FileCatalogWorker} instances
 *
 */
@Component
public class FileCatalogWorkerFactory implements ApplicationContextAware {
	
	private ApplicationContext appContext;

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;
	}
	
	public FileCatalogWorker getFileCatalogWorker(FileCatalogInfo fileCatalogInfo) {	
		
		
		
		// getBean with arguments calls the matching constructor, so a null info or null VM info
		// throws XSBException here.
		return (FileCatalogWorker) appContext.getBean("FileCatalogWorker", new Object[]{fileCatalogInfo});		

	}

}

/*
 * Spring-aware factory that hands out a new prototype worker on each call. The worker is built
 * with the given catalog info as its constructor argument, and the factory keeps the application
 * context it is given.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ParallelCatalogWorkerFactory implements ApplicationContextAware {
	private ApplicationContext appContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;

	}

	public ParallelCatalogWorker getParallelCatalogWorker(ParallelCatalogInfo parallelCatalogInfo) {
		// Because the bean is prototype-scoped, each call creates a separate worker with its own
		// server and client maps.
		return (ParallelCatalogWorker) appContext.getBean("parallelCatalogWroker", parallelCatalogInfo);
	}

}

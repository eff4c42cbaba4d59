/*
 * Hands out a new HypervisorClientLoader on each call by asking the Spring context for the
 * prototype bean by name, with param as its constructor argument; Spring injects the context
 * through setApplicationContext before the factory is used.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class HypervisorClientLoaderFactory implements ApplicationContextAware {

	ApplicationContext appContext;

	public HypervisorClientLoaderFactory() {

	}

	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}

	public HypervisorClientLoader getHypervisorClientLoader(HypervisorClientLoaderParam param) {

		return (HypervisorClientLoader) appContext.getBean("HypervisorClientLoader", param);

	}

}

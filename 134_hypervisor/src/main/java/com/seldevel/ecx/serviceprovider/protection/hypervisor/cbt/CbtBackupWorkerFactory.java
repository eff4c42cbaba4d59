/*
 * Looks up the bean named hypervisorCbtBackupWorkerBean in the Spring context, passing the worker
 * info as creation arguments, and casts it to CbtBackupWorker. The context arrives through
 * ApplicationContextAware before any lookup.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CbtBackupWorkerFactory implements ApplicationContextAware {
	private ApplicationContext applicationContext;
	
	public CbtBackupWorker getCbtBackupWorker(CbtBackupWorkerInfo parameters) {
		return (CbtBackupWorker) applicationContext.getBean("hypervisorCbtBackupWorkerBean",parameters);
	}
	
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		applicationContext = appContext;
	}

}

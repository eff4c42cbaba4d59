/*
 * Creates a new CbtBackupWorkerCallBack for each request by asking Spring for the prototype bean
 * by name, with the worker info as its constructor argument, so its autowired fields are filled
 * in. Spring injects the context through ApplicationContextAware.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CbtBackupWorkerCallBackFactory implements ApplicationContextAware {
	private ApplicationContext applicationContext;
	
	public CbtBackupWorkerCallBack getCbtBackupWorker(CbtBackupWorkerInfo cbtBackupWorkerInfo) {
		return (CbtBackupWorkerCallBack) applicationContext.getBean("hypervisorCbtBackupWorkerCallbackBean",cbtBackupWorkerInfo);
	}
	
	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		applicationContext = appContext;
	}

}

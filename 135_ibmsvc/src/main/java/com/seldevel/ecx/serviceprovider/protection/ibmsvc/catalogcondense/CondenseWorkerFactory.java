/*
 * Creates CondenseWorker beans from the Spring context, passing each CondenseInfo as a constructor
 * argument to the "ibmsvcfcCondenseWorker" bean.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.catalogcondense;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CondenseWorkerFactory implements ApplicationContextAware{
	

    private ApplicationContext appContext;
    
    /**
     * Needs appContext, which Spring sets through setApplicationContext when it creates this
     * component. The argument array is used to construct the worker bean.
     */
    public  CondenseWorker getCondenseWorker(CondenseWorker.CondenseInfo condensInfo){
        CondenseWorker condenseWorker = (CondenseWorker)appContext.getBean(
                "ibmsvcfcCondenseWorker",   new Object[]{condensInfo});
        return condenseWorker;
    }
    
    
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
    
}

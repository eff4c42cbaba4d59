/*
 * Creates HypervisorInventoryWorker beans from the Spring context, passing each one its parameter
 * object as the constructor argument.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.inventory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class HypervisorInventoryWorkerFactory implements ApplicationContextAware {
    
    /**
     * Supplied by Spring through ApplicationContextAware before any worker is requested.
     */
    private ApplicationContext appContext;
   
    public void setApplicationContext(ApplicationContext appContext)
            throws BeansException {
        this.appContext = appContext;
    }
    
    public HypervisorInventoryWorker getHypervisorInventoryWorker(HypervisorInventoryParam hypervisorInventoryParam){
        // Because the worker bean is prototype-scoped, each call returns a new worker bound to the
        // given parameter.
        return (HypervisorInventoryWorker)appContext.getBean("HypervisorInventoryWorker", new Object[] {hypervisorInventoryParam});
    }
}

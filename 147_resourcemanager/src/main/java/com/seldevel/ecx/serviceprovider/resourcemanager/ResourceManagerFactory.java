/*
 * Hands out the storage or hypervisor resource manager by fetching its named bean from the Spring
 * context. Spring must call setApplicationContext before getResourceManager is used.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ResourceManagerFactory implements ApplicationContextAware {

    /**
     * Spring application context. Required to instantiate ResourceManager
     * instances on the fly.
     */

    private ApplicationContext applicationContext = null;

    public ResourceManager getResourceManager(ResourceManager.ResourceManagerType resourceManagerType) {
        ResourceManager resourceManager = null;
        // A null type makes the switch throw NullPointerException; the default branch is reached
        // only by a ResourceManagerType constant that has no case here.
        switch (resourceManagerType) {
            case STORAGE:
                // The cast throws ClassCastException if the bean under this name is not the
                // storage implementation.
                resourceManager = (ResourceManagerImplStorage) applicationContext.getBean(ResourceManagerConstants.RESOURCE_MANAGER_STORAGE);
                break;
            case HYPERVISOR:
                resourceManager = (ResourceManagerImplHypervisor) applicationContext.getBean(ResourceManagerConstants.RESOURCE_MANAGER_HYPERVISOR);
                break;
            default:
                throw new ResourceManagerTypeException("Invalid resource manager requested");
        }
        return resourceManager;
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

}

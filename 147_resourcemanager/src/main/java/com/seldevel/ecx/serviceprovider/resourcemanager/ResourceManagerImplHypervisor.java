/*
 * Hypervisor flavour of the resource manager, whose requests default to the HYPERVISOR requester
 * type. Every request for a resource shares one queue keyed by the resource id alone.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ResourceManagerImplHypervisor extends ResourceManagerImpl {

    @Autowired
    @Value("${resourcemanager.esxi.splitqueue}")
    protected boolean splitqueue;

    ResourceManagerImplHypervisor() {
        this.resourceManagerType = ResourceManagerType.HYPERVISOR;
    }

    /**
     * Ignores the requester type, so the queue id equals the resource id even when splitqueue is
     * true.
     */
    @Override
    protected String getQueueId(String id, RequesterType resourceType) {
        logger.info("[{}] split queue: " + splitqueue, resourceManagerType);

        String queueId;
        queueId = id;
        return queueId;
    }

    /**
     * Runs after Spring injects splitqueue and copies it into the inherited
     * splitQueueByRequesterType field.
     */
    @PostConstruct
    public void setProperties() {
        logger.info("[{}] Setting split queue: " + splitqueue, resourceManagerType);
        splitQueueByRequesterType = splitqueue;
    }

    @Override
    RequesterType getDefaultRequesterType() {
        return RequesterType.HYPERVISOR;
    }

    @Override
    public int getThrottleThreshold(ResourceToken resourceToken) {
        return getThrottleThreshold(resourceToken.getQueue());
    }

}

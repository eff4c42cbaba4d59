/*
 * Storage flavour of the resource manager, defaulting to the STORAGE requester type. With
 * splitqueue on, each requester type on a resource gets its own queue, and the available stream
 * count never drops below zero.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ResourceManagerImplStorage extends ResourceManagerImpl {

    @Autowired
    @Value("${resourcemanager.storage.splitqueue}")
    protected boolean splitqueue;

    ResourceManagerImplStorage() {
        this.resourceManagerType = ResourceManagerType.STORAGE;
    }

    /**
     * With splitqueue true, resource "r1" and requester HYPERVISOR give queue "r1.HYPERVISOR";
     * with it false the queue is "r1".
     */
    @Override
    protected String getQueueId(String id, RequesterType resourceType) {

        String queueId = null;
        logger.info("[{}] split queue: " + splitqueue, resourceManagerType);
        if (splitqueue) {
            queueId = id + "." + resourceType.toString();
        } else {
            queueId = id;
        }
        return queueId;
    }

    @PostConstruct
    public void setProperties() {
        logger.info("[{}] Setting split queue: " + splitqueue, resourceManagerType);
        splitQueueByRequesterType = splitqueue;
    }

    @Override
    RequesterType getDefaultRequesterType() {
        return RequesterType.STORAGE;
    }

    /**
     * Throttle minus streams in use, floored at zero: a throttle of 4 with 6 streams in use gives
     * 0 rather than -2.
     */
    @Override
    public int getAvailableStreamCount(String id) {
        int streamCount = getTokenStreamCount(id);
        int throttle = getThrottleThreshold(id);
        int availableCount = throttle - streamCount;
        return availableCount < 0 ? 0 : availableCount;
    }

    @Override
    public int getThrottleThreshold(ResourceToken resourceToken) {
        return getThrottleThreshold(resourceToken.getQueue());
    }
}

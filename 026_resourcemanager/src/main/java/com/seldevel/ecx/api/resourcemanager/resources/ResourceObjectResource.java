/*
 * Response model for one resource: ID, name, global threshold and queues. Its links are not set by
 * any constructor here, and ResourceManagerResource attaches a ResourceObjectLinks after it builds
 * one from a DTO.
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceManagerDTO;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class ResourceObjectResource extends BaseResourceSupport {
	private String resourceId;
    private String resourceName;
    private int globalThreshold;
    private List<ResourceManagerDTO.Queue> queues;

    /**
     * Takes explicit values and stores the queue list reference as given. It sets no links.
     */
    public ResourceObjectResource(String resourceId, String resourceName, int globalThreshold, 
                                  List<ResourceManagerDTO.Queue> queues) {
        this.setResourceId(resourceId);
        this.setResourceName(resourceName);
        this.setGlobalThreshold(globalThreshold);
        this.setQueues(queues);
    }
    
    /**
     * Copies the four values from the DTO. The queues list is the DTO's own reference, so later
     * changes to that list show through here.
     */
    public ResourceObjectResource(ResourceManagerDTO.ResourceDTO res) {
    	this.setQueues(res.getQueues());
    	this.setResourceId(res.getResourceId());
        this.setResourceName(res.getResourceName());
        this.setGlobalThreshold(res.getGlobalThreshold());
    }
    
    /**
     * Leaves the strings and queues null and globalThreshold at 0 until the setters are called.
     */
    public ResourceObjectResource() {
        super();
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getGlobalThreshold() {
        return globalThreshold;
    }

    public void setGlobalThreshold(int globalThreshold) {
        this.globalThreshold = globalThreshold;
    }

    public List<ResourceManagerDTO.Queue> getQueues() {
        return queues;
    }

    public void setQueues(List<ResourceManagerDTO.Queue> queues) {
        this.queues = queues;
    }
}

/*
 * Holds a snapshot of a resource manager for the catalog: its type string plus a list of
 * resources. Each resource carries thresholds, an allocation switch and per-type queues of queued
 * and active item counts. The nested ResourceDTO and Queue classes are plain holders. The type tag
 * is pinned to "ResourceManager" whatever value is passed to setType.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Catalog the resource manager stats for the purposes of auditing and history.
 *
 */
public class ResourceManagerDTO extends BaseResourceDTO {

    /**
     * Constructs the resource manager DTO and sets a creation time.
     */
    public ResourceManagerDTO() {
        super();
        // Besides the millisecond createTime set by the BaseResourceDTO constructor, the inherited
        // creation time is stamped with the current Date.
        this.setCreationTime(new Date());
    }

    /**
     * Resource manager type.
     */
    String resourceManagerType;

    /**
     * Overridden to set a fixed type for this DTO.
     */
    @Override
    public void setType(String type) {
        // The argument is ignored, so every call stores "ResourceManager" in the inherited type
        // field, which differs from the tag ResourceTokenDTO uses.
        super.type = "ResourceManager";
    }

    /**
     * Resource matching a unique resource ID.
     */
    public static class ResourceDTO {
        String resourceId;
        String resourceName;
        int globalThreshold;
        boolean disableNewAllocation;
        /**
         * Starts as an empty list, so getQueues returns null only if setQueues was given null.
         */
        List<Queue> queues = new ArrayList<>();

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
        public List<Queue> getQueues() {
            return queues;
        }
        public void setQueues(List<Queue> queues) {
            // Stores the caller's list itself, so later changes made through either reference are
            // shared.
            this.queues = queues;
        }
        public boolean isDisableNewAllocation() {
            return disableNewAllocation;
        }
        public void setDisableNewAllocation(boolean disableNewAllocation) {
            this.disableNewAllocation = disableNewAllocation;
        }
    }

    /**
     * Queue list of items.
     */
    public static class Queue {
        String resourceType;
        /**
         * queuedItems and activeItems are independent counts; nothing here keeps them within
         * throttleThreshold.
         */
        int queuedItems;
        int activeItems;
        int throttleThreshold;
        public String getResourceType() {
            return resourceType;
        }
        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }
        public int getQueuedItems() {
            return queuedItems;
        }
        public void setQueuedItems(int queuedItems) {
            this.queuedItems = queuedItems;
        }
        public int getActiveItems() {
            return activeItems;
        }
        public void setActiveItems(int activeItems) {
            this.activeItems = activeItems;
        }
        public int getThrottleThreshold() {
            return throttleThreshold;
        }
        public void setThrottleThreshold(int throttleThreshold) {
            this.throttleThreshold = throttleThreshold;
        }
    }

    /** The list of resources. */
    List<ResourceDTO> resources = new ArrayList<>();

    /** The getter. */
    public List<ResourceDTO> getResources() {
        // Returns the live list, so callers can add resources without calling the setter.
        return resources;
    }

    /** The setter. */
    public void setResources(List<ResourceDTO> resources) {
        this.resources = resources;
    }

    /** The getter. */
    public String getResourceManagerType() {
        return resourceManagerType;
    }

    /** The setter. */
    public void setResourceManagerType(String resourceManagerType) {
        this.resourceManagerType = resourceManagerType;
    }
}

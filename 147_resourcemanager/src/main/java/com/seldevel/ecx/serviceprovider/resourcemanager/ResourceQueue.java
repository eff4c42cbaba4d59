/*
 * Describes one queue of a resource: the resource id and name, the requester type, and the queue
 * id that keys it. Equality and hashing use only the queue id, so queues built from different
 * requests with the same id count as one in sets and maps.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

public class ResourceQueue {

    private String resourceId;
    private String queueId;
    private ResourceManager.RequesterType resourceType;
    private String resourceName;

    /**
     * Package-private; ResourceToken builds one from its request and a queue id supplied by the
     * manager.
     */
    ResourceQueue(String resourceId, String resourceName, String queueId, ResourceManager.RequesterType resourceType) {
        this.resourceId = resourceId;
        this.queueId = queueId;
        this.resourceType = resourceType;
        this.resourceName = resourceName;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ResourceQueue)) {
            return false;
        }

        ResourceQueue queue = (ResourceQueue) o;

        return queue.queueId.equals(queueId);
    }

    public int hashCode() {
        return (queueId == null ? super.hashCode() : queueId.hashCode());
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getQueueId() {
        return queueId;
    }

    /**
     * Changing the queue id while this object sits in a hash set or map changes its hash and hides
     * it from lookups.
     */
    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public ResourceManager.RequesterType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceManager.RequesterType resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}

package com.seldevel.ecx.serviceprovider.resourcemanager;

import com.syncsort.dp.xsb.job.TaskContext;

import java.util.UUID;

/**
 * The Class ResourceRequest.
 */
public class ResourceRequest {

    /**
     * The resource id.
     */
    private String resourceId;

    /**
     * The resource name.
     */
    private String resourceName;

    /**
     * The task context instance.
     */
    private TaskContext taskContext;

    /**
     * The requester's resource type.
     */
    private ResourceManager.RequesterType requesterType;

    /**
     * The Resource ID of the requester.
     */
    private String requesterId;

    /**
     * The Name of the requester.
     */
    private String requesterName;

    /**
     * The total amount of tokens requested.
     */
    private int requestCount;

    /**
     * The resource call back.
     */
    private ResourceCallBack resourceCallBack;

    /**
     * The resource call back result.
     */
    private ResourceCallBackResult resourceCallBackResult;

    /**
     * The resource manager type.
     */
    private ResourceManager.ResourceManagerType resourceManagerType;

    /**
     * The unique id.
     */
    private String id;


    /**
     * Instantiates a new resource request.
     *
     * @param resourceId          the resource id
     * @param resourceName        the resource name
     * @param taskContext         the context
     * @param requesterType       the the requester resource type
     * @param requesterId         the the requester resource id
     * @param requesterName       the the requester resource name
     * @param requestCount        the request count
     */
    public ResourceRequest(String resourceId, String resourceName, TaskContext taskContext, ResourceManager.RequesterType requesterType, String requesterId, String requesterName, int requestCount) {
        // Without a callback, a token built from this request runs a periodic waiting-status timer
        // once its manager type is set.
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.taskContext = taskContext;
        this.requesterType = requesterType;
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        this.requestCount = requestCount;
        // A fresh random id per request means two requests with identical fields are still
        // distinct keys.
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Instantiates a new resource request.
     *
     * @param resourceId          the resource id
     * @param resourceName        the resource name
     * @param taskContext         the context
     * @param requesterType       the the requester resource type
     * @param requesterId         the the requester resource id
     * @param requesterName       the the requester resource name
     * @param requestCount        the request count
     * @param resourceCallBack    the resource callback
     */
    public ResourceRequest(String resourceId, String resourceName, TaskContext taskContext, ResourceManager.RequesterType requesterType, String requesterId, String requesterName, int requestCount, ResourceCallBack resourceCallBack) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.taskContext = taskContext;
        this.requesterType = requesterType;
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        this.requestCount = requestCount;
        // With a callback, tokens built from this request start no status timer.
        this.resourceCallBack = resourceCallBack;
        this.id = UUID.randomUUID().toString();
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ResourceRequest)) {
            return false;
        }

        ResourceRequest request = (ResourceRequest) o;

        // Only the generated id counts. Resource, requester and count play no part in equality.
        return request.id.equals(this.id);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return (id == null ? super.hashCode() : id.hashCode());
    }

    /**
     * Gets the resource call back result.
     *
     * @return the resource call back result
     */
    public ResourceCallBackResult getResourceCallBackResult() {
        return resourceCallBackResult;
    }

    /**
     * Sets the resource call back result.
     *
     * @param resourceCallBackResult the new resource call back result
     */
    public void setResourceCallBackResult(ResourceCallBackResult resourceCallBackResult) {
        // Stays null until set; nothing in this class fills it.
        this.resourceCallBackResult = resourceCallBackResult;
    }

    /**
     * Gets the resource call back.
     *
     * @return the resource call back
     */
    protected ResourceCallBack getResourceCallBack() {
        // Protected, so only this package and subclasses can read it. ResourceToken checks it to
        // decide whether to start its timer.
        return resourceCallBack;
    }

    /**
     * Sets the resource call back.
     *
     * @param resourceCallBack the new resource call back
     */
    public void setResourceCallBack(ResourceCallBack resourceCallBack) {
        this.resourceCallBack = resourceCallBack;
    }

    /**
     * Gets the resource id.
     *
     * @return the resource id
     */
    public String getResourceId() {
        return resourceId;
    }

    /**
     * Sets the resource id.
     *
     * @param resourceId the new resource id
     */
    public void setResourceId(String resourceId) {
        // A token's queue copies resourceId and resourceName when the token is built, so changing
        // them here afterwards does not move an existing token.
        this.resourceId = resourceId;
    }

    /**
     * Gets the resource name.
     *
     * @return the resource name
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * Sets the resource name.
     *
     * @param resourceName the new resource name
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Gets the task context instance.
     *
     * @return the task context
     */
    public TaskContext getTaskContext() {
        return taskContext;
    }

    /**
     * Sets the task context instance.
     *
     * @param taskContext the task context
     */
    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Gets the requester's resource type.
     *
     * @return the resourceType of the requester
     */
    public com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.RequesterType getRequesterType() {
        return this.requesterType;
    }

    /**
     * Sets the Requesters resource type.
     *
     * @param resourceType of the requester
     */
    public void setRequesterType(com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.RequesterType resourceType) {
        // With split queues, the storage manager appends this type to the queue id, so it must be
        // set before a token is requested.
        this.requesterType = resourceType;
    }

    /**
     * Gets the Resource ID of the requester.
     *
     * @return the requesterId of the requester
     */
    public String getRequesterId() {
        return requesterId;
    }

    /**
     * Sets the Resource ID of the requester.
     *
     * @param requesterId the new resource id of the requester
     */
    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    /**
     * Gets the Requester Name.
     *
     * @return the requester Name
     */
    public String getRequesterName() {
        return requesterName;
    }

    /**
     * Sets the Requester Name.
     *
     * @param requesterName the new requester name
     */
    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    /**
     * Gets the amount of tokens requested.
     *
     * @return the request count
     */
    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Sets the amount of tokens requested.
     *
     * @param requestCount the new request count
     */
    public void setRequestCount(int requestCount) {
        // Under the storage manager, the waiting log for a hypervisor requester sums these counts
        // across active tokens to report streams.
        this.requestCount = requestCount;
    }

    public ResourceManager.ResourceManagerType getResourceManagerType() {
        return resourceManagerType;
    }

    /**
     * Neither constructor sets this, so it stays null until called. A token made from a request
     * with a null type starts no status timer.
     */
    public void setResourceManagerType(ResourceManager.ResourceManagerType resourceManagerType) {
        this.resourceManagerType = resourceManagerType;
    }
}

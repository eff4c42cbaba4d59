package com.seldevel.ecx.serviceprovider.resourcemanager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Interface ResourceManager.
 */
public interface ResourceManager {

    /**
     * The Enum RequesterType.
     */
    public enum RequesterType {

        /**
         * The storage.
         */
        STORAGE,
        /**
         * The hypervisor.
         */
        HYPERVISOR,
        /**
         * The application.
         */
        APPLICATION,
        /**
         * The replication.
         */
        REPLICATION,
        /**
         * The offload.
         */
        OFFLOAD,
        /**
         * The archive.
         */
        ARCHIVE,
        /**
         * The catalog.
         */
        CATALOG,
        /**
         * The maintenance.
         */
        MAINTENANCE
    }

    /**
     * The Enum ResourceManagerType.
     */
    public enum ResourceManagerType {

        /**
         * The storage.
         */
        STORAGE,
        /**
         * The hypervisor.
         */
        HYPERVISOR,
    }


    /**
     * this method returns the set of resources available.
     *
     * @return the resources
     */
    public Set<Resource> getResources();

    /**
     * Asks for an amount of capacity against a named resource, as described by the given Resource Request.
     * The capacity is governed by the throttles in force, which can be by requester type and resource id.
     * The returned token starts out queued and is activated once the capacity is available.
     *
     * @param resourceRequest the resource request
     * @return the resource token
     */
    public ResourceToken getResourceToken(ResourceRequest resourceRequest);

    /**
     * Gets the resource token for the given token.
     *
     * @param token the token
     * @return the resource token
     */
    public ResourceToken getResourceToken(ResourceToken token);

    /**
     * Release resource token.
     *
     * @param resourceToken the resource token
     */
    public void releaseResourceToken(ResourceToken resourceToken);

    /**
     * Release resource tokens.
     *
     * @param jobId the job id
     */
    public void releaseResourceTokens(String jobId);

    /**
     * Gets the active tokens by resource and requester type.
     *
     * @param resourceId    the resource id
     * @param requesterType the resource type
     * @return the active tokens by resource
     */
    public Set<ResourceToken> getActiveTokensByResourceAndRequesterType(String resourceId, RequesterType requesterType);

    /**
     * Get active resource tokens by resource and job
     *
     * @param resourceId the resource id
     * @param jobId      the job id
     * @return the active tokens
     */
    public Set<ResourceToken> getActiveTokensByResourceAndJob(String resourceId, String jobId);

    /**
     * Get active resource tokens by job
     *
     * @param jobId the job id
     * @return the active tokens
     */
    public Set<ResourceToken> getActiveTokensByJob(String jobId);

    /**
     * Get active resource tokens
     *
     * @param resourceId the resource id
     * @return the active tokens
     */
    public Set<ResourceToken> getActiveTokens(String resourceId);


    /**
     * Gets the queued tokens by resource and requester type.
     *
     * @param resourceId    the resource id
     * @param requesterType the resource type
     * @return the queued tokens by resource
     */
    public Set<ResourceToken> getQueuedTokensByResourceAndRequestorType(String resourceId, RequesterType requesterType);

    /**
     * get queued wait tokens
     *
     * @param resourceId the resource id
     * @return the queued tokens
     */
    public Set<ResourceToken> getQueuedTokens(String resourceId);


    /**
     * Get Queued resource tokens by job
     *
     * @param sessionID  the session id
     * @param resourceId the resource id
     * @return the queued tokens
     */
    public Set<ResourceToken> getQueuedTokensByJob(String sessionID, String resourceId);

    /**
     * get the set of requesttypes for the specific resource
     *
     * @param resourceId the resource id
     * @return the requester types
     */
    public Set<RequesterType> getRequestTypesByResourceId(String resourceId);

    /**
     * Sets the throttle threshold.
     *
     * @param resourceId the resource id
     * @param throttle   the throttle
     */
    public void setThrottleThreshold(String resourceId, int throttle);

    /**
     * Gets the throttle threshold.
     *
     * @param resourceId the resource id
     * @return the throttle threshold
     */
    public int getThrottleThreshold(String resourceId);

    /**
     * Gets the throttle threshold.
     *
     * @param resourceId   the resource id
     * @param resourceType the resource type
     * @return the throttle threshold
     */
    public int getThrottleThreshold(String resourceId, RequesterType resourceType);

    /**
     * Gets the throttle threshold.
     *
     * @param resourceToken the resource token
     * @return the throttle threshold
     */
    public int getThrottleThreshold(ResourceToken resourceToken);

    /**
     * Update parameters.
     *
     * @param parms the parms
     */
    public void updateParameters(ResourceManagerParameters parms);

    /* Cancel any running or queued tokens with the given request_id   */
    public void cancel(String requestId);

    /**
     * Returns the stream count in use for the given resource manager and resource id
     * @param resourceId the resource id
     * @return the stream count in use
     */
    public int getTokenStreamCount(String resourceId);

    /**
     * Which of the two managers this is. The storage and hypervisor implementations each set it in
     * their constructor.
     */
    public ResourceManagerType getType();

    /**
     * Returns the available stream count for the given resource manager and resource id
     * @param resourceId the resource id
     * @return the available stream count
     */
    public int getAvailableStreamCount(String resourceId);

    /**
     * set or reset the disableNewAllocation flag for a resource
     * @param resourceId the resource id
     * @param disableNewAllocation set/reset
     */
    public void setDisableNewAllocation(String resourceId, boolean disableNewAllocation);

    /**
     * check whether new alocation is disabled
     * @param resourceId the resource id
     * @return true if new allocation is disabled
     */
    public boolean isDisableNewAllocation(String resourceId);

    /**
     * Returns list of active resource tokens (active status)
     * based on storage resources for a given job session Id.
     *
     * @param jobSessionId The provided job session Id for which we need to determine the
     * active tokens
     * @return Returns the set of resource tokens
     */
    public Set<ResourceToken> getActiveTokensByJobSession(String jobSessionId);


    /**
     * The Class ResourceManagerParameters.
     */
    public class ResourceManagerParameters {

        /**
         * Checks if is honor global threshold.
         *
         * @return the honorGlobalThreshold
         */
        public Boolean isHonorGlobalThreshold() {
            // Returns null until setHonorGlobalThreshold is called, so unboxing the result to
            // boolean on a fresh instance throws NullPointerException.
            return honorGlobalThreshold;
        }

        /**
         * Sets the honor global threshold.
         *
         * @param honorGlobalThreshold the honorGlobalThreshold to set
         */
        public void setHonorGlobalThreshold(boolean honorGlobalThreshold) {
            // The setter takes a primitive, so once the flag is set it cannot go back to null.
            this.honorGlobalThreshold = honorGlobalThreshold;
        }

        /**
         * The honor global threshold.
         */
        private Boolean honorGlobalThreshold;

        /**
         * Gets the resource type throttle.
         *
         * @return the resourceTypeThrottle
         */
        public Map<RequesterType, Integer> getResourceTypeThrottle() {
            // Returns the live map rather than a copy, so changes made through it affect this
            // instance. The map is empty until addResourceTypeThrottle is called.
            return resourceTypeThrottle;
        }

        /**
         * Adds the resource type throttle.
         *
         * @param type     the type
         * @param throttle the throttle
         */
        public void addResourceTypeThrottle(RequesterType type, Integer throttle) {
            // A second call for the same requester type replaces the earlier throttle. HashMap
            // accepts a null throttle and stores it as given.
            resourceTypeThrottle.put(type, throttle);
        }

        /**
         * The resource type throttle.
         */
        private Map<RequesterType, Integer> resourceTypeThrottle = new HashMap<RequesterType, Integer>();

    }

}

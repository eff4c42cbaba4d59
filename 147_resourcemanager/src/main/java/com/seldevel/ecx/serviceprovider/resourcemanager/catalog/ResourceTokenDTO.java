/*
 * Flattens a ResourceToken and its request into one catalog record. The record holds job
 * identifiers, start, activate and end times, the resource and requester details, the token state,
 * the manager type and the token key. from() is the only method here that fills these fields from
 * a token, and it sets the primary key that later update lookups rebuild from the same token. The
 * type tag is fixed to "ResourceToken" regardless of the argument passed to setType.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;

/**
 * Catalog the resource manager token.
 *
 */
public class ResourceTokenDTO extends BaseResourceDTO {

    private String jobId;
    private String jobSessionId;
    private long startTime;
    private long activateTime;
    private long endTime;
    private String resourceId;
    private String resourceName;
    private String requesterType;
    private String requesterId;
    private String requesterName;
    private String tokenState;
    /**
     * Not filled by from(), so a converted token keeps the default 0 unless it is set afterwards.
     */
    private int requestCount;
    private String resourceManagerType;
    private String tokenKey;

    /** Overridden to set fixed type. */
    @Override
    public void setType(String type) {
        // The argument is ignored, and the inherited type field always becomes "ResourceToken".
        super.type = "ResourceToken";
    }

    /**
     * Converts a resource token to this DTO, segregating into the respective fields.
     * @param token the resource token
     * @return ResourceTokenDTO
     */
    public static ResourceTokenDTO from(ResourceToken token) {
        ResourceTokenDTO tokenDTO = new ResourceTokenDTO();
        // Refreshes the create time the constructor already set to the current moment, so
        // condensing by createTime counts from the conversion.
        tokenDTO.setCreateTime(System.currentTimeMillis());
        tokenDTO.setJobId(token.getJobId());
        tokenDTO.setJobSessionId(token.getJobSessionId());
        tokenDTO.setStartTime(token.getStartTime());
        tokenDTO.setActivateTime(token.getActivateTime());
        tokenDTO.setEndTime(token.getEndTime());
        // The resource and requester fields come from the token's request; a token without a
        // request fails here with a NullPointerException.
        tokenDTO.setResourceId(token.getRequest().getResourceId());
        tokenDTO.setResourceName(token.getRequest().getResourceName());
        // Requester type, token state and manager type are stored as their toString strings.
        tokenDTO.setRequesterType(token.getRequest().getRequesterType().toString());
        tokenDTO.setRequesterId(token.getRequest().getRequesterId());
        tokenDTO.setRequesterName(token.getRequest().getRequesterName());
        tokenDTO.setTokenState(token.getTokenState().toString());
        tokenDTO.setTokenKey(token.getTokenKey());
        // The primary key is the manager type and the requester ID joined by an underscore; for
        // example, HYPERVISOR and requester "7" give "HYPERVISOR_7". Every token of one requester
        // under one manager type shares this key, which is why update() adds tokenKey to tell them
        // apart.
        tokenDTO.setPrimaryKey(token.getResourceManagerType().toString() + "_" + token.getRequest().getRequesterId());
        tokenDTO.setResourceManagerType(token.getResourceManagerType().toString());
        // The override ignores the passed string, so this call only stores the fixed tag.
        tokenDTO.setType("ResourceToken");
        return tokenDTO;
    }

    public String getJobId() {
        return jobId;
    }
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
    public String getJobSessionId() {
        return jobSessionId;
    }
    public void setJobSessionId(String jobSessionId) {
        this.jobSessionId = jobSessionId;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getActivateTime() {
        return activateTime;
    }
    public void setActivateTime(long updateTime) {
        this.activateTime = updateTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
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
    public String getRequesterType() {
        return requesterType;
    }
    public void setRequesterType(String resourceType) {
        this.requesterType = resourceType;
    }
    public String getRequesterId() {
        return requesterId;
    }
    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }
    public String getRequesterName() {
        return requesterName;
    }
    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }
    public String getTokenState() {
        return tokenState;
    }
    public void setTokenState(String tokenState) {
        this.tokenState = tokenState;
    }
    public int getRequestCount() {
        return requestCount;
    }
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
    public String getTokenKey() {
        return tokenKey;
    }
    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }
    public String getResourceManagerType() {
        return resourceManagerType;
    }
    public void setResourceManagerType(String resourceManagerType) {
        this.resourceManagerType = resourceManagerType;
    }
}

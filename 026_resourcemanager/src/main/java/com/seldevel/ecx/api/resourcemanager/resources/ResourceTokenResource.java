/*
 * Flattens a ResourceTokenDTO into a response object. Plain values are copied straight across.
 * Requester type, token state and manager type are stored through toString, and the type field is
 * fixed to "ResourceToken".
 */
package com.seldevel.ecx.api.resourcemanager.resources;

import com.seldevel.ecx.serviceprovider.resourcemanager.catalog.ResourceTokenDTO;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class ResourceTokenResource extends BaseResourceSupport {
	private String jobId;
	private String jobSessionId;
	private long startTime;
	private long activateTime; 
	private long endTime;
	private String resourceId; //Object ID
	private String resourceName; //Object Name
	private String requesterType;
	private String requesterId;
	private String requesterName;
	private String tokenState;
	private int requestCount;
	private String resourceManagerType;
	private String tokenKey;
	private String type;
	private String PrimaryKey;
	
	/**
	 * getRequesterType, getTokenState and getResourceManagerType must return non-null, or toString
	 * throws NullPointerException. requestCount is not copied and stays 0 unless setRequestCount
	 * is called.
	 */
	public ResourceTokenResource(ResourceTokenDTO token){
		this.setJobId(token.getJobId());
		this.setJobSessionId(token.getJobSessionId());
		// The three timestamps are copied as the DTO gives them, with no conversion.
		this.setStartTime(token.getStartTime());
		this.setActivateTime(token.getActivateTime());
		this.setEndTime(token.getEndTime());
		this.setResourceId(token.getResourceId());
		this.setResourceName(token.getResourceName());
		// The string form of the requester type is stored, so this field holds whatever that
		// value's toString returns.
		this.setRequesterType(token.getRequesterType().toString());
		this.setRequesterId(token.getRequesterId());
		this.setRequesterName(token.getRequesterName());
		this.setTokenState(token.getTokenState().toString());
		this.setTokenKey(token.getTokenKey());
		this.setPrimaryKey(token.getPrimaryKey());
		this.setResourceManagerType(token.getResourceManagerType().toString());
		// Every instance built by this constructor carries "ResourceToken", and setType can change
		// it afterward.
		this.setType("ResourceToken");		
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
	/**
	 * Stores its argument in activateTime. The constructor passes token.getActivateTime().
	 */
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
	/**
	 * Stores its argument in requesterType. The constructor passes the string form of the DTO's
	 * requester type.
	 */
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
	/**
	 * Returns 0 for any token built by the constructor, unless setRequestCount has been called
	 * since.
	 */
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
	/**
	 * Holds the string form of the DTO's manager type. Its case is whatever that value's toString
	 * produces.
	 */
	public void setResourceManagerType(String resourceManagerType) {
		this.resourceManagerType = resourceManagerType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPrimaryKey() {
		return PrimaryKey;
	}
	/**
	 * Assigns the field PrimaryKey, whose name differs from the usual casing, which is why there
	 * is no "this." qualifier.
	 */
	public void setPrimaryKey(String primaryKey) {
		PrimaryKey = primaryKey;
	}
	
}

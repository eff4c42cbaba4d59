/*
 * Data holder for a node-registration request: the target site, host address and a user reference,
 * plus optional connection tuning, catalog flags and a CLI location. Each field's ECSchemaProperty
 * annotation declares whether it is required, its schema type and, for some fields, prompt text.
 * The class does no checking of its own and has only plain getters and setters. Boxed types let an
 * omitted value stay null instead of becoming 0 or false.
 */
package com.seldevel.ecx.api.ibmfcm.controller;

import com.syncsort.dp.xsb.commons.annotations.ECSchemaProperty;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class RegisterNode {

	/**
	 * Required along with hostAddress and user; the class itself doesn't enforce this, so a bare
	 * instance leaves them null.
	 */
	@ECSchemaProperty(required = true, type = "number", promptText = "Site Id")
	private Long siteId;
	
	@ECSchemaProperty(required = false, type = "string", promptText = "Name")
	private String name;
	
	@ECSchemaProperty(required = true, type = "string", promptText = "Host Address")
	private String hostAddress;
		
	/**
	 * The user is given as an ObjWithHref reference, not as inline credentials.
	 */
	@ECSchemaProperty(required = true, type = "object", promptText = "User")
	private ObjWithHref user;

	/**
	 * No default is set, so this reads null when omitted, unlike startCatalog.
	 */
	@ECSchemaProperty(required = false, type = "boolean")
	private Boolean addToCatJob;
	
	/**
	 * Defaults to true, so getStartCatalog returns true until setStartCatalog is called.
	 * setStartCatalog(null) replaces the default with null.
	 */
	@ECSchemaProperty(required = false, type = "boolean")
	private Boolean startCatalog = true;
	
	/**
	 * The tuning fields here through commandTimeout have no defaults and no stated units; each
	 * stays null when not supplied.
	 */
	@ECSchemaProperty(required = false, type = "number")
	private Integer channelConnectRetryCount; 
	
	@ECSchemaProperty(required = false, type = "number")
	private Integer sessionConnectTimeout;
	
	@ECSchemaProperty(required = false, type = "number")
	private Integer serverAliveCountMax;
	
	@ECSchemaProperty(required = false, type = "number")
	private Integer serverAliveInterval;
	
	/**
	 * Unlike the Integer tuning fields above, this timeout is a Long.
	 */
	@ECSchemaProperty(required = false, type = "number")
	private Long commandTimeout;
	
	@ECSchemaProperty(required = false, type = "string")
	private String comment;
	
	@ECSchemaProperty(required = false, type = "string")
	private String description;

	/**
	 * The CLI path and filename are stored separately, and nothing here joins them.
	 */
	@ECSchemaProperty(required = false, type = "string")
	private String vmCliPath;
	
	@ECSchemaProperty(required = false, type = "string")
	private String vmCliFilename;
	

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public Integer getChannelConnectRetryCount() {
		return channelConnectRetryCount;
	}

	public void setChannelConnectRetryCount(Integer channelConnectRetryCount) {
		this.channelConnectRetryCount = channelConnectRetryCount;
	}

	public Integer getSessionConnectTimeout() {
		return sessionConnectTimeout;
	}

	public void setSessionConnectTimeout(Integer sessionConnectTimeout) {
		this.sessionConnectTimeout = sessionConnectTimeout;
	}

	public Integer getServerAliveCountMax() {
		return serverAliveCountMax;
	}

	public void setServerAliveCountMax(Integer serverAliveCountMax) {
		this.serverAliveCountMax = serverAliveCountMax;
	}

	public Integer getServerAliveInterval() {
		return serverAliveInterval;
	}

	public void setServerAliveInterval(Integer serverAliveInterval) {
		this.serverAliveInterval = serverAliveInterval;
	}

	public Long getCommandTimeout() {
		return commandTimeout;
	}

	public void setCommandTimeout(Long commandTimeout) {
		this.commandTimeout = commandTimeout;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getAddToCatJob() {
		return addToCatJob;
	}

	public void setAddToCatJob(Boolean addToCatJob) {
		this.addToCatJob = addToCatJob;
	}

	/**
	 * Can return null after setStartCatalog(null), so callers unboxing it need a null check.
	 */
	public Boolean getStartCatalog() {
		return startCatalog;
	}

	public void setStartCatalog(Boolean startCatalog) {
		this.startCatalog = startCatalog;
	}

	public String getVmCliPath() {
		return vmCliPath;
	}

	public void setVmCliPath(String vmCliPath) {
		this.vmCliPath = vmCliPath;
	}

	public String getVmCliFilename() {
		return vmCliFilename;
	}

	public void setVmCliFilename(String vmCliFilename) {
		this.vmCliFilename = vmCliFilename;
	}
}

/*
 * Holds the JSON view of one FCM node as the node assembler fills it in: connection settings,
 * vCenter details, versions, site and RBAC data, a free-form property map and, through the base
 * class, hypermedia links. Every accessor stores or returns its value unchanged, except setUser,
 * which rewrites the incoming href.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.util.FcmUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * With NON_NULL inclusion, any field left null is omitted from the output instead of being written
 * as null, such as siteName when no site was found.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FcmNodeResource extends BaseResourceSupport {
	private String name;
	private Long id;
	private String resourceType;
	private String hostAddress;
	/**
	 * Only the href of the user reference is kept, after setUser rewrites it.
	 */
	private ObjWithHref user;
	private Integer channelConnectRetryCount;
	private Integer sessionConnectTimeout;
	private Integer serverAliveCountMax;
	private Integer serverAliveInterval;
	private Long commandTimeout;
	/**
	 * Typed connection settings as java.util.Properties, kept separate from the generic properties
	 * map below.
	 */
	private Properties connectionProperties;
	private String vCenterServerUser;
	private String vCenterServer;
	private String vCenterServerHostname;
	private Date creationTime;
	private String siteName;
	/**
	 * Stored as text; the assembler converts the node's site id with toString.
	 */
	private String siteId;
	private String comment;
	private String description;
	/**
	 * Filled from Path.getNodePath with the node's site id and node id.
	 */
	private String rbacPath;
	private String vmcliPath;
	private String vmcliFilename;

	private String vmcliVersion;
	private String fcmVersion;
	private String uniqueId;

	// Same value as fcmVersion
	private String version;

	/**
	 * Copied from the node, not from the DTO.
	 */
	private Map<String, Object> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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
		// A null user clears the field. Otherwise a fresh ObjWithHref is built from the href after
		// FcmUtils.replaceIncomingUrl, so the caller's object is never kept and later changes to
		// it do not reach this resource.
		if (user == null) {
			this.user = null;
		}
		else {
			String replacedUrl = FcmUtils.replaceIncomingUrl(user.getHref());
			this.user = new ObjWithHref(replacedUrl);
		}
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

	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public String getvCenterServerUser() {
		return vCenterServerUser;
	}

	public void setvCenterServerUser(String vCenterServerUser) {
		this.vCenterServerUser = vCenterServerUser;
	}

	public String getvCenterServer() {
		return vCenterServer;
	}

	public void setvCenterServer(String vCenterServer) {
		this.vCenterServer = vCenterServer;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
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
	
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getVmcliVersion() {
		return vmcliVersion;
	}

	public void setVmcliVersion(String vmcliVersion) {
		this.vmcliVersion = vmcliVersion;
	}

	public String getFcmVersion() {
		return fcmVersion;
	}

	public void setFcmVersion(String fcmVersion) {
		this.fcmVersion = fcmVersion;
	}

	/**
	 * The assembler sets this to the same text as fcmVersion; setting one does not update the
	 * other.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVmcliPath() {
		return vmcliPath;
	}

	/**
	 * Filled from the DTO's getVmCliPath, whose spelling differs from this property's.
	 */
	public void setVmcliPath(String vmcliPath) {
		this.vmcliPath = vmcliPath;
	}

	public String getVmcliFilename() {
		return vmcliFilename;
	}

	/**
	 * Likewise filled from the DTO's getVmCliFilename.
	 */
	public void setVmcliFilename(String vmcliFilename) {
		this.vmcliFilename = vmcliFilename;
	}

	public String getvCenterServerHostname() {
		return vCenterServerHostname;
	}

	public void setvCenterServerHostname(String vCenterServerHostname) {
		this.vCenterServerHostname = vCenterServerHostname;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Stores the given map without copying it, so the resource and the caller share the same
	 * instance.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}

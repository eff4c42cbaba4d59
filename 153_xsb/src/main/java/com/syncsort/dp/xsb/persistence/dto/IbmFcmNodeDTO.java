/*
 * Holds a node's connection and tool details: host, user link, site, connection retry and timeout
 * settings, extra connection properties, tool versions and paths, a unique id and vCenter server
 * details. Every accessor reads or writes one field directly. The numeric settings are primitives,
 * so any that were never set read back as 0.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.Properties;

public class IbmFcmNodeDTO extends DTOBase {
    /**
     * This is a primitive long, unlike the String siteId of the other records here, so an unset
     * site reads as 0.
     */
    private long siteId;
    private com.syncsort.dp.xsb.commons.type.ObjWithHref user;
    private String hostAddress;
    private String comment;
    /**
     * id is a boxed Long, so a missing id reads as null, unlike siteId, which reads as 0.
     */
    private Long id;
    private String properties;
    private String resourceType;
    /**
     * The retry count, command timeout, serverAlive values and session-connect timeout are
     * primitives. This class enforces no range and states no units, and any that were never set
     * read as 0.
     */
    private int channelConnectRetryCount;
    private long commandTimeout;
    /**
     * setConnectionProperties keeps the caller's Properties object itself, so later changes to it
     * show through getConnectionProperties.
     */
    private Properties connectionProperties;
    /**
     * This field hides DTOBase.creationTime. The getter and setter here use this field, so the
     * base field stays null on this record.
     */
    private Date creationTime;
    private int serverAliveCountMax;
    private int serverAliveInterval;
    private int sessionConnectTimeout;
    private String description;
    /**
     * vmcliVersion and fcmVersion are free text; nothing here parses or compares them.
     */
    private String vmcliVersion;
    private String fcmVersion;
    /**
     * vmCliPath and vmCliFilename are held apart, and this class does not join them into one path.
     */
    private String vmCliPath;
    private String vmCliFilename;
    /**
     * uniqueId is a String kept separate from the Long id, and nothing here ties the two together.
     */
    private String uniqueId;
    /**
     * The accessors for the three vCenter fields keep the lowercase v after get and set, as in
     * getvCenterServer. Any lookup by accessor name depends on that exact spelling.
     */
    private String vCenterServer;
    private String vCenterServerUser;
    private String vCenterServerHostname;

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.syncsort.dp.xsb.commons.type.ObjWithHref user) {
        this.user = user;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getChannelConnectRetryCount() {
        return channelConnectRetryCount;
    }

    public void setChannelConnectRetryCount(int channelConnectRetryCount) {
        this.channelConnectRetryCount = channelConnectRetryCount;
    }

    public long getCommandTimeout() {
        return commandTimeout;
    }

    public void setCommandTimeout(long commandTimeout) {
        this.commandTimeout = commandTimeout;
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public void setConnectionProperties(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getServerAliveCountMax() {
        return serverAliveCountMax;
    }

    public void setServerAliveCountMax(int serverAliveCountMax) {
        this.serverAliveCountMax = serverAliveCountMax;
    }

    public int getServerAliveInterval() {
        return serverAliveInterval;
    }

    public void setServerAliveInterval(int serverAliveInterval) {
        this.serverAliveInterval = serverAliveInterval;
    }

    public int getSessionConnectTimeout() {
        return sessionConnectTimeout;
    }

    public void setSessionConnectTimeout(int sessionConnectTimeout) {
        this.sessionConnectTimeout = sessionConnectTimeout;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getvCenterServer() {
        return vCenterServer;
    }

    public void setvCenterServer(String vCenterServer) {
        this.vCenterServer = vCenterServer;
    }

    public String getvCenterServerUser() {
        return vCenterServerUser;
    }

    public void setvCenterServerUser(String vCenterServerUser) {
        this.vCenterServerUser = vCenterServerUser;
    }

    public String getvCenterServerHostname() {
        return vCenterServerHostname;
    }

    public void setvCenterServerHostname(String vCenterServerHostname) {
        this.vCenterServerHostname = vCenterServerHostname;
    }
}

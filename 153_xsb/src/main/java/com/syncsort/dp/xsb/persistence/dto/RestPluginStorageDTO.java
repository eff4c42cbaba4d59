/*
 * Describes a storage endpoint registered through a plugin, as mutable fields: connection details
 * (host, IP address, port and SSL flag), ownership (a user link and a numeric user id), the site
 * it belongs to, and free-form properties text. Each setter stores its argument as given, and no
 * field is derived from another.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RestPluginStorageDTO extends DTOBase {
    private String type;
    private long siteId;
    private String hostAddress;
    /**
     * Kept separate from id below; the two strings are never compared or synced here.
     */
    private String pluginStorageId;
    private String id;
    private String vendor;
    private String comment;
    /**
     * The user appears twice, as this link object and as userId below; setting one leaves the
     * other unchanged.
     */
    private com.syncsort.dp.xsb.commons.type.ObjWithHref user;
    /**
     * Read through isSSLConnection; because it is primitive, a new instance reports false.
     */
    private boolean sSLConnection;
    /**
     * No range check: 0, the default, and negative values are stored as given.
     */
    private int portNumber;
    private String properties;
    private long userId;
    /**
     * Has a setter but no getter in this class, and is stored independently of hostAddress.
     */
    private String ipAddress;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getPluginStorageId() {
        return pluginStorageId;
    }

    public void setPluginStorageId(String pluginStorageId) {
        this.pluginStorageId = pluginStorageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.syncsort.dp.xsb.commons.type.ObjWithHref user) {
        this.user = user;
    }

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}

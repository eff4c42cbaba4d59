/*
 * Holds the connection settings of one registered storage system: address, port, SSL flag, token,
 * owner reference, site and host ids, and a raw properties string. Only retrievePropertiesAsObject
 * does any work, by parsing that string on demand.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.ResourceProperties;

public class PureStorageDTO extends DTOBase {
    private String siteId;
    private com.syncsort.dp.xsb.commons.type.ObjWithHref user;
    private String hostAddress;
    private String comment;
    private Long id;
    private String hostId;
    /**
     * Kept as a raw string; the parsed form is produced only when retrievePropertiesAsObject is
     * called.
     */
    private String properties;
    /**
     * Primitive int, 0 until set; the setter accepts any int with no range check.
     */
    private int portNumber;
    /**
     * Accessors are isSSLConnection and setSSLConnection; defaults to false.
     */
    private boolean sSLConnection;
    private String api_token;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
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

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public String getApi_token() {
        return api_token;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    /** The JSON properties of this record as an object. */
    public ResourceProperties retrievePropertiesAsObject() {
        // Parses the current properties string on every call. Edits made to the returned object do
        // not change the stored string; only setProperties does.
        return ResourceProperties.deserializeFromJSONString(properties);
    }
}

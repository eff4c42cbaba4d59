/*
 * Holds one registration's site, host address and id, port, SSL choice, user link, comment and
 * JSON properties string, on top of the DTOBase fields. retrievePropertiesAsObject turns that
 * string into a ResourceProperties object on demand.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.ResourceProperties;

public class EMCVNXDTO extends DTOBase {
    private String siteId;
    /**
     * The user is an ObjWithHref from the com.seldevel API package, not the commons.type
     * ObjWithHref that HypervisorDTO and IbmFcmNodeDTO use.
     */
    private com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user;
    private String hostAddress;
    private String comment;
    private String id;
    private String properties;
    /**
     * The port is kept as text here, while HypervisorDTO stores it as an int.
     */
    private String portNumber;
    private boolean sSLConnection;
    private String hostId;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public com.seldevel.ecx.api.applicationserver.domain.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user) {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /** The JSON properties of this record as an object. */
    public ResourceProperties retrievePropertiesAsObject() {
        // Each call passes the current properties string to the parser. Changing the result does
        // not alter that string, so edits must be written back through setProperties.
        return ResourceProperties.deserializeFromJSONString(properties);
    }
}

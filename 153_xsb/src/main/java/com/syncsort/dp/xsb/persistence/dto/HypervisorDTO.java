/*
 * Holds a host's connection details: address and id, port, SSL choice, user and certificate links,
 * region and account names, site, comment, a JSON properties string and an untyped opProperties
 * value. retrievePropertiesAsObject parses the properties string into a ResourceProperties object
 * on demand.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.ResourceProperties;

public class HypervisorDTO extends DTOBase {
    private String hostAddress;
    private String comment;
    private String id;
    private String properties;
    /**
     * The port is an int, so an unset port reads as 0. EMCVNXDTO and IBMSVCDTO keep the port as
     * text instead.
     */
    private int portNumber;
    private boolean sSLConnection;
    private com.syncsort.dp.xsb.commons.type.ObjWithHref user;
    private String hostId;
    /**
     * type and logicalDelete hide the DTOBase fields of the same names. The accessors below use
     * these copies, so the base fields stay at their defaults on a HypervisorDTO.
     */
    private String type;
    private boolean logicalDelete;
    private String regionName;
    private String accountName;
    /**
     * user and certificate are ObjWithHref links from the commons.type package.
     */
    private com.syncsort.dp.xsb.commons.type.ObjWithHref certificate;
    /**
     * This value is held as a plain Object, and this class neither converts nor checks it. Readers
     * must cast it to whatever type the writer stored.
     */
    private Object opProperties;
    private String siteId;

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

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.syncsort.dp.xsb.commons.type.ObjWithHref user) {
        this.user = user;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getCertificate() {
        return certificate;
    }

    public void setCertificate(com.syncsort.dp.xsb.commons.type.ObjWithHref certificate) {
        this.certificate = certificate;
    }

    public Object getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(Object opProperties) {
        this.opProperties = opProperties;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /** The JSON properties of this record as an object. */
    public ResourceProperties retrievePropertiesAsObject() {
        // Each call passes the current properties string to the parser. Changing the result leaves
        // that string as it is, so edits must be written back through setProperties.
        return ResourceProperties.deserializeFromJSONString(properties);
    }
}

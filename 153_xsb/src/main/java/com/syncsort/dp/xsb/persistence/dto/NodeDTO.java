/*
 * A node record that combines identity, grouping links to other nodes, connection settings,
 * timestamps and a JSON properties string with the node's credentials. The getters and setters
 * copy values in and out unchanged. Several fields, including creationTime, properties, userName
 * and password, can only be written through this class. retrievePropertiesAsObject is the one
 * place where the properties text is decoded.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.ResourceProperties;
import java.util.Date;
import java.util.List;

public class NodeDTO extends DTOBase {
    /**
     * The setter stores the caller's list itself, not a copy. Later changes the caller makes to
     * that list show through getCredentials, and the reverse is also true.
     */
    private List<CredentialDTO> credentials;
    /**
     * This field is separate from id. Setting one leaves the other unchanged.
     */
    private Long nodeId;
    private Long creatorId;
    private Long id;
    private String nodeName;
    private Long nodeGroupId;
    /**
     * These Long links to other nodes may be null. Nothing here checks that they point at existing
     * records.
     */
    private Long proxyNodeId;
    private Long vmHostNodeId;
    private String comment;
    /**
     * The flags are kept as a single opaque Long. No bit is read or set in this class.
     */
    private Long flags;
    private String nodeAddress;
    private Date lastIndex;
    private String type;
    private String hostId;
    /**
     * Because this is a primitive, it is false until it is set.
     */
    private boolean sSLConnection;
    /**
     * Unlike the String port on NetappDTO, this is a nullable Integer. Unboxing it while it is
     * null throws a NullPointerException.
     */
    private Integer portNumber;
    private Date creationTime;
    private String properties;
    /**
     * These fields are typed as Object and only have setters here, so any value type is accepted
     * and none can be read back through this class.
     */
    private Object userName;
    private Object password;

    public List<CredentialDTO> getCredentials() {
        return credentials;
    }

    public void setCredentials(List<CredentialDTO> credentials) {
        this.credentials = credentials;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Long getNodeGroupId() {
        return nodeGroupId;
    }

    public void setNodeGroupId(Long nodeGroupId) {
        this.nodeGroupId = nodeGroupId;
    }

    public Long getProxyNodeId() {
        return proxyNodeId;
    }

    public void setProxyNodeId(Long proxyNodeId) {
        this.proxyNodeId = proxyNodeId;
    }

    public Long getVmHostNodeId() {
        return vmHostNodeId;
    }

    public void setVmHostNodeId(Long vmHostNodeId) {
        this.vmHostNodeId = vmHostNodeId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getNodeAddress() {
        return nodeAddress;
    }

    public void setNodeAddress(String nodeAddress) {
        this.nodeAddress = nodeAddress;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(Integer portNumber) {
        this.portNumber = portNumber;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setUserName(Object userName) {
        this.userName = userName;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    /** The JSON properties of this record as an object. */
    public ResourceProperties retrievePropertiesAsObject() {
        // The stored JSON is parsed anew on each call. Changes to the result are not written back
        // to properties.
        return ResourceProperties.deserializeFromJSONString(properties);
    }
}

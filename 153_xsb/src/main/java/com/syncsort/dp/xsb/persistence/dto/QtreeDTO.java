/*
 * Carries one qtree record as mutable bean state: a name, the volume and node ids it belongs to,
 * owner details, type, status, security style, size and several timestamps. Each value has a plain
 * getter and setter pair. It extends DTOBase, so it can be the element type of the list methods on
 * QueryIterator. No method validates or converts anything: a later getter returns exactly what a
 * caller set, and every field is null until it is set.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class QtreeDTO extends DTOBase {
    private String qtreeName;
    private Long volumeId;
    private Long nodeId;
    private String comment;
    /**
     * Flags is a boxed Long, so an unset value reads back as null rather than 0, and callers that
     * unbox it must check for null first.
     */
    private Long flags;
    private Long ownerNodeId;
    private String ownerName;
    private String type;
    private String properties;
    private String status;
    private String securityStyle;
    /**
     * Size is also a boxed Long, so null means it was never set, which is different from a size of
     * 0.
     */
    private Long size;
    private Long id;
    private Date creationTime;
    private Long creatorId;
    private Date cTime;
    private Date mTime;

    public String getQtreeName() {
        return qtreeName;
    }

    public void setQtreeName(String qtreeName) {
        this.qtreeName = qtreeName;
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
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

    public Long getOwnerNodeId() {
        return ownerNodeId;
    }

    public void setOwnerNodeId(Long ownerNodeId) {
        this.ownerNodeId = ownerNodeId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSecurityStyle() {
        return securityStyle;
    }

    public void setSecurityStyle(String securityStyle) {
        this.securityStyle = securityStyle;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * These accessor names keep the field's spelling, with a lower-case letter right after get and
     * set, so getcTime and setcTime pair with the field cTime; the same holds for mTime below.
     */
    public Date getcTime() {
        return cTime;
    }

    public void setcTime(Date cTime) {
        this.cTime = cTime;
    }

    public Date getmTime() {
        return mTime;
    }

    public void setmTime(Date mTime) {
        this.mTime = mTime;
    }
}

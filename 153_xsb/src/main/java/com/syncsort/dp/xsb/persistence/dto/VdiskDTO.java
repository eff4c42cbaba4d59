package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * Holds the fields of one record that points to a node through viNodeId, to a datastore and to a
 * LUN by id, plus its size, flag, type, comment, creator and timestamp values. It extends DTOBase,
 * accessors read and write fields directly, and every field is an object type, so any of them may
 * be null.
 */
public class VdiskDTO extends DTOBase {
    private Long viNodeId;
    private Long datastoreId;
    private String comment;
    private Long creatorId;
    /**
     * Stored as one whole Long; this class defines no meaning for its bits.
     */
    private Long flags;
    private String type;
    /**
     * provisionedSize and currentSize are separate values; nothing here derives or checks one
     * against the other.
     */
    private Long provisionedSize;
    private Long currentSize;
    /**
     * Date is mutable and the getter returns this same object, so a caller who changes the
     * returned Date changes this record too.
     */
    private Date lastModified;
    private String properties;
    private Long lunId;
    private Long id;
    private Date creationTime;

    public Long getViNodeId() {
        return viNodeId;
    }

    public void setViNodeId(Long viNodeId) {
        this.viNodeId = viNodeId;
    }

    public Long getDatastoreId() {
        return datastoreId;
    }

    public void setDatastoreId(Long datastoreId) {
        this.datastoreId = datastoreId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getProvisionedSize() {
        return provisionedSize;
    }

    public void setProvisionedSize(Long provisionedSize) {
        this.provisionedSize = provisionedSize;
    }

    public Long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(Long currentSize) {
        this.currentSize = currentSize;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Long getLunId() {
        return lunId;
    }

    public void setLunId(Long lunId) {
        this.lunId = lunId;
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
}

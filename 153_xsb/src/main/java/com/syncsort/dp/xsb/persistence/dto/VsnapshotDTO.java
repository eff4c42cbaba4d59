package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * Holds one record tied to a node by viNodeId, with its own id, comment, creator, flags, type and
 * state strings, a properties string and three dates (createDate, lastIndex and creationTime). It
 * extends DTOBase, and accessors read and write fields directly with no checks, so any field may
 * be null.
 */
public class VsnapshotDTO extends DTOBase {
    private Long viNodeId;
    private Long id;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    /**
     * A plain string rather than an enum, so any value is accepted and nothing here checks it.
     */
    private String state;
    /**
     * createDate and creationTime are separate fields; setting one leaves the other unchanged.
     */
    private Date createDate;
    private Date lastIndex;
    private String properties;
    private Date creationTime;

    public Long getViNodeId() {
        return viNodeId;
    }

    public void setViNodeId(Long viNodeId) {
        this.viNodeId = viNodeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}

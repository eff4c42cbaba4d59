/*
 * A node group record holding an id, a name, a type, the creator id, opaque flags, a comment and a
 * creation time. Each accessor passes its value through unchanged.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class NodeGroupDTO extends DTOBase {
    private Long id;
    private String comment;
    private Long creatorId;
    /**
     * An opaque Long that this class never interprets bit by bit.
     */
    private Long flags;
    private String type;
    private String nodeGroupName;
    private Date creationTime;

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

    public String getNodeGroupName() {
        return nodeGroupName;
    }

    public void setNodeGroupName(String nodeGroupName) {
        this.nodeGroupName = nodeGroupName;
    }

    /**
     * The creation time can only be written here. No getter is declared, and the Date is stored as
     * the reference given.
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}

/*
 * A record for a link between a node and a LUN. It keeps a composite NodeLunKey as well as
 * separate nodeId and lunId fields. The setters never copy values between the key and those
 * fields, so callers must keep the two in step themselves.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class NodeLunDTO extends DTOBase {
    /**
     * This key is independent of the nodeId and lunId fields below. Setting one does not update
     * the other.
     */
    private NodeLunDTO.NodeLunKey nodeLunId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private String properties;
    private Date creationTime;
    private Long nodeId;
    private Long lunId;
    /**
     * This is a primitive long, so it is 0 until setId is called, never null.
     */
    private long id;

    public NodeLunDTO.NodeLunKey getNodeLunId() {
        return nodeLunId;
    }

    public void setNodeLunId(NodeLunDTO.NodeLunKey nodeLunId) {
        this.nodeLunId = nodeLunId;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public void setLunId(Long lunId) {
        this.lunId = lunId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * This pair of ids declares no equals or hashCode, so two keys with the same nodeId and lunId
     * compare as different objects under the inherited identity rules.
     */
    public static class NodeLunKey {
        private Long nodeId;
        private Long lunId;

        public Long getNodeId() {
            return nodeId;
        }

        public void setNodeId(Long nodeId) {
            this.nodeId = nodeId;
        }

        public Long getLunId() {
            return lunId;
        }

        public void setLunId(Long lunId) {
            this.lunId = lunId;
        }
    }
}

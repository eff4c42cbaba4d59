/*
 * A record for a link between a node and a policy. It keeps a composite NodePolicyKey, separate
 * nodePolicy ids and a JSON properties string. The setters on the outer object and on the key
 * never update each other, so the caller has to keep nodeId and policyId the same in both places.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class NodePolicyDTO extends DTOBase {
    /**
     * This key is distinct from the nodeId and policyId fields. Changing one leaves the other
     * untouched.
     */
    private NodePolicyDTO.NodePolicyKey nodePolicyId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private String properties;
    /**
     * This field can only be written here. Its value is not copied into nodePolicyId.
     */
    private Long policyId;
    private Date creationTime;
    private Long nodeId;
    /**
     * This is a primitive long, so it defaults to 0 rather than null.
     */
    private long id;

    public NodePolicyDTO.NodePolicyKey getNodePolicyId() {
        return nodePolicyId;
    }

    public void setNodePolicyId(NodePolicyDTO.NodePolicyKey nodePolicyId) {
        this.nodePolicyId = nodePolicyId;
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

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The key declares no equals or hashCode, so two instances that hold the same ids are not
     * equal under the identity comparison it inherits from Object.
     */
    public static class NodePolicyKey {
        private Long nodeId;
        private Long policyId;

        public Long getNodeId() {
            return nodeId;
        }

        public void setNodeId(Long nodeId) {
            this.nodeId = nodeId;
        }

        public Long getPolicyId() {
            return policyId;
        }

        public void setPolicyId(Long policyId) {
            this.policyId = policyId;
        }
    }
}

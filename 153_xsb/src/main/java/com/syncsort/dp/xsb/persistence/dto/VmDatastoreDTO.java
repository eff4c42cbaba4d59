package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * Holds a record that ties a node to a datastore. The nested VmDatastoreKey pairs a nodeId with a
 * datastoreId, while the outer class also keeps its own nodeId, datastoreId, names, type, flags,
 * comment, creator and creation time. It extends DTOBase, and the key and the separate nodeId and
 * datastoreId fields are set independently, so nothing keeps them equal.
 */
public class VmDatastoreDTO extends DTOBase {
    private String vmDatastoreName;
    private VmDatastoreDTO.VmDatastoreKey vmDatastoreId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private Date creationTime;
    private String datastoreName;
    private Long datastoreId;
    private Long nodeId;
    /**
     * Primitive long, unlike the Long ids in the other records, so it reads 0 until setId is
     * called and cannot hold null.
     */
    private long id;
    private String vinodeName;

    public String getVmDatastoreName() {
        return vmDatastoreName;
    }

    public void setVmDatastoreName(String vmDatastoreName) {
        this.vmDatastoreName = vmDatastoreName;
    }

    public VmDatastoreDTO.VmDatastoreKey getVmDatastoreId() {
        return vmDatastoreId;
    }

    public void setVmDatastoreId(VmDatastoreDTO.VmDatastoreKey vmDatastoreId) {
        this.vmDatastoreId = vmDatastoreId;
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

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }

    public void setDatastoreId(Long datastoreId) {
        this.datastoreId = datastoreId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The lower-case v in setvinodeName means bean tools that derive property names from setter
     * names see the property as vinodeName.
     */
    public void setvinodeName(String vinodeName) {
        this.vinodeName = vinodeName;
    }

    /**
     * Static nested, so it can be created without an outer VmDatastoreDTO; it only stores the two
     * ids.
     */
    public static class VmDatastoreKey {
        private Long nodeId;
        private Long datastoreId;

        /**
         * Leaves both ids null, to be filled later through the setters.
         */
        public VmDatastoreKey() {
        }

        /**
         * Stores the two ids as given; null is accepted for either.
         */
        public VmDatastoreKey(Long nodeId, Long datastoreId) {
            this.nodeId = nodeId;
            this.datastoreId = datastoreId;
        }

        public Long getNodeId() {
            return nodeId;
        }

        public void setNodeId(Long nodeId) {
            this.nodeId = nodeId;
        }

        public Long getDatastoreId() {
            return datastoreId;
        }

        public void setDatastoreId(Long datastoreId) {
            this.datastoreId = datastoreId;
        }
    }
}

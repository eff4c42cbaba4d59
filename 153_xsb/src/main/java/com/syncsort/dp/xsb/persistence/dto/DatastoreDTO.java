/*
 * Describes one datastore: where it sits on a storage node, host and volume, its capacity,
 * provisioned and free space, its creator, flags and raw properties, and when it was made and last
 * updated. Every accessor reads or writes one field with no checks, so nulls pass through
 * unchanged.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class DatastoreDTO extends DTOBase {
    private Long stgNodeId;
    private Long stgVolumeId;
    /**
     * id and datastoreId are separate fields, and nothing in this class keeps them equal. A caller
     * that sets one must also set the other wherever both are read.
     */
    private Long id;
    private String comment;
    private Long creatorId;
    private Long flags;
    /**
     * This field hides DTOBase.type, and getType and setType here use this field rather than the
     * base one.
     */
    private String type;
    private String datastoreName;
    /**
     * Holds the raw text of the datastore's properties; this class does not parse it.
     */
    private String properties;
    private String stgHostAddress;
    private String stgHostPath;
    private String stgVolumePath;
    /**
     * capacity, provisionedSpace and freeSpace are boxed Longs, so a size that was never set reads
     * back as null rather than 0.
     */
    private Long capacity;
    private String urlPath;
    private Date lastUpdatedTime;
    private Long provisionedSpace;
    private Long freeSpace;
    /**
     * This field hides DTOBase.creationTime. Because setCreationTime below overrides the base
     * setter, the value lands here on a DatastoreDTO and the base field stays null.
     */
    private Date creationTime;
    private Long datastoreId;

    public Long getStgNodeId() {
        return stgNodeId;
    }

    public void setStgNodeId(Long stgNodeId) {
        this.stgNodeId = stgNodeId;
    }

    public Long getStgVolumeId() {
        return stgVolumeId;
    }

    public void setStgVolumeId(Long stgVolumeId) {
        this.stgVolumeId = stgVolumeId;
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

    public String getDatastoreName() {
        return datastoreName;
    }

    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getStgHostAddress() {
        return stgHostAddress;
    }

    public void setStgHostAddress(String stgHostAddress) {
        this.stgHostAddress = stgHostAddress;
    }

    public String getStgHostPath() {
        return stgHostPath;
    }

    public void setStgHostPath(String stgHostPath) {
        this.stgHostPath = stgHostPath;
    }

    public String getStgVolumePath() {
        return stgVolumePath;
    }

    public void setStgVolumePath(String stgVolumePath) {
        this.stgVolumePath = stgVolumePath;
    }

    public Long getCapacity() {
        return capacity;
    }

    public void setCapacity(Long capacity) {
        this.capacity = capacity;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public Long getProvisionedSpace() {
        return provisionedSpace;
    }

    public void setProvisionedSpace(Long provisionedSpace) {
        this.provisionedSpace = provisionedSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setDatastoreId(Long datastoreId) {
        this.datastoreId = datastoreId;
    }
}

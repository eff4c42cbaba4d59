/*
 * Holds one storage pool's state and capacity figures as a DTOBase subclass. Every field is a
 * boxed number, String or Date, so each one reads null until set, and every accessor stores or
 * returns its value as given with no derivation between fields.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class StoragePoolDTO extends DTOBase {
    /**
     * Kept apart from the pool's own id below; no code here relates the two.
     */
    private Long nodeId;
    private Long id;
    private String comment;
    private Long flags;
    private String type;
    private String storagePoolName;
    private String state;
    private Integer diskCount;
    /**
     * The space figures are independent: with totalSpace 200 and usedSpace 50, freeSpace stays
     * null until set, and nothing checks that used plus free equals total.
     */
    private Long totalSpace;
    private Long usedSpace;
    private Long freeSpace;
    /**
     * Set by the caller, not computed; in the example above it would not become 25 on its own, and
     * no 0 to 100 range is enforced.
     */
    private Short pctUsed;
    /**
     * Reserve figures, also stored as given with no check that usedReserve stays within
     * totalReserve.
     */
    private Long totalReserve;
    private Long usedReserve;
    /**
     * A single String here, whereas StorageCommonDTO keeps its properties as a map; nothing here
     * parses it.
     */
    private String properties;
    private Integer volumeCount;
    /**
     * Mutable Date held by reference, so later changes to the passed object show through the
     * getter.
     */
    private Date creationTime;
    /**
     * A Long, whereas StorageCommonDTO stores creatorId as a String.
     */
    private Long creatorId;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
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

    public String getStoragePoolName() {
        return storagePoolName;
    }

    public void setStoragePoolName(String storagePoolName) {
        this.storagePoolName = storagePoolName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getDiskCount() {
        return diskCount;
    }

    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }

    public Long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Short getPctUsed() {
        return pctUsed;
    }

    public void setPctUsed(Short pctUsed) {
        this.pctUsed = pctUsed;
    }

    public Long getTotalReserve() {
        return totalReserve;
    }

    public void setTotalReserve(Long totalReserve) {
        this.totalReserve = totalReserve;
    }

    public Long getUsedReserve() {
        return usedReserve;
    }

    public void setUsedReserve(Long usedReserve) {
        this.usedReserve = usedReserve;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Integer getVolumeCount() {
        return volumeCount;
    }

    public void setVolumeCount(Integer volumeCount) {
        this.volumeCount = volumeCount;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
}

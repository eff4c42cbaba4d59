package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

/**
 * Holds one volume's stored values: its node, name, type and state, capacity figures (total, used
 * and free space, percent used, reserve totals), file counts, an seState with its saved totals,
 * and a properties string. It extends DTOBase, and every accessor reads or writes its field
 * directly. Figures such as pctUsed and freeSpace are stored as given, not computed from
 * totalSpace and usedSpace: for example, setting totalSpace to 100 and usedSpace to 40 leaves
 * freeSpace and pctUsed as they were until they are set themselves.
 */
public class VolumeDTO extends DTOBase {
    private Long nodeId;
    private Long id;
    /**
     * The only primitive field here, so it defaults to false, while every other field starts as
     * null.
     */
    private boolean exclusiveLock;
    private String comment;
    private Long flags;
    private String type;
    private String volumeName;
    private String state;
    private Integer diskCount;
    private Long totalSpace;
    private Long usedSpace;
    private Long freeSpace;
    /**
     * Short holds -32768 to 32767, which covers a percentage; a caller converting from an int must
     * cast, and a cast of a value outside that range wraps around rather than failing.
     */
    private Short pctUsed;
    private Long totalReserve;
    private Long usedReserve;
    private Long maxFileCount;
    private Long currFileCount;
    /**
     * Date is mutable and the getter returns this same object, so changing the returned Date
     * changes this record too.
     */
    private Date lastIndex;
    private String seState;
    /**
     * Uses the same Short range as pctUsed; it is stored separately from seTotalSaved, and neither
     * is derived from the other here.
     */
    private Short sePctTotalSaved;
    private Long seTotalSaved;
    private String properties;
    private Date creationTime;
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

    public boolean isExclusiveLock() {
        return exclusiveLock;
    }

    public void setExclusiveLock(boolean exclusiveLock) {
        this.exclusiveLock = exclusiveLock;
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

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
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

    public Long getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(Long maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public Long getCurrFileCount() {
        return currFileCount;
    }

    public void setCurrFileCount(Long currFileCount) {
        this.currFileCount = currFileCount;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getSeState() {
        return seState;
    }

    public void setSeState(String seState) {
        this.seState = seState;
    }

    public Short getSePctTotalSaved() {
        return sePctTotalSaved;
    }

    public void setSePctTotalSaved(Short sePctTotalSaved) {
        this.sePctTotalSaved = sePctTotalSaved;
    }

    public Long getSeTotalSaved() {
        return seTotalSaved;
    }

    public void setSeTotalSaved(Long seTotalSaved) {
        this.seTotalSaved = seTotalSaved;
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

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
}

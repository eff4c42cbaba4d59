/*
 * Describes one replica relationship between a source side and a destination side. Each side has a
 * node id, volume id and name, host address, alternate host address and path. The record also
 * holds the replica's name, type, state, status and figures from its last transfer. The two sides
 * are independent: setting one never touches the other, so a caller filling a record must set both
 * halves. It extends DTOBase and checks nothing, so values come back exactly as they were set.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class ReplicaDTO extends DTOBase {
    /**
     * Source and destination ids are boxed Longs, so either end reads back as null until it is
     * set.
     */
    private Long srcVolumeId;
    private Long dstVolumeId;
    private Long id;
    private Long dstNodeId;
    private Long srcNodeId;
    private String comment;
    private String dstHostAddress;
    private String dstAltHostAddress;
    private String dstVolumeName;
    private String dstPath;
    private Long flags;
    /**
     * Lag time and last transfer duration are boxed Integers, and the transfer size is a boxed
     * Long, so any of them may be null and code that unboxes them must guard against that.
     */
    private Integer lagTime;
    private Integer lastXferDuration;
    private Long lastXferSize;
    private String replicaName;
    private String srcHostAddress;
    private String srcAltHostAddress;
    private String srcVolumeName;
    private String srcPath;
    /**
     * State and status are separate free strings, and nothing in this class derives one from the
     * other.
     */
    private String state;
    private String status;
    /**
     * Type is a plain string, not the nested ReplicaTypeDTO enum, so nothing limits it to the
     * enum's names. Converting it with ReplicaTypeDTO.valueOf throws IllegalArgumentException for
     * any other text and NullPointerException for null.
     */
    private String type;
    private Date creationTime;
    private Long creatorId;

    public Long getSrcVolumeId() {
        return srcVolumeId;
    }

    public void setSrcVolumeId(Long srcVolumeId) {
        this.srcVolumeId = srcVolumeId;
    }

    public Long getDstVolumeId() {
        return dstVolumeId;
    }

    public void setDstVolumeId(Long dstVolumeId) {
        this.dstVolumeId = dstVolumeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDstNodeId() {
        return dstNodeId;
    }

    public void setDstNodeId(Long dstNodeId) {
        this.dstNodeId = dstNodeId;
    }

    public Long getSrcNodeId() {
        return srcNodeId;
    }

    public void setSrcNodeId(Long srcNodeId) {
        this.srcNodeId = srcNodeId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDstHostAddress() {
        return dstHostAddress;
    }

    public void setDstHostAddress(String dstHostAddress) {
        this.dstHostAddress = dstHostAddress;
    }

    public String getDstAltHostAddress() {
        return dstAltHostAddress;
    }

    public void setDstAltHostAddress(String dstAltHostAddress) {
        this.dstAltHostAddress = dstAltHostAddress;
    }

    public String getDstVolumeName() {
        return dstVolumeName;
    }

    public void setDstVolumeName(String dstVolumeName) {
        this.dstVolumeName = dstVolumeName;
    }

    public String getDstPath() {
        return dstPath;
    }

    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public Integer getLagTime() {
        return lagTime;
    }

    public void setLagTime(Integer lagTime) {
        this.lagTime = lagTime;
    }

    public Integer getLastXferDuration() {
        return lastXferDuration;
    }

    public void setLastXferDuration(Integer lastXferDuration) {
        this.lastXferDuration = lastXferDuration;
    }

    public Long getLastXferSize() {
        return lastXferSize;
    }

    public void setLastXferSize(Long lastXferSize) {
        this.lastXferSize = lastXferSize;
    }

    public String getReplicaName() {
        return replicaName;
    }

    public void setReplicaName(String replicaName) {
        this.replicaName = replicaName;
    }

    public String getSrcHostAddress() {
        return srcHostAddress;
    }

    public void setSrcHostAddress(String srcHostAddress) {
        this.srcHostAddress = srcHostAddress;
    }

    public String getSrcAltHostAddress() {
        return srcAltHostAddress;
    }

    public void setSrcAltHostAddress(String srcAltHostAddress) {
        this.srcAltHostAddress = srcAltHostAddress;
    }

    public String getSrcVolumeName() {
        return srcVolumeName;
    }

    public void setSrcVolumeName(String srcVolumeName) {
        this.srcVolumeName = srcVolumeName;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Replica kinds as plain constants with no extra data; declaration order fixes each ordinal,
     * so reordering them changes ordinal() values.
     */
    public static enum ReplicaTypeDTO {
        SNAPVAULT_VOLUME, SNAPVAULT_QTREE, SNAPVAULT_NONQTREE, SNAPMIRROR_VOLUME, SNAPMIRROR_SMTAPE, SNAPMIRROR_QTREE;
    }
}

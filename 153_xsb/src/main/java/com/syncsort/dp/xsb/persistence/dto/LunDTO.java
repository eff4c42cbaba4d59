/*
 * Holds one LUN record: name, UUID, device id and name, vendor, media and protocol types, status
 * and share state, the storage node, volume and path it sits on, sizes and alignment, three
 * Boolean flags, properties and comment, and the creator and creation time. Accessors are plain
 * pass-throughs with no checks, so nothing here ties usedSize to size, or the prefix and suffix
 * sizes to either. The flags are read through isReadOnly, isMapped and isSpaceReserved, and the
 * creation time and creator id can be set but not read through this class.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class LunDTO extends DTOBase {
    private String comment;
    private Long flags;
    private String lunName;
    /**
     * Integer device id, separate from the Long id field.
     */
    private Integer deviceId;
    private String lunUUID;
    private String type;
    /**
     * Properties are one String that is not parsed here.
     */
    private String properties;
    private String status;
    /**
     * stgNodeId, stgVolumeId and stgPath each have their own setter and change independently.
     */
    private Long stgNodeId;
    private Long stgVolumeId;
    private String stgPath;
    private String shareState;
    /**
     * Boxed Boolean, null until set; the is-readers return this Boolean as it is.
     */
    private Boolean readOnly;
    private Boolean mapped;
    private Boolean spaceReserved;
    private String alignment;
    /**
     * Integer block size that nothing here checks against the Long size fields; for example, size
     * 1000 with blockSize 512 is accepted.
     */
    private Integer blockSize;
    /**
     * size, usedSize, prefixSize and suffixSize are boxed Longs, each null until set and each
     * independent of the others.
     */
    private Long size;
    private Long usedSize;
    private Long prefixSize;
    private Long suffixSize;
    private String mediaType;
    private String vendorName;
    private String deviceName;
    private String protocolType;
    private Long id;
    /**
     * Date stored by reference, with a setter only.
     */
    private Date creationTime;
    private Long creatorId;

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

    public String getLunName() {
        return lunName;
    }

    public void setLunName(String lunName) {
        this.lunName = lunName;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getLunUUID() {
        return lunUUID;
    }

    public void setLunUUID(String lunUUID) {
        this.lunUUID = lunUUID;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getStgPath() {
        return stgPath;
    }

    public void setStgPath(String stgPath) {
        this.stgPath = stgPath;
    }

    public String getShareState() {
        return shareState;
    }

    public void setShareState(String shareState) {
        this.shareState = shareState;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setMapped(Boolean mapped) {
        this.mapped = mapped;
    }

    public void setSpaceReserved(Boolean spaceReserved) {
        this.spaceReserved = spaceReserved;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public Integer getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(Integer blockSize) {
        this.blockSize = blockSize;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(Long usedSize) {
        this.usedSize = usedSize;
    }

    public Long getPrefixSize() {
        return prefixSize;
    }

    public void setPrefixSize(Long prefixSize) {
        this.prefixSize = prefixSize;
    }

    public Long getSuffixSize() {
        return suffixSize;
    }

    public void setSuffixSize(Long suffixSize) {
        this.suffixSize = suffixSize;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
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

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Returns the boxed field, which may be null; using it directly in an if or with ! unboxes it
     * and throws NullPointerException when it is unset.
     */
    public Boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Follows the same null rule as isReadOnly.
     */
    public Boolean isMapped() {
        return mapped;
    }

    /**
     * Follows the same null rule as isReadOnly.
     */
    public Boolean isSpaceReserved() {
        return spaceReserved;
    }
}

/*
 * Holds request parameters for creating a single snapshot: a name, a pool id, and replicate,
 * auto-delete and stretch-volume flags, each exposed through a plain getter and setter.
 */
package com.seldevel.ecx.api.storage.domain;

public class StorageCreateSnapshotParam
{
    private String name;
    private String poolId; // This is the poolId
    private Boolean replicate; // to replicate or not
    private Boolean autoDelete; // to auto-delete on schedule
    /**
     * This flag is boxed like the others, so null marks it as not given rather than false. Its
     * getter returns the raw value, so callers must handle null before unboxing.
     */
    private Boolean stretchVolume;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPoolId() {
        return poolId;
    }
    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }
    public Boolean getReplicate() {
        return replicate;
    }
    public void setReplicate(Boolean replicate) {
        this.replicate = replicate;
    }
    public Boolean getAutoDelete() {
        return autoDelete;
    }
    public void setAutoDelete(Boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public Boolean getStretchVolume() {
        return stretchVolume;
    }
    public void setStretchVolume(Boolean stretchVolume) {
        this.stretchVolume = stretchVolume;
    }
}

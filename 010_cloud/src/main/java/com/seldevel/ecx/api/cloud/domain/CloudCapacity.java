/*
 * Holds one space count: the summed object size in used and, in updateTime, the
 * System.currentTimeMillis() value that CloudCapacityCache stamps when the count finishes.
 */
package com.seldevel.ecx.api.cloud.domain;

public class CloudCapacity{
    private long used;
    private long updateTime;
    public CloudCapacity(long used, long updateTime) {
        this.used = used;
        this.updateTime = updateTime;
    }
    public long getUsed() {
        return this.used;
    }
    public void setUsed(long used) {
        this.used = used;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

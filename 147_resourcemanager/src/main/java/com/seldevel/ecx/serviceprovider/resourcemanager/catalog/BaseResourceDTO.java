package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.syncsort.dp.xsb.persistence.dto.DTOBase;

/**
 * Base DTO object which is used by all other resource dto objects.
 *
 */
public class BaseResourceDTO extends DTOBase {

    /**
     * Stamps creation in epoch milliseconds. Condense deletes records whose createTime is older
     * than the retention window.
     */
    BaseResourceDTO() {
        this.createTime = System.currentTimeMillis();
    }

    /** Does nothing. */
    public void setType(String type) {
    }

    /** The create time.  Defaults to System.currentTimeMillis(). */
    long createTime;
     public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

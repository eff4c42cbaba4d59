/*
 * Holds one snapshot record as plain accessors on a DTOBase subclass, with no checks or derived
 * values.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class SnapshotDTO extends DTOBase {
    private Long id;
    private String snapshotName;
    /**
     * java.util.Date is mutable and stored by reference, so changing the passed Date later changes
     * what getCreationTime returns.
     */
    private Date creationTime;
    private String type;
    /**
     * Boxed, so null means unset; no bit meanings are defined here.
     */
    private Long flags;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }
}

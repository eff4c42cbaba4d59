/*
 * Four fields with plain getters and setters, plus the links of BaseResourceSupport; no method
 * derives or checks a value.
 */
package com.seldevel.ecx.api.catalog.restore.resource.restorepoint;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * One restore point (a catalog backup) of a restore point source; the creation time is in epoch milliseconds.
 */
public class RestorePointResource extends BaseResourceSupport {

    private String id;
    private String name;
    /**
     * Primitive long, so an unset creation time reads 0 rather than null.
     */
    private long creationTime;
    /**
     * Only the policy's name is kept, not its id, so two policies with the same name look alike
     * here.
     */
    private String slaPolicyName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getSlaPolicyName() {
        return slaPolicyName;
    }

    public void setSlaPolicyName(String slaPolicyName) {
        this.slaPolicyName = slaPolicyName;
    }
}

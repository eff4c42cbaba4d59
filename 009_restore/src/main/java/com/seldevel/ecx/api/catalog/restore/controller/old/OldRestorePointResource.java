/*
 * JSON body for one restore point in the deprecated /cloud API, filled by
 * OldRestorePointResourceAssembler, with its links held by the inherited BaseResourceSupport.
 */
package com.seldevel.ecx.api.catalog.restore.controller.old;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class OldRestorePointResource extends BaseResourceSupport {

    private String id;
    private String name;
    /**
     * Creation time in epoch milliseconds, as the assembler sets it.
     */
    private long date;
    private String slaName;

    public OldRestorePointResource() {}

    public OldRestorePointResource(String id, String name, long date, String slaName) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.slaName = slaName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Serialized as creationTime rather than date, just as getSlaName is serialized as
     * slaPolicyName; the other getters keep their default property names.
     */
    @JsonProperty("creationTime")
    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @JsonProperty("slaPolicyName")
    public String getSlaName() {
        return slaName;
    }

    public void setSlaName(String slaName) {
        this.slaName = slaName;
    }


}

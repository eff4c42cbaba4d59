/*
 * Request body for changing a LUN's name and description and its replication, snapshot-schedule
 * and LUN parameter blocks. It is also the base that the create request extends. Each accessor
 * passes its field through unchanged, and Jackson omits any field left null, so only the values a
 * caller sets reach the request.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Leaving a nested block null drops it from the JSON entirely, so a modify request can touch just
 * the parts it names.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXLunModifyParam {
    // name of lun
    private String name;
    
    // description of lun
    private String description;
    
    // Replication Parameters
    private ReplicationParameters replicationParameters;
    
    // SnapSchedule
    private SnapScheduleParameters snapScheduleParameters;
    
    // Lun Parameters
    private LunParameters lunParameters;
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public ReplicationParameters getReplicationParameters() {
        return replicationParameters;
    }
    
    public void setReplicationParameters(ReplicationParameters replicationParameters) {
        this.replicationParameters = replicationParameters;
    }
    
    public SnapScheduleParameters getSnapScheduleParameters() {
        return snapScheduleParameters;
    }
    
    public void setSnapScheduleParameters(SnapScheduleParameters snapScheduleParameters) {
        this.snapScheduleParameters = snapScheduleParameters;
    }
    
    /**
     * Like the other blocks, this is a nested object. A caller who needs only a name change can
     * leave it unset.
     */
    public LunParameters getLunParameters() {
        return lunParameters;
    }
    
    public void setLunParameters(LunParameters lunParameters) {
        this.lunParameters = lunParameters;
    }
}

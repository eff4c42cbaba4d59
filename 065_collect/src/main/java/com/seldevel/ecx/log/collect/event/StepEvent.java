/*
 * Immutable event describing a change in one step's execution. It holds the event type, when it
 * happened and the metadata of the step it concerns. StepEvents builds these with a random id and
 * the current time.
 */
package com.seldevel.ecx.log.collect.event;

import com.seldevel.ecx.log.collect.step.StepId;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.syncsort.dp.xsb.persistence.dto.LogCollectionDTO;

import java.time.Instant;

/**
 * StepEvent describes a change of the execution state of a step, to be passed
 * to step event subscribers.
 */
public class StepEvent implements Event {

    private final String id;
    private final LogCollectionDTO.StepEventDTO.Type type;
    private final Instant timestamp;
    private final StepMetadata stepMetadata;

    public StepEvent(String id, LogCollectionDTO.StepEventDTO.Type type, Instant timestamp, StepMetadata stepMetadata) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.stepMetadata = stepMetadata;
    }

    @Override
    public String getId() {
        return id;
    }
    
    public LogCollectionDTO.StepEventDTO.Type getType() {
        return type;
    }
    
    @Override
    public Instant getTimestamp() {
        return timestamp;
    }
        
    public StepMetadata getStepMetadata() {
        return stepMetadata;
    }
    
    /**
     * Shortcut to the id kept in the step metadata; it throws NullPointerException if the event
     * was built with null metadata.
     */
    public StepId getStepId() {
        return stepMetadata.getId();
    }
     
    @Override
    public String toString() {
        return "StepEvent [id=" + id + ", type=" + type + ", timestamp=" + timestamp + ", stepMetadata=" + stepMetadata + "]";
    }  
}

package com.seldevel.ecx.log.collect.event;

import java.time.Instant;

/**
 * Common interface that both {@link StepEvent} and {@link ExecutionEvent} implement.
 * This way they have a common functionality that can be queried for. 
 */
public interface Event {

    /**
     * @return a unique id for this event
     */
    public String getId();
    
    /**
     * @return the timestamp when the event occurred.
     */
    public Instant getTimestamp();
    
}

/*
 * Immutable event recording a new state of a whole log collection. It carries an id, the
 * collection state and the time of the change, and implements Event so it can be handled alongside
 * step events.
 */
package com.seldevel.ecx.log.collect.event;

import com.syncsort.dp.xsb.persistence.dto.LogCollectionDTO;

import java.time.Instant;
import java.util.UUID;

/**
 * Symbolises a change in state of the whole execution of a log collection.
 * The state of this event is a DTO State.
 */
public class ExecutionEvent implements Event {

    private final String id;
    private final LogCollectionDTO.State state;
    private final Instant timestamp;

    public ExecutionEvent(String id, LogCollectionDTO.State state, Instant timestamp) {
        this.id = id;
        this.state = state;
        this.timestamp = timestamp;
    }

    /**
     * Stamps the event with the current clock time and a fresh random UUID string, so two calls
     * with the same state still give events with distinct ids.
     */
    public static ExecutionEvent of(LogCollectionDTO.State state) {
        return new ExecutionEvent(createId(), state, Instant.now());
    }
    
    private static String createId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    public LogCollectionDTO.State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ExecutionEvent [id=" + id + ", state=" + state + ", timestamp=" + timestamp + "]";
    }
}

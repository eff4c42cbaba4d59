/*
 * Static factory that builds a StepEvent for each step lifecycle type, from queued through
 * collecting, writing and cleaning up to the final outcome. Every public method delegates to
 * withType, which fills in a random UUID id and the current time. Callers therefore only choose
 * the type and pass the step metadata, and the type constants come from the persistence DTO's type
 * enum.
 */
package com.seldevel.ecx.log.collect.event;

import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.syncsort.dp.xsb.persistence.dto.LogCollectionDTO;

import java.time.Instant;
import java.util.UUID;

/**
 * Factory class to create valid StepEvent objects.
 */
public class StepEvents {

    public static StepEvent queued(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.QUEUED, step);
    }
    
    /**
     * Package-private, so code in this package can pass the type directly. The metadata is stored
     * as given with no null check, so a null only fails later, when StepEvent.getStepId is called.
     */
    static StepEvent withType(LogCollectionDTO.StepEventDTO.Type type, StepMetadata step) {
        return new StepEvent(createId(), type, Instant.now(), step);
    }
    
    /**
     * A random version 4 UUID keeps ids unique even for events created in the same instant, where
     * timestamps alone could collide.
     */
    private static String createId() {
        return UUID.randomUUID().toString();
    }

    public static StepEvent started(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.STARTED, step);
    }
    
    public static StepEvent collecting(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.COLLECTING, step);
    }
    
    public static StepEvent collectionSucceeded(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.COLLECTION_SUCCEEDED, step);
    }
    
    public static StepEvent collectionFailed(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.COLLECTION_FAILED, step);
    }
    
    public static StepEvent collectionTimedOut(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.COLLECTION_TIMED_OUT, step);
    }
    
    public static StepEvent writing(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.WRITING, step);
    }

    public static StepEvent writeSucceeded(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.WRITE_SUCCEEDED, step);
    }

    public static StepEvent writeFailed(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.WRITE_FAILED, step);
    }

    public static StepEvent writeTimedOut(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.WRITE_TIMED_OUT, step);
    }
    
    public static StepEvent cleaningUp(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.CLEANING_UP, step);
    }

    public static StepEvent cleanUpSucceeded(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.CLEAN_UP_SUCCEEDED, step);
    }

    public static StepEvent cleanUpFailed(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.CLEAN_UP_FAILED, step);
    }

    public static StepEvent cleanUpTimedOut(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.CLEAN_UP_TIMED_OUT, step);
    }
    
    /**
     * Overall outcome events for the step, separate from per-phase results such as
     * COLLECTION_SUCCEEDED or WRITE_FAILED above.
     */
    public static StepEvent succeeded(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.SUCCEEDED, step);
    }
    
    public static StepEvent skipped(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.SKIPPED, step);
    }

    public static StepEvent failed(StepMetadata step) {
        return withType(LogCollectionDTO.StepEventDTO.Type.FAILED, step);
    }   
}

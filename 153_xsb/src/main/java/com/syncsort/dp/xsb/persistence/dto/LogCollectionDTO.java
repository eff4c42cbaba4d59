/*
 * Groups nested enums for log collection; the class itself has no fields.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class LogCollectionDTO extends DTOBase {

    public static enum State {
        /**
         * The lone semicolon declares no constants, so State has no values.
         */
        ;
    }

    public static enum StepEventDTO {
        /**
         * No constants here either; this enum only serves as a namespace for Type.
         */
        ;

        public static enum Type {
            QUEUED, STARTED, COLLECTING, COLLECTION_SUCCEEDED, COLLECTION_FAILED, COLLECTION_TIMED_OUT, WRITING, WRITE_SUCCEEDED, WRITE_FAILED, WRITE_TIMED_OUT, CLEANING_UP, CLEAN_UP_SUCCEEDED, CLEAN_UP_FAILED, CLEAN_UP_TIMED_OUT, SUCCEEDED, SKIPPED, FAILED;
        }
    }
}

package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a granular restore leaves for the user: the agent's message and the command to run next.
 * Kept in the job context (ResultsContext), so it is read back from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GranularRestoreResults {
    @JsonProperty
    private String message;

    @JsonProperty
    private String command;

    public GranularRestoreResults() {
        // for Jackson
    }

    public GranularRestoreResults(String message, String command) {
        this.message = message;
        this.command = command;
    }

    public String getMessage() {
        return message;
    }

    public String getCommand() {
        return command;
    }
}

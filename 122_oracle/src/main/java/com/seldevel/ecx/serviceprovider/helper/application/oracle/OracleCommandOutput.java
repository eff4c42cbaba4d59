/*
 * Holds a command result as read from JSON: an overall success flag, message code and message,
 * per-instance and per-database outcomes, and optional backup, cleanup and job metadata maps.
 * Jackson fills the private annotated fields directly through the implicit no-argument
 * constructors and skips unknown keys. Most fields have only getters; type and the three metadata
 * maps can also be replaced by the caller.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OracleCommandOutput {

    /**
     * Primitive fields such as this and issuccess read as 0 and false when their key is absent
     * from the JSON.
     */
    @JsonProperty
    private int messagecode;

    @JsonProperty
    private boolean issuccess;

    @JsonProperty
    private String message;

    @JsonProperty
    private List<Instance> instances;

    /**
     * Raw Map: Jackson reads a JSON object into it as nested maps and lists, with no typing.
     */
    @JsonProperty
    private Map backupmetadata;

    @JsonProperty
    private String type;

    @JsonProperty
    private Map cleanupmetadata;

    @JsonProperty
    private Map jobMetadata;

    /**
     * Same name and key shape as the input Instance, but a separate type whose databases carry
     * per-database outcomes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Instance {
        @JsonProperty
        private String name;

        @JsonProperty
        private String primaryKey;

        @JsonProperty
        private List<Database> databases;

        public String getName() { return name; }
        public String getPrimaryKey() { return primaryKey; }
        public List<Database> getDatabases() { return databases; }
    }

    /**
     * issuccess here reports the outcome for one database, separate from the top-level flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Database {
        @JsonProperty
        private boolean issuccess;
        @JsonProperty
        private String name;
        @JsonProperty
        private String primaryKey;
        @JsonProperty
        private String rmanTag;

        public boolean isIssuccess() { return issuccess; }
        public String getName() { return name; }
        public String getPrimaryKey() { return primaryKey; }
        public String getRmanTag() { return rmanTag; }
    }

    public int getMessagecode() {
        return messagecode;
    }

    public boolean isIssuccess() {
        return issuccess;
    }

    public String getMessage() {
        return message;
    }

    public List<Instance> getInstances() {
        return instances;
    }

    public Map getBackupmetadata() {
        return backupmetadata;
    }

    public void setBackupmetadata(Map metadata) {
        this.backupmetadata = metadata;
    }


    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }


    public Map getCleanupmetadata() {
        return cleanupmetadata;
    }
    public void setCleanupmetadata(Map cleanupmetadata) {
        this.cleanupmetadata = cleanupmetadata;
    }
    
    
    public Map getJobMetadata() {
		return jobMetadata;
	}

	public void setJobMetadata(Map jobMetadata) {
		this.jobMetadata = jobMetadata;
	}
}

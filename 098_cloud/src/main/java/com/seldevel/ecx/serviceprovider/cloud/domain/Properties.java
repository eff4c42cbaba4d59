/*
 * Holds the bucket, region, endpoint and connection settings as plain mutable fields. Jackson
 * fills them through the setters when the record is read, and callers read them through the
 * getters. No field is checked or given a default, so any key absent from the record stays null.
 */
package com.seldevel.ecx.serviceprovider.cloud.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The parsed property map of a stored cloud provider record. Keys not listed here are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Properties {
    private String bucket;
    private String archiveBucket;
    private String backupBucket;
    private String region;
    private String endpoint;
    private String hostname;
    /**
     * Boxed, so a port missing from the record stays null rather than becoming 0.
     */
    private Integer port;
    /**
     * Boxed like port, so an absent ssl key leaves null instead of false.
     */
    private Boolean ssl;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getArchiveBucket() {
        return archiveBucket;
    }

    public void setArchiveBucket(String archiveBucket) {
        this.archiveBucket = archiveBucket;
    }

    public String getBackupBucket() {
        return backupBucket;
    }

    public void setBackupBucket(String backupBucket) {
        this.backupBucket = backupBucket;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Returns null when ssl was never set, so unboxing the result directly throws a
     * NullPointerException.
     */
    public Boolean isSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }
}

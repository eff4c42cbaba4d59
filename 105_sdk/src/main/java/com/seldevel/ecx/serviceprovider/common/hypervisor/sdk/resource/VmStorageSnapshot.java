/*
 * Jackson maps the snake-case keys snapshot_id, volume_id, version_id and creation_time onto
 * camel-case fields. The keys name, state and progress bind under their own names, and any other
 * key is skipped. Every value stays the string that was received, so time and progress are not
 * parsed here.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A snapshot of one of a VM's volumes: its volume, the version it belongs to, state and progress ("NN%").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VmStorageSnapshot {

    @JsonProperty("snapshot_id")
    private String snapshotId;

    @JsonProperty("volume_id")
    private String volumeId;

    @JsonProperty("version_id")
    private String versionId;

    @JsonProperty
    private String name;

    /**
     * Timestamp text as received, with no format enforced; sorting by it needs parsing first.
     */
    @JsonProperty("creation_time")
    private String creationTime;

    @JsonProperty
    private String state;

    /**
     * Text such as "45%"; the percent sign must be stripped before the value can be parsed as a
     * number.
     */
    @JsonProperty
    private String progress;

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(final String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(final String volumeId) {
        this.volumeId = volumeId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(final String versionId) {
        this.versionId = versionId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(final String creationTime) {
        this.creationTime = creationTime;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(final String progress) {
        this.progress = progress;
    }
}

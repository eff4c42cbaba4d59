/*
 * Describes a provider's name, API version and management server id, plus Boolean flags for which
 * features it supports, with further requirements nested in SupportSummary. Fields are matched to
 * JSON keys by their snake_case names, and there are only getters, so Jackson fills the fields
 * directly through their annotations. Unknown JSON keys are ignored. Every flag is a boxed
 * Boolean, so a key absent from the response leaves null rather than false; check for null before
 * unboxing one in a condition.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Description of provider capabilities and version information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider {

    @JsonProperty
    private String name;

    /**
     * A boxed Integer, so it is null when the response has no api_version key.
     */
    @JsonProperty
    private Integer api_version;

    @JsonProperty
    private String management_server_id;

    @JsonProperty
    private Boolean supports_zones;

    @JsonProperty
    private Boolean supports_datastores;

    @JsonProperty
    private Boolean supports_rdms;

    @JsonProperty
    private Boolean supports_disks;

    @JsonProperty
    private Boolean supports_datacenters;

    @JsonProperty
    private Boolean supports_folders;

    @JsonProperty
    private Boolean supports_tags;

    @JsonProperty
    private Boolean supports_clusters;

    @JsonProperty
    private Boolean supports_storage_attachments;

    @JsonProperty
    private Boolean supports_vm_snapshots;

    @JsonProperty
    private Boolean supports_cbt_backups;

    @JsonProperty
    private Boolean supports_storage_snapshots;

    /**
     * Nested object holding provider requirements; null when the response has no support_summary
     * key.
     */
    @JsonProperty
    private SupportSummary support_summary;

    public String getName() {
        return name;
    }

    public Integer getApi_version() {
        return api_version;
    }

    public String getManagement_server_id() {
        return management_server_id;
    }

    public Boolean getSupports_zones() {
        return supports_zones;
    }

    public Boolean getSupports_datastores() {
        return supports_datastores;
    }

    public Boolean getSupports_rdms() {
        return supports_rdms;
    }

    public Boolean getSupports_disks() {
        return supports_disks;
    }

    public Boolean getSupports_datacenters() {
        return supports_datacenters;
    }

    public Boolean getSupports_folders() {
        return supports_folders;
    }

    public Boolean getSupports_tags() {
        return supports_tags;
    }

    public Boolean getSupports_clusters() {
        return supports_clusters;
    }

    public Boolean getSupports_storage_attachments() {
        return supports_storage_attachments;
    }

    public Boolean getSupports_vm_snapshots() {
        return supports_vm_snapshots;
    }

    public Boolean getSupports_cbt_backups() {
        return supports_cbt_backups;
    }

    public Boolean getSupports_storage_snapshots() {
        return supports_storage_snapshots;
    }

    public SupportSummary getSupport_summary() {
        return support_summary;
    }
}

/*
 * Holds the provider description that the server returns as JSON: name, version details,
 * management server id, a support summary and a set of supports_* flags. Jackson fills the private
 * fields directly and only getters are exposed, so callers cannot change an instance.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.SupportSummary;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped, so fields the server adds do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider {
	@JsonProperty
	private String name;
	
	/**
	 * Integer, so a missing api_version reads as null rather than 0.
	 */
	@JsonProperty
	private Integer api_version;
	
	@JsonProperty
	private String build;

	@JsonProperty
	private String version;
	
	@JsonProperty
	private String management_server_id;
	
	/**
	 * Boolean wrappers stay null when a flag is absent from the response, so callers should check
	 * for null before unboxing.
	 */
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
	 * Nested object parsed into SupportSummary.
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

	public SupportSummary getSupport_summary() {
		return support_summary;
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

	public String getBuild() {
		return build;
	}

	public String getVersion() {
		return version;
	}
	
}

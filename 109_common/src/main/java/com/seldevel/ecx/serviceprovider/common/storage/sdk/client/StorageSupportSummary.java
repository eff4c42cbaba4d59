/*
 * Capability flags and limits of a storage system or subsystem, filled from JSON by Jackson and
 * read through plain getters; unknown keys are ignored. Any boolean missing from the JSON stays
 * false, so a capability the server does not report reads as unsupported. The two limits are held
 * differently: the batch size stays a raw string, and the volume name length is a nullable Integer
 * so its absence can be told apart from zero.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageSupportSummary {
	@JsonProperty("supports_replication")
	private boolean supportsReplication;

	@JsonProperty("supports_volume_replication")
	private boolean supportsVolumeReplication;

	@JsonProperty("supports_consistency_group_replication")
	private boolean supportsConsistencyGroupReplication;

	@JsonProperty("supports_new_snapshot_replication")
	private boolean supportsNewSnapshotReplication;

	@JsonProperty("supports_existing_snapshot_replication")
	private boolean supportsExistingSnapshotReplication;

	@JsonProperty("supports_replication_to_itself")
	private boolean supportsReplicationToItself;

	@JsonProperty("supports_delete_from_snapshot_group")
	private boolean supportsDeleteFromSnapshotGroup;

	@JsonProperty("supports_persistent_consistency_group")
	private boolean supportsPersistentConsistencyGroup;

	@JsonProperty("is_nfs_service_enabled")
	private boolean isNfsServiceEnabled;

	@JsonProperty("is_iscsi_service_enabled")
	private boolean isIscsiServiceEnabled;

	@JsonProperty("supports_single_consistency_group_per_controller")
	private boolean supportsSingleConsistencyGroupPerController;

	@JsonProperty("supports_compulsory_source_replication_snapshot")
	private boolean supportsCompulsorySourceReplicationSnapshot;

	/**
	 * The Java name drops the "s" of the JSON key "supports_…", and its getter follows the Java
	 * name.
	 */
	@JsonProperty("supports_separate_source_destination_consistency_group")
	private boolean supportSeparateSourceDestinationConsistencyGroup;

	@JsonProperty("supports_replication_consistency_group_name_restrictions")
	private boolean supportsReplicationConsistencyGroupNameRestrictions;

	/**
	 * Kept as the raw string, so callers must parse it; it is null when the key is absent.
	 */
	@JsonProperty("max_batch_query_size")
	private String maxBatchQuerySize;

	/**
	 * A wrapper type, so a missing value stays null instead of becoming 0.
	 */
	@JsonProperty("max_volume_name_length")
	private Integer maxVolumeNameLength;

	public String getMaxBatchQuerySize() {
		return maxBatchQuerySize;
	}

	public boolean supportsReplication() {
		return supportsReplication;
	}

	public boolean supportsVolumeReplication() {
		return supportsVolumeReplication;
	}

	public boolean supportsConsistencyGroupReplication() {
		return supportsConsistencyGroupReplication;
	}

	public boolean supportsNewSnapshotReplication() {
		return supportsNewSnapshotReplication;
	}

	public boolean supportsExistingSnapshotReplication() {
		return supportsExistingSnapshotReplication;
	}

	public boolean supportsReplicationToItself() {
		return supportsReplicationToItself;
	}

	public boolean supportsDeleteFromSnapshotGroup() {
		return supportsDeleteFromSnapshotGroup;
	}

	public boolean supportsPersistentConsistencyGroup() {
		return supportsPersistentConsistencyGroup;
	}

	public boolean isNfsServiceEnabled() {
		return isNfsServiceEnabled;
	}

	public boolean isIscsiServiceEnabled() {
		return isIscsiServiceEnabled;
	}

	public boolean supportsSingleConsistencyGroupPerController() {
		return supportsSingleConsistencyGroupPerController;
	}

	public boolean supportsCompulsorySourceReplicationSnapshot() {
		return supportsCompulsorySourceReplicationSnapshot;
	}

	public boolean supportSeparateSourceDestinationConsistencyGroup() {
		return supportSeparateSourceDestinationConsistencyGroup;
	}

	public boolean supportsReplicationConsistencyGroupNameRestrictions() {
		return supportsReplicationConsistencyGroupNameRestrictions;
	}

	/**
	 * With no reported limit it returns Integer.MAX_VALUE, so any length check against it passes;
	 * a reported value is returned as is. Example: key absent gives 2147483647, 32 gives 32, and 0
	 * gives 0.
	 */
	public int getMaxVolumeNameLength() {
		return maxVolumeNameLength != null ? maxVolumeNameLength.intValue() : Integer.MAX_VALUE;
	}
}

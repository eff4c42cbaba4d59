package com.seldevel.ecx.api.storage.resource.replication;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixin for getting a list of {@link StorageReplicationResource} named 'storageReplications'
 */
public interface StorageReplicationsResourceNameMixin {
	/**
	 * Serializes getElements() under the JSON name "storageReplications" when applied as a mixin.
	 */
	@JsonProperty("storageReplications")
	List<StorageReplicationResource> getElements();
}

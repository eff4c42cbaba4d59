/*
 * Gives the element list of a mixed-in collection the JSON key storageSnapshots.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageSnapshotsResourceNameMixin {
	
	@JsonProperty(value="storageSnapshots")
	public List<StorageSnapshotResource> getElements();
}

/*
 * Mixin that makes Jackson serialize the collection's getElements list under the name "snapshots".
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface SnapshotsResourceNameMixin {
	@JsonProperty("snapshots")
    public List<SnapshotResource> getElements();
}

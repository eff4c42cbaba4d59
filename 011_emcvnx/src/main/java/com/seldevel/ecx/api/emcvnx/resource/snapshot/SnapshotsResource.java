/*
 * Holds a collection of snapshot resources as a single object, used by the catalog path of the
 * collection assembler. The collection is unwrapped into the top-level JSON. The mixin list
 * includes SnapshotsResourceNameMixin, which names the element list "snapshots".
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={
		CollectionResource.class,
		SnapshotsResourceNameMixin.class,
		EMCVNXSnapshot.class,
		DTOProviderBaseTypeIgnoreMixin.class
	})
public class SnapshotsResource {

	// Unwrapped so the collection's elements and links appear directly in this object's JSON, not
	// under a "snapshots" wrapper key.
	@JsonUnwrapped
	private CollectionResource<SnapshotResource> snapshots;

	public SnapshotsResource() {
	}

	public CollectionResource<SnapshotResource> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(CollectionResource<SnapshotResource> snapshots) {
		this.snapshots = snapshots;
	}
}

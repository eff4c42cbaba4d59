/*
 * Wraps one provider snapshot as a REST resource for a storage system. Jackson flattens the
 * snapshot's fields into this resource's JSON. The resource type is always "snapshot", and getName
 * reads through to the wrapped snapshot.
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Instantiate this class and build object of that class for each snapshot JAXB Object.  Be sure to set the Id.
 *
 */
@ECDefaultVisibility
@ECMixIn(classes={EMCVNXSnapshot.class,
		DTOProviderBaseTypeIgnoreMixin.class
	})
public class SnapshotResource extends EMCVNXBaseResourceSupport {

	private final String resourceType= "snapshot";
	// Unwrapped, so the snapshot's properties sit at the same JSON level as the base resource
	// fields instead of under a nested "snapshot" key.
	@JsonUnwrapped
	private EMCVNXSnapshot snapshot;

	public SnapshotResource() {
		super();
	}

	// Delegates to the wrapped snapshot, so it throws NullPointerException if setSnapshot was
	// never called.
	public String getName() {
		return snapshot.getName();
	}

	public EMCVNXSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(EMCVNXSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}

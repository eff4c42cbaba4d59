/*
 * Represents one snapshot as a REST resource. The provider snapshot is flattened into the JSON,
 * next to the name of its source volume, an RBAC path and a fixed resource type.
 * SnapshotResourceAssembler fills it in. getVolumeId reads from the wrapped snapshot, so setSnap
 * must be called first.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {PureVolume.class, DTOProviderBaseIgnoreMixin.class})
public class SnapshotResource extends BaseResourceSupport {
	// @JsonUnwrapped puts the snapshot's properties at the top level of this resource rather than
	// under a "snap" key.
	@JsonUnwrapped
	private PureSnapshot snap;
	private String volume; // source of the snapshot
	// Constant "snapshot", returned by getResourceType.
	private final String resourceType = "snapshot";
	private String rbacPath;

	public PureSnapshot getSnap() {
		return snap;
	}
	public void setSnap(PureSnapshot snap) {
		this.snap = snap;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	// Reads the source volume id from the wrapped snapshot and throws NullPointerException if
	// setSnap has not been called.
	public String getVolumeId() {
		return snap.getSourceVolId();
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}

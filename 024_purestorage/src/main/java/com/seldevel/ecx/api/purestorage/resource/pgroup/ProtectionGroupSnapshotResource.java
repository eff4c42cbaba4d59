/*
 * Wraps one protection group snapshot as a REST resource. The snapshot's properties are unwrapped
 * into the JSON, beside the links, a fixed resource type and an RBAC path set by
 * ProtectionGroupSnapshotResourceAssembler.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECMixIn(classes = {PureProtectionGroupSnapshot.class, DTOProviderBaseIgnoreMixin.class})
public class ProtectionGroupSnapshotResource extends BaseResourceSupport {
	// @JsonUnwrapped places the snapshot's fields at the top level of the JSON instead of under a
	// snapshot key.
	@JsonUnwrapped
	PureProtectionGroupSnapshot snapshot;
	
	// Constant tag returned by getResourceType for every instance.
	private final String resourceType = "protectiongroupsnapshot";
	
	// Filled in by the assembler; it stays null on a resource built any other way.
	private String rbacPath ;
	
	public PureProtectionGroupSnapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(PureProtectionGroupSnapshot snapshot) {
		this.snapshot = snapshot;
	}
	
	public String getRbacPath() {
		return rbacPath;
	}
	
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceType() {
		return resourceType;
	}
	
}

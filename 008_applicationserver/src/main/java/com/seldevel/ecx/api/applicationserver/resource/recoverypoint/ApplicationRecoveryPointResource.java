/*
 * Exposes a RecoveryPoint as a REST resource whose JSON carries the point's own fields plus a
 * fixed resourceType of "recoverypoint".
 */
package com.seldevel.ecx.api.applicationserver.resource.recoverypoint;

import com.seldevel.ecx.api.applicationserver.type.RecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

@ECDefaultVisibility
public class ApplicationRecoveryPointResource extends BaseResourceSupport
{
	/**
	 * Unwrapping puts the point's properties at the top level of this resource's JSON, not under a
	 * recoveryPoint key.
	 */
	@JsonUnwrapped
	private RecoveryPoint recoveryPoint;

	public RecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(RecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	private final String resourceType = "recoverypoint";
	public String getResourceType() { return resourceType; }
}

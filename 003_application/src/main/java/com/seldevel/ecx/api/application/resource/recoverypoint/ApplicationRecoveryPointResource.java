/*
 * Wraps one ApplicationRecoveryPoint as an API resource with links. The recovery point's
 * properties are serialized flattened into the resource body, next to a fixed resourceType.
 */
package com.seldevel.ecx.api.application.resource.recoverypoint;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

@ECDefaultVisibility
public class ApplicationRecoveryPointResource extends BaseResourceSupport {

    @JsonUnwrapped
    private ApplicationRecoveryPoint recoveryPoint;

	/**
	 * Always "recoverypoint". It is final and has only a getter, so every instance reports the
	 * same type.
	 */
	private final String resourceType = "recoverypoint";
	
	/**
	 * @return the recoveryPoint
	 */
	public ApplicationRecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}

	/**
	 * @param recoveryPoint the recoveryPoint to set
	 */
	public void setRecoveryPoint(ApplicationRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	/**
	 * @return the resourcetype
	 */
	public String getResourceType() {
		return resourceType;
	}

	
}

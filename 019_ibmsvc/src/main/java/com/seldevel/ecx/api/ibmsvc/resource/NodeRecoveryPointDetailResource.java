/*
 * Wraps one catalog recovery point for the API. It flattens the point's fields onto the resource
 * JSON and adds a fixed resource type, a name read from the point, and an id set separately by the
 * caller.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The mix-in pair applies DTOProviderBaseIgnoreMixin to IBMSVCRecoveryPoint's fields in this
 * output.
 */
@ECDefaultVisibility
@ECMixIn(classes = { IBMSVCRecoveryPoint.class, DTOProviderBaseIgnoreMixin.class })
public class NodeRecoveryPointDetailResource extends BaseResourceSupport {

	@JsonUnwrapped
	private IBMSVCRecoveryPoint recoveryPoint;
	private final String resourceType = "recoverypoint";
	// Stays null until setId is called; the constructor does not set it.
	private String id;

	public NodeRecoveryPointDetailResource(IBMSVCRecoveryPoint recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	// Throws NullPointerException if the resource was built with a null recovery point.
	public String getName() {
		return recoveryPoint.getName();
	}

	public IBMSVCRecoveryPoint getRecoveryPoint() {
		return recoveryPoint;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}

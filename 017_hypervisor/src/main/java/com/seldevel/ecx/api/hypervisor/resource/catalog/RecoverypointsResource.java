/*
 * Wraps a collection of recovery point resources for JSON output, unwrapped into this object. Its
 * mix-ins rename the elements to recoverypoints and also list HypervisorRecoveryPoint and
 * DTOProviderBaseIgnoreMixin.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, RecoverypointsResourceNameMixIn.class, HypervisorRecoveryPoint.class, DTOProviderBaseIgnoreMixin.class})
public class RecoverypointsResource {
	// The collection's properties are written at the top level rather than under a recoverypoints
	// key.
	@JsonUnwrapped
	private CollectionResource<RecoverypointResource> recoverypoints;

	public CollectionResource<RecoverypointResource> getRecoverypoints() {
		return recoverypoints;
	}

	public void setRecoverypoints(CollectionResource<RecoverypointResource> recoverypoints) {
		this.recoverypoints = recoverypoints;
	}
	
}

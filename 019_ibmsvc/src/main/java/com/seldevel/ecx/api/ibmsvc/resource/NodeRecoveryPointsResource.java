/*
 * Holds a collection of recovery-point detail resources for JSON output, with the collection's own
 * fields lifted to the top level. It pairs with NodeRecoveryPointsResourceNameMixIn, which names
 * the element list.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The mixins rename the collection's elements to "recoverypoints" and keep the provider-side
 * fields of the recovery points hidden.
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeRecoveryPointsResourceNameMixIn.class, IBMSVCRecoveryPoint.class,
		DTOProviderBaseIgnoreMixin.class })
public class NodeRecoveryPointsResource {

	// Because the field is unwrapped, no "recoverypoints" wrapper object appears. The collection's
	// properties sit directly on this object.
	@JsonUnwrapped
	private CollectionResource<NodeRecoveryPointDetailResource> recoverypoints;

	public CollectionResource<NodeRecoveryPointDetailResource> getRecoverypoints() {
		return recoverypoints;
	}

	// Null until set; the getter returns whatever was last set.
	public void setRecoverypoints(CollectionResource<NodeRecoveryPointDetailResource> recoverypoints) {
		this.recoverypoints = recoverypoints;
	}
}

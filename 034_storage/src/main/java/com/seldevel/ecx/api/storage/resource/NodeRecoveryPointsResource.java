/*
 * Holds the collection of recovery point detail resources for a list response. The name mix-in
 * listed in @ECMixIn puts the element list under the key "recoverypoints".
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class,NodeRecoveryPointsResourceNameMixIn.class,StorageRecoveryPoint.class,DTOProviderBaseIgnoreMixin.class})
public class NodeRecoveryPointsResource {
	// Unwrapped, so the collection's own properties become this object's top-level fields.
	@JsonUnwrapped
    private CollectionResource<NodeRecoveryPointDetailResource> recoverypoints;

	public CollectionResource<NodeRecoveryPointDetailResource> getRecoverypoints() {
		return recoverypoints;
	}

	public void setRecoverypoints(CollectionResource<NodeRecoveryPointDetailResource> recoverypoints) {
		this.recoverypoints = recoverypoints;
	}
}

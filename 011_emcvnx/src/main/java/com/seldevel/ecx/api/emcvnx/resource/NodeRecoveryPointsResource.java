/*
 * Collection response for recovery points: the CollectionResource is unwrapped into the resource's
 * JSON, and the listed NodeRecoveryPointsResourceNameMixIn names its element list recoverypoints.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class,NodeRecoveryPointsResourceNameMixIn.class,EMCVNXRecoveryPoint.class,DTOProviderBaseIgnoreMixin.class})
public class NodeRecoveryPointsResource {
	
	// Set by the assembler from ResourceUtility.buildCollectionResource.
	@JsonUnwrapped
	private CollectionResource<NodeRecoveryPointDetailResource> recoverypoints;

	public CollectionResource<NodeRecoveryPointDetailResource> getRecoverypoints() {
		return recoverypoints;
	}

	public void setRecoverypoints(
			CollectionResource<NodeRecoveryPointDetailResource> recoverypoints) {
		this.recoverypoints = recoverypoints;
	}
	
	
}

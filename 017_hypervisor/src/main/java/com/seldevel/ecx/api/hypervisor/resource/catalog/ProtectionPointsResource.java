/*
 * Wraps a collection of protection point resources for JSON output. The collection is unwrapped
 * into this object, and one of the mix-ins renames the element list to protectionpoints.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ProtectionPointsResourceNameMixIn.class})
public class ProtectionPointsResource {
	// Unwrapping writes the collection's properties at the top level rather than under a
	// protectionPoints key.
	@JsonUnwrapped
	private CollectionResource<ProtectionPointResource> protectionPoints;
	
	public CollectionResource<ProtectionPointResource> getProtectionPoints() {
		return protectionPoints;
	}

	public void setProtectionPoints(CollectionResource<ProtectionPointResource> protectionPoints) {
		this.protectionPoints = protectionPoints;
	}
}

/*
 * A catalog query answer that lists the sites found. The mix-ins name the collection's element
 * list "sites".
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVersionCopySitesResourceNameMixIn.class })
public class NodeVersionCopySitesResource extends NodeQueryResource {

	// Unwrapped, so the collection's fields, including its "sites" list, sit directly on this
	// object's JSON instead of under a nested property.
	@JsonUnwrapped
	private CollectionResource<NodeVersionCopySiteResource> sites;

	public CollectionResource<NodeVersionCopySiteResource> getSites() {
		return sites;
	}

	public void setSites(CollectionResource<NodeVersionCopySiteResource> sites) {
		this.sites = sites;
	}
}

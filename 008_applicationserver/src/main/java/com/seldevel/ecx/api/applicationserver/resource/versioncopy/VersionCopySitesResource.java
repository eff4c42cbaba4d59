/*
 * Response body for a list of version copy sites. The CollectionResource is unwrapped into this
 * object's JSON. The mixins registered through ECMixIn rename the collection's element list to
 * "sites".
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource;
import com.seldevel.ecx.api.applicationserver.resource.query.ApplicationQueryResource;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Rest resource object class for get sites 
 *
 */
@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, VersionCopySitesResourceNameMixIn.class})
public class VersionCopySitesResource extends ApplicationQueryResource {
	
	// Unwrapped, so the collection's fields sit directly in this resource's JSON instead of
	// nesting under a "sites" object.
	@JsonUnwrapped
	private CollectionResource<VersionCopySiteResource> sites;

	public CollectionResource<VersionCopySiteResource> getSites() {
		return sites;
	}
	
	public void setSites(CollectionResource<VersionCopySiteResource> sites) {
		this.sites = sites;
	}
}

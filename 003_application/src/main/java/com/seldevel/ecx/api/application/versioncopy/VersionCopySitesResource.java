/*
 * Defines the response for a query of version copy sites, adding a collection of site resources to
 * the application query resource.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, VersionCopySitesResourceNameMixIn.class })
public class VersionCopySitesResource extends ApplicationQueryResource {

	// Unwrapped, so the collection's own properties are written at this resource's top level in
	// JSON instead of under a sites key.
	@JsonUnwrapped
	private CollectionResource<VersionCopySiteResource> sites;

	public CollectionResource<VersionCopySiteResource> getSites() {
		return sites;
	}

	public void setSites(final CollectionResource<VersionCopySiteResource> sites) {
		this.sites = sites;
	}

}

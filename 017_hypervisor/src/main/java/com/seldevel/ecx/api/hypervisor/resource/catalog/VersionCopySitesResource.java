/*
 * Response wrapper for the list of sites that hold copies of a version. With JsonUnwrapped, the
 * collection's properties appear at the top level of this object's JSON. The mix-in list includes
 * VersionCopySitesResourceNameMixIn, which publishes the elements under "sites".
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={
		CollectionResource.class,
		VersionCopySitesResourceNameMixIn.class,
		VersionCopySiteResource.class,
		DTOProviderBaseIgnoreMixin.class,
		})
public class VersionCopySitesResource {
	
	/**
	 * A collection of sites
	 */
	@JsonUnwrapped
	private CollectionResource<VersionCopySiteResource> versionCopySites;

	public CollectionResource<VersionCopySiteResource> getVersionCopySites() {
		return versionCopySites;
	}

	public void setVersionCopySites(CollectionResource<VersionCopySiteResource> versionCopySites) {
		this.versionCopySites = versionCopySites;
	}

}

/*
 * Response wrapper for a list of version copies. With JsonUnwrapped, the collection's properties
 * appear at the top level. Serialization naming is supplied through the listed ECMixIn classes.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={
		CollectionResource.class,
		VersionCopysResourceNameMixIn.class,
		})

public class VersionCopysResource {
	
	/**
	 * A collection of version copies
	 */
	@JsonUnwrapped
	private CollectionResource<VersionCopyResource> versionCopys;

	public CollectionResource<VersionCopyResource> getVersionCopys() {
		return versionCopys;
	}

	public void setVersionCopys(CollectionResource<VersionCopyResource> versionCopys) {
		this.versionCopys = versionCopys;
	}

}

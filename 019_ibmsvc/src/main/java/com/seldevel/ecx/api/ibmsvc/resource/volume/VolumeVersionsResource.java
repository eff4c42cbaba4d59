package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The protected versions of one volume, newest handling left to the query's sorters; the
 * element list is named "versions".
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, VolumeVersionsResourceNameMixin.class, IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class })
public class VolumeVersionsResource {

	@JsonUnwrapped
	private CollectionResource<VolumeResource> versions;

	public CollectionResource<VolumeResource> getVersions() {
		return versions;
	}

	public void setVersions(CollectionResource<VolumeResource> versions) {
		this.versions = versions;
	}
}

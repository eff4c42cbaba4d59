/*
 * Filled by VolumesResourceAssembler's catalog and search methods, which set the collection once;
 * its ECMixIn list pairs the collection with the "volumes" name mix-in and the volume with the
 * base-type ignore mix-in.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Volumes read from the catalog; the collection's fields are written on this object, its element
 * list named "volumes".
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, VolumesResourceNameMixin.class, IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class })
public class VolumesResource {

	// Unwrapped, so there is no "volumes" wrapper key; the element list's name comes from the
	// mix-in on the collection.
	@JsonUnwrapped
	private CollectionResource<VolumeResource> volumes;

	public CollectionResource<VolumeResource> getVolumes() {
		return volumes;
	}

	public void setVolumes(CollectionResource<VolumeResource> volumes) {
		this.volumes = volumes;
	}
}

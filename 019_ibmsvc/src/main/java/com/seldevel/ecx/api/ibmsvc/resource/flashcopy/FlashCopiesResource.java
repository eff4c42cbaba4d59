/*
 * Holds a collection of flash copy detail resources for catalog responses;
 * FlashCopiesResourceAssembler.toResource(list, queryOptions, links) creates it and fills it
 * through the setter.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, FlashCopiesResourceNameMixin.class, IBMSVCFlashCopy.class, DTOProviderBaseTypeIgnoreMixin.class})
public class FlashCopiesResource {
	// @JsonUnwrapped makes Jackson write the collection's own properties directly into this object
	// instead of nesting them under a "flashcopies" key.
	@JsonUnwrapped
	private CollectionResource<FlashCopyDetailResource> flashcopies;

	public CollectionResource<FlashCopyDetailResource> getFlashcopies() {
		return flashcopies;
	}

	public void setFlashcopies(CollectionResource<FlashCopyDetailResource> flashcopies) {
		this.flashcopies = flashcopies;
	}
	
}

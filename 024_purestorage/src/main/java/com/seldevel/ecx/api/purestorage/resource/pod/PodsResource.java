/*
 * Wraps the paged collection of pod resources built by ResourceUtility so that the list serializes
 * under the JSON key "pods". The constructor takes over the collection's elements, links, page and
 * total.
 */
package com.seldevel.ecx.api.purestorage.resource.pod;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PurePod;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {PurePod.class, DTOProviderBaseIgnoreMixin.class})
public class PodsResource extends CollectionResource<PodResource> {

	
	public PodsResource(CollectionResource<PodResource> pods) {
		this.setElements(pods.getElements());
		this.setLinks(pods.getLinks());
		this.setPage(pods.getPage());
		this.setTotal( pods.getTotal() );
	}
	
	// The override exists only to rename the JSON property from the base class's name to "pods".
	// It returns the same list.
	@Override
	@JsonProperty("pods")
	public List<PodResource> getElements() {
		return super.getElements();
	}
}

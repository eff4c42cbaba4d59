/*
 * Wraps a collection of volume resources by copying its elements, links, page and total, and omits
 * null properties from the JSON output.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationVolumeInfosResource extends CollectionResource<ApplicationVolumeInfoResource> {
	
	public ApplicationVolumeInfosResource(CollectionResource<ApplicationVolumeInfoResource> cRes) {
		super();
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}
	
	/**
	 * Overridden only to rename the element list to "volumes" in the JSON output.
	 */
	@Override
	@JsonProperty(value="volumes")
	public List<ApplicationVolumeInfoResource> getElements() {
		return super.getElements();
	}
	
}

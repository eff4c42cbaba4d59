/*
 * Wraps an already built collection of storage class resources by copying its elements, links,
 * page and total. In JSON the element list is renamed to storageClasses, and null fields are left
 * out.
 */
package com.seldevel.ecx.api.application.resource.storageclass;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StorageClassesResource extends CollectionResource<StorageClassResource> {

	/**
	 * @param cRes the {@link CollectionResource}
	 */
	public StorageClassesResource(CollectionResource<StorageClassResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	@Override
	@JsonProperty("storageClasses")
	public List<StorageClassResource> getElements() {
		return super.getElements();
	}

}

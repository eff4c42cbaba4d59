/*
 * Wraps an already built collection, copying its elements, links, page and total, and serializes
 * the elements under the JSON key "contents".
 */
package com.seldevel.ecx.api.application.resource.applicationview;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class ApplicationViewResource extends CollectionResource<BaseResourceSupport> {
	
	public ApplicationViewResource(CollectionResource<BaseResourceSupport> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
 
	@JsonProperty("contents")
	public List<BaseResourceSupport> getElements(){
		return super.getElements();
	}
}

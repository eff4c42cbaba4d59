/*
 * Copies the elements, links, page and total of an already built collection into this type. The
 * only thing it changes is the JSON name under which the element list is written.
 */
package com.seldevel.ecx.api.application.resource.labelview;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class LabelViewResource extends CollectionResource<BaseResourceSupport> {

	public LabelViewResource(CollectionResource<BaseResourceSupport>  cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
    @Override
    @JsonProperty("contents")
	public List<BaseResourceSupport> getElements() {
		return super.getElements();
	}

}

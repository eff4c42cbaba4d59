/*
 * Wraps a label collection built by ResourceUtility, copying its elements, links, page and total.
 * It serializes the elements under the key labels and omits null fields.
 */
package com.seldevel.ecx.api.application.resource.label;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DatabaseLabelsResource extends CollectionResource<DatabaseLabelResource>{
	public DatabaseLabelsResource(CollectionResource<DatabaseLabelResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
	@Override
	@JsonProperty("labels")
	public List<DatabaseLabelResource> getElements() {
		return super.getElements();
		
	}
}

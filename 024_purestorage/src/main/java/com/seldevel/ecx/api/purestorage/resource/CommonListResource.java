/*
 * Wraps a paged CollectionResource as a REST resource, copying its links, page and total and
 * putting its elements into a one-entry map under the given type name.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ECDefaultVisibility
public class CommonListResource extends BaseResourcesSupport {

	private Map<String, List<?>> elements;

	public CommonListResource(String type, CollectionResource<?> cr) {
		setLinks(cr.getLinks());
		setPage(cr.getPage());
		setTotal(cr.getTotal());
		elements = new HashMap<String, List<?>>();
		elements.put(type, cr.getElements());
	}

	/**
	 * As a Jackson any-getter, this emits the list as a top-level property named after type rather
	 * than under an elements key.
	 */
	@JsonAnyGetter
	public Map<String, List<?>> getElements() {
		return elements;
	}
}

/*
 * Wraps a host collection so that its elements are written under the JSON key "hosts" instead of
 * the inherited element name.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {PureHost.class, DTOProviderBaseIgnoreMixin.class})
public class HostsResource extends CollectionResource<HostResource> {
	
	// Takes elements, links, page and total from the built collection, so the wrapper carries the
	// same paging data.
	public HostsResource(CollectionResource<HostResource> resources) {
		setElements(resources.getElements());
		setLinks(resources.getLinks());
		setPage(resources.getPage());
		setTotal(resources.getTotal());
	}

	@Override
	@JsonProperty("hosts")
	public List<HostResource> getElements() {
		return super.getElements();
	}

}

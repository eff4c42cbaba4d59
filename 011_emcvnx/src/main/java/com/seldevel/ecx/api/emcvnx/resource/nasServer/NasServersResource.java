/*
 * Presents a page of NasServerResource elements to clients, copied from a generic collection
 * resource. The constructor copies elements, links, page and total. The element list is serialized
 * under the key "nasServers".
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * This class represents a collection of NAS Servers as it is presented to a client
 */
@ECDefaultVisibility
@ECMixIn(classes = {EMCVNXNasServer.class, DTOProviderBaseIgnoreMixin.class, EMCVNXPool.class,
		DTOProviderBaseIgnoreMixin.class})
public class NasServersResource extends CollectionResource<NasServerResource> {

	// Takes over the element list, links and paging data of the collection built by
	// ResourceUtility.
	public NasServersResource(CollectionResource<NasServerResource> servers) {
		setElements(servers.getElements());
		setLinks(servers.getLinks());
		setPage(servers.getPage());
		setTotal(servers.getTotal());
	}

	// Gives the element list the JSON name "nasServers" instead of the inherited name.
	@Override
	@JsonProperty("nasServers")
	public List<NasServerResource> getElements() {
		return super.getElements();
	}
}

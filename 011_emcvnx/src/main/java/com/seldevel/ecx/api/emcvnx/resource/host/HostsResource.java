/*
 * Wraps a collection of host resources so that one object carries the list in an HTTP response.
 * The mix-in list names HostsResourceNameMixin, which renames the collection's elements property
 * to hosts.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * 
 * This is a resource class that is used to forward the list of emcvnx hosts over HTTP
 * communication.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes = { 
	CollectionResource.class,
	HostsResourceNameMixin.class, 
	EMCVNXHost.class,
	DTOProviderBaseIgnoreMixin.class,
	EMCVNXHostContainer.class,
	DTOProviderBaseIgnoreMixin.class
})
public class HostsResource {
	// @JsonUnwrapped writes the collection's properties straight into this object, so no extra
	// enclosing key wraps them.
	@JsonUnwrapped
	private CollectionResource<HostResource> hosts;
	
	public HostsResource(CollectionResource<HostResource> resource) {
		this.hosts = resource;
	}
	
	public CollectionResource<HostResource> getHosts() {
		return hosts;
	}

	public void setHosts(CollectionResource<HostResource> hosts) {
		this.hosts = hosts;
	}

}

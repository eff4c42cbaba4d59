package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Self link of a network list: the host's networks when a host id is given, else the hypervisor's.
 */
public class HypervisorNetworksResourceLinks extends BaseResourceLinks {

	public void buildLinks(String hypervisorId, String hostId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = hostId != null
				? builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").withSelfRel()
				: builder.slash(hypervisorId).slash("network").withSelfRel();
		setSelf(self);
	}

	/**
	 * fromParam follows "network", keeping the list's query parameters in its self link.
	 */
	public void buildCatalogLinks(String hypervisorId, String hostId, String fromParam) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = hostId != null
				? builder.slash(hypervisorId).slash("host").slash(hostId).slash("network").slash(fromParam).withSelfRel()
				: builder.slash(hypervisorId).slash("network").slash(fromParam).withSelfRel();
		setSelf(self);
	}
}

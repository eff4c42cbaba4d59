/*
 * Holds the links of one VM configuration info resource: a related link to the hypervisor, an up
 * link to the vmconfiginfo collection and a self link to the item. Each build method sets all
 * three, and the hypervisor link has its own field and getter.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmConfigInfoResourceLinks extends BaseResourceLinks {
	private Link hypervisor;

	public Link getHypervisor() {
		return hypervisor;
	}
	
	/**
	 * Example: hypervisor "7" and id "a1" give .../7 as related, .../7/vmconfiginfo as up and
	 * .../7/vmconfiginfo/a1 as self.
	 */
	public void buildLinks(String hypervisorId, String id) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		hypervisor = builder.slash(hypervisorId).withRel("related");
		
		// Build the up and self links.
		Link up = builder.slash(hypervisorId).slash("vmconfiginfo").withRel("up");
		Link self = builder.slash(hypervisorId).slash("vmconfiginfo").slash(id).withSelfRel();

		setUp(up);
		setSelf(self);
	}
	/**
	 * Builds the same three links with fromParam appended as the last segment of each, e.g.
	 * .../7/vmconfiginfo/a1/<fromParam>.
	 */
	public void buildCatalogLinks(String hypervisorId, String id, String fromParam) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
			
		// Build the up and self links.
		Link up = builder.slash(hypervisorId).slash("vmconfiginfo").slash(fromParam).withRel("up");
		Link self = builder.slash(hypervisorId).slash("vmconfiginfo").slash(id).slash(fromParam).withSelfRel();
			

		setUp(up);
		setSelf(self);
	}
}

/*
 * Builds the self link for a hypervisor's VM configuration info resource, rooted at the hypervisor
 * controller's path. Each build method replaces any self link set before it.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmConfigInfosResourceLinks extends BaseResourceLinks {
	
	public void buildLinks(String hypervisorId) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		Link self = linkBuilder.slash(hypervisorId).slash("vmconfiginfo").withSelfRel();
		setSelf(self);
	}
	
	/**
	 * fromParam becomes the final path segment: hypervisor h1 and fromParam f give the controller
	 * path plus /h1/vmconfiginfo/f.
	 */
	public void buildCatalogLinks(String hypervisorId, String fromParam) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		Link self = linkBuilder.slash(hypervisorId).slash("vmconfiginfo").slash(fromParam).withSelfRel();
		setSelf(self);
    }
}

/*
 * Sets the self link for a hypervisor's VM group list. The link is either the plain
 * .../{hypervisorId}/vmgroup or the same path with a request parameter string as one more segment.
 * Each call replaces the self link.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmGroupsResourceLinks extends BaseResourceLinks {
	
	public void buildLinks(String hypervisorId) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		Link self = linkBuilder.slash(hypervisorId).slash("vmgroup").withSelfRel();
		setSelf(self);
	}
	
	/**
	 * requestParams is passed to slash as given, after the vmgroup segment.
	 */
	public void buildCatalogLinks(String hypervisorId, String requestParams) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		
		Link self = linkBuilder.slash(hypervisorId).slash("vmgroup").slash(requestParams).withSelfRel();
		setSelf(self);
	}
}

/*
 * Builds the self link for a VM collection under HypervisorController: {base}/{hypervisorId}/vm,
 * or {base}/{hypervisorId}/{parentType}/{parentId}/vm when both parent values are non-null. If
 * only one of them is given, the parent segments are left out.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVmsResourceLinks extends BaseResourceLinks {

	public void buildLinks(String hypervisorId, String parentType, String parentId) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;
		
		if (parentType != null && parentId != null) {
			self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("vm").withSelfRel();
		} else {
			self = builder.slash(hypervisorId).slash("vm").withSelfRel();
		}
		setSelf(self);
	}
	
	/**
	 * Same as buildLinks, but requestParams is appended as a final path segment so the link
	 * reproduces the query.
	 */
	public void buildCatalogLinks(String hypervisorId, String parentType, String parentId,String requestParams) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;
		
		if (parentType != null && parentId != null) {
			self = builder.slash(hypervisorId).slash(parentType).slash(parentId).slash("vm").slash(requestParams).withSelfRel();
		} else {
			self = builder.slash(hypervisorId).slash("vm").slash(requestParams).withSelfRel();
		}
		
		setSelf(self);
	}
}

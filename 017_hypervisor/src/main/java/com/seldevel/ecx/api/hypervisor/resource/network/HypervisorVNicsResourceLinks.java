/*
 * Builds the self link for a NIC collection at hypervisorId/vm/vmId/vnic under the hypervisor
 * controller's base link and stores it through the inherited setSelf.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorVNicsResourceLinks extends BaseResourceLinks {
	public HypervisorVNicsResourceLinks() {
	}

	public void buildLinks(String hypervisorId, String vmId) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").withSelfRel();
		setSelf(self);
	}

	/**
	 * The catalog variant adds fromParam, which the assembler passes as the query string without
	 * pagination parameters, as the final segment.
	 */
	public void buildCatalogLinks(String hypervisorId, String vmId, String fromParam) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = linkBuilder.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").slash(fromParam).withSelfRel();
		setSelf(self);
	}
}

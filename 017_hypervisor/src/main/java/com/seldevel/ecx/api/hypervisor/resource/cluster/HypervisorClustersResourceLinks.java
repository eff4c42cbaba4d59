/*
 * Self link for a cluster collection under HypervisorController: {hypervisorId}/cluster for the
 * live list, and for the catalog list the same path with the parameter string appended as one more
 * segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorClustersResourceLinks extends BaseResourceLinks {

	public void buildLinks(String hypervisorId) {

		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);

		// Build self link
		Link self = builder.slash(hypervisorId).slash("cluster").withSelfRel();
		setSelf(self);
	}
	
	public void buildCatalogLinks(String hypervisorId, String fromParam) {

		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);

		// Build self link
		Link self = builder.slash(hypervisorId).slash("cluster").slash(fromParam).withSelfRel();
		setSelf(self);
	}
}

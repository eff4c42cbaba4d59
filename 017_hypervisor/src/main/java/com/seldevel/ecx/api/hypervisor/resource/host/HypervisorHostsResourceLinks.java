/*
 * Sets only the self link of a hosts collection, under the HypervisorController mapping:
 * .../{hypervisorId}/host for live listings, or that path followed by a query string for catalog
 * listings.
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorHostsResourceLinks extends BaseResourceLinks {
	public void buildLinks(String hypervisorId) {
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);

		// Self
		Link self = linkBuilder.slash(hypervisorId).slash("host").withSelfRel();

		setSelf(self);
	}

	/**
	 * The hosts assembler passes the query's non-pagination parameter string as fromParam,
	 * appended as the last segment.
	 */
	public void buildCatalogLinks(String hypervisorId, String fromParam) {
		WebMvcLinkBuilder linkBuilder = linkTo(HypervisorController.class);

		// Self
		Link self = linkBuilder.slash(hypervisorId).slash("host").slash(fromParam)
				.withSelfRel();

		setSelf(self);
	}
}

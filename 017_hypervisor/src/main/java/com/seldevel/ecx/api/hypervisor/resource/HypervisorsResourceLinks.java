/*
 * Builds the HATEOAS links for hypervisor collections, each rooted at HypervisorController's
 * mapping. buildLinks sets both self and create links, and the collection assembler may later
 * clear the create link. buildCatalogLinks sets only a self link, with the given string appended
 * to the path.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorsResourceLinks extends BaseResourceLinks {

	public HypervisorsResourceLinks() {
		super();
	}

	public void buildLinks() {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link create = linkBuilder.withRel("create");
		Link self = linkBuilder.withSelfRel();

		setSelf(self);
		setCreate(create);
	}

	public void buildCatalogLinks(String fromParam) {
		WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// fromParam is added after a slash as a further path segment of the controller base, not
		// as a separate query string.
		Link self = linkBuilder.slash(fromParam).withSelfRel();
		setSelf(self);
	}

}

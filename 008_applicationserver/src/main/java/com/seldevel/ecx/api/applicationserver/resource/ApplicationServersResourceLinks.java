/*
 * Builds the links for a collection of application servers, all rooted at the controller's base
 * path. buildLinks gives self, create, test and types. buildCatalogLinks gives a self link ending
 * in the request parameters plus test, and leaves types unset. Both test links share the rel
 * "action", and so does types.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationServersResourceLinks extends BaseResourceLinks {

	private Link test;
	private Link types;

	public Link getTest() {
		return test;
	}

	public Link getTypes() {
		return types;
	}

	public void buildLinks() {
		Link self = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).withSelfRel();
		Link create = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).withRel("create");
		test = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("?action=test")
				.withRel("action");
		types = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("types")
				.withRel("action");

		setSelf(self);
		setCreate(create);
	}

	public void buildCatalogLinks(String requestParams) {
		Link self = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash(requestParams).withSelfRel();
		test = WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash("?action=test")
				.withRel("action");
		setSelf(self);
	}
}

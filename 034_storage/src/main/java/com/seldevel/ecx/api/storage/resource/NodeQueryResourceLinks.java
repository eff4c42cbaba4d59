/*
 * Builds the query response's links: self is the StorageCatalogController base path plus /query,
 * and up is that base path itself.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeQueryResourceLinks extends BaseResourceLinks {
	
	private static final String QUERY = "query";
	
	void buildLinks() {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);

		Link self = controllerLink.slash(QUERY).withSelfRel();
		Link up = controllerLink.withRel("up");
		setSelf(self);
		setUp(up);

	}


}

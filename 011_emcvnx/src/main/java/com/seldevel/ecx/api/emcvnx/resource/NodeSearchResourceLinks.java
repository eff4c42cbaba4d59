/*
 * Builds the search response links: self is the catalog controller's base path plus /search, and
 * up is that base path.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Node search resource links data.
 * 
 */
public class NodeSearchResourceLinks extends BaseResourceLinks {

	private static final String SEARCH = "search"; //$NON-NLS-1$
	
	/**
	 * Build the links for the search.
	 */
	void buildLinks() {
		final ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXCatalogController.class);
		final Link self = controllerLink.slash(SEARCH).withSelfRel();
		// Same up target as the query links.
		final Link up = controllerLink.withRel("up");
		setSelf(self);
		setUp(up);
	}
}

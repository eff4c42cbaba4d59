/*
 * Fills the query response links: self points to the catalog controller's base path plus /query,
 * and up points to that base path itself.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeQueryResourceLinks extends BaseResourceLinks{

	private static final String QUERY = "query";
	
	void buildLinks(){
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXCatalogController.class);
		Link self = controllerLink.slash(QUERY).withSelfRel();
		Link up = controllerLink.withRel("up"); //$NON-NLS-1$
		
		setSelf(self);
		setUp(up);
	}
}

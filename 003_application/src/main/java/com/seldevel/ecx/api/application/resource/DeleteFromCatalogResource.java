/*
 * A link-only resource whose single self link, with rel "action", points below the application
 * controller at appType/objId. The trailing segment carries query parameters that ask for a
 * catalog deletion.
 */
package com.seldevel.ecx.api.application.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DeleteFromCatalogResource extends BaseResourceSupport {
	/**
	 * Builds the link for deleting an object from the catalog, with no session parameter.
	 */
	public DeleteFromCatalogResource(final String appType, final String objId) {
		final BaseResourceLinks links = new BaseResourceLinks();
		final WebMvcLinkBuilder controllerLink = linkTo(ApplicationController.class);
		final Link self = controllerLink.slash(appType).slash(objId).slash("?from=recovery&action=deletefromcatalog").withRel("action");
		links.setSelf(self);
		setLinks(links);
	}
	
	public DeleteFromCatalogResource(final String appType, final String objId, final String sessionid) {
		final BaseResourceLinks links = new BaseResourceLinks();
		final WebMvcLinkBuilder controllerLink = linkTo(ApplicationController.class);
		// sessionid is concatenated unencoded; a null value becomes the literal text "null" in the
		// link.
		final Link self = controllerLink.slash(appType).slash(objId).slash("?from=recovery&action=deleteversionfromcatalog&sessionid="+sessionid).withRel("action");
		links.setSelf(self);
		setLinks(links);
	}
}

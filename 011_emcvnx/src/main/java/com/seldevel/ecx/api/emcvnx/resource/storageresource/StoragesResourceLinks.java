/*
 * Builds the hypermedia links for a storage collection under one emcvnx id. There are two
 * variants: plain self and up links, or catalog links where the request parameters are appended as
 * the last path segment. Both variants are rooted at EMCVNXStorageResourceController's mapping.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXStorageResourceController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StoragesResourceLinks extends EMCVNXBaseResourceLinks 
{
	private static final String STORAGERESOURCE = "storageresource";
	
	public StoragesResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * For emcvnxId "v1", self ends in "/v1/storageresource" and up ends in "/v1", the emcvnx
	 * itself.
	 */
	void buildLinks(String emcvnxId)
	{
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXStorageResourceController.class);
		Link self = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).withRel("up");
		setSelf(self);
		setUp(up);
	}
	
	/**
	 * up and the related emcvnx link resolve to the same path, "/v1/" followed by the params, and
	 * differ only in their relation.
	 */
	void buildCatalogLinks(String emcvnxId, String requestParams)
	{
	    ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXStorageResourceController.class);
	    Link self = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(requestParams).withSelfRel();
	    Link up = controllerLink.slash(emcvnxId).slash(requestParams).withRel("up");
	    Link emcvnx = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
	    
	    setSelf(self);
		setUp(up);
		setEmcvnx(emcvnx);
	}
}

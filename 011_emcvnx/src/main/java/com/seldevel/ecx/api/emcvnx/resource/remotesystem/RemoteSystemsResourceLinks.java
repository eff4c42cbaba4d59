/*
 * Builds the links for the list of remote systems of one array, with or without catalog request
 * parameters.
 */
package com.seldevel.ecx.api.emcvnx.resource.remotesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXRemoteSystemController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class RemoteSystemsResourceLinks extends EMCVNXBaseResourceLinks {
	private static final String REMOTESYSTEM="remotesystem";

	public RemoteSystemsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * For emcvnxId 3, self is <controller base>/3/remotesystem and up points one level higher at
	 * <controller base>/3.
	 */
	void buildLinks(String emcvnxId){
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXRemoteSystemController.class);

		Link self= (controllerLink.slash(emcvnxId).slash(REMOTESYSTEM)).withSelfRel();
		
		Link up= controllerLink.slash(emcvnxId).withRel("up");

		setSelf(self);
		setUp(up);
	}

	/**
	 * requestParams is appended as the final segment of every link; up and the related array link
	 * get the same path and differ only in relation name.
	 */
	void buildCatalogLinks(String emcvnxId, String requestParams) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXRemoteSystemController.class);

		Link self= (controllerLink.slash(emcvnxId).slash(REMOTESYSTEM).slash(requestParams)).withSelfRel() ;
		Link up= controllerLink.slash(emcvnxId).slash(requestParams).withRel("up");
		Link emcvnxLink=controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");


		setSelf(self);
		setUp(up);
		setEmcvnx(emcvnxLink);
	}

}

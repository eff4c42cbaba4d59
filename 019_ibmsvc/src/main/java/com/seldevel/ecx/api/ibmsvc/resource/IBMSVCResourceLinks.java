package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * Links of a registered server: itself, the server list, its site, and edit and delete where the
 * caller may do them.
 */
public class IBMSVCResourceLinks extends IBMSVCBaseResourceLinks {

	public IBMSVCResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	void buildLinks(String ibmSvcId, String siteId, String siteTitle, boolean canEdit, boolean canDelete) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).withSelfRel());
		setUp(controllerLink.withRel("up"));
		if (canEdit) {
			setEdit(controllerLink.slash(ibmSvcId).withRel("edit"));
		}
		if (canDelete) {
			setDelete(controllerLink.slash(ibmSvcId).withRel("delete"));
		}
		setSiteLink(siteId, siteTitle);
	}
}

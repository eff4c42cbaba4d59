package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MDiskResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MDISK = "mdisk";

	public MDiskResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/mdisk/{id}, and up is the {ibmSvcId}/mdisk collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(MDISK).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(MDISK).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

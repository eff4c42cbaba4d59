package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MDiskGroupResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MDISKGROUP = "mdiskgroup";

	public MDiskGroupResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/mdiskgroup/{id}, and up is the {ibmSvcId}/mdiskgroup collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(MDISKGROUP).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(MDISKGROUP).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

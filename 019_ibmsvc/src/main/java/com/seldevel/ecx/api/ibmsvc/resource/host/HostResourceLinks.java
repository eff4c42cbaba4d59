package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String HOST = "host";

	public HostResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/host/{id}, and up is the {ibmSvcId}/host collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(HOST).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(HOST).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PortIpResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String PORTIP = "portip";

	public PortIpResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/portip/{id}, and up is the {ibmSvcId}/portip collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(PORTIP).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(PORTIP).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

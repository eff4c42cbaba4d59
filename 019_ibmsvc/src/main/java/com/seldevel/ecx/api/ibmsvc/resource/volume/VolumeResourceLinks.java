package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String VOLUME = "volume";

	public VolumeResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/volume/{id}, and up is the {ibmSvcId}/volume collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(VOLUME).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(VOLUME).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

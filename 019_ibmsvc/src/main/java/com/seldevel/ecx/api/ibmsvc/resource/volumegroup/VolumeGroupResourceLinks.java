package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeGroupResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String VOLUMEGROUP = "volumegroup";

	public VolumeGroupResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/volumegroup/{id}, and up is the {ibmSvcId}/volumegroup collection. The site link comes
	 * from siteId and siteTitle through the base class.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(VOLUMEGROUP).slash(id).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).slash(VOLUMEGROUP).withRel("up"));
		setSiteLink(siteId, siteTitle);
	}
}

/*
 * Builds the links for a single mirror. The self link is <ibmSvcId>/mirror/<id> under the
 * controller base, the up link is the mirror collection, and a site link is added through the base
 * class.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MirrorResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MIRROR = "mirror";

	public MirrorResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Example: ibmSvcId "s1" and id "m2" give self at .../s1/mirror/m2 and up at .../s1/mirror,
	 * and siteTitle labels the site link.
	 */
	void buildLinks(String ibmSvcId, String id, String siteId, String siteTitle) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		Link self = controllerLink.slash(ibmSvcId).slash(MIRROR).slash(id).withSelfRel();
		Link up = controllerLink.slash(ibmSvcId).slash(MIRROR).withRel("up");
		setSiteLink(siteId, siteTitle);
		this.setSelf(self);
		this.setUp(up);

	}
}

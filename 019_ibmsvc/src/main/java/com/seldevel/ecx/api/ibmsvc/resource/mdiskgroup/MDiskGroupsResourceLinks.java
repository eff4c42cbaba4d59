/*
 * Builds the navigation links for the collection of mdisk groups on one system identified by
 * ibmSvcId. The self link points to the controller base plus ibmSvcId and "mdiskgroup", and the up
 * link points to the system itself.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MDiskGroupsResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MDISKGROUP = "mdiskgroup";

	public MDiskGroupsResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Example: ibmSvcId "7" gives self at .../7/mdiskgroup and up at .../7.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		Link self = controllerLink.slash(ibmSvcId).slash(MDISKGROUP).withSelfRel();
		Link up = controllerLink.slash(ibmSvcId).withRel("up");
		this.setSelf(self);
		this.setUp(up);

	}
}

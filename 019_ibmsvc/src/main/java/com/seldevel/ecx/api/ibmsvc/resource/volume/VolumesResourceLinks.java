/*
 * Builds the HATEOAS links of the volume collection of one IBM SVC system, with every link rooted
 * at the base path of IBMSVCController.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumesResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String VOLUME = "volume";

	/**
	 * Only hands the id to the base class; no self or up link exists until buildLinks is called,
	 * as VolumesSummaryResourceAssembler does right after construction.
	 */
	public VolumesResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/volume, and up is the {ibmSvcId} system resource.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(VOLUME).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).withRel("up"));
	}
}

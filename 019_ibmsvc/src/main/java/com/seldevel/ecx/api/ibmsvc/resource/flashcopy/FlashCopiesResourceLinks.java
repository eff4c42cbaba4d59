/*
 * Holds the links for a volume's flash copy collection and adds a volume link to the base IBMSVC
 * links. buildLinks serves live responses. buildCatalogLinks serves catalog responses, appends the
 * request parameters string as the last path segment of every link, and also sets the ibmsvc link.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FlashCopiesResourceLinks extends IBMSVCBaseResourceLinks {
	
	private static final String FLASHCOPY = "flashcopy";
	private static final String VOLUME = "volume";
	
	private Link volume;
	
	public FlashCopiesResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}
	
	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	/**
	 * For ibmSvcId "s1" and volumeId "v7", self ends in s1/volume/v7/flashcopy, while up and
	 * volume both end in s1/volume/v7.
	 */
	void buildLinks(String ibmSvcId, String volumeId) {
		final ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		
		Link self = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).withSelfRel();;
		Link up = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).withRel("up");
		Link volumeLink = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).withRel("related");
		
		setSelf(self);
		setUp(up);
		setVolume(volumeLink);
	}
	
	public void buildCatalogLinks(String ibmSvcId, String volumeId, String requestParams) {
		final ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		
		Link self = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).slash(requestParams).withSelfRel();;
		Link up = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("up");
		Link volumeLink = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("related");
		// Only the catalog variant sets the ibmsvc link, which points at the system path followed
		// by the request parameters.
		Link ibmsvcLink = controllerLink.slash(ibmSvcId).slash(requestParams).withRel("related");
		
		setSelf(self);
		setUp(up);
		setIbmsvc(ibmsvcLink);
		setVolume(volumeLink);
	}
}

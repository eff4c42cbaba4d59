/*
 * Holds the links for a single flash copy and adds a volume link to the base IBMSVC links.
 * buildLinks produces live paths plus a site link. buildCatalogLinks appends the request
 * parameters string as the final path segment and sets the ibmsvc link instead of a site link.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FlashCopyResourceLinks extends IBMSVCBaseResourceLinks {
	
	private static final String FLASHCOPY = "flashcopy";
	private static final String VOLUME = "volume";
	
	private Link volume;
	
	public FlashCopyResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}
	
	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	/**
	 * For ibmSvcId "s1", volumeId "v7" and id "fc3", self ends in s1/volume/v7/flashcopy/fc3, up
	 * ends in s1/volume/v7/flashcopy, and volume ends in s1/volume/v7.
	 */
	void buildLinks(final String ibmSvcId, final String volumeId, final String id, final String siteId, final String siteTitle) {
		final ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		
		Link self = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).slash(id).withSelfRel();
		Link up = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).withRel("up");
		Link volumeLink = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).withRel("related");	
		setSiteLink(siteId, siteTitle);
		setSelf(self);
		setUp(up);
		setVolume(volumeLink);
	}
	
	/**
	 * flashCopyId comes before requestParams, so with the same values self ends in
	 * s1/volume/v7/flashcopy/fc3 followed by the parameters segment, and up drops only the fc3
	 * segment.
	 */
	public void buildCatalogLinks(String ibmSvcId, String volumeId, String flashCopyId, String requestParams) {
		final ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		
		Link self = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).slash(flashCopyId).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(FLASHCOPY).slash(requestParams).withRel("up");
		Link ibmsvcLink = controllerLink.slash(ibmSvcId).slash(requestParams).withRel("related");
		Link volumeLink = controllerLink.slash(ibmSvcId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("related");
		
		setSelf(self);
		setUp(up);
		setIbmsvc(ibmsvcLink);
		setVolume(volumeLink);
	}
}

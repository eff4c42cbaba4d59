/*
 * Fills the links of a LUN's version list: self at .../{emcvnxId}/lun/{lunId}/version, up to the
 * LUN and a related link to the array. Each ends with the request-parameter segment so the catalog
 * query carries over.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXLunController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class LunVersionsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String LUN = "lun";
	private static final String VERSION = "version";

	public LunVersionsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	void buildLinks(String emcvnxId, String lunId, String requestParams) {
		// Get the controller link builder.
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);

		// build up links
		Link self = controllerLink.slash(emcvnxId).slash(LUN).slash(lunId).slash(VERSION).slash(requestParams)
				.withSelfRel();
		// Up drops only the version segment, so it leads back to .../lun/{lunId}.
		Link up = controllerLink.slash(emcvnxId).slash(LUN).slash(lunId).slash(requestParams).withRel("up");
		Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setEmcvnx(emcvnxLink);
	}

}

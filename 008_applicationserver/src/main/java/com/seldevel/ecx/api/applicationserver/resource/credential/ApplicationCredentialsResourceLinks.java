/*
 * Builds the links for one server's credential list: self and create both address
 * ".../{appServerId}/credential", and up addresses ".../{appServerId}". All three come from the
 * controller's base in the current request.
 */
package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationCredentialsResourceLinks extends BaseResourceLinks {

	private static final String CREDENTIAL = "credential";

	public void buildLinks(String appServerId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerController.class);
		Link self = controllerLink.slash(appServerId).slash(CREDENTIAL).withRel("self");
		Link up = controllerLink.slash(appServerId).withRel("up");
		Link create = controllerLink.slash(appServerId).slash(CREDENTIAL).withRel("create");

		setSelf(self);
		setUp(up);
		setCreate(create);
	}
}

/*
 * Builds the self link for one profile diff as the controller's base path followed by the diff id.
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.resource.association.controller.ProfilesDiffController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProfilesDiffResourceLinks extends BaseResourceLinks {

	void buildLinks(ProfilesDiffResource resource) {
		WebMvcLinkBuilder controllerLink = linkTo(ProfilesDiffController.class);
		// Without an id, as when the diff was null, no self link is set.
		if (resource.getId() != null) {
			Link self = controllerLink.slash(resource.getId())
					.withSelfRel();
			setSelf(self);
		}

	}

}

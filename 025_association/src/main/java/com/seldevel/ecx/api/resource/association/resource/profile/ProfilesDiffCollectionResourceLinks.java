/*
 * Builds the single self link for the profile-diff collection, pointing at the base path mapped by
 * ProfilesDiffController.
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.resource.association.controller.ProfilesDiffController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProfilesDiffCollectionResourceLinks extends BaseResourceLinks {
	
	/**
	 * Package-private, so only classes in this package can call it; the assembler calls it before
	 * adding page links to the same object.
	 */
	void buildLinks() {
		WebMvcLinkBuilder controllerLink = linkTo(ProfilesDiffController.class);
		Link self = controllerLink
				.withSelfRel();
		setSelf(self);
	}
	
}

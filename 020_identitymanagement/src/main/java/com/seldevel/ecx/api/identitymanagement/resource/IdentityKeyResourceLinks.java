/*
 * Builds the HAL links for one identity key under the IdentityController base. Self, edit and
 * delete all point at key/<id>, up points at the key collection, and a usedby link from AssocLib
 * finds the resources using this key.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class IdentityKeyResourceLinks extends BaseResourceLinks {

	private static final String KEY = "key";

	/**
	 * Called by IdentityKeyResourceAssembler with the key's id as userId. That assembler may null
	 * edit and delete afterwards, so setting them here is not final.
	 */
	void buildLinks(HttpServletRequest request, String userId, AssocLib assocLib) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(IdentityController.class);

		// The self Rel
		Link self = controllerLink.slash(KEY).slash(userId).withSelfRel();

		// The Up Rel
		Link up = controllerLink.slash(KEY).withRel("up");

		// The edit and delete Rel
		Link edit = controllerLink.slash(KEY).slash(userId).withRel("edit");
		Link delete = controllerLink.slash(KEY).slash(userId).withRel("delete");

		// The related rels

		String usedByUrl = assocLib.getUrlToFindResourceUsage(HttpUtil.getServerPart(request), "identitykey", userId);

		setSelf(self);
		setUp(up);
		setEdit(edit);
		setDelete(delete);
		setUsedby(Link.of(usedByUrl, "related"));
	}
}

package com.seldevel.ecx.api.applicationserver.resource.credential;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationCredentialResourceLinks extends BaseResourceLinks {

	private static final String CREDENTIAL = "credential";

	private Link appuser;

	public Link getAppuser() {
		return appuser;
	}

	/**
	 * Builds self, up, edit, delete and appuser links
	 * @param controllerLink controllerLink
	 * @param appServerId appServerId
	 * @param id ID
	 * @param appuserHref href of the related app user
	 */
	public void buildLinks(
			WebMvcLinkBuilder controllerLink,
			String appServerId, String id, String appuserHref) {

		// self, update and delete all point to ".../{appServerId}/credential/{id}", while up
		// points to ".../{appServerId}/credential".
		Link self = (controllerLink.slash(appServerId)).slash(CREDENTIAL).slash(id).withRel("self");
		Link up = controllerLink.slash(appServerId).slash(CREDENTIAL).withRel("up");
		Link edit = (controllerLink.slash(appServerId)).slash(CREDENTIAL).slash(id).withRel("update");
		Link delete = (controllerLink.slash(appServerId)).slash(CREDENTIAL).slash(id).withRel("delete");

		setSelf(self);
		setUp(up);
		setEdit(edit);
		setDelete(delete);

		// Without a user href there is no "related" link, and getAppuser returns null.
		appuser = appuserHref != null ? Link.of(appuserHref, "related") : null;

	}
}

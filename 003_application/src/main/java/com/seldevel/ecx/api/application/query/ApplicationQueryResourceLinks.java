/*
 * Builds the HATEOAS links for an application query response. The self link is the recovery point
 * controller's base path followed by the application type and "query"; the up link is the
 * controller base path.
 */
package com.seldevel.ecx.api.application.query;

import com.seldevel.ecx.api.application.controller.RecoveryPointController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationQueryResourceLinks extends BaseResourceLinks {

	private static final String QUERY = "query";

	void buildLinks(String applicationType) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(RecoveryPointController.class);
		buildLinks(controllerLink, applicationType);
	}

	/**
	 * Taking the builder as a parameter lets a caller choose the base path. For example, type
	 * "oracledb" gives self <base>/oracledb/query.
	 */
	void buildLinks(WebMvcLinkBuilder controllerLink, String applicationType) {
		final Link self = controllerLink.slash(applicationType).slash(QUERY).withSelfRel();
		final Link up   = controllerLink.withRel("up");
		setSelf(self);
		setUp(up);
	}
}

/*
 * Builds the links for one site: a related link to the catalog controller with the site id as a
 * query, plus up, create, self, update and delete links on a site path taken from that controller
 * URL.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * NodeVersionCopySiteResourceLinks.class.
 */
public class NodeVersionCopySiteResourceLinks extends BaseResourceLinks {

	private Link emcvnx;

	public Link getEmcvnx() {
		return emcvnx;
	}

	public void setEmcvnx(Link emcvnx) {
		this.emcvnx = emcvnx;
	}

	/**
	 * buildLinks method.
	 * @param siteId   siteId
	 */
	public void buildLinks(String siteId) {

		// rel:related,url:/emcvnx
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(EMCVNXCatalogController.class);
		// Its href also gives the base URL that the site links share.
		Link emcvnx = controllerLink.slash("?siteId=" + siteId).withRel(
				"related");
		String baseUrl = emcvnx.getHref().substring(0,
				emcvnx.getHref().lastIndexOf("/emcvnx"));
		Link up = Link.of(baseUrl + "/site", "up");
		Link create = Link.of(baseUrl + "/site",
				"create");
		Link self = Link.of(baseUrl + "/site/"
				+ siteId, "self");
		Link edit = Link.of(baseUrl + "/site/"
				+ siteId, "update");
		Link delete = Link.of(baseUrl + "/site/"
				+ siteId, "delete");

		setUp(up);
		setSelf(self);
		setEmcvnx(emcvnx);
		setCreate(create);
		setEdit(edit);
		setDelete(delete);

	}

}

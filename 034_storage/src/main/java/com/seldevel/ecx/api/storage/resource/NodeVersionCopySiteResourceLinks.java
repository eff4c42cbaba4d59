/*
 * Builds links for a site resource by deriving a base URL from StorageCatalogController's href.
 * Site and sibling collection links are formed by plain string concatenation with the site id.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * NodeVersionCopySiteResourceLinks.class.
 */
public class NodeVersionCopySiteResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link vsphere;
	private Link storage;

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	public Link getVsphere() {
		return vsphere;
	}

	public void setVsphere(Link vsphere) {
		this.vsphere = vsphere;
	}

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	/**
	 * buildLinks method.
	 * @param siteId   siteId
	 */
	public void buildLinks(String siteId) {

		// rel:related,url:/storage
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageCatalogController.class);
		// The site filter is passed through slash, so it is attached to the catalog controller's
		// href.
		Link storage = controllerLink.slash("?siteId=" + siteId).withRel(
				"related");
		String baseUrl = storage.getHref().substring(0,
				storage.getHref().lastIndexOf("/storage"));
		// Up and create both point at the site collection, while self, update and delete point at
		// site/<siteId>.
		Link up = Link.of(baseUrl + "/site", "up");
		Link create = Link.of(baseUrl + "/site",
				"create");
		Link self = Link.of(baseUrl + "/site/"
				+ siteId, "self");
		Link edit = Link.of(baseUrl + "/site/"
				+ siteId, "update");
		Link delete = Link.of(baseUrl + "/site/"
				+ siteId, "delete");

		// Netapp and vsphere share the "related" rel and are told apart only by their fields;
		// siteId is concatenated without URL encoding.
		Link netapp = Link.of(baseUrl + "/netapp"
				+ "?siteId=" + siteId, "related");
		Link vsphere = Link.of(baseUrl + "/vsphere"
				+ "?siteId=" + siteId, "related");
		setUp(up);
		setSelf(self);
		setStorage(storage);
		setNetapp(netapp);
		setVsphere(vsphere);
		setCreate(create);
		setEdit(edit);
		setDelete(delete);

	}

}

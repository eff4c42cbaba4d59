/*
 * Builds the links for a single partner, rooted at StorageCatalogController. Self, up and edit
 * always point under the owning storage's management/partner path. Remove always points to the
 * partner collection with a query string. The storage and site links are added only when the
 * matched server supplies the ids they need.
 */
package com.seldevel.ecx.api.storage.resource.management.partner;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class would contain mostly partner related links
 *
 */
public class StorageManagementPartnerResourceLinks extends BaseResourceLinks {

	/**
	 * storage, remove and site have no setters; only buildLinks fills them.
	 */
	private Link storage;
	private Link addPartner;
	private Link remove;
	private Link site;

	private static final String PARTNER = "partner";
	private static final String MANAMGEMENT = "management";
	private static final String REMOVEPARTNER = "action=remove";

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	public Link getAddPartner() {
		return addPartner;
	}

	public void setAddPartner(Link expandPartner) {
		this.addPartner = expandPartner;
	}

	public Link getRemove() {
		return remove;
	}
	
	public Link getSite() {
		return site;
	}

	void buildLinks(String storageId, String servreId, String partnerID, String partnerSiteId,
			String partnerStorageId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);

		// Example: storage s1 and partner p9 give <base>/s1/management/partner/p9 for self and
		// edit, and <base>/s1/management/partner for up.
		Link self = controllerLink.slash(storageId).slash(MANAMGEMENT).slash(PARTNER).slash(partnerID).withSelfRel();
		Link up = controllerLink.slash(storageId).slash(MANAMGEMENT).slash(PARTNER).withRel("up");

		// Points at the partner server's own storage, which is set only when that server has a
		// storage id.
		if (partnerStorageId != null) {
			storage = controllerLink.slash(partnerStorageId).withRel("related");
		}
		Link edit = controllerLink.slash(storageId).slash(MANAMGEMENT).slash(PARTNER).slash(partnerID).withRel("edit");

		// Built by string concatenation so the query string is kept as it is, giving
		// <base>/s1/management/partner?action=remove with rel "edit".
		remove = Link.of(controllerLink.toString() + "/" + storageId + "/" + MANAMGEMENT + "/" + PARTNER + "?"
				+ REMOVEPARTNER, "edit");

		if (partnerSiteId != null) {
			UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
			String siteUrl = ucb.replacePath("/api/site/{siteId}").buildAndExpand(partnerSiteId).toUriString();
			site = Link.of(siteUrl, "related");
		}
		setEdit(edit);
		setAddPartner(addPartner);
		setSelf(self);
		setUp(up);

	}
}

/*
 * Holds the links of a storage collection. buildCatalogLinks sets only self, under
 * StorageCatalogController followed by a request-parameter segment. buildLinks sets self,
 * storageTypes and catalogBackup under StorageController, and adds a create link only when
 * registration is permitted.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.cb.CatalogBackupLink;
import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StoragesResourceLinks extends BaseResourceLinks {
	/**
	 * Translation key whose translated text becomes the title of the create link.
	 */
	private static final String LINK_ACTION_ADD_DISK_STORAGE = "API_RESOURCES_ACTION_ADD_DISK_STORAGE";

	private Link storageTypes;
	private Link schema;

 
	private Link catalogBackup;

	public Link getSchema() {
		return schema;
	}

	public void setSchema(Link schema) {
		this.schema = schema;
	}

	public Link getStorageTypes() {
		return storageTypes;
	}

	public void setStorageTypes(Link storageTypes) {
		this.storageTypes = storageTypes;
	}

	

	public Link getCatalogBackup() {
		return catalogBackup;
	}

	public void setCatalogBackup(Link catalogBackup) {
		this.catalogBackup = catalogBackup;
	}

	void buildCatalogLinks(String requestParam) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageCatalogController.class);

		// The request-parameter string is appended as one extra path segment after the catalog
		// controller base.
		Link self = controllerLink.slash(requestParam).withSelfRel();
		setSelf(self);

	}

	void buildLinks(RbacAuthorizer authorizer, Translator translator) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageController.class);

		Link self = controllerLink.withSelfRel();

		// Without register permission no create link is set, so clients see no add action.
		if (authorizer.hasPermissionToRegister()) {
			Link create = controllerLink.withRel("create").withTitle(
					translator.translateByKey(LINK_ACTION_ADD_DISK_STORAGE));
			setCreate(create);
		}

		// the schema link is built but not set
		controllerLink.slash("schema").withRel("related");

		Link storageTypes = controllerLink.slash("storageType")
				.withRel("related");

		// Built relative to the plain StorageController base URI, with no storage id segment.
		Link catalogBackup = CatalogBackupLink
				.relativeTo(controllerLink
						.toUri());

		setSelf(self);
		setStorageTypes(storageTypes);

		setCatalogBackup(catalogBackup);
	}

}

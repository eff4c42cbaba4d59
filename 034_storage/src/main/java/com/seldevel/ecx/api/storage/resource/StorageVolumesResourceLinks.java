/*
 * Builds the hypermedia links of a storage-volume collection. buildCatalogLinks roots its up and
 * server links at StorageCatalogController, and buildLinks roots them at StorageController. With a
 * serverId, both methods set up and related server links to {storageId}/server/{serverId}, a self
 * link from generateSelfLink, and a catalog-backup link. Without one, up points to the controller
 * root and self to {storageId}/volume. generateSelfLink and getCatalogBackLink both use
 * StorageController, so even catalog self and backup links point there. Subclasses may override
 * the protected generateSelfLink.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.cb.CatalogBackupLink;
import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.net.URI;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageVolumesResourceLinks extends BaseResourceLinks {

	/**
	 * Only set when a serverId is given; otherwise it keeps its previous value, null on a new
	 * instance.
	 */
	private Link server;

	private Link catalogBackup;

	/**
	 * Path segments shared with subclasses; SERVER precedes the server id and VOLUME closes volume
	 * collection paths.
	 */
	protected static final String SERVER = "server";
	protected static final String VOLUME = "volume";

	public Link getServer() {
		return server;
	}

	public void setServer(Link server) {
		this.server = server;
	}

	public Link getCatalogBackup() {
		return catalogBackup;
	}

	public void setCatalogBackup(Link catalogBackup) {
		this.catalogBackup = catalogBackup;
	}

	/**
	 * For storageId s1 and serverId v2, up becomes {catalog base}/s1/server/v2 and self becomes
	 * {StorageController base}/s1/server/v2/volume.
	 */
	void buildCatalogLinks(String storageId, String serverId,
			String requestParam) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageCatalogController.class);

		Link up = null;
		Link self = null;
		Link server = null;

		if (serverId != null) {

			// up points to the server: {storageId}/server/{serverId}
			up = controllerLink.slash(storageId).slash(SERVER).slash(serverId)
					.withRel("up");

			self = generateSelfLink(storageId, serverId);

			// related link to the same server
			server = controllerLink.slash(storageId).slash(SERVER)
					.slash(serverId).withRel("related");

			setCatalogBackup(getCatalogBackLink(storageId, serverId));

		} else {

			// without a server id, up points to the controller root
			up = controllerLink.withRel("up");
			// self shall point to the collection
			self = controllerLink.slash(storageId).slash(VOLUME).withSelfRel();
		}

		setUp(up);
		setSelf(self);

		// Guarded so that a call without a serverId never overwrites the server link with null.
		if (server != null) {
			setServer(server);
		}

	}

	// catalog backup link relative to {storageId}/server/{serverId}/volume
	protected static final Link getCatalogBackLink(String storageId,
			String clientProviderId) {

		// The URI ends in {storageId}/server/{clientProviderId}/volume and serves as the base that
		// CatalogBackupLink.relativeTo builds from.
		URI uri = WebMvcLinkBuilder
				.linkTo(StorageController.class).slash(storageId).slash(SERVER)
				.slash(clientProviderId).slash(VOLUME).toUri();
		
		return CatalogBackupLink.relativeTo(uri);
	}

	void buildLinks(String storageId, String serverId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageController.class);

		Link up = null;
		Link self = null;
		Link server = null;

		if (serverId != null) {

			// up points to the server: {storageId}/server/{serverId}
			up = controllerLink.slash(storageId).slash(SERVER).slash(serverId)
					.withRel("up");

			self = generateSelfLink(storageId, serverId);

			// related link to the same server
			server = controllerLink.slash(storageId).slash(SERVER)
					.slash(serverId).withRel("related");

			setCatalogBackup(getCatalogBackLink(storageId, serverId));

		} else {

			// without a server id, up points to the controller root
			up = controllerLink.withRel("up");
			// self shall point to the collection
			self = controllerLink.slash(storageId).slash(VOLUME).withSelfRel();
		}

		setUp(up);
		setSelf(self);

		if (server != null) {
			setServer(server);
		}

	}

	/**
	 * Shared by both builders for the server-scoped case; overriding it changes the self link of
	 * both.
	 */
	protected Link generateSelfLink(String storageId, String serverId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(StorageController.class);

		return controllerLink.slash(storageId).slash(SERVER).slash(serverId)
				.slash(VOLUME).withSelfRel();

	}

}

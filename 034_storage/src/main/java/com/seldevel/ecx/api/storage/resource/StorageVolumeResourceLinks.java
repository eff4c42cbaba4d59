/*
 * Holds the HATEOAS links for a single storage volume, in three shapes. Catalog links sit under
 * {storageId}/volume/{volumeId}. Version links use a composite "volume.{volumeId}.{sessionId}" ID.
 * Live-volume links sit under {storageId}/server/{serverId}/volume/{volumeId}. Every path is
 * rooted at the StorageCatalogController mapping. Each builder sets only its own subset of links;
 * links it does not set stay null. The package-private builders are driven by
 * StorageVolumeResourceAssembler.
 */
package com.seldevel.ecx.api.storage.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.util.OffloadUtil;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageVolumeResourceLinks extends CommonResourceLinks {
	/**
	 * Optional links beyond those the base class provides; a null field means the builder that ran
	 * does not produce that link.
	 */
	private Link storage;
	private Link snapshots;
	private Link site;
	private Link recoverypoint;
	private Link versions;
	private Link latestversion;
	private Link copies;
	private Link catalogBackup;
	
	private static final String SERVER            = "server";
	private static final String VOLUME            = "volume";
	private static final String SNAPSHOT          = "snapshot";
	private static final String VERSION           = "version";
	private static final String RECOVERT_POINT    = "recoverypoint";
	private static final String LATESTVERSION     = "latest";
	private static final String COPY              = "copy";
	
	public StorageVolumeResourceLinks() {
		super();
	}

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}

	public Link getSite() {
		return site;
	}

	public void setSite(Link site) {
		this.site = site;
	}

	public Link getCatalogBackup() {
		return catalogBackup;
	}

	public void setCatalogBackup(final Link catalogBackup) {
		this.catalogBackup = catalogBackup;
	}

	/**
	 * Example: storage "s1" and volume "v1" give self {root}/s1/volume/v1/{requestParams} and up
	 * {root}/s1/volume/{requestParams}. Snapshot, recovery point, version and latest-version links
	 * sit under the volume path.
	 */
	void buildCatalogLinks(String storageId, String volumeId, String requestParams) {
		WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);

		Link self = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(storageId).slash(VOLUME).slash(requestParams).withRel("up");
		Link snapshotsLink = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withRel("related");
		Link recoveryPointLink = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(RECOVERT_POINT).slash(requestParams).withRel("related");
		Link versionsLink = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(requestParams).withRel("related");
		Link latestversion = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(LATESTVERSION).slash(requestParams).withRel("related");
		// The options link is the only catalog link built without the request params segment.
		Link options = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash("options").withRel("related");

		setSelf(self);
		setUp(up);
		setSnapshots(snapshotsLink);
		setRecoverypoint(recoveryPointLink);
		setVersions(versionsLink);
		setLatestversion(latestversion);
		setOptions(options);
	}

	void buildVersionLinks(String storageId, String volumeId, Long sessionId, String snapshotName, String recoveryPointId, String requestParams) {
		WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);

		// Example: volumeId "v1" with session 7 gives "volume.v1.7"; a null session gives
		// "volume.v1.null".
		String volumeVersionId = "volume." + volumeId + "." + sessionId;
		Link self = controllerLink.slash(storageId).slash(VERSION).slash(volumeVersionId).withSelfRel();
		// Up goes back to the volume's version list, which matches the self path built in
		// StorageVolumeVersionsResourceLinks.
		Link up = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(requestParams).withRel("up");
		Link storageLink = controllerLink.slash(storageId).slash(requestParams).withRel("related");		
		Link copiesLink = controllerLink.slash(storageId).slash(VERSION).slash(volumeVersionId).slash(COPY).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setStorage(storageLink);
		setCopies(copiesLink);

		// The recovery point link exists only when the caller resolved a recovery point ID, so
		// clients must treat it as optional.
		if (recoveryPointId != null) {
		    Link recoveryPointLink = controllerLink.slash(storageId).slash(RECOVERT_POINT).slash(recoveryPointId).slash(requestParams).withRel("related");		
		    setRecoverypoint(recoveryPointLink);
		}
	}
	
	void buildLinks(final StorageVolume volume) {
	    String storageId   = volume.getStorageId();
	    String serverId    = volume.getStorageServerId();
	    String volumeId    = volume.getId();
         
		WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);
		// Self is built from a separate linkTo call rather than the shared builder, so the offload
		// step below acts on this link alone.
		Link self = linkTo(StorageCatalogController.class).slash(storageId).slash(SERVER).slash(serverId).slash(VOLUME).slash(volumeId).withSelfRel();
		
		// Check whether to augment the offload
		// information if the volume was offloaded.
		OffloadUtil.augmentSelfLinkIfOffload(volume, self);

		// Up and snapshots follow the same server-scoped path as self.
		Link up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(VOLUME).withRel("up");
		Link snapshotsLink = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).withRel("related");
		
		setSelf(self);
		setUp(up);
		setSnapshots(snapshotsLink);
	}

	/**
	 * buildLinks runs first, so self, up and snapshots are set before the catalog backup link is
	 * added.
	 */
	public void buildCatalogBackupLinks(final StorageVolume volume) {
		buildLinks(volume);
		
		// The catalog backup link uses the same path as the snapshots link from buildLinks.
		final Link catalogBackupLink = linkTo(StorageCatalogController.class)
		                                      .slash(volume.getStorageId())
		                                      .slash(SERVER)
		                                      .slash(volume.getStorageServerId())
		                                      .slash(VOLUME)
		                                      .slash(volume.getId())
		                                      .slash(SNAPSHOT)
		                                      .withRel("related");
		
		setCatalogBackup(catalogBackupLink);
	}
}

/*
 * Holds the HATEOAS links for one storage LUN resource. It adds related links to storage,
 * snapshots, recovery point, versions, latest version and copies on top of the base self and up
 * links. The assembler creates an instance and calls one build method. Every path starts at
 * StorageCatalogController's mapping followed by storageType/storageId. Only the links that the
 * chosen build method sets are non-null, so the links present depend on which builder ran, and no
 * build method sets the site link.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * This class contains the necessary links for a storage lun resource and related path parameters,
 * and will be included in JSON response. 
 * 
 */
public class StorageLunResourceLinks extends BaseResourceLinks {
	
	private Link storage;
	private Link snapshots;
	private Link site;
	private Link recoverypoint;

	private Link versions;
	private Link latestversion;
	private Link copies;

	private static final String SERVER = "server";

	private static final String LUN = "lun";
	private static final String SNAPSHOT = "snapshot";
	private static final String VERSION = "version";
	private static final String RECOVERT_POINT = "recoverypoint";
	private static final String LATESTVERSION = "latest";
	private static final String COPY = "copy";
	private static final String SITE = "site";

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
	
	/**
	 * Builds catalog links under storageType/storageId/lun. The requestParams string, which the
	 * assembler gets from StorageHelper, is appended as the last path segment of every link this
	 * method creates.
	 */
	void buildCatalogLinks(String storageType, String storageId, String lunId, boolean hlo, String requestParams) {
		Link self;
		Link up;
		ControllerLinkBuilder controllerLink;
		Link snapshotsLink;
		Link recoveryPointLink;
		Link versionsLink;
		Link latestversion;

		controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

		// current resource self relation link
		self = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId).slash(requestParams)
				.withSelfRel();

		// The up link points at the LUN list, which is the same path without lunId.
		up = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(requestParams).withRel("up");

		// The snapshots link is set in both the hlo and non-hlo cases.
		snapshotsLink = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId).slash(SNAPSHOT)
				.slash(requestParams).withRel("related");
		
		// When hlo is true, only self, up and snapshots are set, and the recovery point, versions
		// and latest version links stay null.
		if(!hlo) {
			recoveryPointLink = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId)
					.slash("recoverypoint").slash(requestParams).withRel("related");
			
			versionsLink = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId)
					.slash("version").slash(requestParams).withRel("related");
			
			// The latest version path is lun/lunId/version/latest, which sits one segment below
			// the versions link.
			latestversion = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId)
					.slash(VERSION).slash(LATESTVERSION).slash(requestParams).withRel("related");
			
			setRecoverypoint(recoveryPointLink);
			setVersions(versionsLink);
			setLatestversion(latestversion);
		}
	
		setSelf(self);
		setUp(up);
		setSnapshots(snapshotsLink);

	}

	/**
	 * Builds links for one LUN version. The version id follows the same lun.lunId.sessionId
	 * pattern that the assembler writes into the primary key, so both agree when given the same
	 * lunId and sessionId.
	 */
	void buildVersionLinks(String storageType, String storageId, String lunId, Long sessionId, String snapshotName,
			String recoveryPointId, String requestParams) {
		Link self;
		Link up;
		ControllerLinkBuilder controllerLink;
		Link storageLink;
		Link copiesLink;
		Link recoveryPointLink;

		controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

		// For example, lunId abc and sessionId 7 give lun.abc.7, and a null sessionId gives
		// lun.abc.null.
		String volumeVersionId = LUN + "." + lunId + "." + sessionId;

		// current resource self relation link
		self = controllerLink.slash(storageType + "/" + storageId).slash(VERSION).slash(volumeVersionId)
				.withSelfRel();

		// Unlike self, the up link ends with requestParams, and it points back to the LUN's
		// version list.
		up = controllerLink.slash(storageType + "/" + storageId).slash(LUN).slash(lunId).slash(VERSION)
				.slash(requestParams).withRel("up");

		// The storage link targets the storage itself, which is storageType/storageId plus
		// requestParams.
		storageLink = controllerLink.slash(storageType + "/" + storageId).slash(requestParams).withRel("related");

		// Copies hang off the version id, so the path is version/lun.lunId.sessionId/copy.
		copiesLink = controllerLink.slash(storageType + "/" + storageId).slash(VERSION).slash(volumeVersionId)
				.slash(COPY).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setStorage(storageLink);
		setCopies(copiesLink);

		// The recovery point link is added only when a recovery point id was found, and its path
		// sits under the storage, not under the LUN.
		if (recoveryPointId != null) {
			recoveryPointLink = controllerLink.slash(storageType + "/" + storageId).slash(RECOVERT_POINT)
					.slash(recoveryPointId).slash(requestParams).withRel("related");

			setRecoverypoint(recoveryPointLink);
		}
	}

	/**
	 * Builds live, server-scoped links under server/serverId/lun with no requestParams segment,
	 * and sets only self, up and snapshots.
	 */
	void buildLinks(String storageType, String storageId, String serverId, String lunId) {
		Link self;
		Link up;
		ControllerLinkBuilder controllerLink;
		Link snapshotsLink;

		controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

		// current resource self relation link
		self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(LUN)
				.slash(lunId).withSelfRel();

		up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(LUN)
				.withRel("up");

		snapshotsLink = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(LUN)
				.slash(lunId).slash(SNAPSHOT).withRel("related");

		setSelf(self);
		setUp(up);
		setSnapshots(snapshotsLink);
	}

}

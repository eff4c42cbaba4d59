package com.seldevel.ecx.api.application.resource.dbfolder;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Link set for a folder resource. Which links get filled depends on whether live, catalog or
 * version links were built.
 */
public class DatabaseFolderResourceLinks extends BaseResourceLinks {
	private Link databases;
	private Link folders;
	private Link applicationview;
	private Link labelview;
	private Link instance;
	
	private Link versions;
	private Link latestversion;

	/**
	 * Ignored during JSON so that only the links themselves are serialized, not the builder used
	 * to make them.
	 */
	@JsonIgnore
	private WebMvcLinkBuilder builder;

	/**
	 * @return the databases
	 */
	public Link getDatabases() {
		return this.databases;
	}

	/**
	 * @param databases
	 *            the databases to set
	 */
	public void setDatabases(Link databases) {
		this.databases = databases;
	}

	/**
	 * @return the folders
	 */
	public Link getFolders() {
		return this.folders;
	}

	/**
	 * @param folders
	 *            the folders to set
	 */
	public void setFolders(Link folders) {
		this.folders = folders;
	}
	/**
	 * @return the application view link
	 */
	public Link getApplicationview() {
		return applicationview;
	}

	/**
	 * @param applicationview
	 *            the applicationview to set
	 */
	public void setApplicationview(Link applicationview) {
		this.applicationview = applicationview;
	}

	/**
	 * @return the instance
	 */
	public Link getInstance() {
		return instance;
	}

	/**
	 * @param instance
	 *            the instance to set
	 */
	public void setInstance(Link instance) {
		this.instance = instance;
	}

	public DatabaseFolderResourceLinks(String endPoint) {
		// Every link built from this object starts at the controller path plus endPoint. An empty
		// endPoint leaves the controller root.
		this.builder = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(endPoint);
	}

	public void buildLinks(String instanceId, String parentFolderId, String folderId, String fromParam) {
		buildLinks(this.builder, instanceId, parentFolderId, folderId, fromParam);
	}

	/**
	 * fromParam is appended as the final path segment of each link. For example, instance "i1",
	 * folder "f2" and fromParam "x" give .../instance/i1/folder/f2/x for self.
	 */
	public void buildLinks(WebMvcLinkBuilder builder, String instanceId, String parentFolderId, String folderId,
			String fromParam) {
		WebMvcLinkBuilder builderInstance = null;

		// An instanceId takes precedence over parentFolderId, so with both given the links ignore
		// the parent folder.
		if (instanceId != null) {
			builderInstance = builder.slash("instance").slash(instanceId);
			this.instance = builderInstance.slash(fromParam).withRel("related");
		} else if (parentFolderId != null) {
			builderInstance = builder.slash("folder").slash(parentFolderId);
		} else {
			builderInstance = builder;
		}
		Link self = builderInstance.slash("folder").slash(folderId).slash(fromParam).withSelfRel();
		this.setSelf(self);
		
		// Folder level details
		this.applicationview = builderInstance.slash("folder").slash(folderId).slash("applicationview").slash(fromParam).withRel("related");
		// Built from the same base as self, so all four folder links share the instance or parent
		// prefix chosen above.
		this.labelview = builderInstance.slash("folder").slash(folderId).slash("labelview").slash(fromParam).withRel("related");
		this.databases = builderInstance.slash("folder").slash(folderId).slash("database").slash(fromParam).withRel("related");
		this.folders = builderInstance.slash("folder").slash(folderId).slash("folder").slash(fromParam).withRel("related");
		
	}

	/**
	 * Links for the resource retrieved via the catalog API
	 * 
	 * @param instanceId
	 * @param parentFolderId
	 * @param folderId
	 */
	public void buildCatalogLinks(String instanceId, String parentFolderId, String folderId) {
		buildCatalogLinks(this.builder, instanceId, parentFolderId, folderId);
	}

	/**
	 * Same prefix rules as buildLinks, but each link ends in the fixed "?from=recovery" segment
	 * instead of a caller value. Only this method fills versions and latestversion.
	 */
	public void buildCatalogLinks(WebMvcLinkBuilder builder, String instanceId, String parentFolderId, String folderId) {
		WebMvcLinkBuilder builderInstance = null;
		if (instanceId != null) {
			builderInstance = builder.slash("instance").slash(instanceId);
			this.instance = builderInstance.slash("?from=recovery").withRel("related");
		} else if (parentFolderId != null) {
			builderInstance = builder.slash("folder").slash(parentFolderId);
		} else {
			builderInstance = builder;
		}
		Link self = builderInstance.slash("folder").slash(folderId).slash("?from=recovery").withSelfRel();
		this.setSelf(self);
		this.setVersions(
				builderInstance.slash("folder").slash(folderId).slash("version").slash("?from=recovery").withRel("related"));
		// The latest version link is the versions path plus "latest".
		this.setLatestversion(builderInstance.slash("folder").slash(folderId).slash("version").slash("latest")
				.slash("?from=recovery").withRel("related"));
		// Folder level details
		this.databases = builderInstance.slash("folder").slash(folderId).slash("database").slash("?from=recovery").withRel("related");
		this.folders = builderInstance.slash("folder").slash(folderId).slash("folder").slash("?from=recovery").withRel("related");
		this.applicationview = builderInstance.slash("folder").slash(folderId).slash("applicationview").slash("?from=recovery").withRel("related");
		this.labelview = builderInstance.slash("folder").slash(folderId).slash("labelview").slash("?from=recovery").withRel("related");
	}

	public void buildVersionLinks(String parentPk, String pk, String sessionId, boolean isFolderParent) {
		buildVersionLinks(this.builder, parentPk, pk, sessionId, isFolderParent);
	}

	/**
	 * No instance or parent prefix is applied; all paths start at the given builder.
	 */
	public void buildVersionLinks(WebMvcLinkBuilder builder, String parentPk, String pk, String sessionId,
			boolean isFolderParent) {
		// create versionId in the format: {objectType}.{id}.{sessionId}
		String versionId = "folder" + "." + pk + "." + sessionId;
		Link self = builder.slash("version").slash(versionId).withSelfRel();
		this.setSelf(self);
		// In this method there is no specific instance information, so
		// databases, folders,... will be relative to main controller
		// Folder level details
		this.databases = builder.slash("version").slash(versionId).slash("database").slash("?from=recovery").withRel("related");
		// Like the databases link above, this path uses "version" before the version id.
		this.folders = builder.slash("version").slash(versionId).slash("folder").slash("?from=recovery").withRel("related");
	}

	/**
	 * @return the latestversion
	 */
	public Link getLatestversion() {
		return latestversion;
	}

	/**
	 * @param latestversion
	 *            the latestversion to set
	 */
	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	/**
	 * @return the versions
	 */
	public Link getVersions() {
		return versions;
	}

	/**
	 * @param versions
	 *            the versions to set
	 */
	public void setVersions(Link versions) {
		this.versions = versions;
	}

	/**
	 * @return the labelview
	 */
	public Link getLabelview() {
		return labelview;
	}

	/**
	 * @param labelview the labelview to set
	 */
	public void setLabelview(Link labelview) {
		this.labelview = labelview;
	}
	
	
}

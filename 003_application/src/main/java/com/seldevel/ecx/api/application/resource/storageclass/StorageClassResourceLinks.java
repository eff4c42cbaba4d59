package com.seldevel.ecx.api.application.resource.storageclass;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageClassResourceLinks extends BaseResourceLinks {
	private Link instance;

	private Link versions;

	private Link latestversion;

	/**
	 * @return the instance link
	 */
	public Link getInstance() {
		return instance;
	}

	/**
	 * @param instance
	 *            the instance link to set
	 */
	public void setInstance(Link instance) {
		this.instance = instance;
	}

	@JsonIgnore
	private WebMvcLinkBuilder builder;

	/**
	 * Every link built by this object starts from the controller mapping followed by this endpoint
	 * segment.
	 */
	public StorageClassResourceLinks(String endPoint) {

		builder = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(endPoint);
	}

	/**
	 * This method builds the HATEOAS StorageClass links
	 * 
	 * @param instanceId
	 * @param labelId
	 * @param fromParam
	 */
	public void buildLinks(String instanceId, String labelId, String fromParam) {
		buildLinks(builder, instanceId, labelId, fromParam);
	}

	/**
	 * With an instance id, links nest under instance/{instanceId} and an instance link is added.
	 * Otherwise only self is set, directly under the builder.
	 */
	public void buildLinks(WebMvcLinkBuilder builder, String instanceId, String labelId, String fromParam) {
		WebMvcLinkBuilder tempSlash = null;
		if (instanceId != null) {
			tempSlash = builder.slash("instance").slash(instanceId);
			// fromParam is appended as the last path element of both the instance and self links.
			instance = tempSlash.slash(fromParam).withRel("related");
		} else {
			tempSlash = builder;
		}

		Link self = tempSlash.slash("storageclass").slash(labelId).slash(fromParam)
				.withSelfRel();
		this.setSelf(self);
	}

	/**
	 * This method builds the HATEOAS StorageClass catalog links
	 * 
	 * @param instanceId
	 * @param parentLabelId
	 * @param labelId
	 */
	public void buildCatalogLinks(String instanceId, String parentLabelId, String labelId) {
		buildCatalogLinks(builder, instanceId, parentLabelId, labelId);

	}

	/**
	 * The instance id wins over parentLabelId. When both are null, the links hang straight off the
	 * builder.
	 */
	public void buildCatalogLinks(WebMvcLinkBuilder builder, String instanceId, String parentLabelId, String labelId) {
		WebMvcLinkBuilder tempSlash = null;
		if (instanceId != null) {
			tempSlash = builder.slash("instance").slash(instanceId);
			// Catalog links always end in the fixed "?from=recovery" element instead of a
			// caller-supplied parameter.
			instance = tempSlash.slash("?from=recovery").withRel("related");
		} else if (parentLabelId != null) {
			tempSlash = builder.slash("storageclass").slash(parentLabelId);
		} else {
			tempSlash = builder;
		}

		Link self = tempSlash.slash("storageclass").slash(labelId)
				.slash("?from=recovery").withSelfRel();
		this.setSelf(self);

		// versions and latestversion are set only by the catalog builder; other builders leave
		// them null.
		this.setVersions(
				tempSlash.slash("storageclass").slash(labelId).slash("version")
						.slash("?from=recovery").withRel("related"));

		this.setLatestversion(tempSlash.slash("storageclass").slash(labelId)
				.slash("version").slash("latest").slash("?from=recovery")
				.withRel("related"));
	}

	/**
	 * This method builds the HATEOAS StorageClass links
	 * 
	 * @param parentPk
	 * @param pk
	 * @param sessionId
	 * @param isLabelParent
	 */
	public void buildVersionLinks(String parentPk, String pk, String sessionId, boolean isLabelParent) {
		buildVersionLinks(builder, parentPk, pk, sessionId, isLabelParent);

	}

	/**
	 * This method builds the HATEOAS StorageClass links
	 * 
	 * @param builder
	 * @param parentPk
	 * @param pk
	 * @param sessionId
	 * @param isLabelParent
	 */
	public void buildVersionLinks(WebMvcLinkBuilder builder, String parentPk, String pk, String sessionId,
			boolean isLabelParent) {
		// Version ids join the type, key and session with dots, e.g. pk "12" and session "34" give
		// "storageclass.12.34".
		String versionId = "storageclass" + '.' + pk + '.' + sessionId;
		Link self = builder.slash("version").slash(versionId).withSelfRel();
		this.setSelf(self);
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

}

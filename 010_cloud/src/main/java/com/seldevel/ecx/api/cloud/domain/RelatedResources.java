/*
 * Builds the response listing the resources that use a cloud provider, with the provider's own
 * fields flattened into the same JSON object.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.association.ResourceRelationshipData;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RelatedResources extends BaseResourceSupport {
	private List<RelatedResource> resources = new ArrayList<RelatedResource>();
	/**
	 * Unwrapped, so the provider's properties appear at the top level next to resources rather
	 * than under a nested key.
	 */
	@JsonUnwrapped
	private CloudProviderInfo cloudProviderInfo;

	public CloudProviderInfo getCloudProviderInfo() {
		return cloudProviderInfo;
	}

	public void setCloudProviderInfo(CloudProviderInfo cloudProviderInfo) {
		this.cloudProviderInfo = cloudProviderInfo;
	}

	public List<RelatedResource> getResources() {
		return resources;
	}

	/**
	 * A null argument is ignored, keeping resources non-null for serialization.
	 */
	public void setResources(List<RelatedResource> resources) {
		if (resources != null)
			this.resources = resources;
	}

	/**
	 * Converts each relationship node in order and adds a self link made from CloudController's
	 * mapping plus the provider id and usedby; for id 5 the link ends in /5/usedby. An empty nodes
	 * list still yields the provider with an empty resources list.
	 */
	public static RelatedResources toResource(CloudProviderInfo cloudProviderInfo, List<ResourceRelationshipData> nodes,
			HttpServletRequest request) {

		RelatedResources resource = new RelatedResources();

		resource.setCloudProviderInfo(cloudProviderInfo);
		List<RelatedResource> resourceList = new ArrayList<RelatedResource>();

		for (ResourceRelationshipData node : nodes) {
			resourceList.add(RelatedResource.toResource(node, request));
		}

		resource.setResources(resourceList);

		BaseResourceLinks links = new BaseResourceLinks();
		Link self = WebMvcLinkBuilder.linkTo(CloudController.class).slash(cloudProviderInfo.getId()).slash("usedby")
				.withSelfRel();
		links.setSelf(self);
		resource.setLinks(links);

		return resource;
	}
}

/*
 * Holds the id and type of one related resource, and its static factory builds one from a
 * relationship node.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.syncsort.dp.xsb.association.ResourceRelationshipData;

import javax.servlet.http.HttpServletRequest;

/**
 * One resource that uses a cloud provider: the related side of a resource relationship.
 */
public class RelatedResource {
	private String id;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Copies the node's related id unchanged and stores the related type as its enum constant's
	 * name(). A null type is checked first and stays null instead of throwing.
	 */
	public static RelatedResource toResource(ResourceRelationshipData node, HttpServletRequest request) {
		RelatedResource resource = new RelatedResource();
		resource.setId(node.getRelatedId());
		resource.setType(node.getRelatedType() == null ? null : node.getRelatedType().name());
		return resource;
	}
}

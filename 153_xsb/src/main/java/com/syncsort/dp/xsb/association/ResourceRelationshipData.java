package com.syncsort.dp.xsb.association;

/**
 * One recorded relationship: a resource and the resource related to it (e.g. a vSnap storage and
 * the job session replicating from it), each with its type.
 */
public class ResourceRelationshipData {

	private String resourceId;
	private ResourceRelationship.ResourceType resourceType;
	private String relatedId;
	private ResourceRelationship.ResourceType relatedType;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public ResourceRelationship.ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceRelationship.ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public ResourceRelationship.ResourceType getRelatedType() {
		return relatedType;
	}

	public void setRelatedType(ResourceRelationship.ResourceType relatedType) {
		this.relatedType = relatedType;
	}
}

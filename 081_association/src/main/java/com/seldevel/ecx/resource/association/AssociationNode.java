package com.seldevel.ecx.resource.association;

/**
 * A resource node of an association, identified by its metadata path. Id and type are derived
 * from the last segment of the path.
 */
public class AssociationNode {

	private String name;
	private String metadataPath;
	private Long sessionId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getId() {
		return metadataPath == null ? null : ResourceAssociationUtil.getResourcePk(metadataPath);
	}

	public String getType() {
		return metadataPath == null ? null : ResourceAssociationUtil.getResourceType(metadataPath);
	}
}

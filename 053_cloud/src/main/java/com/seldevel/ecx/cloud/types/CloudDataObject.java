package com.seldevel.ecx.cloud.types;

import com.seldevel.ecx.cloud.CloudPlatform;

import java.util.Date;

/**
 * The Class CloudDataObject: an object held in a cloud container.
 */
public class CloudDataObject extends CloudResource {

	/** The name. */
	protected String name;

	/** The owner. */
	protected String owner;

	/** The creation date. */
	protected Date creationDate;

	/** The object id. */
	protected String objectId;

	/** The id of the container holding the object. */
	protected String containerId;

	/** The last modified date. */
	protected Date lastModified;

	/** The size in bytes. */
	protected long size;

	/**
	 * Instantiates a new cloud data object on the given platform.
	 *
	 * @param platform the platform
	 */
	public CloudDataObject(CloudPlatform platform) {
		resourceType = ResourceType.DATAOBJECT;
		this.platformType = platform;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getOwner() {
		return this.owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public Date getCreationDate() {
		return this.creationDate;
	}

	@Override
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
}

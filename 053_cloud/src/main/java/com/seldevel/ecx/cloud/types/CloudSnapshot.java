package com.seldevel.ecx.cloud.types;

import com.seldevel.ecx.cloud.CloudPlatform;

import java.util.Date;

/**
 * The Class CloudSnapshot: a snapshot of a cloud volume.
 */
public class CloudSnapshot extends CloudResource {

	/** The name. */
	protected String name;

	/** The owner. */
	protected String owner;

	/** The creation date. */
	protected Date creationDate;

	/** The snapshot id. */
	protected String snapshotId;

	/** The description. */
	protected String description;

	/** The state. */
	protected String state;

	/** The id of the snapshotted volume. */
	protected String volumeId;

	/** The volume size. */
	protected long volumeSize;


	/** The host type. */
	protected String hostType;

	/**
	 * Instantiates a new cloud snapshot.
	 */
	public CloudSnapshot() {
		resourceType = ResourceType.SNAPSHOT;
	}

	/**
	 * Instantiates a new cloud snapshot on the given platform.
	 *
	 * @param platform the platform
	 */
	public CloudSnapshot(CloudPlatform platform) {
		this();
		this.platformType = platform;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public void setVolumeSize(long volumeSize) {
		this.volumeSize = volumeSize;
	}

	public void setHostType(String hostType) {
		this.hostType = hostType;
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

package com.seldevel.ecx.cloud.types;

import com.seldevel.ecx.cloud.CloudPlatform;

import java.util.Date;

/**
 * The Class CloudVolume: a cloud block volume.
 */
public class CloudVolume extends CloudResource {

	/** The name. */
	protected String name;

	/** The owner. */
	protected String owner;

	/** The creation date. */
	protected Date creationDate;

	/** The volume id. */
	protected String volumeId;

	/** The size. */
	protected long size;


	/** The state. */
	protected String state;

	/** The id of the snapshot the volume was made from. */
	protected String snapshotId;


	/** The host type. */
	protected String hostType;

	/**
	 * Instantiates a new cloud volume on the given platform.
	 *
	 * @param platform the platform
	 */
	public CloudVolume(CloudPlatform platform) {
		resourceType = ResourceType.VOLUME;
		this.platformType = platform;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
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

package com.seldevel.ecx.cloud.types;

import com.seldevel.ecx.cloud.CloudPlatform;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class CloudResource: the common base of cloud containers, data objects, volumes and snapshots.
 * It is a catalog record too (host, type, session, protection info come from DTOProviderBase).
 */
public abstract class CloudResource extends DTOProviderBase {

	/** The resource type, set by each subclass. */
	protected ResourceType resourceType = ResourceType.UNKNOWN;

	/** The platform type. */
	protected CloudPlatform platformType;

	/** The provider-specific properties. */
	protected Map<String, String> properties = new HashMap<>();

	public ResourceType getResourceType() {
		return resourceType;
	}

	public CloudPlatform getPlatformType() {
		return platformType;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getOwner();

	public abstract void setOwner(String owner);

	public abstract Date getCreationDate();

	public abstract void setCreationDate(Date creationDate);
}

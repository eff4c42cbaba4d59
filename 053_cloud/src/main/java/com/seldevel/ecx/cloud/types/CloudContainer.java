package com.seldevel.ecx.cloud.types;

import com.seldevel.ecx.cloud.CloudPlatform;

import java.util.Date;

/**
 * The Class CloudContainer.
 */
public class CloudContainer extends CloudResource {
	
	/** The container id. */
	protected String containerId;
	
	/** The name. */
	protected String name;
	
	/** The owner. */
	protected String owner;
	
	/** The creation date. */
	protected Date creationDate;
	
	/** The minioPolicy Permissions on Object. */
	protected String minioPolicy; 
	
	/**
	 * Gets the minioPolicy Permissions on Object.
	 *
	 * @return the minioPolicy Permissions on Object
	 */
	public String getMinioPolicy() {
		return minioPolicy;
	}

	/**
	 * Sets the minioPolicy Permissions on Object
	 *
	 * @param minioPolicy Permissions on Object
	 */
	public void setMinioPolicy(String minioPolicy) {
		this.minioPolicy = minioPolicy;
	}

	/**
	 * Instantiates a new cloud container.
	 */
	public CloudContainer() {
		// Every container starts with resourceType CONTAINER.
		resourceType = ResourceType.CONTAINER;
	}
	
	/**
	 * Instantiates a new cloud container.
	 *
	 * @param platform the platform
	 */
	public CloudContainer(CloudPlatform platform) {
		// this() runs first, so resourceType is already CONTAINER when platformType is set.
		this();
		this.platformType = platform;
	}

	/** The protection configuration. */
	protected ContainerProtectionConfiguration protectionConfiguration;

	/**
	 * Boxed Boolean: it stays null until the setter runs, which is distinct from false.
	 */
	protected Boolean hasLifecycleConfiguration;

	/**
	 * Also null until set, which is separate from hasLifecycleConfiguration.
	 */
	protected Boolean hasArchiveLifecycleConfiguration;
	
	/**
	 * Gets the container id.
	 *
	 * @return the container id
	 */
	public String getContainerId() {
		return this.containerId;
	}
	
	/**
	 * Sets the container id.
	 *
	 * @param id the new container id
	 */
	public void setContainerId(String id) {
		this.containerId = id;
	}
	
	/**
	 * Gets the protection configuration.
	 *
	 * @return the protection configuration
	 */
	public ContainerProtectionConfiguration getProtectionConfiguration() {
		return this.protectionConfiguration;
	}
	
	/**
	 * Sets the protection configuration.
	 *
	 * @param protectionConfiguration the new protection configuration
	 */
	public void setProtectionConfiguration(ContainerProtectionConfiguration protectionConfiguration) {
		this.protectionConfiguration = protectionConfiguration;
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

	/**
	 * May return null; auto-unboxing the result without a null check throws NullPointerException.
	 */
	public Boolean getHasLifecycleConfiguration() {
		return hasLifecycleConfiguration;
	}

	public void setHasLifecycleConfiguration(Boolean hasLifecycleConfiguration) {
		this.hasLifecycleConfiguration = hasLifecycleConfiguration;
	}


	/**
	 * May return null, like getHasLifecycleConfiguration.
	 */
	public Boolean getHasArchiveLifecycleConfiguration() {
		return hasArchiveLifecycleConfiguration;
	}

	public void setHasArchiveLifecycleConfiguration(Boolean hasArchiveLifecycleConfiguration) {
		this.hasArchiveLifecycleConfiguration = hasArchiveLifecycleConfiguration;
	}
}

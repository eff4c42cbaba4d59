/*
 * Mutable record with plain getters and setters; every field starts as null and is stored exactly
 * as set, so reported values such as version or osVersion stay text, not parsed numbers.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Catalog record of a registered storage: its registration (id, comment, creator) and what the
 * storage reported about itself (system id and name, OS version, version, initialization status).
 */
public class StorageCatalogStorage extends StorageCatalogObject {

	/**
	 * A boxed Long, so a record can carry no id at all (null) rather than zero; unboxing a null id
	 * throws NullPointerException.
	 */
	private Long id;
	private String comment;
	/**
	 * The creator is held as an id string, not as a user object.
	 */
	private String creatorId;
	private String systemId;
	private String systemName;
	private String osVersion;
	private String version;
	private String initializedStatus;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInitializedStatus() {
		return initializedStatus;
	}

	public void setInitializedStatus(String initializedStatus) {
		this.initializedStatus = initializedStatus;
	}
}

/*
 * Immutable description of one storage type: identifier, display name, version and image URL, plus
 * a case-insensitive test of whether a type string names it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider;

public class StorageType {

	private final String id;
	private final String displayName;
	private final String version;
	private final String imageUrl;
	
	
	public StorageType(String id, String displayName, String version, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.version = version;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getVersion() {
		return version;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * A null type never matches. Otherwise case is ignored, so "Disk" matches an id of "disk".
	 */
	public boolean accepts(String type) {
		if (type == null) {
			return false;
		}
		return type.equalsIgnoreCase(id);
	}
}

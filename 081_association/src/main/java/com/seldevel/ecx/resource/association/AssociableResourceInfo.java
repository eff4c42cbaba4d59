/*
 * Holds a resource's metadata path, type and id; getKey joins type and id with a colon, so type
 * "vm" and id "42" give "vm:42".
 */
package com.seldevel.ecx.resource.association;

public class AssociableResourceInfo {
	private final String metadataPath;
	private final String type;
	private final String id;
	
	public AssociableResourceInfo( String metadataPath, String type, String id ) {
		this.metadataPath = metadataPath;
		this.type = type;
		this.id = id;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}
	
	public String getKey() {
		return type + ":" + id;
	}
}

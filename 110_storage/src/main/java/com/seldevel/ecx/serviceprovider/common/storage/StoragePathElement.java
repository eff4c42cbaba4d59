package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * One step of a storage path: the object's type (e.g. "volume"), id and name, taken from the path
 * object when the element is made.
 */
public class StoragePathElement {

	private final String type;

	private final String id;

	private final String name;

	public StoragePathElement(StoragePathObject pathObject) {
		StorageObjectType objectType = pathObject.getStorageObjectType();
		this.type = objectType != null ? objectType.toString() : null;
		this.id = pathObject.getId();
		this.name = pathObject.getName();
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

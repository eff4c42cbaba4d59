/*
 * Places a storage object in a parent chain and answers questions about its ancestors.
 * getParentKey and getSiteId ask only the direct parent, and getSiteId hands the site lookup on to
 * that parent. getStorage and getServer search the whole chain through getParentOfType, and the id
 * getters return null when no such ancestor exists. The object type is fixed at construction, and
 * isInPath is always true here.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

public abstract class BaseStoragePathObject extends StorageObjectImpl implements StoragePathObject {

	public static final String UNIQUE_ID_DELIMETER = "-";

	private StorageObjectType storageObjectType;

	public BaseStoragePathObject(final StorageObjectType storageObjectType, final String key, final String id, final String name, final String storageType) {
		super(key, id, name, storageType);
		this.storageObjectType = storageObjectType;
	}

	@Override
	public String getParentKey() {
		StoragePathObject parent = getPathParent();
		if (parent == null)
			return null;
		return getPathParent().getKey();
	}

	public Storage getStorage() {
		return getParentOfType(this, Storage.class);
	}

	public StorageServer getServer() {
		return getParentOfType(this, StorageServer.class);
	}

	@Override
	public String getStorageServerId() {
		StorageServer server = getServer();
		if (server == null)
			return null;
		return getServer().getId();
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	public String getStorageId() {
		Storage storage = getStorage();
		if (storage == null)
			return null;
		return getStorage().getId();
	}

	@Override
	public String getSiteId() {
		StoragePathObject parent = getPathParent();
		if (parent == null)
			return null;
		return getPathParent().getSiteId();
	}

	/**
	 * Returns the nearest object of the given type, checking the start object before its parents,
	 * so a Storage or StorageServer finds itself. An object whose grandparent is the Storage
	 * reaches it after two recursive calls, and the walk returns null once getPathParent runs out.
	 * The unchecked cast holds because isInstance was tested first.
	 */
	private static <T extends StorageObject> T getParentOfType(StoragePathObject rootStorageObject, Class<T> type) {
		if (rootStorageObject == null)
			return null;
		if (type.isInstance(rootStorageObject))
			return (T) rootStorageObject;
		return getParentOfType(rootStorageObject.getPathParent(), type);
	}

	@Override
	public StorageObjectType getStorageObjectType() {
		return storageObjectType;
	}
}

package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

/**
 * Base for all IBM SVC objects, all with type "ibmsvc". Storage and server are found by walking
 * getParent(), so every object must have a parent chain that reaches them.
 */
public abstract class IbmSvcStorageObject extends StorageObjectImpl {

	abstract IbmSvcStorageObject getParent();

	public IbmSvcStorageObject(String key, String id, String name) {
		super(key, id, name, "ibmsvc");
	}

	public IbmSvcStorage getStorage() {
		if (this instanceof IbmSvcStorage) {
			return (IbmSvcStorage) this;
		}
		return getParent().getStorage();
	}

	public IbmSvcStorageServer getServer() {
		if (this instanceof IbmSvcStorageServer) {
			return (IbmSvcStorageServer) this;
		}
		return getParent().getServer();
	}

	public String getStorageId() {
		return getStorage().getId();
	}

	@Override
	public String getStorageServerId() {
		return getServer().getId();
	}

	@Override
	public String getSiteId() {
		return getStorage().getSiteId();
	}

}

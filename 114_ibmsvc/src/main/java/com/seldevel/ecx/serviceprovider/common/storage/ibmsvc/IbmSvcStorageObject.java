/*
 * Base for the SVC storage objects: tags each one with the type "ibmsvc" and links it to its
 * parent. Storage and server are found by walking up getParent until an object of that type is
 * reached, so a subclass only has to name its direct parent. Storage id, server id and site id are
 * derived the same way. getStorageObjectType maps the interface an object implements to a catalog
 * object type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.*;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

public abstract class IbmSvcStorageObject extends StorageObjectImpl implements StoragePathObject {

	abstract IbmSvcStorageObject getParent();

	public IbmSvcStorageObject(String key, String id, String name) {
		super(key, id, name, "ibmsvc");
	}

	/**
	 * Recurses through parents, so every chain below a storage must end at an IbmSvcStorage.
	 */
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

	public String getParentKey() {
		return getParent() == null ? null : getParent().getKey();
	}

	public boolean isInPath() {
		return true;
	}

	public StoragePathObject getPathParent() {
		return getParent();
	}

	/**
	 * Checks run in order and the first match wins, so an object that implements several of these
	 * interfaces gets the earliest one listed. An object matching none is reported as REPLICATION.
	 */
	public StorageObjectType getStorageObjectType() {
		if (this instanceof StorageReplicationVolume) return StorageObjectType.REPLICATION_VOLUME;
		if (this instanceof StorageReplicationGroup) return StorageObjectType.REPLICATION_GROUP;
		if (this instanceof Storage) return StorageObjectType.STORAGE;
		if (this instanceof StorageServer) return StorageObjectType.SERVER;
		if (this instanceof StorageVolume) return StorageObjectType.VOLUME;
		if (this instanceof StorageSnapshot) return StorageObjectType.SNAPSHOT;
		if (this instanceof StorageHost) return StorageObjectType.HOST;
		if (this instanceof StorageLun) return StorageObjectType.LUN;
		if (this instanceof StoragePool) return StorageObjectType.POOL;
		if (this instanceof StorageNetInterface) return StorageObjectType.NET_INTERFACE;
		if (this instanceof StorageConsistencyGroupSnapshot) return StorageObjectType.CONSISTENCY_GROUP_SNAPSHOT;
		if (this instanceof StorageConsistencyGroup) return StorageObjectType.CONSISTENCY_GROUP;
		if (this instanceof StorageSplitTask) return StorageObjectType.SPLIT_TASK;
		if (this instanceof StorageVolumeRestore) return StorageObjectType.VOLUME_RESTORE;
		return StorageObjectType.REPLICATION;
	}

}

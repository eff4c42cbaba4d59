package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

/**
 * Common base for the catalog records that storage objects hand out about themselves. It is kept
 * apart from StorageCatalogObject (the records read back from the catalog); setCommonProperties
 * copies the shared fields over from one of those.
 */
public class PluginStorageCatalogObject extends DTOProviderBase {

	private Map<?, ?> nativeObject;

	private String storageType;

	private String storageId;

	private String storageServerId;

	private String hostName;

	public PluginStorageCatalogObject() {
	}

	public PluginStorageCatalogObject(String primaryKey) {
		setPrimaryKey(primaryKey);
	}

	public PluginStorageCatalogObject(String primaryKey, String name) {
		setPrimaryKey(primaryKey);
		setName(name);
	}

	/**
	 * Copies the identifying fields of a catalog record: key, name, storage type, storage, server,
	 * host, site and native object. A null object throws NullPointerException.
	 */
	public void setCommonProperties(StorageCatalogObject object) {
		setPrimaryKey(object.getPrimaryKey());
		setName(object.getName());
		setStorageType(object.getStorageType());
		setStorageId(object.getStorageId());
		setStorageServerId(object.getStorageServerId());
		setHostName(object.getHostName());
		setHost(object.getHost());
		setSiteId(object.getSiteId());
		setProviderNodeId(object.getProviderNodeId());
		setNativeObject(object.getNativeObject());
	}

	public Map<?, ?> getNativeObject() {
		return nativeObject;
	}

	public void setNativeObject(Map<?, ?> nativeObject) {
		this.nativeObject = nativeObject;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}

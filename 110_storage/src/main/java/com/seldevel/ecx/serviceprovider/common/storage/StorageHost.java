/*
 * Defines a host in the path tree: the server key it belongs to, its FC or iSCSI connectivity,
 * mapping a LUN to it, and deleting it. mapLun takes a boxed LUN number, which may be null.
 * destroy takes a free-form parameter map, and both calls can fail with a connection exception or
 * an operation-specific one.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;

import java.util.Map;

public interface StorageHost extends StoragePathObject {

	/**
	 * The protocols by which a host reaches the array, as the providers' hosts report them.
	 */
	enum Type {
		FC, ISCSI, FC_AND_ISCSI, UNKNOWN
	}

	public String getStorageServerKey();
	
	public boolean isServerGroup(String virtualServerGroupId);
	
	public void mapLun(StorageLun lun, Integer lunNumber) throws StorageConnectionException, StorageHostLunMapException;
	
	public boolean isFc();
	
	public boolean isIcsi();

	public PluginStorageCatalogHost getCatalogObject();

	public void destroy(Map<String, Object> params) throws StorageConnectionException, StorageHostDestroyException;
}

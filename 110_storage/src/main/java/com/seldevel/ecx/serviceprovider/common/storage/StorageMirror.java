/*
 * Storage object for a mirror that links to its catalog record and can be destroyed.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorDestroyException;

import java.util.Map;

/**
 * Represents a storage mirror.
 */
public interface StorageMirror extends StorageObject {

	
	public StorageCatalogMirror getCatalogObject();
	
	/**
	 * Takes loosely typed parameters and throws separate checked exceptions for a lost connection
	 * and a failed destroy.
	 */
	public void destroy(Map<String, Object> params) throws StorageConnectionException, StorageMirrorDestroyException;

}

/*
 * Defines a folder in the path tree by its path, its size as a string, and the ids of its volume
 * and pool. getFolderVolume and getFolderPool return those objects through storage calls that can
 * fail with connection or lookup exceptions. destroyStorageFolder does nothing unless overridden.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

public interface StorageFolder extends StoragePathObject {

	public String getPath();
	public String getVolumeId();
	public String getPoolId();
	public String getSize();

	public StorageVolume getFolderVolume() throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException;
	public StoragePool getFolderPool() throws StorageConnectionException, StoragePoolGetException;

	default public void destroyStorageFolder() {
	}
}

/*
 * Restores a snapshot to a volume as a task. Callers set the relationship type, snapshot,
 * destination volume, server, new name, pools and session, then call start(), which returns a
 * StorageVolumeRestoreTask. getVolumeRestoreTask gives the task again. start() declares
 * pool-lookup, create and mount exceptions, so a restore may create and mount a new volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException;

public interface StorageVolumeRestore {
	/**
	 * The three relationship types match the task's isPrimary, isMirror and isVault queries.
	 */
	public enum RelationshipType {
		PRIMARY, VAULT, MIRROR
	};
	
	public void setRelationshipType(RelationshipType relationshipType);
	
	public void setSnapshot(StorageSnapshot snapshot);
	
	public void setDestinationVolume(StorageVolume destinationVolume);
	
	public void setNewStorageServer(StorageServer storageServer);

	public void setNewName(String newName);

	public void setStoragePoolIds(String[] newStoragePoolIds);

	public void setStorageSession(StorageSession storageSession);

	public StorageVolumeRestoreTask start() throws StorageConnectionException, StorageVolumeRestoreException, StorageVolumeCreateException, StoragePoolGetException, StorageVolumeMountException;
	
	public StorageVolumeRestoreTask getVolumeRestoreTask() throws StorageConnectionException, StorageVolumeRestoreException;
}

/*
 * Tracks a running volume restore: its progress and error state, whether the restore targets a
 * different or a new volume, the relationship type, and the snapshot and volumes involved.
 * postOperation completes the task.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

public interface StorageVolumeRestoreTask extends StorageTask  {

	public void postOperation() throws StorageConnectionException, StorageTaskUpdateException;

	public boolean isError();

	public Integer getPercentageComplete();

	public boolean isRestoreToDifferentVolume();

	public boolean isRestoreToNewVolume();
	
	public boolean isPrimary();

	public boolean isMirror();

	public boolean isVault();

	public StorageSnapshot getSnapshot();
	
	public StorageVolume getVolume();
	
	public StorageVolume getSourceVolume();

	public StorageVolume getDestinationVolume();
}

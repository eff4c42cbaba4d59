/*
 * Combines the task and storage-object contracts, adding a completion percentage and the name and
 * key of a volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

public interface StorageSplitTask extends StorageTask, StorageObject {
	Integer getPercentageComplete();
	String getVolumeName();
	String getVolumeKey();

	/**
	 * Callers of update must handle both a connection failure and a task-update failure.
	 */
	@Override
	void update() throws StorageConnectionException, StorageTaskUpdateException;
}

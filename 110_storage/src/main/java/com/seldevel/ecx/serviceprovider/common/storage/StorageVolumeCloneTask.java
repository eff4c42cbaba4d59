/*
 * Tracks one asynchronous volume clone started by cloneAsync, exposing progress, status and error
 * text, the source snapshot and volume, and the resulting clone. It can be cancelled through the
 * task.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

public interface StorageVolumeCloneTask extends StorageTask {
	public void cancel() throws StorageConnectionException, StorageTaskUpdateException;

	String getStatusMessage();

	boolean isError();

	String getErrorMessage();

	Integer getPercentageComplete();

	String getTransferred();

	StorageSnapshot getSnapshot();

	StorageVolume getSourceVolume();

	/**
	 * Dereferences getSourceVolume, so a task whose source volume is null throws
	 * NullPointerException here.
	 */
	default String getSourceVolumeName() {
		return this.getSourceVolume().getName();
	}

	StorageVolume getCloneVolume();

	/**
	 * Null unless an implementation overrides it.
	 */
	default String getSessionId() {
		return null;
	}
}

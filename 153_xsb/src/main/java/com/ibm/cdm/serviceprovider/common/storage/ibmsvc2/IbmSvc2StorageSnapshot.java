package com.ibm.cdm.serviceprovider.common.storage.ibmsvc2;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;

/**
 * A FlashCopy 2.0 volume snapshot as a storage snapshot.
 * No storage provider of type ibmsvc2 stands in the code (113 lists none and no API registers one), so nothing
 * makes these objects; this base holds what the application catalogers (130) read from them.
 */
public abstract class IbmSvc2StorageSnapshot implements StorageSnapshot {

	private final IBMSVC2VolumeSnapshot snapshot;

	protected IbmSvc2StorageSnapshot(IBMSVC2VolumeSnapshot snapshot) {
		this.snapshot = snapshot;
	}

	public IBMSVC2VolumeSnapshot getSnapshot() {
		return snapshot;
	}
}

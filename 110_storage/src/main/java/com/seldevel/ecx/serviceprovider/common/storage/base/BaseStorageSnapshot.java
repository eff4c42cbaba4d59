/*
 * Gives storage-snapshot objects a shared base. The constructor registers each instance with the
 * path-object superclass as a SNAPSHOT. Every accessor and operation here throws
 * UnsupportedOperationException until a subclass overrides it. These cover the owning volume and
 * consistency-group snapshot ids, creation time, the catalog record, destroy, the status check,
 * and the related incremental and destination volumes and snapshots.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;

import java.util.Date;

public abstract class BaseStorageSnapshot extends BaseStoragePathObject
   implements StorageSnapshot
{

	/**
	 * The object type is fixed to SNAPSHOT. The four strings pass to the superclass in order.
	 */
	public BaseStorageSnapshot(final String givenUniqueKey,
	   final String givenId, final String givenName,
	   final String givenStorageType) {
		super(StorageObjectType.SNAPSHOT, givenUniqueKey, givenId, givenName,
		   givenStorageType);
	}

	@Override
	public String getVolumeId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getConsistencyGroupSnapshotId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isGroupCloneRequired() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a mutable java.util.Date. It throws here instead of returning null.
	 */
	@Override
	public Date getCreationTime() {
		throw new UnsupportedOperationException();
	}

	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {
		throw new UnsupportedOperationException();
	}

	/**
	 * destroy and checkStatus declare the connection and snapshot exceptions, but here they raise
	 * only the unchecked UnsupportedOperationException.
	 */
	@Override
	public void destroy()
	   throws StorageConnectionException, StorageSnapshotDestroyException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkStatus()
	   throws StorageConnectionException, StorageSnapshotGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * getIncVolume declares checked exceptions, while the destination-volume and
	 * incremental-snapshot getters declare none. All three throw here.
	 */
	@Override
	public StorageVolume getIncVolume()
	   throws StorageConnectionException, StorageSnapshotGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageSnapshot getIncrementalSnapshot() {
		throw new UnsupportedOperationException();
	}

}

package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.util.CloudStorage;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageSnapshotTypes;

import java.util.Date;

/**
 * This is the interface that represents a snapshot on a filesystem
 */
public interface StorageSnapshot extends StoragePathObject, Offloadable {

	/**
	 * Returns the ID of the volume, this snapshot belongs to.
	 * @return
	 */
	String getVolumeId();

	/**
	 * Used to return the unique ID of the consistency group snapshot in the storage
	 * @return String consistency group snapshot ID
	 */
	String getConsistencyGroupSnapshotId();

	boolean isGroupCloneRequired();

	Date getCreationTime();
	
	/**
	 * Allows to retrieve the catalog representation of the volume. Method is only useful for plug-in developers.
	 * 
	 * @return
	 */
	PluginStorageCatalogSnapshot getCatalogObject();

	/**
	 * Destroy the snapshot
	 *
	 * @throws StorageConnectionException connectivity issue with the storage
	 * @throws StorageSnapshotDestroyException any other issue that prevented the snapshot to be destroyed
	 * @throws StorageSnapshotPendingException snapshot cannot be destroyed right now, it has to wait for any other pending operations
	 * @throws StorageSnapshotLockedException any physical or administrative lock held by the storage
	 */
	void destroy()
			throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotPendingException, StorageSnapshotLockedException, StorageSnapshotDeleteClonePresentException;

	/**
	 * Destroy the snapshot from the cloud
	 *
	 * @throws StorageConnectionException connectivity issue with the storage
	 * @throws StorageSnapshotDestroyException any other issue that prevented the snapshot to be destroyed
	 * @throws StorageSnapshotPendingException snapshot cannot be destroyed right now, it has to wait for any other pending operations
	 * @throws StorageSnapshotLockedException any physical or administrative lock held by the storage
	 */
	default void destroy(String hostName,String bucketName)
			throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotPendingException, StorageSnapshotLockedException, StorageSnapshotDeleteClonePresentException{}
	

	/**
	 * fetches the details of the cloud instance
	 * 
	 * @return
	 */
	
	default String getCloudAddresss()  {
		
		// The default returns null, so callers must handle a snapshot that has no cloud address.
		return null;
		
	}
	


	/**
	 * Check for the snapshot status. Once this method is invoked, the snapshot object should be ready
	 * for being used.
	 * Can throw this exception if the snapshot cannot be used for any reason. This includes cases
	 * where the user does not have enough permissions to perform the snapshot getter operation.
	 *
	 * @throws StorageConnectionException connectivity issue with the storage
	 * @throws StorageSnapshotGetException any issue that prevents the snapshot to be used
	 */	
	void checkStatus() throws StorageConnectionException, StorageSnapshotGetException;

	/**
	 * Get an aggregator for the volume associated with this snapshot.
	 * This should be used only for incremental snapshots, though it is not mandatory.
	 *
	 * @return
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotGetException
	 */
	StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException;
	
	/**
	 * Returns the volume to be used for creating the incremental snapshot
	 *
	 * @return
	 */
	StorageVolume getSnapshotDestinationVolume();

	/**
	 * get the incremental snapshot
	 * 
	 * @return
	 */
	StorageSnapshot getIncrementalSnapshot();

	/**
	 * Get the ID of the version of this snapshot. For example, in cloud storage this is the ID associated
	 * with version of the file which represents a snapshot.
	 * @return
	 */
	public String getVersionId();

	/**
	 * Get partner type.
	 * @return
	 */
	String getOffloadPartnerType();

	/**
	 * Both offload checks depend only on getOffloadPartnerType(). Whatever that returns decides
	 * cloud and archive classification through CloudStorage.
	 */
	@Override
	default boolean isCloudOffload() {
		return CloudStorage.isCloudPartnerType(getOffloadPartnerType());
	}

	/**
	 * Uses the same partner type as isCloudOffload, so the two checks always see the same input.
	 */
	@Override
	default boolean isArchiveOffload() {
		return CloudStorage.isArchivePartnerType(getOffloadPartnerType());
	}

	/**
	 * Get offload provider id.
	 * @return
	 */
	String getOffloadProviderId();

	/**
	 * Defaults to no split support; an implementation that can split must override this.
	 */
	default StorageVolume.SplitSupport getSplitSupported() {
		return StorageVolume.SplitSupport.NONE;
	}

	/**
	 * Get number of seconds after epoch
	 *
	 * @return
	 */
	default Long getCreationTimeInSeconds() {
		// The default throws, so only call this on implementations known to override it, or catch
		// UnsupportedOperationException.
		throw new UnsupportedOperationException(" operation not supported");
	}

	/**
	 *  Get snapshot type.
	 * @return
	 */
	default String getSnapshotType() { return StorageSnapshotTypes.getStorageType(getOffloadPartnerType(), getOffloadProviderId()); }

	/**
	 * Set the volume
	 */
	default void setVolume(StorageVolume volume) {}

}

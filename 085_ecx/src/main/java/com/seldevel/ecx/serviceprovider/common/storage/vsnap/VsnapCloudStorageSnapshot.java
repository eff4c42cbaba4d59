/*
 * Wraps a vSnap snapshot whose partner type is cloud as a storage snapshot, and rejects any other
 * type at construction. Unlike the archive snapshot, it takes its id from the two-argument parent
 * constructor. Deletion and the version getters read the partner fields of the inherited
 * vSnapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;

public class VsnapCloudStorageSnapshot extends VsnapStorageSnapshot {
	
	public VsnapCloudStorageSnapshot(VsnapStorageServer storageServer,
		VsnapSnapshot snapshot) throws StorageException {
		
		super(storageServer, snapshot);
		
		// Null is tested before equalsIgnoreCase is called. The match ignores case, so Cloud or
		// CLOUD pass and archive fails.
		if (
			vSnapshot.getPartner_type() == null 
				|| 
			!vSnapshot.getPartner_type().equalsIgnoreCase("cloud")) {
			
			throw new StorageException(getStorage(), getServer(), "Not a cloud snapshot", null);

		}

	}

	@Override
	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException,
			 StorageSnapshotPendingException,
			StorageSnapshotLockedException, StorageSnapshotDeleteClonePresentException {
		// Deletion is keyed by partner type, partner id and snap version rather than by the
		// snapshot id.
		storageServer.destroyCloudSnapshot(vSnapshot.getPartner_type(), vSnapshot.getPartner_id(), vSnapshot.getSnap_version(), this);
	}

	@Override
	public String getOffloadPartnerId() {
		return vSnapshot.getPartner_id();
	}

	/**
	 * Get the snap version of the current snapshot on the cloud
	 * @return the cloud snapshot version
	 */
	public String getCloudSnapVersion() {
		return vSnapshot.getSnap_version();
	}

	/**
	 * Get the snap version of the parent snapshot on the cloud.
	 * @return the parent snapshot version on the cloud
	 */
	public String getCLoudParentSnapVersion(){
		return vSnapshot.getParent_snap_version();
	}



}

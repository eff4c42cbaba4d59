/*
 * Wraps a vSnap snapshot whose partner type is archive as a storage snapshot, and rejects any
 * other type at construction. Deletion and the version getters read the partner type, partner id
 * and snap version held in the inherited vSnapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;

public class VsnapArchiveStorageSnapshot extends VsnapStorageSnapshot {

	public VsnapArchiveStorageSnapshot(VsnapStorageServer storageServer,
			VsnapSnapshot snapshot) throws StorageException {

		// The id joins the server id, the literal snapshotArchive and the snapshot id with dots,
		// so server s1 and snapshot 42 give s1.snapshotArchive.42.
		super(storageServer.getId() + "."
				+ "snapshotArchive" + "."
				+ snapshot.getSnapshot_Id(), storageServer, snapshot);

		// Null is tested first because equalsIgnoreCase is then called on the partner type. The
		// match ignores case, so ARCHIVE passes.
		if (
			vSnapshot.getPartner_type() == null
				||
			!vSnapshot.getPartner_type().equalsIgnoreCase("archive")) {

			throw new StorageException(getStorage(), getServer(), "Not a Archive cloud snapshot", null);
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


	public String getCloudSnapVersion() {
		return vSnapshot.getSnap_version();
	}

	public String getCLoudParentSnapVersion() {
		return vSnapshot.getParent_snap_version();
	}
}

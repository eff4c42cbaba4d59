/*
 * Wraps one OSSM replication relationship between a source and a target storage server as a
 * StorageReplication. It is registered under the source server and uses the relationship id as
 * both its id and its name. It answers read-only queries from the stored Relationship: the catalog
 * object, the last replicated snapshot id and the remote volume id. The abort, delete, update,
 * done, progress, status and snapshot-name calls throw UnsupportedOperationException, and
 * isProgressSupported reports false so callers can avoid the progress calls.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Relationship;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class OssmStorageReplication extends OssmBaseStoragePathObject implements StorageReplication {

	private OssmStorageServer sourceServer;
	private OssmStorageServer targetServer;
	/**
	 * The source of every value the accessors below return.
	 */
	private Relationship replicationRelationship;

	public OssmStorageReplication(OssmStorageServer sourceServer, OssmStorageServer targetServer, Relationship relationship) {
		// The relationship id is turned into a string and used for both the object id and its
		// name, and the source server becomes the owning server.
		super(sourceServer, StorageObjectType.REPLICATION, String.valueOf(relationship.getRelationshipId()), String.valueOf(relationship.getRelationshipId()));
		this.sourceServer = sourceServer;
		this.targetServer = targetServer;
		this.replicationRelationship = relationship;
	}

	@Override
	public void abort(String Type) throws StorageConnectionException, StorageReplicationAbortException,
			StorageOffloadException, StorageReplicationCompletedAbortException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(ReplicationParams options) throws StorageConnectionException, StorageReplicationUpdateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume done(ReplicationParams options)
			throws StorageConnectionException, StorageReplicationDoneException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Progress progress(ReplicationParams options, boolean isIncremental)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Progress progress(StorageConsistencyGroupSnapshot snapshotId)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Status getStatus() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isProgressSupported() {
		// Reports false, matching the progress methods that throw UnsupportedOperationException.
		return false;
	}


	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		// The catalog entry is built from this object, the raw relationship, and the storage and
		// server held by the base class.
		return StorageCatalogUtil.getReplicationCatalogObject(this, replicationRelationship, getStorage(), getServer());
	}

	@Override
	public String getLastReplicatedSnapshotId() {
		// Returns the last successful snapshot id held in the relationship, as text.
		return String.valueOf(this.replicationRelationship.getLastSuccessSnapshotId());
	}

	@Override
	public String getLastReplicatedSnapshoName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getRemoteVolumeId() {
		// Checked first because String.valueOf on a null object returns the text "null". Here a
		// missing remote volume yields a real null.
		if(this.replicationRelationship.getRemoteVolumeId() != null){
			return String.valueOf(this.replicationRelationship.getRemoteVolumeId());
		}
		return null;
	}
	
}

/*
 * Gives replication-group objects a shared base. The constructor registers each instance with the
 * path-object superclass as a REPLICATION_GROUP. Every replication operation and accessor in this
 * class throws UnsupportedOperationException. A subclass for a storage type that offers group
 * replication overrides the operations it supports. A caller that reaches a method left
 * un-overridden gets that unchecked exception rather than one of the declared storage exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

public abstract class BaseStorageReplicationGroup extends BaseStoragePathObject implements StorageReplicationGroup
{

	/**
	 * The object type is fixed to REPLICATION_GROUP, so a subclass supplies only the key, id, name
	 * and storage type strings, which are passed to the superclass in that order.
	 */
	public BaseStorageReplicationGroup(final String givenUniqueKey,
	   final String givenId, final String givenName,
	   final String givenStorageType) {
		super(StorageObjectType.REPLICATION_GROUP, givenUniqueKey, givenId,
		   givenName, givenStorageType);
	}

	/**
	 * The prepare and start methods for asynchronous snapshot replication, and the getter for its
	 * snapshot, all throw here. None of the three keeps state for the others, so a subclass that
	 * offers this mode must override all of them.
	 */
	@Override
	public void prepareAsyncSnapshotReplication(
	   StorageReplication.ReplicationParams replicationParams, final String suffix,
	   final StorageParams storageParams) throws StorageConnectionException,
	   StorageReplicationPrepareException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startAsyncSnapshotReplication()
	   throws StorageConnectionException, StorageReplicationStartException {

		throw new UnsupportedOperationException();

	}

	@Override
	public StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot()
	   throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The synchronous form returns the consistency-group snapshot directly instead of splitting
	 * the work into prepare, start and get steps. It throws here until it is overridden.
	 */
	@Override
	public StorageConsistencyGroupSnapshot startSnapshotReplication(
	   StorageReplication.ReplicationParams replicationParams, final String suffix)
	      throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startVolumeReplication(final String prefix)
	   throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The source and target group and server accessors declare no checked exceptions.
	 * UnsupportedOperationException is therefore the only failure they can raise from this class.
	 */
	@Override
	public StorageConsistencyGroup getSource() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getTarget() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getReplicationSourceServer() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getReplicationTargetServer() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Maps a target volume id to its source volume id. It throws here for any argument, including
	 * null.
	 */
	@Override
	public String getSourceVolumeId(String targetVolumeId)
	   throws StorageConnectionException, StorageVolumeGetException {
		throw new UnsupportedOperationException();
	}

}

/*
 * Presents one snapshot record from the storage client as a StorageSnapshot. Identity, parent
 * volume and creation time are read from the wrapped record, and destroy deletes the snapshot on
 * the server through the snapshot client. Group, incremental and offload features are not
 * supported: their methods return null or false, or throw UnsupportedOperationException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStorageSnapshot extends OssmBaseStoragePathObject implements StorageSnapshot {
	private static final Logger logger = LoggerFactory.getLogger(OssmStorageSnapshot.class);
	/**
	 * Record read by every getter, set once in the constructor.
	 */
	private final Snapshot snapshot;
	
	public OssmStorageSnapshot(OssmStorageServer server, Snapshot snapshot) {
		// The snapshot id and name become this object's id and name, so a record with no id cannot
		// be wrapped.
		super(server, StorageObjectType.SNAPSHOT,snapshot.getSnapshotId().toString(),snapshot.getName());
		this.snapshot = snapshot;
	}

	@Override
	public String getVolumeId() {
		
		return this.snapshot.getVolumeId().toString();
	}

	@Override
	public String getConsistencyGroupSnapshotId() {
		return null;
	}

	@Override
	public boolean isGroupCloneRequired() {
		return false;
	}

	@Override
	public Date getCreationTime() {		
		// Parses the stored time string with OssmStorageUtil.timeStringToDate, which drops
		// fractional seconds and returns null for input it cannot parse.
		return OssmStorageUtil.timeStringToDate(snapshot.getCreationTime());
	}

	@Override
	public Long getCreationTimeInSeconds() {
		// Turns milliseconds into whole seconds by integer division, so 1700999 ms gives 1700.
		return OssmStorageUtil.timeStringToDate(snapshot.getCreationTime()).getTime()/1000;
	}

	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {		
		return StorageCatalogUtil.getSnapshotCatalogObject(this, snapshot, getStorage(), getServer(), null);
	}

	@Override
	public void destroy()
			throws StorageConnectionException, StorageSnapshotDestroyException, StorageSnapshotPendingException, StorageSnapshotLockedException {
		try {
			SnapshotClient client = this.clientFactory().snapshotClient();
			// Deletes by getId(), the snapshot id string given to the base constructor; any
			// failure goes to OssmExceptionFactory.throwEx as StorageSnapshotDestroyException.
			client.delete(getId());
		} catch (Exception e) {
			OssmExceptionFactory.throwEx(this, e, StorageSnapshotDestroyException.class);
		}
	}
	
	@Override
	public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
		
	}

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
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
	
	/**
	 * Exposes the record's version id outside the StorageSnapshot overrides.
	 */
	public String getVersionId(){
		return this.snapshot.getVersionId();
	}
    @Override
	public String getOffloadPartnerId() {
		// No offload partner, type or provider is tracked, so all three getters return null.
		return null;
	}

	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}
}

/*
 * Adapts a Snapshot record from the storage SDK client to the StorageSnapshot interface. The
 * constructor passes the record's snapshot id and name to the base path-object class. Most getters
 * read the record, while offload partner and provider details come from the parent volume. destroy
 * opens a SnapshotClient on the inherited connection and deletes by id, and checkStatus tests the
 * record's status field.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storagesdk.exception.StorageExceptionFactory;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkStorageSnapshot extends SdkBaseStoragePathObject implements StorageSnapshot {
	
	private static final Logger logger = LoggerFactory.getLogger(SdkStorageSnapshot.class);
	
	/**
	 * The parent volume.
	 */
	private final SdkStorageVolume volume;
	/**
	 * The SDK record behind this object, read by most getters and by the catalog conversion.
	 */
	private final Snapshot snapshot;

	public static final String COMPLETED = "completed";


	public SdkStorageSnapshot(SdkStorageVolume volume, Snapshot snapshot) {
		// Uses the volume as both the path parent and the source volume, for a snapshot that sits
		// directly under its volume.
		this(volume, volume, snapshot);
	}

	/**
	 * The path parent may differ from the volume, which still supplies offload details and catalog
	 * data.
	 */
	public SdkStorageSnapshot(StoragePathObject parent,
			SdkStorageVolume volume, Snapshot snapshot) {
		super(parent, StorageObjectType.SNAPSHOT, snapshot.getSnapshotId(), snapshot.getName());
		this.volume = volume;
		this.snapshot = snapshot;
	}

	@Override
	public String getVolumeId() {
		return snapshot.getVolumeId();
	}


	@Override
	public String getConsistencyGroupSnapshotId() {
		// Always null: this wrapper carries no consistency group snapshot id.
		return null;
	}

	@Override
	public boolean isGroupCloneRequired() {
		return this.snapshot.getSupportSummary().isGroupCloneRequired();
	}

	@Override
	public Date getCreationTime() {
		// Parsed by SdkStorageUtil.timeStringToDate, which gives null for text it cannot parse.
		return SdkStorageUtil.timeStringToDate(snapshot.getCreationTime());
	}
	
	@Override
	public Long getCreationTimeInSeconds() {
		// Milliseconds since the epoch divided by 1000, which truncates; for example 1477594330123
		// ms gives 1477594330.
		return SdkStorageUtil.timeStringToDate(snapshot.getCreationTime()).getTime() / 1000L;
	}
	
	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {
		return StorageCatalogUtil
				.getSnapshotCatalogObject(this, snapshot, getStorage(),
						getServer(), volume);
	}
	
	@Override
	public void destroy() throws StorageConnectionException,
			StorageSnapshotDestroyException,
			StorageSnapshotPendingException,
			StorageSnapshotLockedException {
		try {
			SnapshotClient client = new SnapshotClient(getConnection());
			// The first argument is null, so the snapshot is named only by this object's id.
			client.delete(null, this.getId());
		}catch(Exception e) {
			// Any failure, including one while building the client, goes to
			// StorageExceptionFactory with StorageSnapshotDestroyException as the requested type.
			StorageExceptionFactory.throwEx(this, e, StorageSnapshotDestroyException.class);
		}
	}
	
	@Override
	public void checkStatus() throws StorageConnectionException,
	StorageSnapshotGetException {

		// The match ignores case, so "Completed" passes; a null status is not equal and so throws.
		if (!COMPLETED.equalsIgnoreCase(this.snapshot.getStatus())) {
			// The message carries the actual status, which helps tell a pending snapshot from a
			// failed one.
			throw StorageExceptionFactory.get(this, 
					new StorageSnapshotGetException("Invalid snapshot status: " + snapshot.getStatus()),
					StorageSnapshotGetException.class);
		}
	}

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException,
			StorageSnapshotGetException {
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

	@Override
	public String getVersionId() {
		return snapshot.getVersionId();
	}

	@Override
	public String getOffloadPartnerId() {
		return volume.getOffloadPartnerId();
	}

	@Override
	public String getOffloadPartnerType() {
		return volume.getOffloadPartnerType();
	}

	@Override
	public String getOffloadProviderId() {
		return volume.getOffloadProviderId();
	}
}

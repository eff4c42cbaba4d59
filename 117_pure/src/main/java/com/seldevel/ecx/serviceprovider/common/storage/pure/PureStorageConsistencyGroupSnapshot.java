/*
 * One snapshot of a Pure protection group, shown as a snapshot of its consistency group. Its key
 * is the group's key, a colon, and the snapshot's primary key. Each operation reaches the array
 * through the owning server's PureStorage and its shared client. That storage provides the
 * per-volume snapshots, matched to replica volumes, and the two-step delete. The snapshot size is
 * fetched from the provider once and then kept.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageConsistencyGroupSnapshot extends PureStorageObject implements StorageConsistencyGroupSnapshot {

	private static final Logger logger = LoggerFactory.getLogger(PureStorageConsistencyGroupSnapshot.class);

	private PureStorageConsistencyGroup group;
	private PureProtectionGroupSnapshot snapshot;

	private Long size = null;

	public PureStorageConsistencyGroupSnapshot(PureStorageConsistencyGroup pg, PureProtectionGroupSnapshot snapshot) {
		super(pg.getKey() + ":" + snapshot.getPrimaryKey(), snapshot.getPrimaryKey(), snapshot.getName());
		this.group = pg;
		this.snapshot = snapshot;
	}

	/**
	 * The client is obtained before the try, so connection failures leave as
	 * StorageConnectionException. Volume snapshots are listed by the name of the protection group
	 * snapshot.
	 */
	public List<StorageSnapshot> getVolumeSnapshots(StorageParams storageParams) throws StorageConnectionException, StorageSnapshotGetException {
		PureStorageServer server = getServer();
		PureStorage storage = server.getStorage();
		PureStorageProvider provider = storage.getProvider();
		PureClient client = storage.getClient();
		try {

			List<PureSnapshot> snaps = provider.getSnapsByProtectionGroup(client, snapshot.getName());

			List<StorageSnapshot> snapshots = new ArrayList<>();
			for (PureSnapshot snap : snaps) {
				// Each volume snapshot is matched to the replica volume with its source volume id.
				// Any failure in this loop is rethrown as StorageSnapshotGetException.
				StorageVolume volume = server.getReplicaVolume(snap.getSourceVolId());
				snapshots.add(new PureStorageSnapshot((PureStorageVolume) volume, this, snap));
			}
			return snapshots;
		} catch (Exception e) {
			throw new StorageSnapshotGetException(storage, server, e.getMessage(), e);
		}
	}

	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
		PureStorageServer server = getServer();
		PureStorage storage = server.getStorage();
		PureStorageProvider provider = storage.getProvider();
		PureClient client = storage.getClient();
		try {
			// If this first delete fails, the exception is wrapped in
			// StorageSnapshotDestroyException and the eradicate step is not attempted.
			provider.deleteProtectionGroup(client, snapshot.getName(), null);
			// Second call with eradicate flag; failure here is only logged
			try {
				provider.deleteProtectionGroup(client, snapshot.getName(), true);
			} catch (Exception e) {
				logger.info("Failed to eradicate group snapshot {}", snapshot.getName(), e);
			}
		} catch (Exception e) {
			throw new StorageSnapshotDestroyException(storage, server, e.getMessage(), e);
		}
	}

	public PureStorageConsistencyGroup getGroup() {
		return group;
	}

	/**
	 * The first call stores the result, and later calls return it without contacting the array.
	 * Any failure, including a failed connection, stores 0, and that 0 is kept rather than
	 * retried.
	 */
	public Long getSize() {
		if (size == null) {
		PureStorageServer server = getServer();
		PureStorage storage = server.getStorage();
		PureStorageProvider provider = storage.getProvider();
			try {
				PureClient client = storage.getClient();
				size = provider.getPGroupSnapSize(client, snapshot.getName());
			} catch (Exception e) {
				size = 0L;
			}
		}
		return size;
	}

	/**
	 * The consistency group is the parent, so lookups that walk up the parent chain go through the
	 * group.
	 */
	@Override
	PureStorageObject getParent() {
		return group;
	}

	public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
		// The catalog entry combines the raw snapshot with its storage, server and group.
		return StorageCatalogUtil.getConsistencyGroupSnapshotCatalogObject(this, snapshot, getStorage(), getServer(), group);
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.CONSISTENCY_GROUP_SNAPSHOT;
	}
}

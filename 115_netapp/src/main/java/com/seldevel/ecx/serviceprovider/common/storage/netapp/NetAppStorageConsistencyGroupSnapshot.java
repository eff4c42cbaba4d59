/*
 * Wraps a provider consistency group snapshot as a storage object that knows its server and its
 * consistency group. The constructor copies the creation time of the group's first member snapshot
 * into creationUTC, which compareTo then uses for ordering. getVolumeSnapshots and destroy each
 * build a fresh provider and provider context from the server's storage, keyed by the server's
 * storage server id, and turn any failure into a storage exception. The id and site getters
 * delegate to the server, and the consistency group is the path parent.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageConsistencyGroupSnapshot;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppSnapshotImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorageConsistencyGroupSnapshot extends BaseStorageConsistencyGroupSnapshot implements StorageConsistencyGroupSnapshot, Comparable<NetAppStorageConsistencyGroupSnapshot> {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageConsistencyGroupSnapshot.class);
	private static final String VENDOR = "NETAPP";

	private NetAppStorageServer server;
	private NetAppStorageConsistencyGroup consistencyGroup;
	private NetappConsistencyGroupSnapshot naConsistencyGroupSnapshot;
	/**
	 * Creation time in the provider's UTC value. The constructor sets it from the first member
	 * snapshot, setCreationUTC can replace it, and compareTo reads it.
	 */
	private long creationUTC;

	@Override
	public int compareTo(NetAppStorageConsistencyGroupSnapshot other) {
		// Long.compare avoids the overflow that subtracting two longs could cause, and it orders
		// oldest first. For example, 100 against 200 gives a negative result, so the snapshot
		// created at 100 sorts first. Equal times compare as 0.
		return Long.compare(creationUTC, other.creationUTC);
	}
	public NetAppStorageConsistencyGroupSnapshot(NetAppStorageServer server, NetAppStorageConsistencyGroup consistencyGroup, 
			NetappConsistencyGroupSnapshot consistencyGroupSnapshot) {
		// The key passed to the base is the server key, a colon and the snapshot name, so server
		// key "srv1" and snapshot "cg_snap" give "srv1:cg_snap". The snapshot name also fills the
		// next two arguments.
		super(server.getKey() + ":" + consistencyGroupSnapshot.getSnapshotName(), consistencyGroupSnapshot.getSnapshotName(), consistencyGroupSnapshot.getSnapshotName(), "netapp");
		this.server = server;
		this.consistencyGroup = consistencyGroup;
		this.naConsistencyGroupSnapshot = consistencyGroupSnapshot;
		// the creation time is taken from the first member snapshot
		List<NetappSnapshot> snapshots = this.naConsistencyGroupSnapshot.getSnapshot();
		// The group must have at least one member snapshot. An empty list makes get(0) throw
		// IndexOutOfBoundsException, and no object is built.
		NetappSnapshot snapshot = snapshots.get(0);
		this.creationUTC = snapshot.getCreateUTC();
	}
	public NetappConsistencyGroupSnapshot getProviderObjectForTesting() {
		return naConsistencyGroupSnapshot;
	}

	/**
	 * Replacing the time changes where this snapshot sorts under compareTo. Changing it while the
	 * object sits in a sorted collection leaves that collection's order stale.
	 */
	public void setCreationUTC(long creationUTC) {
		this.creationUTC = creationUTC;
	}
	public long getCreationTime() {
		return creationUTC;
	}
	/**
	 * Builds a new context on every call from the NetAppImpl that the storage holds. The cast
	 * assumes getNetApp returns that implementation. The storage's consistency group DAO is
	 * attached before the context is handed to provider calls.
	 */
	private NetappProvCtx getProviderContext(String svm) throws NetAppCreateSessionException  {
		NetAppStorage storage = server.getStorage();
		NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
		NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
		ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
		return ctx;
	}
	private NetappProvider getProvider() {
		NetAppStorage storage = server.getStorage();
		NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
		return adapterBridge.getProvider();
	}
	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getStorageServerId();
	}

	@Override
	public String getSiteId() {
		return server.getSiteId();
	}

	@Override
	public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
		logger.info("ABCDBG: [Netapp.Common] getCatalogObject(): ");
		NetAppStorage storage = server.getNetAppStorage();
		return StorageCatalogUtil.getConsistencyGroupSnapshotCatalogObject(this, naConsistencyGroupSnapshot, storage, server, consistencyGroup);
	}
	@Override
	public List<StorageSnapshot> getVolumeSnapshots(StorageParams storageParams) throws StorageConnectionException, StorageSnaspshotGetException {
		logger.info("ABCDBG: [Netapp.Common] getVolumeSnapshots(): ");
		try {
			NetappProvider provider = getProvider();
			// The storage server id is passed as the svm argument of the context.
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			List<StorageSnapshot> storageSnapshots = new ArrayList<>();
			logger.info("ABCDBG: CG snapshot list size: {}", naConsistencyGroupSnapshot.getSnapshot().size());
			// Each member snapshot's volume is looked up through the provider, and both the volume
			// and the snapshot are wrapped using their own owning vfiler. Each snapshot is then
			// paired with its volume, so the result keeps the order of the member list.
			for (NetappSnapshot snapshot: naConsistencyGroupSnapshot.getSnapshot()) {
				NetappVolume naVolume = provider.getVolume(ctx, snapshot.getVolume());
				NetAppVolume netAppVolume = new NetAppVolumeImpl((NetAppImpl)server.getStorage().getNetApp(), naVolume.getOwningVfiler(), naVolume);
				NetAppSnapshot netAppSnapshot = new NetAppSnapshotImpl((NetAppImpl)server.getStorage().getNetApp(), snapshot.getOwningVfiler(), snapshot);
				NetAppStorageVolume storageVolume = new NetAppStorageVolume(server, netAppVolume);
				NetAppStorageSnapshot storageSnapshot = new NetAppStorageSnapshot(storageVolume, netAppSnapshot);
				storageSnapshots.add(storageSnapshot);
			}
			return storageSnapshots;
		} catch (Exception e) {
			throw new StorageSnaspshotGetException(server.getStorage(),server, e.getMessage(),e);
		}
	}

	@Override
	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
		logger.info("ABCDBG: [Netapp.Common] destroy(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			// The whole group snapshot is deleted in one provider call, not member by member.
			provider.deleteConsistencyGroupSnapshot(ctx, naConsistencyGroupSnapshot);
		} catch (Exception e) {
			throw new StorageSnapshotDestroyException(server.getStorage(), server, e.getMessage(),e);
		}
	}

	@Override
	public StoragePathObject getPathParent() {
		// The parent in the storage path is the consistency group, not the server.
		return consistencyGroup;
	}
}

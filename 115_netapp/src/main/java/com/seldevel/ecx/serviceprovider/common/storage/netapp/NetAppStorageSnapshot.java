/*
 * Represents one NetApp snapshot of a NetAppStorageVolume for the generic storage layer. Its key
 * is the volume key joined to the snapshot's version UUID, and the volume is the parent used for
 * ids, site and server lookups. Destroying the snapshot goes through the volume's NetApp handle
 * and maps NetApp errors to storage exceptions. Catalog data is built from the raw NetappSnapshot
 * together with the volume's server and storage. Offload, incremental and consistency-group
 * queries return null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageSnapshot;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.type.NetappSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroySnaspshotException;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorageSnapshot extends BaseStorageSnapshot implements StorageSnapshot {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageSnapshot.class);

	private NetAppStorageVolume volume;

	private NetappSnapshot naSnapshot;

	/**
	 * The same "volumeKey:versionUuid" string is passed as both of the first two base-class
	 * arguments; for example, volume key "v1" and UUID "u9" give "v1:u9". Only the inner
	 * NetappSnapshot is kept, and later getters read from it.
	 */
	public NetAppStorageSnapshot(NetAppStorageVolume volume, NetAppSnapshot snapshot) {
		super(volume.getKey() + ":" + snapshot.getVersionUuid(), volume.getKey() + ":" + snapshot.getVersionUuid(),
				snapshot.getName(), "netapp");
		this.volume = volume;
		this.naSnapshot = snapshot.getSnapshot();
	}

	/**
	 * The snapshot is removed by name on the volume's NetApp handle. A session failure becomes a
	 * StorageConnectionException, and a destroy failure becomes a StorageSnapshotDestroyException;
	 * both carry the volume's storage and server.
	 */
	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {

		logger.info("KJMDBG: [Netapp.Common] destroy(): ");
		try {
			this.volume.getNetAppVolume().destroySnapshot(this.getName());
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(this.volume.getServer().getStorage(), volume.getServer(),
					e.getMessage(), e);
		} catch (NetAppDestroySnaspshotException e) {
			throw new StorageSnapshotDestroyException(volume.getServer().getStorage(), volume.getServer(),
					e.getMessage(), e);
		}
	}

	public void checkStatus() throws StorageConnectionException, StorageSnaspshotGetException {

	}

	public NetappSnapshot getSnapshot() {
		return naSnapshot;
	}

	public String getStorageId() {
		return this.volume.getStorageId();
	}

	public String getStorageServerId() {
		return this.volume.getStorageServerId();
	}

	public String getVolumeId() {
		return this.volume.getId();
	}

	public String getConsistencyGroupSnapshotId() {
		return null;
	}

	public boolean isGroupCloneRequired() {
		return false;
	}

	/**
	 * Catalog data combines this object with the raw snapshot and the volume's server and NetApp
	 * storage.
	 */
	public PluginStorageCatalogSnapshot getCatalogObject() {
		NetAppStorageServer server = volume.getServer();
		NetAppStorage storage = server.getNetAppStorage();
		return StorageCatalogUtil.getSnapshotCatalogObject(this, naSnapshot, storage, server, volume);
	}

	
	public String getSiteId() {
		return this.volume.getSiteId();
	}

	public Date getCreationTime(){
		return this.naSnapshot.getCreationTime();
	}

	
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnaspshotGetException {
		return null;
	}
	
	@Override
	public StorageVolume getSnapshotDestinationVolume(){
		return null;
	}

	@Override
	public StorageSnapshot getIncrementalSnapshot() {
		return null;
	}

	public String getConsistencyGroupSnapshotName() {
		return null;
	}


	public StorageSnapshot restoreFromOffload() {
		return null;
	}

	public StorageSnapshot restoreVolumeFromOffload(String volName) {
		return null;
	}

	/**
	 * The owning volume serves as the parent in the storage path.
	 */
	@Override
	public StoragePathObject getPathParent() {
		return volume;
	}

	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}

	@Override
	public String getOffloadPartnerId() {
		return null;
	}

	/**
	 * The version id comes from the raw NetappSnapshot kept by the constructor.
	 */
	@Override
	public String getVersionId() {
		return naSnapshot.getVersionUUID();
	}
}

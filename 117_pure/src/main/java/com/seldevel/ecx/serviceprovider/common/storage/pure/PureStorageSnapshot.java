/*
 * Represents one volume snapshot on a Pure array, either on its own or as a member of a
 * consistency-group snapshot. The three-argument constructor ties it to the group, which then
 * becomes both its parent and its key prefix. Besides reporting ids and creation time, it can
 * destroy the snapshot with two provider delete calls. It can also request an offloaded copy back
 * from an offload target and wrap the result in a new standalone instance on the same volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageSnapshot extends PureStorageObject implements StorageSnapshot {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageSnapshot.class);
	/**
	 * Shared by all instances and read as UTC. getCreationTime locks on it while parsing.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	private PureStorageVolume volume;
	private PureStorageConsistencyGroupSnapshot groupSnapshot;
	private PureSnapshot snapshot;
	

	/**
	 * The key is the volume key, a ':' and the snapshot primary key. The id is the primary key.
	 */
	public PureStorageSnapshot(PureStorageVolume volume, PureSnapshot snapshot) {
		super(volume.getKey()+":"+snapshot.getPrimaryKey(), snapshot.getPrimaryKey(), snapshot.getName());
		this.volume = volume;
		this.snapshot = snapshot;
		this.groupSnapshot = null;
	}
	
	public PureStorageSnapshot(PureStorageVolume volume, PureStorageConsistencyGroupSnapshot groupSnapshot,  PureSnapshot snapshot) {
		// The group snapshot's key is used as the prefix instead, so the same snapshot under a
		// group gets a different key than it would alone.
		super(groupSnapshot.getKey()+":"+snapshot.getPrimaryKey(), snapshot.getPrimaryKey(), snapshot.getName());
		this.volume = volume;
		this.groupSnapshot = groupSnapshot;
		this.snapshot = snapshot;
	}
	
	@Override
	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();
		try {
			// An XSBException from this first delete stops the method and is rethrown as
			// StorageSnapshotDestroyException. A failure of the second call is only logged, so
			// destroy succeeds once the first delete does.
			provider.deleteVolume(client, snapshot.getName(), false);
			
			/*-
			 * Eradicates snapshot
			 */
			try {
				provider.deleteVolume(client, snapshot.getName(), true);
			} catch (Exception e1) {
				logger.info("Failed to eradicate volume snapshot {}.", snapshot.getName(), e1);
			}	
		} catch (XSBException e) {
			throw new StorageSnapshotDestroyException(storage, getServer(), e.getMessage(), e);
		}
	}

	@Override
	public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
		
	}

	@Override
	PureStorageObject getParent() {
		// A group snapshot, when present, takes precedence over the volume as parent.
		return (groupSnapshot != null) ? groupSnapshot : volume;
	}

	@Override
	public String getVolumeId() {
		return volume.getId();
	}

	@Override
	public String getConsistencyGroupSnapshotId() {
		return (groupSnapshot == null) ? null : groupSnapshot.getId();
	}

	@Override
	public boolean isGroupCloneRequired() {
		return false;
	}

	public PureStorageVolume getVolume() {
		return volume;
	}

	public PureSnapshot getSnapshot() {
		return snapshot;
	}

	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {
		return StorageCatalogUtil.getSnapshotCatalogObject(this, snapshot, getStorage(), getServer(), volume);	
	}

	@Override
	public Date getCreationTime() {
		try {
			synchronized (dateFormat) {
				return dateFormat.parse(snapshot.getCreated());
			}
		} catch (ParseException e) {
			// Creation text that cannot be parsed falls back to the current time instead of null.
			return new Date();
		}
	}

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
		return null;
	}

	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		return null;
	}

	@Override
	public StorageSnapshot getIncrementalSnapshot() {
		return null;
	}

	public String getConsistencyGroupSnapshotName() {
		return null;
	}
	
	/**
	 * The offload target is read as "A:B": B is put in front of the part of this snapshot's name
	 * after ".volume.", and that name is requested from A. For example, target "t1:t2" and name
	 * "x.volume.s1" request "t2:s1" from "t1". A name without ".volume." throws inside the try, so
	 * the method logs a warning and returns null. A null target, or one without ':', throws before
	 * the try and propagates.
	 */
	public StorageSnapshot restoreFromOffload() {
		PureStorage storage = getStorage();
		// Get the offload access info from the snapshot object
		String offloadTarget = this.getSnapshot().getOffloadTarget(); 
		String otParts[] = offloadTarget.split(":");
		PureSnapshot pss = null;
		// Get a client object
		String instanceName = this.getName();
		PureClient client = null;
		String mereSnapshotName = null;
		try {
			client = storage.getClient();
			mereSnapshotName = instanceName.split("\\.volume\\.")[1];
		} catch (Exception e) {
			logger.warn("Failed to get Pure storage client because of exception="+e.getMessage());
			return null;
		}
		PureStorageProvider provider = storage.getProvider();			
		// Restore the snapshot locally
		pss = provider.getOffloadedVolumeSnapshot(client, otParts[1]+":"+mereSnapshotName, otParts[0]);			  

		// The fetched snapshot is wrapped as a standalone instance, with no group snapshot, on
		// this snapshot's volume.
		return new PureStorageSnapshot(this.getVolume(), pss);
	}
	
	/**
	 * Works like restoreFromOffload, except the requested name also starts with volName and '~'.
	 * volName "v9" gives "v9~t2:s1".
	 */
	public StorageSnapshot restoreVolumeFromOffload(String volName) {
		PureStorage storage = getStorage();
		// Get the offload access info from the snapshot object
		String offloadTarget = this.getSnapshot().getOffloadTarget(); 
		String otParts[] = offloadTarget.split(":");
		PureSnapshot pss = null;
		// Get a client object
		String instanceName = this.getName();
		PureClient client = null;
		String mereSnapshotName = null;
		try {
			client = storage.getClient();
			mereSnapshotName = instanceName.split("\\.volume\\.")[1];
		} catch (Exception e) {
			logger.warn("Failed to get Pure storage client because of exception="+e.getMessage());
			return null;
		}
		PureStorageProvider provider = storage.getProvider();			
		// Restore the snapshot locally
		pss = provider.getOffloadedVolumeSnapshot(client, volName+"~"+otParts[1]+":"+mereSnapshotName, otParts[0]);			  

		return new PureStorageSnapshot(this.getVolume(), pss);
	}

	public String getOffloadProviderId() {
		return null;
	}

	public String getOffloadPartnerType() {
		return null;
	}

	public String getVersionId() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.SNAPSHOT;
	}

	public String getOffloadPartnerId() {
		return null;
	}
}

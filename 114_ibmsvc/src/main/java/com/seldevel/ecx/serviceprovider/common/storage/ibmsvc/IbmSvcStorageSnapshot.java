/*
 * Wraps one FlashCopy mapping on an IBM SVC system as a StorageSnapshot, tied to the source volume
 * it came from (parent) and to the target volume the mapping writes into. Status checks, catalog
 * entries and creation time are read from the mapping captured at construction. Destroy and
 * getIncVolume instead go back to the system through the storage's provider and client. For an
 * incremental snapshot, getIncVolume must run before getIncrementalSnapshot, because only
 * getIncVolume fills incVolume, which getIncrementalSnapshot reads. The offload and version
 * queries all return null here.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageSnapshot extends IbmSvcStorageObject implements StorageSnapshot {
	/**
	 * checkStatus compares these case-insensitively and accepts only the first two; any other
	 * status, STOPPED included, makes it throw.
	 */
	public static final String COPYING = "copying";	
	public static final String IDLE_OR_COPIED = "idle_or_copied";	
	public static final String STOPPED = "stopped";	

	private IbmSvcStorageVolume parent;
	private IBMSVCFlashCopy flashCopy;
	private IBMSVCVolume volume;
	/**
	 * Set only by getIncVolume, and null until that method has run for an incremental snapshot.
	 */
	private IbmSvcStorageVolume incVolume;
	private boolean isIncremental;
	private IBMSVCFlashCopy incInternalSnapshot = null;

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageSnapshot.class.getSimpleName());

	public IbmSvcStorageSnapshot(IbmSvcStorageVolume parent, IBMSVCFlashCopy flashCopy, IBMSVCVolume volume, IbmSvcIncrementalSnapshotParams incrementalSnapshotParams) {
		// The key joins the parent volume key and the mapping name, e.g. parent key vol7 and
		// mapping fcmap3 give vol7:fcmap3; the id and name come from the mapping's primary key and
		// name.
		super(parent.getKey() + ":" + flashCopy.getName(), flashCopy.getPrimaryKey(), flashCopy.getName());
		this.parent = parent;
		this.volume = volume;
		this.flashCopy = flashCopy;
		// With null incremental parameters the snapshot is non-incremental and has no internal
		// incremental mapping.
		this.isIncremental = (incrementalSnapshotParams != null) ? incrementalSnapshotParams.isIncremental() : false;
		this.incInternalSnapshot = (incrementalSnapshotParams != null) ? incrementalSnapshotParams.getIncSnapshot() : null;
	}

	@Override
	public IbmSvcStorageObject getParent() {
		return this.parent;
	}

	public IBMSVCVolume getVolume() {
		return this.volume;
	}

	public IBMSVCFlashCopy getFlashCopy() {
		return this.flashCopy;
	}

	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		// Builds a new wrapper on each call around the target volume held since construction,
		// without asking the system again.
		return new IbmSvcStorageVolume(getServer(), volume); 
	}

	@Override
	public void destroy()  throws StorageConnectionException, StorageSnapshotDestroyException {
		final IbmSvcStorage storage = getStorage();
		final IbmSvcStorageServer server = getServer();
		final IBMSVCClient client = storage.getClient();
		final IBMSVCProvider provider = storage.getProvider();

		try {
			IbmSvcStorageUtils.debugLog(logger, "destroy: " + flashCopy.getTargetVolumeName());
			// The mapping's target volume name is used to look the volume up on the system, and
			// that volume's primary key is what gets destroyed; the parent source volume is left
			// alone.
			IBMSVCVolume fcVolume = provider.getVolumeWithIbmId(client, flashCopy.getTargetVolumeName());

			IbmSvcStorageVolume.destroy(provider, client, fcVolume.getPrimaryKey());
		} catch (XSBException e) {
			// A provider failure from either the lookup or the destroy is rewrapped with this
			// storage and server.
			throw new StorageSnapshotDestroyException(storage, server, e.getMessage(), e);
		}
	}

	@Override
	public void checkStatus() throws StorageConnectionException, StorageSnaspshotGetException {

		IbmSvcStorageUtils.debugLog(logger, "checkStatus: " + flashCopy.getStatus());

		// Reads the status held since construction, so a change made to the mapping on the system
		// since then is not seen here.
		if ( (!COPYING.equalsIgnoreCase(flashCopy.getStatus())) &&
			 (!IDLE_OR_COPIED.equalsIgnoreCase(flashCopy.getStatus())) ) {

			throw new StorageSnaspshotGetException(getStorage(), getServer(),
					"Invalid FlashCopy status: " + flashCopy.getStatus(), null);
		}
	}

	@Override
	public String getVolumeId() {
		return parent.getId();
	}

	@Override
	public String getConsistencyGroupSnapshotId() {
		return flashCopy.getGroupId();
	}

	public String getConsistencyGroupSnapshotName() {
		return flashCopy.getGroupName();
	}

	@Override
	public boolean isGroupCloneRequired() {
		return false;
	}

	@Override
	public PluginStorageCatalogSnapshot getCatalogObject() {
		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject");
		return StorageCatalogUtil.getSnapshotCatalogObject(this, flashCopy, getStorage(), getServer(), parent);
	}

	public StorageCatalogSnapshot getIncCatalogObject(IBMSVCFlashCopy incFc, IbmSvcStorageVolume actualSourceVolume) {
		IbmSvcStorageUtils.debugLog(logger, "getIncCatalogObject");
		// Unlike getCatalogObject, the caller supplies the incremental mapping and the actual
		// source volume, and this snapshot's own mapping is passed alongside them.
		return StorageCatalogUtil.getIncSnapshotCatalogObject(this, incFc, parent, actualSourceVolume, flashCopy, getStorage(), getServer());
	}

	@Override
	public Date getCreationTime() {
		return flashCopy.getCreationTime();
	}

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnaspshotGetException {
		IbmSvcStorageUtils.debugLog(logger, "getIncVolume");
		IBMSVCVolume incIbmVol = null;
		if (isIncremental()) {
			final IbmSvcStorage storage = getStorage();
			final IbmSvcStorageServer server = getServer();
			final IBMSVCClient client = storage.getClient();
			final IBMSVCProvider provider = storage.getProvider();
			// Re-reads the mapping by primary key to get its current source volume. That volume
			// becomes the incremental volume and is also cached in incVolume for
			// getIncrementalSnapshot.
			IBMSVCFlashCopy actuaFc = provider.getFlashCopy(client, null, flashCopy.getPrimaryKey());
	 		incIbmVol = provider.getVolume(client, actuaFc.getSourceVolumeId(), IBMSVCProvider.LogLevel.INFO);
	 		incVolume = new IbmSvcStorageVolume(server, incIbmVol);
	 		logger.info("Got incremental volume " + incIbmVol.getName() + " for the incremental snapshot " + flashCopy.getName());
	 		return incVolume;
		} else {
			return null;
		}
	}

	@Override
	public StorageSnapshot getIncrementalSnapshot() {
		IbmSvcStorageUtils.debugLog(logger, "getIncrementalSnapshot");
		// Needs incVolume set by an earlier getIncVolume call, or incVolume is still null here.
		// The new snapshot gets null incremental parameters, so it is itself non-incremental.
		IbmSvcStorageSnapshot ibmSnapshot =  new IbmSvcStorageSnapshot(parent, incInternalSnapshot, incVolume.getIbmVolume(), null);
		return ibmSnapshot;
	}

	public boolean isIncremental() {
		return isIncremental;
	}

	public StorageSnapshot restoreFromOffload() {
		return null;
	}

	public StorageSnapshot restoreVolumeFromOffload(String volName) {
		return null;
	}



	@Override
	public String getOffloadPartnerId() {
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

	@Override
	public String getVersionId() {
		return null;
	}
}

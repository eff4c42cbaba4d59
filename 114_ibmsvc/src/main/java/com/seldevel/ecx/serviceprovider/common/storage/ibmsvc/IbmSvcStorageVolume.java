/*
 * Adapts one IBM SVC volume to the generic StorageVolume contract, turning snapshot, clone, split,
 * destroy, host unmapping, mirroring and incremental-copy requests into IBMSVCProvider calls.
 * Public operations take the storage, client and provider from getStorage(), call the provider,
 * and convert XSBException into the storage exception their signature declares. FlashCopy
 * snapshots (createSnapshot, prepareAsyncSnapshot) and clones go through the thirteen-argument
 * createFlashCopy. It first has prepareFlashcopy create or reuse the target volume, then creates
 * the mapping with copy and clean rates from configuration and preferences. The volume field
 * caches array state, and several methods re-read it after changing the volume or when its copies
 * are not loaded.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyDeleteException;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCFlashCopyNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCCondenseReq;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeHostMapParam;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageIncVolumeInfoImpl;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeUtil;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IBMIncVolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IbmIncrementalFlashcopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageVolume extends IbmSvcStorageObject implements StorageVolume {

	private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageVolume.class.getSimpleName());
	
	/**
	 * Server this volume was read from; its key forms the first half of this object's key and it
	 * is what getParent returns.
	 */
	private IbmSvcStorageServer server;
	/**
	 * Cached array view of the volume. resize, breakMirror, createMirror, createReplication,
	 * getMdiskGroupId and the volume-group getters replace it with a fresh read, so a reference
	 * handed out earlier by getIbmVolume is not updated.
	 */
	private IBMSVCVolume volume;
	/**
	 * Source volume of this volume's mapping, recorded only by split(); null until split has run.
	 */
	private IBMSVCVolume originalVolume;
	/**
	 * Longest name given to a new target volume; longer names are cut to their first 63 characters
	 * in prepareFlashcopy and in clone's fallback lookup, so both arrive at the same name.
	 */
	private static final int MAX_NAME_LENGTH = 63;
	/**
	 * Pool id value that marks a volume spread over several pools; code that sees it reads the
	 * pool ids from the volume's copies instead.
	 */
	private static final String MANY = "many";
	/**
	 * Upper bound for waitForFlashCopyToStop: 60*60*1000 ms is one hour, which at the 2,000 ms
	 * STOPPING_SLEEP allows about 1,800 polls before the timeout error.
	 */
	private static final long MAX_STOPPING_TIME = 60*60*1000;
	private static final long STOPPING_SLEEP = 2*1000;
	private static String VENDOR = "IBM";

	public IbmSvcStorageVolume(IbmSvcStorageServer server, IBMSVCVolume volume) {
		// The object key joins the server key and the volume primary key with a colon, for example
		// server key svc1 and volume key 42 give svc1:42, so the same volume key on two servers
		// yields two different keys.
		super(server.getKey() + ":" + volume.getPrimaryKey(), volume.getPrimaryKey(), volume.getName());
		this.server = server;
		this.volume = volume;
	}
	
	/**
	 * Null unless split() has recorded the source volume of this volume's mapping.
	 */
	public IBMSVCVolume getOriginalVolume(){
		return originalVolume;
	}

	public String getStorageVolumeType() {
		return StorageVolumeType.IBMSVC;
	}

	public String getStorageServerKey() {
		return server.getKey();
	}

	public String getStorageName() {
		return server.getName();
	}

	public int getMaxNameLength() {
		return MAX_NAME_LENGTH;
	}

	/**
	 * Throws instead of returning 0 when no volume is held; a volume that reports no capacity
	 * counts as size 0.
	 */
	public long getSize() {
		if (volume == null) {
			throw new XSBException("volume is null in IbmSvcStorageVolume object");
		}
		return volume.getCapacity() == null ? 0 : volume.getCapacity().longValue();
	}

	/**
	 * Only copy 0's used capacity is counted, so a volume with two copies reports the use of its
	 * first copy alone; missing data yields 0.
	 */
	public long getUsedSize() {
		if (volume == null) {
			throw new XSBException("volume is null in IbmSvcStorageVolume object");
		}
		return volume.getCopy0UsedCapacity() == null ? 0 : volume.getCopy0UsedCapacity().longValue();
	}

	/**
	 * Asks the provider to resize by primary key and returns the size it reports. The cached
	 * volume is then re-read by IBM id so getSize and later calls see the new capacity. Any
	 * XSBException, including one from the re-read after a successful resize, surfaces as
	 * StorageVolumeResizeException.
	 */
	public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException {
		
		IbmSvcStorageUtils.debugLog(logger, "resize: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		
		try {
			long size = provider.resizeVolume(client, volume.getPrimaryKey(), newSize);
			// update volume object
			volume = provider.getVolumeWithIbmId(client, volume.getIbmSvcVolumeId());
			return size;
		} catch (XSBException e) {
			throw new StorageVolumeResizeException(storage, server,
					e.getMessage(), e);
		}		
	}

	/**
	 * Reports false for every volume without querying the array.
	 */
	public boolean isThinProvisioned() {
		return false;
	}	

	/**
	 * The server group of a volume is its IO group name; prepareFlashcopy and getAccessiogrp
	 * compare requested server groups against this same value, ignoring case.
	 */
	@Override
	public String getServerGroupKey() {
		return volume.getIoGroupName();
	}
	
	// Get Storage Snapshot from a snapshot ID
	public StorageSnapshot getSnapshot(
			String snapshotId) 
	throws StorageConnectionException, StorageSnaspshotGetException,
	StorageSnapshotNotFoundException {
		
		IbmSvcStorageUtils.debugLog(logger, "getSnapshot: " + volume.getPrimaryKey());
		
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		
		// Looks the mapping up by snapshotId alone, with no source volume key, then reads the
		// mapping's target volume by passing its target volume name to getVolumeWithIbmId. The
		// snapshot wraps this volume, the mapping and that target.
		try {

			// get and verify flashCopy
			IBMSVCFlashCopy flashCopy = provider.getFlashCopy(client, null, snapshotId, IBMSVCProvider.LogLevel.INFO);
			IBMSVCVolume fcVolume = provider.getVolumeWithIbmId(client, flashCopy.getTargetVolumeName());
			return new IbmSvcStorageSnapshot(this, flashCopy, fcVolume, null);

		} catch (XSBException e) {
			// The three listed array codes become StorageSnapshotNotFoundException so callers can
			// tell an absent snapshot from a failed lookup; every other XSBException becomes
			// StorageSnaspshotGetException.
			String error = Error.getErrorCode(e);
			if (error.equals("CMMVC5804E") || error.equals("CMMVC5753E") ||
					error.equals("CMMVC5754E")) {
				throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
			}
			throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
		}
		
	}

	public StorageSnapshot getParentSnapshot() throws StorageConnectionException, StorageSnaspshotGetException {
		
		IbmSvcStorageUtils.debugLog(logger, "getParentSnapshot: " + volume.getPrimaryKey());
		
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		
		// Finds the mapping whose target is this volume, that is the copy that produced it, and
		// wraps it together with the volume read from the mapping's target name. No not-found case
		// is separated here: every XSBException becomes StorageSnaspshotGetException.
		try {
			// get and verify flashCopy
			IBMSVCFlashCopy flashCopy = provider.getFlashCopyByTargetVolume(client, getId());
			IBMSVCVolume fcVolume = provider.getVolumeWithIbmId(client, flashCopy.getTargetVolumeName());
			return new IbmSvcStorageSnapshot(this, flashCopy, fcVolume, null);

		} catch (XSBException e) {
			throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
		}

	}

	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroups,
			boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {

		IbmSvcStorageUtils.debugLog(logger, "clone: " + volume.getPrimaryKey());
		
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		// An instant split is refused before any array call, so nothing is created for it.
		if (isInstantSplit) {
			throw new StorageVolumeCloneException(storage, server, "Not supported", null);
		}
		
		// The snapshot must be an IbmSvcStorageSnapshot. Its volume becomes the copy source, and
		// the volume its mapping copied from is read as the original, which prepareFlashcopy uses
		// for the active-active check that can move the new target to the original's IO group.
		try {
			// get and verify sourceVolume
			IBMSVCVolume source = ((IbmSvcStorageSnapshot) snapshot).getVolume();
			logger.info("clone source volume: " + source.getName() + " id: " + source.getId() + " IbmSvcVolumeId: " + source.getIbmSvcVolumeId());
			IBMSVCVolume original = provider.getVolumeWithIbmId(client,((IbmSvcStorageSnapshot) snapshot).getFlashCopy().getSourceVolumeName());  
			logger.info("original: " + original.getName() + " id: " + original.getId() + " IbmSvcVolumeId: " + original.getIbmSvcVolumeId());
			// isPermanent is passed as isClone and isRestore is fixed to true. A permanent clone
			// gets the recovery copy rate and autodelete, so the array copies all data and then
			// drops the mapping. A non-permanent one gets copy rate 0 and is started with the prep
			// and restore flags. No destination is given, so a new target is created from name.
			FlashCopyAndVolume fcAndVolume = createFlashCopy(provider, client, source, null, name, serverGroups, isPermanent, true, null, false, original, stretchVolume, null);
			// A clone mapping that already finished and removed itself returns null; the target
			// volume is then read by its name, as in getSnapshot.
			IBMSVCVolume fcVolume = fcAndVolume != null ? fcAndVolume.getFlashCopyVolume()
					: provider.getVolumeWithIbmId(client, name.length() > MAX_NAME_LENGTH ? name.substring(0, MAX_NAME_LENGTH) : name);
			// The fallback lookup above cuts the name to MAX_NAME_LENGTH exactly as
			// prepareFlashcopy did when creating the target, so a 70-character name is looked up
			// by its first 63 characters.
			return new IbmSvcStorageVolume(server, fcVolume);

		} catch (XSBException e) {
			// Array error codes pick the exception: 6304E means the volume is missing, 6305E the
			// snapshot, 6035E and 6466E a name already in use, and 6288E a snapshot read failure;
			// anything else is a generic clone failure.
			String error = Error.getErrorCode(e);
			if (error.equals("CMMVC6304E")) {
				throw new StorageVolumeNotFoundException(storage, server, e.getMessage(), e);
			} else if (error.equals("CMMVC6305E")) {
					throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
			} else if (error.equals("CMMVC6035E") || error.equals("CMMVC6466E")) {
					throw new StorageVolumeExistsException(storage, server, e.getMessage(), e);
			} else if (error.equals("CMMVC6288E")) {
					throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
			}
			throw new StorageVolumeCloneException(storage, server, e.getMessage(), e);
		}	
	}

	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name,
			String[] serverGroupKeys, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {

		// Cloning into several volumes is not offered here; every call ends in an exception.
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported", null);
	}
	
	/**
	 * Result of createFlashCopy: the new mapping together with its target volume as re-read after
	 * the mapping was made.
	 */
	public static class FlashCopyAndVolume {
		private IBMSVCFlashCopy flashCopy;
		private IBMSVCVolume flashCopyVolume;
		public FlashCopyAndVolume(IBMSVCFlashCopy flashCopy, IBMSVCVolume flashCopyVolume) {
			this.flashCopy = flashCopy;
			this.flashCopyVolume = flashCopyVolume;
		}
		public IBMSVCFlashCopy getFlashCopy() {
			return flashCopy;
		}
		public IBMSVCVolume getFlashCopyVolume() {
			return flashCopyVolume;
		}		
	}
	
	/**
	 * Backup form: it always requests a new target and no clone or restore behaviour, so the
	 * mapping gets copy rate 0 and no autodelete. A null stretchVolume becomes false first because
	 * the called overload takes a primitive boolean and unboxing null would throw.
	 */
	private static FlashCopyAndVolume createFlashCopy(
			IBMSVCProvider provider, 
			IBMSVCClient client, 
			IBMSVCVolume source, 
			String name,
			String[] serverGroups,
            String storagePoolId,
			IBMSVCVolume originalVolume,
			Boolean stretchVolume,
			SafeguardParams safeguardParams) {
		
		if (null == stretchVolume) {
			stretchVolume = Boolean.FALSE;
		}
		
		// creates flashCopy for backup
		return createFlashCopy(provider, client, source, null, name, serverGroups, false, false, storagePoolId, false, originalVolume, stretchVolume, safeguardParams);

	}
	
	/**
	 * Clone form for restores and clones: the mapping gets a copy rate and autodelete, a
	 * caller-given destination is reused instead of creating a target, and no server groups or
	 * pool override apply.
	 */
	static FlashCopyAndVolume createFlashCopyClone(
			IBMSVCProvider provider, 
			IBMSVCClient client, 
			IBMSVCVolume source, 
			IBMSVCVolume destination, 
			String name,
			boolean isRestore,
			IBMSVCVolume originalVolume,
			boolean stretchVolume) {
		
		IbmSvcStorageUtils.debugLog(logger, "createFlashCopyClone: " + source.getPrimaryKey());
		
		return createFlashCopy(provider, client, source, destination, name, null, true, isRestore, null, false, originalVolume, stretchVolume, null);
		
	}	
	
	/**
	 * Returns the volume the mapping will write to. A given destination is used unchanged.
	 * Otherwise a new volume of the source's byte size is created, with IO group, pool, node and
	 * real size chosen from the source, the server groups, the original volume and the safeguard
	 * flag, and it is read back by the id createVolume returns.
	 */
	private static IBMSVCVolume prepareFlashcopy(
			IBMSVCProvider provider, 
			IBMSVCClient client, 
			IBMSVCVolume source, 
			IBMSVCVolume destination,
			String name,
			String[] serverGroups,
			boolean isClone,
			boolean isRestore,
			String storagePoolId,
			boolean isReplicationVol,
			IBMSVCVolume originalVolume,
			boolean stretchVolume,
			boolean safeguarded) {
		
		IBMSVCVolume flashCopyVolume;
		if (destination != null) {
			flashCopyVolume = destination;
		} else {
			// For example a 70-character name keeps its first 63 characters; the mapping created
			// later still carries the full name.
			String fcName = name;
			// Truncate the name to the maximum volume name length
			if(fcName.length() > MAX_NAME_LENGTH)
				fcName = fcName.substring(0, MAX_NAME_LENGTH);
			
			// create volume for the FlashCopyVolume
			IBMSVCVolumeCreateParam createParam = new IBMSVCVolumeCreateParam();
			createParam.setAutoexpand(Boolean.TRUE);

			// Server groups change
			if(serverGroups != null && serverGroups.length > 0){
				String ioGrp = null;
				for(String serverGroup : serverGroups){
					if (source.getIoGroupName().equalsIgnoreCase(serverGroup)){
						ioGrp = serverGroup;
						break;
					}
				}
				if (ioGrp == null)
					ioGrp = serverGroups[0];

				//Assigning same IO group as source
				createParam.setIogrp(source.getIoGroupName());
				// The access list starts with the source's IO group when the requested groups lack
				// it. For requested groups io_grp1 and io_grp2 and source io_grp0 it is
				// io_grp0:io_grp1:io_grp2; with source io_grp1 it is io_grp1:io_grp2.
				createParam.setAccessiogrp(getAccessiogrp(serverGroups, source.getIoGroupName()));
			}else {
				// Without server groups the target gets only the source's IO group and no access
				// group list.
				createParam.setIogrp(source.getIoGroupName());
			}
			// When the original volume is in an active-active relationship, the target moves to
			// the original's IO group and createVolume is told it is a replication volume. This
			// happens before the pool choice, so the pool still comes from the source.
			if (originalVolume != null && isVolumeActiveActiveRelationship(provider, client, originalVolume)){
				createParam.setIogrp(originalVolume.getIoGroupName());
				isReplicationVol = true; // create volume if Active Active
			}
			// Pool name change
			String mDiskGrpId = null;
			if (originalVolume == null){
				originalVolume = source;
			}
			// A mirrored target is built only when the source has exactly two copies and the
			// caller asked for a stretched volume; otherwise one pool is chosen.
			boolean mirroredVolume = isMirroredVolume(source) && stretchVolume;
			if (safeguarded) {
                // Safeguarded snapshots go to the safeguarded child of the source's pool, and the
                // storagePoolId override does not apply.
                mDiskGrpId = getSafeuardedPoolId(provider, client, source);
            } else {
				if(!mirroredVolume) {
					boolean isSrcVolSafeguarded = false;
					// If the source itself sits in a pool owned as safeguarded_copy, the target
					// goes to that pool's parent instead. The loop stops at the source's pool
					// whatever its owner type.
					IBMSVCMDiskGroup[] mdgs = provider.getMDiskGroups(client);

					for (IBMSVCMDiskGroup mdg : mdgs) {
						if (mdg.getPrimaryKey().equals(source.getMdiskGrpId())) {
							if ("safeguarded_copy".equals(mdg.getOwnerType())) {
								mDiskGrpId = mdg.getParentMdiskGrpId();
								isSrcVolSafeguarded = true;
							}
							break;
						}
					}
					// Normal case: the source's pool, or the first copy's pool when the source
					// reports none or many. A caller-given storagePoolId then replaces both.
					if (!isSrcVolSafeguarded) {
						mDiskGrpId = source.getMdiskGrpId();
						if (mDiskGrpId == null || mDiskGrpId.equalsIgnoreCase(MANY)) {
							IBMSVCVolume.Copy[] copies = source.getCopies();
							if (copies != null && copies.length > 0) {
								mDiskGrpId = copies[0].getMdiskGrpId();
							}
						}
						// user has provided a different pool id
						if (storagePoolId != null)
							mDiskGrpId = storagePoolId;
					}
				} else {
					logger.info("CREATE MIRRORED VOLUME");
					// A source listed in many pools may come without copies, so it is re-read. The
					// refreshed object also serves the later capacity and node reads.
					if (source.getMdiskGrpId().equals(MANY)) {
						logger.info("Volume " + source.getName() + " has many mdiskGrpIds.");
							if (source.getCopies() == null) {
								logger.info("Copies are empty, reading them now.");
								source = provider.getVolume(client, source.getPrimaryKey());
							}
					}
					if (source.getCopies() != null) {
						// With two or more copies the target gets two copies, placed in the pools
						// of the first two copies joined as, for example, 3:7. With fewer copies
						// no pool is chosen here and mDiskGrpId stays null when it is passed on.
						if (source.getCopies().length > 1) {
							createParam.setCopies(2);
							String uid1 = source.getCopies()[0].getMdiskGrpId();
							String uid2 = source.getCopies()[1].getMdiskGrpId();
							mDiskGrpId = uid1 + ":" + uid2;
						}
					}
				}
			}
			createParam.setMdiskgrp(mDiskGrpId);
			// Volume name change
			createParam.setName(fcName);

			// Safeguarded targets use real size 2% and the source's preferred node, re-reading the
			// source when the listing left the node out. Without any preferred node the call fails
			// before a volume is created. Other targets use real size 0% and the node the provider
			// reports for the source.
			if (safeguarded) {
				createParam.setRsize("2%");
				String node = source.getPreferredNodeId();
				if (null == node) {
					IBMSVCVolume volume = provider.getVolume(client, source.getPrimaryKey());
					node = volume.getPreferredNodeId();
					if (null == node) {
						String msg = "Volume " + source.getName() + " has no preferred node id";
						logger.error(msg);
						throw new XSBException(msg);
					}
				}
				createParam.setNode(node);
			} else {
				createParam.setNode(provider.getVolumeNodeId(client, source));
				createParam.setRsize("0%");
			}

			// The target matches the source's capacity exactly, given in bytes.
			createParam.setSize(source.getCapacity());
			createParam.setUnit("b");
			
			// The provider returns the new volume's IBM id; reading the volume back gives the
			// primary key the mapping needs.
			String newVolumeId = provider.createVolume(client, createParam, isReplicationVol);
			flashCopyVolume = provider.getVolumeWithIbmId(client, newVolumeId);
		}


		return flashCopyVolume;
	}

	// Find the child safeguarded pool of the pool the volume is in
	public static String getSafeuardedPoolId(IBMSVCProvider provider, IBMSVCClient client, IBMSVCVolume volume) {
		// Resolves the source's pool first: the volume's own pool id, or for none or many the
		// first copy's pool, re-reading the volume when its copies were not loaded. If no pool id
		// can be found it throws StoragePoolGetException with no storage or server attached.
		String mDiskGrpId = volume.getMdiskGrpId();
		if (mDiskGrpId == null || mDiskGrpId.equalsIgnoreCase(MANY)) {
			if (volume.getCopies() != null && volume.getCopies().length != 0) {
				mDiskGrpId = volume.getCopies()[0].getMdiskGrpId();
			} else {
				// copies are not loaded, read the volume again
				IBMSVCVolume fullVolume = provider.getVolume(client, volume.getPrimaryKey());
				if (fullVolume.getCopies() == null || fullVolume.getCopies().length == 0) {
					throw new StoragePoolGetException((Storage) null, (StorageServer) null,
							"No mdiskGrpId found with volume" + volume.getPrimaryKey(), null);
				}
				mDiskGrpId = fullVolume.getCopies()[0].getMdiskGrpId();
			}
			if (mDiskGrpId == null) {
				throw new StoragePoolGetException((Storage) null, (StorageServer) null,
						"No mdiskGrpId found with volume" + volume.getPrimaryKey(), null);
			}
		}
		// Returns the first pool whose parent is that pool and whose owner type is
		// safeguarded_copy; for example source pool 5 and a pool 9 with parent 5 and that owner
		// type give 9. Finding none is an error, not a fallback to the source pool.
		IBMSVCMDiskGroup[] mDiskGroups = provider.getMDiskGroups(client);
		for (IBMSVCMDiskGroup group : mDiskGroups) {
			if (mDiskGrpId.equals(group.getParentMdiskGrpId()) && "safeguarded_copy".equals(group.getOwnerType())) {
				return group.getPrimaryKey();
			}
		}
		throw new StoragePoolGetException((Storage) null, (StorageServer) null, "No child safeguard pool found", null);
	}

	/**
	 * True only for exactly two copies; a single copy or a null volume counts as not mirrored.
	 */
	private static boolean isMirroredVolume(IBMSVCVolume volume) {
		if (volume != null && volume.getCopyCount().intValue() == 2) {
			return true;
		}
		return false;
	}

	private static String prepareSnapshotwithoutStartingFc(
			IBMSVCProvider provider,
			IBMSVCClient client,
			IBMSVCVolume source,
			IBMSVCVolume destination,
			String name,
			String[] serverGroups,
			boolean isClone,
			boolean isRestore,
			String storagePoolId) {
		return null;
	}

	/*
	 * Get I/O Groups
	 */
	private static String getAccessiogrp(String[] serverGroups, String ioGroupName) {

		// Builds the colon-separated access IO group list: the source's group first when the
		// requested groups lack it, compared without case, then every requested group in its given
		// order and spelling.
		String accessiogrp = "";
		String sourceIOGrp = ioGroupName;
		boolean isPresent = false;

		for(String serverGroup : serverGroups){
			if(serverGroup.equalsIgnoreCase(sourceIOGrp)){
				isPresent = true;
			}
			if(isPresent){
				break;
			}
		}
		if(!isPresent){
			accessiogrp = accessiogrp + sourceIOGrp;
		}
		// A colon is put in front of each group once the string is non-empty, so the result has no
		// leading or doubled separator.
		for(String serverGroup : serverGroups){
			if(!accessiogrp.isEmpty()){
				accessiogrp = accessiogrp + ":";
			}
			accessiogrp = accessiogrp + serverGroup;
		}

		return accessiogrp;
	}		

	/**
	 * Creates or reuses the target, then the mapping from source to it, and returns both. It
	 * returns null only for clones whose mapping was gone before it could be read. A failed
	 * mapping creation deletes a target made here, keeps a caller's destination, and rethrows the
	 * original error.
	 */
	private static FlashCopyAndVolume createFlashCopy(
			IBMSVCProvider provider, 
			IBMSVCClient client, 
			IBMSVCVolume source, 
			IBMSVCVolume destination,
			String name,
			String[] serverGroups,
			boolean isClone,
			boolean isRestore,
            String storagePoolId,
			boolean isReplicationVol,
			IBMSVCVolume originalVolume,
			boolean stretchVolume,
            SafeguardParams safeguardParams) {
		
		// An active-active source marks the new target as a replication volume and may switch the
		// copy source to the other side of the relationship.
		boolean isSourceVolumeInAARelationship = false;
		isSourceVolumeInAARelationship = IbmSvcStorageVolume.isVolumeActiveActiveRelationship(provider, client, source);
		if (isSourceVolumeInAARelationship){
			isReplicationVol = true; // create volume if Active Active
			// Copies are needed to read copy 0's status below, so a listing without them is
			// re-read.
			if (source.getCopyCount().intValue() > 0 && source.getCopies() == null) {
				source = provider.getVolume(client, source.getPrimaryKey());
			}
			// If the source's first copy is not online, the mirror volume becomes both source and
			// original when its own first copy is online; otherwise the source stays as it is,
			// whatever its status.
			if (source.getCopyCount().intValue() > 0 && !"online".equals(source.getCopies()[0].getStatus())){
				logger.info("checking mirrored volume online");
				IBMSVCVolume mirrorVolume = provider.getMirrorVolume(client, source);
				if (mirrorVolume.getCopyCount().intValue() > 0 && "online".equals(mirrorVolume.getCopies()[0].getStatus())){
					source = mirrorVolume;
					originalVolume = mirrorVolume;
					logger.info("Current backup source is "+ mirrorVolume.getName());
				}
			}
		}
		// Safeguarding is requested by the mere presence of safeguardParams, even when no
		// retention days are set.
		IBMSVCVolume flashCopyVolume = prepareFlashcopy(provider, client, source, destination, name, serverGroups, isClone, isRestore, storagePoolId, isReplicationVol, originalVolume, stretchVolume, safeguardParams != null);

		IBMSVCFlashCopyCreateParam flashCopyCreateParam = new IBMSVCFlashCopyCreateParam();
		// A restore mapping is started with prep and restore set, which needs a start parameter on
		// the create request.
		if (isRestore) {
			IBMSVCFlashCopyStartParam startParam = new IBMSVCFlashCopyStartParam();
			startParam.setPrep(Boolean.TRUE);
			startParam.setRestore(Boolean.TRUE);
			flashCopyCreateParam.setStartParam(startParam);
		}

		// Retention days extend the start parameter a restore already made, or add a new one; prep
		// is switched on in both cases.
		if (safeguardParams != null && null != safeguardParams.getRetentiondays()) {
			IBMSVCFlashCopyStartParam startParams = flashCopyCreateParam.getStartParam();
			if (null == startParams) {
				startParams = new IBMSVCFlashCopyStartParam();
				flashCopyCreateParam.setStartParam(startParams);
			}
			startParams.setRetentiondays(safeguardParams.getRetentiondays());
			startParams.setPrep(true);
		}
		
		// Rates come from configuration and are replaced by a preference when one is set; for
		// example a cleanRate preference of 50 turns the clean rate into 50. Restores read the
		// recovery keys, other copies the protection keys. Clones also get a copy rate and
		// autodelete, other copies a copy rate of 0.
		if (isRestore) {
			flashCopyCreateParam.setCleanrate(IbmSvcStorageUtils.getCleanRateRecoveryFromConfig());
			Integer recoveryCleanRate= (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.cleanRate");
			if (recoveryCleanRate != null){
				flashCopyCreateParam.setCleanrate(String.valueOf(recoveryCleanRate));
			}
			if (isClone) {
				flashCopyCreateParam.setCopyrate(IbmSvcStorageUtils.getCopyRateRecoveryFromConfig());
				Integer recoveryCopyRate = (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.copyRate");
				if (recoveryCopyRate != null){
					flashCopyCreateParam.setCopyrate(String.valueOf(recoveryCopyRate));
				}
				flashCopyCreateParam.setAutodelete(Boolean.TRUE);
			} else {
				flashCopyCreateParam.setCopyrate("0");			
			}			
		} else {
			flashCopyCreateParam.setCleanrate(IbmSvcStorageUtils.getCleanRateFromConfig());
			Integer cleanRate= (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.cleanRate");
			if (cleanRate != null){
				flashCopyCreateParam.setCleanrate(String.valueOf(cleanRate));
			}
			if (isClone) {
				flashCopyCreateParam.setCopyrate(IbmSvcStorageUtils.getCopyRateFromConfig());
				Integer copyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.copyRate");
				if (copyRate != null){
					flashCopyCreateParam.setCopyrate(String.valueOf(copyRate));
				}
				flashCopyCreateParam.setAutodelete(Boolean.TRUE);
			} else {
				flashCopyCreateParam.setCopyrate("0");			
			}
		}
		// The mapping takes the full name while the target volume used the truncated one.
		flashCopyCreateParam.setName(name);
		flashCopyCreateParam.setTargetVolumeId(flashCopyVolume.getPrimaryKey());

		String id = source.getPrimaryKey();
		String flashCopyId ;
		try {
			flashCopyId = provider.createFlashCopy(client, id, flashCopyCreateParam);
		} catch (XSBException e) {
			// Only a target made in this call is removed. The delete is forced and its own failure
			// is ignored, so the mapping error is what the caller sees.
			if (destination == null) {
				// IBMSVC: clean up volume if not used as destination volume
				try {
					IBMSVCVolumeDeleteParam deleteParam = new IBMSVCVolumeDeleteParam();
					deleteParam.setForce(Boolean.TRUE);
					provider.deleteVolume(client, flashCopyVolume.getPrimaryKey(), deleteParam);
				} catch (XSBException e2 ) {

				}
			}
			throw e;
		}
		// A clone mapping created with autodelete can come back with no id once it has already
		// finished; there is nothing to return then.
		if (isClone && flashCopyId == null) {
			return null;
		}
		IBMSVCFlashCopy flashCopy;
		try {
			flashCopy = provider.getFlashCopy(client, source.getPrimaryKey(), flashCopyId);
		} catch (XSBException e) {
			String error = Error.getErrorCode(e);
			// For backups and other non-clone copies these same codes are rethrown; only clones
			// treat them as success with no result.
			if (isClone && (error.equals("CMMVC5804E") ||	error.equals("CMMVC5753E"))) {
				// the FC finished w/out error before we could test it
				return null;
			}
			throw e;
		}
		// The returned target is a fresh read taken after the mapping was created, not the object
		// read before it.
		flashCopyVolume = provider.getVolumeWithIbmId(client, flashCopyVolume.getIbmSvcVolumeId());

		FlashCopyAndVolume flashCopyAndVolume = new FlashCopyAndVolume(flashCopy, flashCopyVolume);
		return flashCopyAndVolume;
	}

	// wait for flash copy to stop to delete the volume
	private static void waitForFlashCopyToStop(IBMSVCProvider provider, IBMSVCClient client,String id, String name) {
		// Polls the mapping every STOPPING_SLEEP ms, sleeping before the first check, until its
		// status is idle_or_copied or stopped or it can no longer be found. After
		// MAX_STOPPING_TIME it throws; an interrupt restores the thread's flag and throws as well.
		boolean isStopped = false;
		@SuppressWarnings("unused")
		Date startTime = new Date();
		while (!isStopped) {
			if (new Date().getTime() - startTime.getTime() > MAX_STOPPING_TIME) {
				throw new XSBException("Timed out waiting for FlashCopy " + name + " to stop");
			}
			try {
				Thread.sleep(STOPPING_SLEEP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new XSBException("Interrupted while waiting for FlashCopy " + name + " to stop");
			}
			// A mapping that can no longer be found counts as stopped, since there is nothing left
			// to wait for.
			IBMSVCFlashCopy fc = null;
			try{
			fc = provider.getFlashCopy(client, null, id);
			}catch(IBMSVCFlashCopyNotFoundException fcnfe){
				}
			if (fc != null) {
				if ("idle_or_copied".equalsIgnoreCase(fc.getStatus()) ||
					"stopped".equalsIgnoreCase(fc.getStatus())) {
					isStopped = true;
				}
			}
			else{
				isStopped = true;
			}
			if (isStopped) {
				LogUtil.jobLog(logger, "Stopped FlashCopy " + name + " on node " + client.getSystemInfo().getName());
			}
		}
	}

	/**
	 * Deletes a mapping target volume by id. A mapping that targets it is checked for dependants
	 * first, and one still copying is stopped and awaited; then the volume is force-deleted. With
	 * no such mapping the volume is deleted without those checks.
	 */
	static void destroy(IBMSVCProvider provider, IBMSVCClient client, String id) {
		IbmSvcStorageUtils.debugLog(logger, "destroy: " + id);
        IBMSVCFlashCopy fc = null;
		//check if fc target volume have any flashcopy on and fc taget volume is in DR replication
        try {
            fc = provider.getFlashCopyByTargetVolume(client, id);
        } catch (IBMSVCFlashCopyNotFoundException e) {
            String vDiskId = null != id ? id : "";
            LogUtil.jobLogWarn(logger, "Snapshot not found on storage for vdisk (" + vDiskId + "). Skip dependency check and directly remove it.");
        }
        if (fc != null) {
		    // The dependency check throws before anything is stopped or deleted, so a refused
		    // destroy leaves the array unchanged.
		    checkFcTargetVolumeActiveDependency(provider, client, fc);
        }
        // stop flash copy if it is still copying
        if(fc != null && "copying".equalsIgnoreCase(fc.getStatus())) {
                IBMSVCFlashCopyStopParam param = new IBMSVCFlashCopyStopParam();
                // The stop is issued with the no-copy flag except when the mapping's incremental
                // attribute is on.
                boolean isnoCopyfc = true;
                if (fc.getIncremental().equalsIgnoreCase("on"))
                    isnoCopyfc = false;
                provider.stopFlashCopy(client, fc.getPrimaryKey(), isnoCopyfc, param);
                IbmSvcStorageVolume.waitForFlashCopyToStop(provider, client, fc.getPrimaryKey(), fc.getName());
        }

		// remove flash copy target volume
		IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
		param.setForce(Boolean.TRUE);
		provider.deleteVolume(client, id, param);

	}


	/**
	 * Refuses deletion of the target when it is the source of any further mapping or the master of
	 * any mirror. Both cases throw IBMSVCFlashCopyDeleteException, the first naming the mapping
	 * and its target volume.
	 */
	private static void checkFcTargetVolumeActiveDependency(IBMSVCProvider provider, IBMSVCClient client, IBMSVCFlashCopy fc) {

		// flashcopy target volume have flashcopy on it
		String targetVolId  = fc.getTargetVolumeId();
		IBMSVCVolume targetVolume = provider.getVolume(client, targetVolId);

		//check if fc target volume have flashcopy on it
		IBMSVCFlashCopy[] fcsOnTargetVolume = provider.getFlashCopies(client, targetVolId, IBMSVCProvider.LogLevel.INFO);
		if(fcsOnTargetVolume != null && fcsOnTargetVolume.length != 0){
			throw new IBMSVCFlashCopyDeleteException("Cannot delete flash copy " + fc.getName() + " as flashcopy target volume " + fc.getTargetVolumeName() + " have flashcopy on it");
		}

		//check if fc target volume is in an active replication
		doesActiveReplicationOnVolumeExists(provider, client, targetVolume);
	}

	//For testing : print source volume flashcopy on the source volume
	private static void printSourceVolumeFlashcopyInLogs(IBMSVCProvider provider, IBMSVCClient client, IBMSVCFlashCopy fc){
		// Writes the name and status of each mapping on the source volume of fc to the info log;
		// nothing on the array is changed.
		IBMSVCVolume srcVolume = provider.getVolume(client, fc.getSourceVolumeId(), IBMSVCProvider.LogLevel.INFO);
		IBMSVCFlashCopy[] flashcopies = provider.getFlashCopies(client, srcVolume.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
		logger.info("Getting status of all the flashcopy on the source volume i.evolume snapshot destroy::::::::");
		for (IBMSVCFlashCopy flashcopy : flashcopies) {
			logger.info("Flashcopy ::::::::: "+flashcopy.getName()+" status is :::::: "+ flashcopy.getStatus());
		}
	}

	//IF there are multiple flashcopy q : Check if flashcopy is the oldest one
		private static boolean isFcOldest(IBMSVCProvider provider, IBMSVCClient client, IBMSVCFlashCopy fc) {
		// Sorts the source's mappings by start time and returns true when fc is the earliest,
		// matched by source and target volume names; otherwise it throws XSBException naming the
		// earliest one. With start times t1 before t2, passing the t2 mapping throws. Only a null
		// mapping list yields false.
		IBMSVCVolume srcVolume = provider.getVolume(client, fc.getSourceVolumeId(), IBMSVCProvider.LogLevel.INFO);
		IBMSVCFlashCopy[] flashcopies = provider.getFlashCopies(client, srcVolume.getPrimaryKey(), IBMSVCProvider.LogLevel.INFO);
		if (flashcopies != null) {
			//Create a List from an Array
			List<IBMSVCFlashCopy> liveFCs = Arrays.asList(flashcopies);
			// The list from Arrays.asList is backed by the provider's array, so sorting it
			// reorders that array in place.
			Collections.sort(liveFCs, new Comparator<IBMSVCFlashCopy>()
					{
				// Null mappings and null start times sort last and the rest ascend by start time,
				// so index 0 is the earliest-started mapping with a known time.
				public int compare(IBMSVCFlashCopy fc1, IBMSVCFlashCopy fc2){
					//Handle Null Value
					if (fc1 == null || fc2 == null){
						if(fc1 == null)
						{
							if(fc2 == null)
							{
								return 0;
							}
							else
							{ 
								return 1;
							}
						}
						 
						if(fc2 == null)
						{
							return -1;
						}
						
						return 0;
					}
					if(fc1.getStartTime() == null)
					{
						if(fc2.getStartTime() == null) {
							return 0;
						}
						else
						{
							return 1; 
						}
					} 
					if(fc2.getStartTime() == null)
					{
						return -1;
					}
					return fc1 .getStartTime().compareTo(fc2 .getStartTime());
					}});
			if (liveFCs.get(0).getSourceVolumeName().equals(fc.getSourceVolumeName()) && liveFCs.get(0).getTargetVolumeName().equals(fc.getTargetVolumeName()))
			{
				return true;
			} else {
				LogUtil.jobLogWarn(logger,"Flashcopy "+fc.getName()+"is dependent on other flashcopy. Please delete dependent flashcopy copy first");
				throw new XSBException("Flashcopy " + fc.getName() + " has dependency chain starting with flashcopy " + liveFCs.get(0).getName());
			}	
		}
		return false;
		
		
	}

	/**
	 * Throws when any mirror on the cluster has this volume as master, matched by volume name; a
	 * volume that is only an auxiliary passes.
	 */
	private static void doesActiveReplicationOnVolumeExists(IBMSVCProvider provider, IBMSVCClient client,IBMSVCVolume volume) {
		///gather Master Volume names from mirrors
		IBMSVCMirror[] mirrors = provider.getMirrors(client);
		if (mirrors != null && mirrors.length > 0) {
			for(IBMSVCMirror mirror : mirrors){
				if (mirror.getMasterVdiskName().equals(volume.getName())){
					throw new IBMSVCFlashCopyDeleteException("Active Replication " + mirror.getName() + " on flashcopy target volume " + volume.getName());
				}
			}
		}
	}



	/**
	 * Instance form of the static destroy, using this volume's id; every XSBException becomes
	 * StorageVolumeDestroyException.
	 */
	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		
		IbmSvcStorageUtils.debugLog(logger, "destroy: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		
		try {
			destroy(provider, client, getId());
		} catch (XSBException e) {
			throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
		}

	}

	/**
	 * Removes every host and host-cluster mapping of this volume. Hosts outside a cluster lose
	 * their map directly; for clustered hosts the volume is unmapped once per cluster, and if that
	 * fails each recorded host map of the cluster is deleted instead. Failures of single deletions
	 * are logged, not thrown.
	 */
	public void removeClientAcess() throws StorageConnectionException,
			StorageLunUnmapException, StorageVolumeUnmountException {
		
		IbmSvcStorageUtils.debugLog(logger, "removeClientAcess: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		// Primary keys of host maps already deleted, so a map listed twice is removed once.
		Set<String> mapPkSet = new HashSet<>();
		// Host map keys grouped by cluster name, kept for the per-host fallback when a cluster
		// unmap fails.
		Map<String , List<String>> clusterAndHost = new HashMap<>();
		
		try {
			logger.info("Removing host access for the volume "+this.getName() + " id:: "+this.getId());
			IBMSVCHostVolumeMap[] maps = provider.getVolumeHostMaps(client, this.getId());
			IBMSVCVolumeHostMapParam param = new IBMSVCVolumeHostMapParam();
			param.setVolume(this.getId());
			// No maps means there is no access to remove, so the call ends without error.
			if(maps == null || maps.length == 0) {
				logger.info("No elements in host volume map ");
				return;
			}
			Set<String> hostClusterNameSet = new HashSet<>();
			// Each host is looked up with its map's name; an XSBException from that lookup is not
			// caught per map, so it ends the whole call as StorageLunUnmapException.
			for (IBMSVCHostVolumeMap map : maps) {
				if(map == null){
					logger.info(" Map found null skipping");
					continue;
				}
				logger.info("Host map name ::: " + map.getHost());
				
				//Trace logging
				logger.info("Map name ::"+ map.getName()+" Map Pk :::"+ map.getPrimaryKey() + "Map I/O group ::"+ map.getIoGroupName());
				logger.info("Map Io group Id ::: "+ map.getIoGroupId());	

				// check whether the host belongs to a host cluster
				IBMSVCHost host = provider.getHostWithIbmId(client, map.getName());
				if (host.getHostClusterName() != null && !host.getHostClusterName().isEmpty()) {
					logger.info("Host cluster found: "+ host.getHostClusterName() +"("+host.getHostClusterId() +")");
					String clusterName = host.getHostClusterName();
					if(clusterAndHost.containsKey(clusterName)){
						clusterAndHost.get(clusterName).add(map.getPrimaryKey());
					}
					else {
						List<String> hosts = new ArrayList<>();
						hosts.add(map.getPrimaryKey());
						clusterAndHost.put(clusterName,hosts);
					}
					hostClusterNameSet.add(host.getHostClusterName());
				}
				else {
					//There can be some rare scenarios where host map primary key is returned as null  
					// It can happen if same volume is mapped to multiple host with same name 
					// and one of them is deleted therefore refreshing svc is failing with following error
					// so skipping mapping as access will be removed automatically
					/*
					 * Error Message: [SVCRestApiClientError] CMMVC5804E No match was found for the specified object.
					 */
					if (map.getPrimaryKey() == null)
					{
						logger.info("Skipping map as primary key is null");
						continue;
					}
					// this map is with host but not with host cluster
					// its possible that host cluster deletion also deleted the host to host map entries
					if(mapPkSet.contains(map.getPrimaryKey())){
						logger.info("Host map access is already removed ");
						continue;
					}
					mapPkSet.add(map.getPrimaryKey());
					try {
						provider.deleteVolumeHostMap(client, map.getPrimaryKey(), param);
					}catch(Exception e){
						logger.info("Unable to delete host mapping reason ::"+e);
					}
				}
			}

			// For maps to hosts A and B in cluster C1 and to unclustered host D: D's map was
			// deleted in the loop above, and C1 is unmapped here by the volume's name; if that
			// fails, the maps of A and B are deleted one by one.
			for(String hostClusterName : hostClusterNameSet){
				try{
				logger.info("Remove volume "+volume.getName() + " from host cluster "+hostClusterName);
				provider.rmVolumeHostClusterMap(client, hostClusterName, volume.getName(), null);
				}catch(Exception e)
				{
				logger.info("Unable to remove host cluster mapping reason ::"+e);
				LogUtil.jobLogWarn(logger, "Unable to remove host cluster mapping reason ::"+e);
				logger.info("Checking and trying to remove it from host");
				List<String> hostPrimaryKey = clusterAndHost.get(hostClusterName);
				for (String primaryKey : hostPrimaryKey) {
					try {
						LogUtil.jobLog(logger, "Removing Host mapping: Trying to remove the volume "+ volume.getName() + " from host");
						provider.deleteVolumeHostMap(client, primaryKey, param);
						LogUtil.jobLog(logger, "Removing Host mapping: Completed");
					} catch (Exception ex) {
						logger.info("Unable to remove host mapping reason ::"+ex);
					}
				}
				}
			}
		} catch (XSBException e) {
			throw new StorageLunUnmapException(storage, server, e.getMessage(), e);
		}
	}

	public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported", null);
	}

	public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported", null);
	}

	public StorageLun[] getLuns()
			throws StorageConnectionException, StorageLunGetException {
		// Exposes the volume as a single LUN.
		StorageLun lun = new IbmSvcStorageLun(this);
		return new StorageLun[] {lun};
	}

	public boolean isRevertSupported() {
		logger.info("[IBMSVC.Common] isRevertSupported(): true ");
		return true;
	}

	/**
	 * Splitting is allowed at any time; split() only changes the rates and autodelete of an
	 * existing mapping.
	 */
	@Override
	public SplitSupport getSplitSupported() {
		return SplitSupport.ANY_TIME;
	}

	@Override
	public StorageSplitTask split() 
	throws StorageConnectionException, StorageVolumeSplitException {
		
		IbmSvcStorageUtils.debugLog(logger, "split: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		// Reconfigures the mapping named by this volume's fc id with recovery copy and clean
		// rates, preferences overriding configuration, and autodelete on, so the array finishes
		// the copy and drops the mapping. The mapping's source is stored as originalVolume, and
		// the returned task tracks the mapping.
		try {
			IBMSVCFlashCopyChangeParam param = new IBMSVCFlashCopyChangeParam();
			param.setCopyRate(IbmSvcStorageUtils.getCopyRateRecoveryFromConfig());
			param.setCleanRate(IbmSvcStorageUtils.getCleanRateRecoveryFromConfig());

			Integer recoveryCleanRate= (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.cleanRate");
			if (recoveryCleanRate != null){
				param.setCleanRate(String.valueOf(recoveryCleanRate));
			}
			Integer recoveryCopyRate = (Integer) PreferenceUtil.getValue("pref.recovery.ibmsvc.flashCopy.copyRate");
			if (recoveryCopyRate != null){
				param.setCopyRate(String.valueOf(recoveryCopyRate));
			}
			param.setAutoDelete("on");
			IBMSVCFlashCopy fc = provider.getFlashCopyWithIbmId(client, null, volume.getFcId());
			provider.changeFlashCopy(client, fc.getPrimaryKey(), param);
			originalVolume = provider.getOriginalVolume(client, fc.getSourceVolumeName());
			logger.info("Split originalVolume: " + originalVolume.getName() + " id: " + originalVolume.getId() + " IbmSvcVolumeId: " + originalVolume.getIbmSvcVolumeId());
			return new IbmSvcStorageSplitTask(this, fc);
		} catch (XSBException e) {
			throw new StorageVolumeSplitException(storage, server, e.getMessage(), e);
		}

	}

	@Override
	public IbmSvcStorageObject getParent() {
		return server;
	}

	public IBMSVCVolume getIbmVolume() {
		return volume;
	}

	/**
	 * Creates a FlashCopy consistency group with the given name and wraps it for this server;
	 * provider failures become StorageConsistencyGroupCreateException.
	 */
	@SuppressWarnings("unused")
	private StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName) throws StorageConnectionException,
				StorageConsistencyGroupCreateException {
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCClient client = storage.getClient();
		try {
			IBMSVCFCConsistGroupCreateParam param = new IBMSVCFCConsistGroupCreateParam();
			param.setName(consistencyGroupName);
			IBMSVCFCConsistGroup consistencyGroup = 
					provider.createFCConsistGroup(client, param, null);
			IbmSvcStorageConsistencyGroup ibmStorageCG = new IbmSvcStorageConsistencyGroup(server, consistencyGroup);
			return ibmStorageCG;
		} catch (XSBException e) {
			throw new StorageConsistencyGroupCreateException(storage, server, 
					e.getMessage(), e);
		}
	}

	/**
	 * Creates a volume shaped like this one: same IO group and byte capacity, in the given pool,
	 * with real size 2% when rsize is null or empty and a preferred node only when one is passed.
	 * An active-active relationship of this volume forces the replication flag. Returns the new
	 * volume read back by its IBM id.
	 */
	@SuppressWarnings("unused")
	IBMSVCVolume createVolume(String fcName, String storagePoolId, IBMSVCClient client, IBMSVCProvider ibmProv,
							  boolean isReplicationVol, String rsize, String node) {

		IBMSVCVolumeCreateParam createParam = new IBMSVCVolumeCreateParam();
		createParam.setAutoexpand(Boolean.TRUE);
		createParam.setIogrp(this.volume.getIoGroupName());
		createParam.setMdiskgrp(storagePoolId);
		createParam.setName(fcName);
		if (rsize == null || rsize.isEmpty())
			rsize = "2%";
		createParam.setRsize(rsize);
		createParam.setSize(this.volume.getCapacity());
		createParam.setUnit("b");
		if (node != null) {
			createParam.setNode(node);
		}

		if (IbmSvcStorageVolume.isVolumeActiveActiveRelationship(ibmProv, client, this.volume))
			isReplicationVol = true;

		String newVolumeId = ibmProv.createVolume(client, createParam, isReplicationVol);

		IBMSVCVolume volume = ibmProv.getVolumeWithIbmId(client, newVolumeId);
		return volume;
	}

	/**
	 * Returns this volume's pool, or for a volume in many pools the first copy's pool; copies are
	 * loaded on demand and the refreshed volume replaces the cached one.
	 */
	String getMdiskGroupId() throws StorageConnectionException {

		IbmSvcStorage storage = getStorage();
		
		if (volume.getMdiskGrpId().equals(MANY)) {
			try {
				if (volume.getCopies() == null)
					volume = storage.getProvider().getVolume(storage.getClient(), volume.getPrimaryKey());
				return volume.getCopies()[0].getMdiskGrpId();
			} catch (Exception e) {
				throw e;
			}
		}
		return volume.getMdiskGrpId();
	}

	// Create Snapshot
	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnaspshotCreateException {
		
		IbmSvcStorageUtils.debugLog(logger, "createSnapshot: " + volume.getPrimaryKey());
		
		// Creates a backup mapping from this volume to a new target named snapshotName, with this
		// volume also as original. The backup path of createFlashCopy returns null only for
		// clones, so getFlashCopy is called on a non-null result. The snapshot object is built
		// with the source volume, not the new target.
		IBMSVCVolume sourceVol = volume;
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			logger.info("creating snapshot for " + sourceVol.getName() + " with stretch volume set to: " + stretchVolume);
			IBMSVCFlashCopy flashCopy = createFlashCopy(provider, client, sourceVol, snapshotName, null, storagePoolId, sourceVol, stretchVolume, safeguardParams).getFlashCopy();
			IbmSvcStorageSnapshot ibmSnapshot = new IbmSvcStorageSnapshot(this, flashCopy, sourceVol, null);
			return ibmSnapshot;
		} catch (XSBException e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
	}

	private static boolean isVolumeActiveActiveRelationship(IBMSVCProvider provider, IBMSVCClient client, IBMSVCVolume vol) {
		IBMSVCVolume sourceVol = vol;
        IBMSVCMirror mirrors[] = null;

        // Each call queries system info and the mirror list afresh; createFlashCopy can pay this
        // twice, for the source and again for the original in prepareFlashcopy.
        IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
        String codeLevel = systemInfo.getCodeLevel();
        logger.info("SVC verison " + codeLevel);
        logger.info("SVC verison " + codeLevel);

        String[] words = codeLevel.split(" ");
        if (words[0] != null) {
            String[] version = words[0].split("\\.");

            String majorVerison = version[0];
            Integer major = Integer.valueOf(majorVerison);
            String minorVerison = version[1];
            Integer minor = Integer.valueOf(minorVerison);
            String miniVersion = version[2];
            // Hyperswap needs version 7.5 or later
            if (major < 7) {
                return false;
            }
            if (major == 7) {
                if (minor < 5) {
                    logger.info("Hyperswap not supported for this Version of Svc");
                    return false;
                }
                logger.info("Hyperswap supported for this verison of Svc");
            }
            try {
                mirrors = provider.getMirrors(client, "activeactive");
            } catch (Exception e) {
            	// do not support hyperswap for this version
            	logger.info("Exception occured while getting active active volume" + e);
            	return false;
			}
        }
        else {
            logger.info("SVC verison null , Hyperswap not supported for this Version of Svc");
            return false;
        }

		for (IBMSVCMirror mirror : mirrors) {
			if (mirror.getMasterVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
				logger.info("Master volume " +
						mirror.getMasterVdiskName() + " Mirror " +
						mirror.getName() + " is in Active Active relationship");
				return true;
			}
			if (mirror.getAuxVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
				logger.info("Aux volume " +
						mirror.getAuxVdiskName() + " Mirror " +
						mirror.getName() + " is in Active Active relationship");
				return true;
			}
		}
		
		return false;
	}


	// Update Snapshot
	@Override
	public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams) throws StorageConnectionException, StorageSnaspshotUpdateException {
		IbmSvcStorageUtils.debugLog(logger, "updateSnapshot: " + volume.getPrimaryKey());
 		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();

		try {
			// Only the keys name, consistGroup, force, copyRate, autoDelete and cleanRate are
			// read, each applied when non-null; other keys are ignored. The snapshot is then read
			// back through getSnapshot, and a not-found or get failure there is reported as an
			// update failure too.
			IBMSVCFlashCopyChangeParam changeParams = new IBMSVCFlashCopyChangeParam();
			if (updateParams.get("name") != null) changeParams.setName((String) updateParams.get("name"));
			if (updateParams.get("consistGroup") != null) changeParams.setConsistGroup((String) updateParams.get("consistGroup"));
			if (updateParams.get("force") != null) changeParams.setForce((Boolean) updateParams.get("force"));
			if (updateParams.get("copyRate") != null) changeParams.setCopyRate((String) updateParams.get("copyRate"));
			if (updateParams.get("autoDelete") != null) changeParams.setAutoDelete((String) updateParams.get("autoDelete"));
			if (updateParams.get("cleanRate") != null) changeParams.setCleanRate((String) updateParams.get("cleanRate"));
			provider.changeFlashCopy(client, snapshotId, changeParams);
			return getSnapshot(snapshotId);
		} catch (StorageSnapshotNotFoundException | StorageSnaspshotGetException e) {
			throw new StorageSnaspshotUpdateException(storage, server, e.getMessage(), e);
		} catch (XSBException e) {
			throw new StorageSnaspshotUpdateException(storage, server, e.getMessage(), e);
		}

	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String snapshotName, String incStoragePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnaspshotCreateException {

		IbmSvcStorageUtils.debugLog(logger, "createIncSnapshot: " + volume.getPrimaryKey());

		IbmSvcStorageServer server = getServer();
		IbmSvcStorage storage = getStorage();
		StorageIncVolumeInfo incStorageVolInfo;

		// Creates or reuses the incremental target and reports it as a new IbmSvcStorageVolume on
		// this server, together with whether it was freshly created and the incremental snapshot
		// id.
		try {
			IBMIncVolumeInfo incFcVolInfo = createIncrementalFlashCopy(volume, snapshotName, incStoragePoolId,
					incSnapPrefix);
			IBMSVCVolume sourceFcVol = incFcVolInfo.getIncVolume();
			boolean isFresh = incFcVolInfo.isFreshlyCreated();
			String incSnapshotId = incFcVolInfo.getIncSnapsshotId();
			IbmSvcStorageVolume incStorageVol = new IbmSvcStorageVolume(server, sourceFcVol);
			incStorageVolInfo = new StorageIncVolumeInfoImpl(incStorageVol, isFresh, incSnapshotId);
			return incStorageVolInfo;
		} catch (XSBException e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Configures a fresh IbmIncrementalFlashcopy with this storage's provider, client and name and
	 * the prefix, then lets it create the incremental mapping. The pool is storagePoolId when
	 * given, else the source's pool id as listed, which can be many here. Copy and clean rates are
	 * the incremental configuration values unless incremental preferences are set.
	 */
	private IBMIncVolumeInfo createIncrementalFlashCopy(IBMSVCVolume source,
														String name,
														String storagePoolId, String incSnapPrefix) throws
		StorageConnectionException, StorageSnaspshotCreateException {
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		String targetName = name;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setStorageName(storage.getName());
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			if (storagePoolId != null)
				ibmIncFlashcopy.setmDiskGroupId(storagePoolId);
			else
				ibmIncFlashcopy.setmDiskGroupId(source.getMdiskGrpId());

			String copyRate = IbmSvcStorageUtils.getIncrementalCopyRateFromConfig();
			String cleanRate = IbmSvcStorageUtils.getIncrementalCleanRateFromConfig();

			Integer incrCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
			if (incrCopyRate != null) {
				copyRate = String.valueOf(incrCopyRate);
			}

			Integer incrCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
			if (incrCleanRate != null) {
				cleanRate = String.valueOf(incrCleanRate);
			}

			IBMIncVolumeInfo incVolInfo = ibmIncFlashcopy.createIncrementalFlashCopy(source, targetName, copyRate,
					cleanRate);
			return incVolInfo;
		} catch (XSBException e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
	}


	/**
	 * The condense time string from condenseSnapshots2 is dropped and an empty result is returned;
	 * its exceptions pass through unchanged.
	 */
	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) 
	throws StorageConnectionException, StorageSnapshotCondenseException {
		IbmSvcStorageUtils.debugLog(logger, "condenseSnapshots: " + volume.getPrimaryKey());
		// The array condenses the flash copies itself; no snapshot is only logically deleted.
		condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
		return new StorageCondenseResults();
	}
	
	/**
	 * Condenses this volume's mappings whose targets match the prefixes, by age and by number of
	 * instances. With both limits zero or less it makes no array call and returns an empty string.
	 */
	public String condenseSnapshots2(int ageInDays, int numInstances,
			List<String> snapshotPrefixes) 
	throws StorageConnectionException, StorageSnapshotCondenseException {

		IbmSvcStorageUtils.debugLog(logger, "condenseSnapshots2: " + volume.getPrimaryKey());
		
		if (numInstances <= 0 && ageInDays <= 0) {
			return "";
		}

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			String volPk = volume.getPrimaryKey();
			String srcVolPk = null;
			// If this volume is itself a mapping target, the cataloged copies are read for that
			// mapping's source; lookup failures are ignored and the volume's own key is used.
			try {
				//if this is an incremental flashcopy target, get source vol
				IBMSVCFlashCopy incFc = provider.getFlashCopyByTargetVolume(client, volPk);
				if(incFc != null) srcVolPk = incFc.getSourceVolumeId();
			} catch (Exception e) {
			}
			if (srcVolPk == null) srcVolPk = volPk;
			
			// get cataloged flash copies, need to compare cataloged and live flash copies
			// then sort the flash copies according the creation timestamp
			IBMSVCFlashCopy[] catalogedCopies = getCatalogedFlashCopies(srcVolPk, snapshotPrefixes);
		
			IBMSVCCondenseReq condenseReq = new IBMSVCCondenseReq();
			condenseReq.setAgeInDays(ageInDays);
			condenseReq.setNumInstances(numInstances);
			condenseReq.setFlashCopyPrefixes(snapshotPrefixes);
		
			// The live condense runs on this volume's key, with the cataloged copies passed for
			// comparison, and the provider's time string is returned.
			String condenseTime = provider.condense(client, volPk, condenseReq, catalogedCopies);
		
			return condenseTime;
		} catch (Exception e) {
			throw new StorageSnapshotCondenseException(storage, server, 
					e.getMessage(), e);
		}
	}

	/**
	 * Condenses the mappings of this volume matching the prefixes relative to condenseTime,
	 * converted to the array's time format by getIbmTime.
	 */
	public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime)
			throws StorageConnectionException,
			StorageSnapshotCondenseException {

		IbmSvcStorageUtils.debugLog(logger, "condenseSnapshots: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();

		try {
			String ibmTime = IbmSvcStorageUtils.getIbmTime(condenseTime);
			
			ibmProv.condense(client, volume.getPrimaryKey(), snapshotPrefixes, ibmTime);

		} catch (Exception e) {
			throw new StorageSnapshotCondenseException(storage, server, 
					e.getMessage(), e);
		}

	}

	/**
	 * Reads the catalog's record of mappings for volPk under a temporary native-admin session,
	 * which is deleted in finally even when the read fails. Null becomes an empty array; otherwise
	 * only mappings matching a prefix are kept.
	 */
	private IBMSVCFlashCopy[] getCatalogedFlashCopies(String volPk, List<String> snapshotPrefixes) {
		IbmSvcStorageUtils svcUtils = IbmSvcStorageUtils.getInstance();
		IBMSVCProvider cataProvider = svcUtils.getCatalogIbmsvcProvider();
		AuthService authService = svcUtils.getAuthService();
		SessionIdentifier sessId = authService.loginAsNativeAdminUser();
		IBMSVCClient client = new IBMSVCClient(null);
		client.setSessionId(sessId.getID());
		IBMSVCFlashCopy[] flashCopies = null;
		try {
			flashCopies = cataProvider.getFlashCopies(client, volPk);
		} finally {
			authService.deleteSession(sessId);
		}
		if (flashCopies == null) {
			return new IBMSVCFlashCopy[0];
		}
		
		return getMatchingFlashCopies(flashCopies, snapshotPrefixes);
	}

	private IBMSVCFlashCopy[] getMatchingFlashCopies(IBMSVCFlashCopy[] flashCopies, List<String> snapshotPrefixes) {
		List<IBMSVCFlashCopy> matchingFlashCopis = new ArrayList<IBMSVCFlashCopy>();
		for (IBMSVCFlashCopy flashCopy : flashCopies) {
			if (this.matchBySnapPrefix(flashCopy, snapshotPrefixes))
				matchingFlashCopis.add(flashCopy);
		}
		
		return matchingFlashCopis.toArray(new IBMSVCFlashCopy[matchingFlashCopis.size()]);
	}

	/**
	 * A mapping matches when its target name starts with any prefix; a null prefix list matches
	 * nothing. With prefix bk_, target bk_vol1_01 matches and vol1_copy does not.
	 */
	private boolean matchBySnapPrefix(IBMSVCFlashCopy flashCopy, List<String> flashCopyPrefixes) {
		if (flashCopyPrefixes != null) {
			for (String flashCopyPrefix : flashCopyPrefixes) {
				if (flashCopy.getTargetVolumeName() != null && 
						flashCopy.getTargetVolumeName().startsWith(flashCopyPrefix)) {
					return true;
				}
			}
		}
		return false;
	}

	
	public StorageSnapshot[] getSnapshots() 
	throws StorageConnectionException, StorageSnaspshotGetException {

		IbmSvcStorageUtils.debugLog(logger, "getSnapshots: " + volume.getPrimaryKey());
		
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		StorageSnapshot[] storageSnapshots = new StorageSnapshot[0];
		
		// Wraps each mapping of this volume as a snapshot whose volume is this source volume; no
		// mappings give an empty array, never null.
		try {
			
			IBMSVCFlashCopy[] flashCopies = provider.getFlashCopies(client, volume.getPrimaryKey());
			
			if (flashCopies != null) {
				storageSnapshots = new StorageSnapshot[flashCopies.length];
				for (int index=0;index<storageSnapshots.length;++index) {
					IbmSvcStorageSnapshot ibmSnapshot = new IbmSvcStorageSnapshot(this, flashCopies[index], volume, null);
					storageSnapshots[index] = ibmSnapshot;
				}
			}
			return storageSnapshots;
			
		} catch (XSBException e) {
			throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
		}
		
	}

	/**
	 * CIFS and NFS unmounting and file restore are not offered here; each of these calls throws.
	 */
	public void unmountCifs(String shareName) 
	throws StorageConnectionException, StorageVolumeUnmountException {
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported", null);
	}

	public void unmountNfs(String path)
	throws StorageConnectionException, StorageVolumeUnmountException {
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths,
			String[] destinationPaths, StorageVolume targetVolume)
			throws StorageConnectionException, StorageFileRestoreException {
		throw new StorageFileRestoreException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		// Restores go through a new IbmSvcStorageVolumeRestore bound to this volume.
		return new IbmSvcStorageVolumeRestore(this);
	}

	/**
	 * Force-deletes the remote-copy relationship named by this volume's rc id and refreshes the
	 * cached volume; a volume without an rc id is left alone.
	 */
	public void breakMirror() throws StorageConnectionException {
		IbmSvcStorageUtils.debugLog(logger, "breakMirror: " + volume.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		String rcId = volume.getRcId();
		if (rcId == null || rcId.isEmpty()) {
			return;
		}
		IBMSVCMirror mirror = provider.getMirrorWithIbmId(client, rcId);
		IBMSVCMirrorDeleteParam param = new IBMSVCMirrorDeleteParam();
		param.setForce(Boolean.TRUE);
		provider.deleteMirror(client, mirror.getPrimaryKey(), param);
		updateIbmVolume();
	}

	/**
	 * Creates a global mirror with this volume as master and the given volume as auxiliary on that
	 * volume's cluster, refreshes both cached volumes, then starts the mirror. The parameter hides
	 * the volume field, so the log line shows the auxiliary's id.
	 */
	public void createMirror(IbmSvcStorageVolume volume) throws StorageConnectionException {
		IbmSvcStorageUtils.debugLog(logger, "createMirror: " + volume.getId());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		IbmSvcStorageVolume auxVolume = volume;
		IbmSvcStorageServer auxServer = auxVolume.getServer();
		IBMSVCSystemInfo auxSysInfo = auxServer.getSystemInfo();
		IBMSVCMirrorCreateParam param = new IBMSVCMirrorCreateParam();
		param.setMaster(getId());
		param.setAux(volume.getId());
		param.setCluster(auxSysInfo.getPrimaryKey());
		param.setGlobal(Boolean.TRUE);
		String mirrorId = provider.createMirror(client, param);
		IBMSVCMirror mirror = provider.getMirrorWithIbmId(client, mirrorId);
		updateIbmVolume();
		auxVolume.updateIbmVolume();
		IBMSVCMirrorStartParam startParam = new IBMSVCMirrorStartParam();
		provider.startMirror(client, mirror.getPrimaryKey(), startParam);
	}

	/**
	 * Refreshes the cached volume by primary key, used after mirror changes alter its relationship
	 * fields.
	 */
	private void updateIbmVolume() throws StorageConnectionException {
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		volume = provider.getVolume(client, volume.getPrimaryKey());
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {

		IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + volume.getPrimaryKey());
		
		return StorageCatalogUtil.getVolumeCatalogObject(this, volume, getStorage(), getServer());
	}

	/**
	 * Returns the pool id as listed, which can be many; getMdiskGroupId resolves that case.
	 */
	@Override
	public String getStoragePoolId() {
		return volume.getMdiskGrpId();
	}

	/**
	 * Builds a replication entry for each mirror where this volume is the auxiliary, matched by
	 * IBM id. Master and auxiliary volumes are both read through this cluster's client, and either
	 * missing is an error. The target side is wrapped with the session's storage server whose name
	 * matches the mirror's aux cluster. Any failure becomes StorageReplicationGetException.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		IbmSvcStorageUtils.debugLog(logger, "getReplications: " + volume.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCProvider provider = storage.getProvider();
		IBMSVCClient client = storage.getClient();

		try {
			IBMSVCMirror[] mirrors = provider.getMirrors(client);
			IBMSVCVolume[] srcVols = provider.getVolumes(client, 0);
			List<IBMSVCVolume> targetVolList = new ArrayList<IBMSVCVolume>();
			Map<String, Boolean> cached = new HashMap<String, Boolean>();
			List<IBMSVCVolume> srcVolList = Arrays.asList(srcVols);
			List<StorageReplicationVolume> srvs = new ArrayList<StorageReplicationVolume>();
			for (IBMSVCMirror mirror : mirrors) {
				if (mirror.getAuxVdiskId().equalsIgnoreCase(this.getIbmVolume().getIbmSvcVolumeId())) {
					IBMSVCVolume srcVolume = provider.getVolume(client, mirror.getMasterVdiskId());
					IbmSvcStorage targetStorage = getTargetStorageForMirror(session, mirror);
					Boolean val = cached.get(mirror.getMasterClusterId());
					if (val == null || !val) {
						IBMSVCClient targetClient = targetStorage.getClient();
						IBMSVCVolume[] targetVols = provider.getVolumes(targetClient, 0);
						cached.put(mirror.getAuxClusterId(), Boolean.TRUE);
						targetVolList.addAll(Arrays.asList(targetVols));
					}
					IBMSVCVolume targetVolume = provider.getVolume(client, mirror.getAuxVdiskId());
					if (srcVolume == null || targetVolume == null) {
						throw new StorageReplicationGetException(storage, getServer(), "volume not found", null);
					}
					srvs.add(new IbmSvcStorageReplicationVolume(new IbmSvcStorageVolume(getServer(), srcVolume),
							new IbmSvcStorageVolume((IbmSvcStorageServer) targetStorage.getStorageServer(null),
									targetVolume),
							 mirror,
							ConfigurationProperty.GfcPRE,
							ConfigurationProperty.GfcFcPrefix));
				}
			}
			return srvs.toArray(new StorageReplicationVolume[srvs.size()]);
		} catch (Exception e) {
			logger.error("", e);
			throw new StorageReplicationGetException(storage, getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Creates a multi-cycling global mirror from this volume to targetVolume, which must be an
	 * IbmSvcStorageVolume. SYNC sets the sync flag, other types clear it and no type leaves it
	 * unset. An RPO sets the cycle period in seconds, and only the AUTO init method starts the
	 * mirror; otherwise it is left unstarted.
	 */
	@Override
	public StorageReplicationVolume createReplication(String name, String prefix,
													  StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationCreateException {
		IbmSvcStorageUtils.debugLog(logger, "createReplication: " + volume.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider provider = storage.getProvider();
		try {
			IbmSvcStorageVolume auxVolume = (IbmSvcStorageVolume) targetVolume;
			IbmSvcStorageServer auxServer = auxVolume.getServer();
			IBMSVCSystemInfo auxSysInfo = auxServer.getSystemInfo();
			IBMSVCMirrorCreateParam param = new IBMSVCMirrorCreateParam();
			param.setMaster(getId());
			param.setAux(targetVolume.getId());
			param.setCluster(auxSysInfo.getPrimaryKey());
			param.setGlobal(Boolean.TRUE);
			param.setCyclingmode("multi");
			if (options.getSyncType() != null) {
				switch (options.getSyncType()) {
					case SYNC:
						param.setSync(Boolean.TRUE);
						break;
					default:
						param.setSync(Boolean.FALSE);
						break;
				}
			}
			String mirrorId = provider.createMirror(client, param);
			IBMSVCMirror mirror = provider.getMirrorWithIbmId(client, mirrorId);
			updateIbmVolume();
			auxVolume.updateIbmVolume();
			if (options.getRpo() != null) {
				IBMSVCMirrorChangeParam paramChange = new IBMSVCMirrorChangeParam();
				paramChange.setCyclePeriodSeconds(options.getRpo());
				provider.changeMirror(client, mirrorId, paramChange);
			}

			// provide option for sync start
			if (options.getSyncInitMethod() != null) {
				switch (options.getSyncInitMethod()) {
				case AUTO:
					IBMSVCMirrorStartParam startParam = new IBMSVCMirrorStartParam();
					provider.startMirror(client, mirror.getPrimaryKey(), startParam);
					break;
				default:
					break;
				}
			}

			return new IbmSvcStorageReplicationVolume(this, auxVolume, mirror,
					ConfigurationProperty.GfcPRE,
					ConfigurationProperty.GfcFcPrefix);
		} catch (XSBException e) {
			logger.error("", e);
			throw new StorageReplicationCreateException(storage, getServer(), e.getMessage(), e);
		}
	}

	/**
	 * Returns the storage of the first ibmsvc server in the session whose storage name matches the
	 * mirror's aux cluster name, ignoring case; null when none matches.
	 */
	private static IbmSvcStorage getTargetStorageForMirror(StorageSession session, IBMSVCMirror mirror) throws StorageConnectionException, StorageGetException {
		for (StorageServer server : session.getStorageServers("ibmsvc")) {
			IbmSvcStorage targetStorage = ((IbmSvcStorageObject) server).getStorage();
			String targetName = targetStorage.getName();
			if (targetName.equalsIgnoreCase(mirror.getAuxClusterName())) {
				return targetStorage;
			}
		}

		return null;
	}

	/**
	 * Same search as getTargetStorageForMirror, returning the matching server rather than its
	 * storage.
	 */
	static IbmSvcStorageServer getTargetStorageServerForMirror(StorageSession session, IBMSVCMirror mirror)
			throws StorageConnectionException, StorageGetException {
		for (StorageServer server : session.getStorageServers("ibmsvc")) {
			IbmSvcStorage targetStorage = ((IbmSvcStorageObject) server).getStorage();
			String targetName = targetStorage.getName();
			if (targetName.equalsIgnoreCase(mirror.getAuxClusterName())) {
				return (IbmSvcStorageServer) server;
			}
		}

		return null;
	}

	@Override
	public String getStorageVendor() {

		IbmSvcStorageUtils.debugLog(logger, "getStorageVendor: " + volume.getPrimaryKey());
		
		return VENDOR;
	}

	@Override
	public String[] getStorageDiskIds() {

		IbmSvcStorageUtils.debugLog(logger, "getStorageDiskIds: " + volume.getPrimaryKey());
		
		// Disk ids come from the shared utility, computed from this volume object.
		return StorageVolumeUtil.getStorageDiskIds(this);
	}
	
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageSnaspshotGetException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * Returns the time of the call, not a value read from the array.
	 */
	@Override
	public Date getCreationTime() {
		return new Date();
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		return false;
	}


	/**
	 * Same result shape as createIncSnapshot, but built through the helper's without-sync
	 * creation, so copying data to the incremental volume is a separate step.
	 */
	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName,
														   String incStoragePoolId,
														   String incSnapPrefix) throws StorageConnectionException,
			StorageSnaspshotCreateException {
		
		IbmSvcStorageUtils.debugLog(logger, "createIncSnapshotToMimicCg: " + volume.getPrimaryKey());

		IbmSvcStorageServer server = getServer();
		IbmSvcStorage storage = getStorage();
		StorageIncVolumeInfo incStorageVolInfo;

		try {
			IBMIncVolumeInfo incFcVolInfo = createIncrementalFlashCopyWithoutSync(volume, snapshotName, incStoragePoolId,
					incSnapPrefix);
			IBMSVCVolume sourceFcVol = incFcVolInfo.getIncVolume();
			boolean isFresh = incFcVolInfo.isFreshlyCreated();
			IbmSvcStorageVolume incStorageVol = new IbmSvcStorageVolume(server, sourceFcVol);
			String incSnapshotId = incFcVolInfo.getIncSnapsshotId();
			incStorageVolInfo = new StorageIncVolumeInfoImpl(incStorageVol, isFresh, incSnapshotId);
			return incStorageVolInfo;
		} catch (XSBException e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
	}

	private IBMIncVolumeInfo createIncrementalFlashCopyWithoutSync(IBMSVCVolume source,
																   String name,
																   String storagePoolId, String incSnapPrefix) throws
			StorageConnectionException, StorageSnaspshotCreateException {
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		String targetName = name;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setStorageName(storage.getName());
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			// storagePoolId is used unless it is null or many. Otherwise the source's pool is
			// taken, and for a source in many pools the re-read copies give a pair such as 3:7;
			// with fewer than two copies the value stays many.
			if (storagePoolId != null && !storagePoolId.equals(MANY))
				ibmIncFlashcopy.setmDiskGroupId(storagePoolId);
			else {
				String mDiskGrpId = source.getMdiskGrpId();
				if (source.getMdiskGrpId().equals(MANY)) {
					source = ibmProv.getVolume(client, source.getPrimaryKey());
					if (source.getCopies() != null) {
						if (source.getCopies().length > 1) {
							String uid1 = source.getCopies()[0].getMdiskGrpId();
							String uid2 = source.getCopies()[1].getMdiskGrpId();
							mDiskGrpId = uid1 + ":" + uid2;
						}
					}
				}
				ibmIncFlashcopy.setmDiskGroupId(mDiskGrpId);
			}

			String copyRate = IbmSvcStorageUtils.getIncrementalCopyRateFromConfig();
			String cleanRate = IbmSvcStorageUtils.getIncrementalCleanRateFromConfig();

			Integer incrCopyRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.copyRate");
			if (incrCopyRate != null) {
				copyRate = String.valueOf(incrCopyRate);
			}

			Integer incrCleanRate = (Integer) PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.incremental.cleanRate");
			if (incrCleanRate != null) {
				cleanRate = String.valueOf(incrCleanRate);
			}

			IBMIncVolumeInfo incVolInfo = ibmIncFlashcopy.createIncrementalFlashCopyWithouSync(source, targetName,
					copyRate, cleanRate);
			return incVolInfo;
		} catch (XSBException e) {
			throw new StorageSnaspshotCreateException(storage, server, e.getMessage(), e);
		}
	}


	/**
	 * Syncs the incremental snapshot incSnapshotId, first asking
	 * isAlreadyExistingIncFlashcopyMapping whether a mapping with this prefix exists for this
	 * volume, which costs an extra array lookup.
	 */
	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId,String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {

		IbmSvcStorageUtils.debugLog(logger, "StorageIncSnapshotSync: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			ibmIncFlashcopy.setStorageName(storage.getName());
			if (storagePoolId != null)
				ibmIncFlashcopy.setmDiskGroupId(storagePoolId);
			else
				ibmIncFlashcopy.setmDiskGroupId(volume.getMdiskGrpId());
			boolean isalreadyExists = isAlreadyExistingIncFlashcopyMapping(incSnapPrefix);
			ibmIncFlashcopy.syncDataToIncrementalVolume(incSnapshotId, isalreadyExists);
		} catch (XSBException e) {
			throw new StorageIncSnapshotSyncException(storage, server, e.getMessage(), e);
		}
	}


	/**
	 * True when the helper finds an existing incremental mapping of this volume for the prefix; a
	 * helper XSBException is rethrown as a new XSBException with a prefixed message.
	 */
	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
		IbmSvcStorageUtils.debugLog(logger, "isAlreadyExistingIncFlashcopyMapping: " + volume.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setStorageName(storage.getName());
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			IBMSVCFlashCopy incFc = ibmIncFlashcopy.getAlreadyExistsFcMapping(this.volume);
			if (incFc != null)
				return true;
			else
				return false;

		} catch (XSBException e) {
			throw new XSBException("Api failed to find already exisitng In mapping " + e.getMessage());
		}
	}


	/**
	 * Starts the data copy of mapping fcMappingId through a helper configured for this storage and
	 * prefix.
	 */
	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists,String incSnapPrefix)
			throws StorageConnectionException {

		IbmSvcStorageUtils.debugLog(logger, "startSyncDataToIncrementalVolume: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setStorageName(storage.getName());
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			ibmIncFlashcopy.startSyncDataToIncrementalVolume(fcMappingId, isalreadyExists);

		} catch (XSBException e) {
			throw new XSBException("Api failed to find already exisitng In mapping " + e.getMessage());
		}
	}


	/**
	 * Hands the wait for mapping fcMappingId to the helper's isSyncCompleted, configured like the
	 * other incremental helpers.
	 */
	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException {

		IbmSvcStorageUtils.debugLog(logger, "waitForSyncToComplete: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client = storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		IbmIncrementalFlashcopy ibmIncFlashcopy;
		try {
			ibmIncFlashcopy = new IbmIncrementalFlashcopy();
			ibmIncFlashcopy.setIbmProv(ibmProv);
			ibmIncFlashcopy.setClient(client);
			ibmIncFlashcopy.setStorageName(storage.getName());
			ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
			ibmIncFlashcopy.isSyncCompleted(fcMappingId,isalreadyExists);
		} catch (XSBException e) {
			throw new XSBException("Api failed to find already exisitng In mapping " + e.getMessage());
		}

	}
	
	/**
	 * Creates the backup mapping and its target right away, with the server groups from params,
	 * which must not be null since it is read at once. No original volume is passed, so only the
	 * source's own active-active state is checked; provider failures propagate unwrapped.
	 */
	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, StorageParams params, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotPrepareException {

		IbmSvcStorageUtils.debugLog(logger, "prepareAsyncSnapshot: " + volume.getPrimaryKey());
		IbmSvcStorage storage = getStorage();
		IbmSvcStorageServer server = getServer();
		IBMSVCClient client =storage.getClient();
		IBMSVCProvider ibmProv = storage.getProvider();
		boolean isIncremental = params.isIncrementalSnapshot();
		String[] serverGroups = params.getServerGroups();
		// Creating the vdisk
		logger.info("creating async snapshot for " + this.getIbmVolume().getName());
		IbmSvcStorageVolume.createFlashCopy(ibmProv, client, this.getIbmVolume(), snapshotName, serverGroups, storagePoolId, null, null, safeguardParams);
	}
	/**
	 * Starting, fetching and destroying an async snapshot are not implemented here;
	 * prepareAsyncSnapshot has already created the mapping.
	 */
	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
	}
	public StorageSnapshot getAsyncSnapshot()
			throws StorageConnectionException, StorageSnaspshotGetException {
		throw new StorageSnaspshotGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params)
			throws StorageConnectionException,
			StorageSnapshotDestroyException {
		throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * Offloaded and cloud snapshot queries return null because offload is not supported.
	 */
	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		// not supported
		return null;
	}

	public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		// not supported
		return null;
	}

	public String getVVolId() {
		return null;
	}

	/**
	 * Reads the group id lazily: a volume that already carries copies is taken as fully read, so a
	 * missing id is returned as null without another query; otherwise the re-read volume replaces
	 * the cached one.
	 */
	public String getVolumeGroupId() {

		IbmSvcStorageUtils.debugLog(logger, "getVolumeGroupId: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();

		if (volume.getVolumeGroupId() == null && volume.getCopies() == null) {
			volume = storage.getProvider().getVolume(storage.getClient(), volume.getPrimaryKey());
		}

		return volume.getVolumeGroupId();
	}

	/**
	 * Same lazy read as getVolumeGroupId, for the group name.
	 */
	public String getVolumeGroupName() {

		IbmSvcStorageUtils.debugLog(logger, "getVolumeGroupName: " + volume.getPrimaryKey());

		IbmSvcStorage storage = getStorage();

		if (volume.getVolumeGroupName() == null && volume.getCopies() == null) {
			volume = storage.getProvider().getVolume(storage.getClient(), volume.getPrimaryKey());
		}

		return volume.getVolumeGroupName();
	}

	/**
	 * Folder, single-LUN and parameter-based replication operations below throw
	 * UnsupportedOperationException.
	 */
	@Override
	public StorageFolder getStorageFolder(String p0) throws StorageFolderPathException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageLun getLun(String p0) throws StorageConnectionException, StorageLunGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplication getStorageReplicationToTargetServer(StorageServer p0, StorageReplication.ReplicationParams p1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume createReplication(StorageReplication.ReplicationParams p0) throws StorageConnectionException, StorageReplicationCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams p0) throws StorageConnectionException, StorageReplicationGetException, StorageReplicationCreateException, StoragePoolGetException, StorageOffloadException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool p0, StorageVolume p1, StorageReplication.ReplicationParams p2) throws StorageConnectionException, StorageReplicationCreateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adapter: stretch and safeguard settings come from p4 when present and are null otherwise.
	 */
	@Override
	public StorageSnapshot createSnapshot(String p0, String p1, Boolean p2, Boolean p3, StorageParams p4) throws StorageConnectionException, StorageSnapshotCreateException {
		return createSnapshot(p0, p1, p2, p3, p4 == null ? null : p4.getStretchVolume(), p4 == null ? null : p4.getSafeguardParams());
	}

	/**
	 * Adapters to the older signatures, so these calls end in the not-implemented exceptions
	 * above.
	 */
	@Override
	public StorageSnapshot getAsyncSnapshot(StorageParams p0) throws StorageConnectionException, StorageSnapshotGetException {
		return getAsyncSnapshot();
	}

	@Override
	public StorageSnapshot getSnapshotByName(String p0, String p1) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		return getSnapshotByName(p0);
	}

	/**
	 * A snapshot get failure from the full clone is reported as a clone failure, which this
	 * signature declares.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot p0, String p1, String[] p2, boolean p3) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// a clone that is not kept (not permanent), of a volume that is not stretched
		try {
			return clone(p0, p1, p2, false, p3, false);
		} catch (StorageSnaspshotGetException e) {
			throw new StorageVolumeCloneException(getStorage(), getServer(), e.getMessage(), e);
		}
	}

	@Override
	public StorageVolume updateVolume(StorageVolumeUpdateParam p0) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolumeCloneTask cloneAsync(StorageSnapshot p0, String p1, String[] p2, boolean p3) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// the array's clone (a FlashCopy to a new volume) is made at once
		return com.seldevel.ecx.serviceprovider.common.storage.util.SyncStorageVolumeCloneTask.create(this, p0, p1, p2, p3);
	}

	@Override
	public StorageVolumeMounter getVolumeMounter(StorageVolume p0, String p1) throws StorageConnectionException, StorageVolumeMountException {
		return getVolumeMounter();
	}

	@Override
	public boolean hasReplicationRelationshipOnVolume(String p0) throws StorageConnectionException, StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean isSyncWrite() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String formatToSnapshotName(String p0) {
		throw new UnsupportedOperationException();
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
	public List<String> getHostIds() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void cleanupAsyncSnap(StorageParams p0) throws StorageConnectionException, StorageSnapshotLockedException, StorageSnapshotDeleteReplicationActiveException, StorageSnapshotDeleteClonePresentException, StorageSnapshotPendingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Both flags are ignored; this is the plain destroy.
	 */
	@Override
	public void destroy(boolean p0, boolean p1) throws StorageConnectionException, StorageVolumeDestroyException {
		destroy();
	}

	@Override
	public void destroyAllReplicationOnVolume(String p0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void destroyStorageReplicationOnVolume(String p0, String p1) throws StorageReplicationDeleteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareAsyncSnapshot(String p0, String p1, Boolean p2, Boolean p3, StorageParams p4) throws StorageConnectionException, StorageSnapshotPrepareException {
		// Adapter: stretch and safeguard settings come from p4 when present, and p4 itself is
		// passed on as params.
		prepareAsyncSnapshot(p0, p1, p2, p3, p4 == null ? null : p4.getStretchVolume(), p4, p4 == null ? null : p4.getSafeguardParams());
	}
}

/*
 * Wraps one EMC VNX block LUN as a storage volume, reading its size, pool, WWN, thin flag and host
 * access from a cached provider LUN object. The constructor loads the LUN's storage resource
 * through the provider, and the cached LUN is replaced whenever resize or updateLun fetches fresh
 * state, so getters reflect the latest of those calls. Clone and snapshot lookup go through
 * EmcVnxStorageSnapshotLun, and destroy removes host access before deleting the LUN.
 * getBlockHostAccess merges an access-mask change for one host or every host into the LUN's access
 * list. Most snapshot, replication, mount and sync operations throw their operation's exception at
 * once.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.BlockHostAccess;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource.StorageResource;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource.StorageResourceFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageVolumeLunLun extends EmcVnxStorageVolumeLun {
	/**
	 * Returned by getStorageVendor; static, so every instance reports the same string.
	 */
	private static String VENDOR = "DGC";
	
	/**
	 * Server passed to the constructor; supplies the key prefix, the storage name and the parent
	 * object.
	 */
	private EmcVnxStorageServer server;
	/**
	 * Cached provider view of the LUN; getters read from it, and resize and updateLun replace it
	 * with a freshly fetched object.
	 */
	private EMCVNXLun lun;
	/**
	 * Storage resource wrapper built once in the constructor and handed out by getStorageResource.
	 */
	private StorageResource sr;	

	/**
	 * The volume key is the server key, a colon, then the LUN primary key, e.g. server key "s1"
	 * and primary key "lun7" give "s1:lun7". Construction makes a provider call to load the
	 * storage resource, so it can throw StorageConnectionException.
	 */
	public EmcVnxStorageVolumeLunLun(EmcVnxStorageServer server, EMCVNXLun lun) throws StorageConnectionException {
		super(server.getKey()+":"+lun.getPrimaryKey(), lun.getPrimaryKey(), lun.getName());
		this.server = server;
		this.lun = lun;

		// Runs after both fields are set, because the lookup reads lun and the storage client.
		_getStorageResource();
	}

	@Override
	public String getStorageVolumeType() {
		return "LUN";
	}	
	
	/**
	 * Looks up the provider resource by the id referenced from the LUN, then wraps it through the
	 * factory together with this volume's id.
	 */
	private void _getStorageResource() throws StorageConnectionException {
		EmcVnxStorage storage = getStorage();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();		
		
		// This local shadows the field of the same name; only the factory result on the next lines
		// is stored in the field.
		EMCVNXStorageResource sr = provider.getStorageResource(client, lun.getStorageResource().getId());
		
		StorageResourceFactory srf = new StorageResourceFactory();
		this.sr = srf.newStorageResource(this.getId(), sr);		
	}	
	
	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getStorageName() {
		return server.getName();
	}

	@Override
	public long getSize() {
		return lun.getSizeTotal();
	}

	@Override
	public long getUsedSize() {
		return lun.getSizeUsed();
	}

	/**
	 * Hands the request to the provider and keeps the LUN object it returns, so later getters see
	 * the resized state.
	 */
	@Override
	public long resize(long newSize) 
	throws StorageConnectionException, StorageVolumeResizeException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			//
			//1. perform actual resize operation
			//
			lun = provider.resizeLun(client, lun.getLunId(), newSize);
		}
		catch(Exception e) {
			throw new StorageVolumeResizeException(storage, server, e.getMessage(), e);
		}
		
		// Returns the total size reported by the refreshed LUN, not the value that was requested.
		return lun.getSizeTotal();
	}

	@Override
	public boolean isThinProvisioned() {
		Boolean isThinEnabled = lun.getIsThinEnabled();
		// A null thin flag counts as not thin provisioned.
		return (isThinEnabled != null)? isThinEnabled.booleanValue():false;
	}

	@Override
	public String getServerGroupKey() {
		return "";
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId) 
	throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			// Not-found errors from either lookup map to StorageSnapshotNotFoundException. Any
			// other XSBException becomes StorageSnapshotGetException.
			EMCVNXSnapshot snapshot = provider.getSnapshot(client, null, snapshotId);
			// The wrapper is given this volume as its parent.
			return new EmcVnxStorageSnapshotLun(this, snapshot);			
		}
		catch(EMCVNXObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
		}	
		catch(EMCVNXSnapshotNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
		}	
		catch(XSBException e) {
			throw new StorageSnapshotGetException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Instant split is rejected before anything is created on the array. Otherwise the snapshot is
	 * copied under the given name, the copy is attached, and it is returned as a snapshot-backed
	 * volume.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroups, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
	throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, 
	StorageVolumeGetException, StorageVolumeNotFoundException, 
	StorageSnapshotGetException, StorageSnapshotNotFoundException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EmcVnxStorageSnapshotLun copy = null;
		EmcVnxStorageVolume volume = null;
		
		if(isInstantSplit) {
			throw new StorageVolumeCloneException(storage, server, "Not supported", null);
		}
		
		try {
			// The snapshot must be an EmcVnxStorageSnapshotLun; this cast sits outside the
			// XSBException handler, so any other type fails with a ClassCastException that is not
			// wrapped.
			EmcVnxStorageSnapshotLun emcSnapshot = (EmcVnxStorageSnapshotLun)snapshot;
			copy = emcSnapshot.copy(name);
			
			copy.attach();
			
			volume = new EmcVnxStorageVolumeLunSnapshot(copy);
		}
		catch(XSBException e) {
			if(copy != null) {
				// Errors during cleanup are swallowed so the caller sees the original failure.
				try {copy.destroy();} catch(XSBException e1) {}
			}
			
			throw new StorageVolumeCloneException(storage, server, e.getMessage(), e);
		}
		
		return volume;
	}	

	/**
	 * Rejects every call with a clone exception; no array call is made.
	 */
	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String cloneName, String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume) 
	throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, 
	StorageVolumeGetException, StorageVolumeNotFoundException, 
	StorageSnapshotGetException, StorageSnapshotNotFoundException {
		throw new StorageVolumeCloneException(getStorage(), getServer(), "Not supported", null);		
	}

	/**
	 * The two steps run in order inside one try block, so a failure while removing host access
	 * stops the delete. Either failure is reported as a destroy exception.
	 */
	@Override
	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			//
			//1. remove all host attach
			//
			removeHostAccess(null);
			
			//
			//2. remove lun;
			//
			EMCVNXLunDeleteParam param = new EMCVNXLunDeleteParam();
			provider.deleteLun(client, this.getId(), param);
		}
		catch(XSBException e) {
			throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Throws at once for every path; no array call is made.
	 */
	@Override
	public String mount(String path)
	throws StorageConnectionException, StorageVolumeMountException{
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageVolumeMounter getVolumeMounter()
	throws StorageConnectionException, StorageVolumeMountException{
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException{
		throw new StorageVolumeSplitException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return server;
	}

	/**
	 * Throws at once; no snapshot is created.
	 */
	@Override
	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, SafeguardParams safeguardParams) 
	throws StorageConnectionException, StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams) 
	throws StorageConnectionException, StorageSnapshotUpdateException{
		throw new StorageSnapshotUpdateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) 
	throws StorageConnectionException, StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(getStorage(), getServer(), "Not implemented", null);
	}
	
	public void condenseSnapshots(List<String> snapshotPrefixes,
			long condenseTime) throws StorageConnectionException, StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageSnapshot[] getSnapshots() 
	throws StorageConnectionException, StorageSnapshotGetException{
		throw new StorageSnapshotGetException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * The CIFS and NFS unmount variants both throw at once for every input.
	 */
	@Override
	public void unmountCifs(String shareName) 
	throws StorageConnectionException, StorageVolumeUnmountException{
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public void unmountNfs(String path) 
	throws StorageConnectionException, StorageVolumeUnmountException{
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String jobName, String[] fullFilePaths, String[] sessionIds, StorageVolume stagingVolume) 
	throws StorageConnectionException, StorageFileRestoreException{
		throw new StorageFileRestoreException(getStorage(), getServer(), "Not supported", null);
	}

	/**
	 * Each call builds a new restore helper bound to this volume.
	 */
	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		return new EmcVnxStorageVolumeRestore(this);
	}

	@Override
	String getWwn() {
		return lun.getWwn();
	}

	/**
	 * Copies the LUN's access entries into a new list and optionally edits them in place. When
	 * both mask and set are given, each matching entry (every entry if host is null, otherwise the
	 * entry whose host id matches, ignoring case) has the mask bits OR-ed in when set is true or
	 * cleared when set is false. Returns null when nothing changed, so callers can skip an update.
	 */
	@Override
	List<BlockHostAccess> getBlockHostAccess(EMCVNXHost host, EMCVNXGlobalEnum.HostLUNAccessEnum mask, Boolean set) {
		List<BlockHostAccess> bhaList = new ArrayList<BlockHostAccess>();
		boolean isModified = false;
		boolean isFoundHost = false;
		
		if(lun.getHostAccess() != null) {
			for(BlockHostAccess bha : lun.getHostAccess()) {
				bhaList.add(bha);
				
				// With a null mask or a null set, existing entries are copied unchanged.
				if(mask != null && set != null) {
					//
					//change host access
					//
					if(host == null || bha.getHost().getHostId().equalsIgnoreCase(host.getHostId()) == true) {
						//
						//found host
						//
						if(host != null){
							// Only a named host is recorded as found; with host null this stays
							// false, so no new entry is appended later.
							isFoundHost = true;
						}
						
						//
						//update access mask
						//
						int access;
						
						if(set){
							// Bitwise merge on ordinals: existing ordinal 1 with mask ordinal 2
							// gives 1 | 2 = 3, which is then converted back to the enum.
							access = bha.getAccessMask().ordinal() | mask.ordinal();
						}
						else{
							// Clearing: existing ordinal 3 with mask ordinal 2 gives 3 & ~2 = 1.
							access = bha.getAccessMask().ordinal() & ~mask.ordinal();
						}
						
						// Entries whose bits already match are left alone and do not count as a
						// change, e.g. setting ordinal 2 on an entry that is already 3.
						if(access != bha.getAccessMask().ordinal()) {
							bha.setAccessMask(EMCVNXGlobalEnum.HostLUNAccessEnum.fromInt(access));
							isModified = true;
						}
					}
				}
			}
		}
		
		//
		//a new host to attach --- set or add
		//
		if(host != null && isFoundHost == false && !Boolean.FALSE.equals(set)){
			BlockHostAccess bha = new BlockHostAccess();
			
			bha.setHost(host);
			// The new entry takes the mask itself, not a merge, since there are no prior bits to
			// combine with.
			bha.setAccessMask(mask);
			
			bhaList.add(bha);
			isModified = true;
		}
		
		// Reports null rather than an unchanged list when no entry was edited or added.
		if(isModified == false) {
			return null;
		}
		else {
			return bhaList;
		}		
	}

	@Override
	EMCVNXGlobalEnum.HostLUNAccessEnum getHostLUNAccessEnum() {
		// Volumes of this type always report the Production access value.
		return EMCVNXGlobalEnum.HostLUNAccessEnum.Production;
	}

	@Override
	StorageResource getStorageResource() {
		// Returns the wrapper built at construction; it is not refreshed by updateLun or resize.
		return sr;
	}

	/**
	 * Re-reads the LUN from the provider by this volume's id and replaces the cache that the size,
	 * WWN, pool and host access getters use.
	 */
	@Override
	void updateLun() 
	throws StorageConnectionException {
		EmcVnxStorage storage = getStorage();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();		
		
		lun = provider.getLun(client, getId());
	}
	
	/**
	 * Returns the array-side LUN id, which resize passes to the provider, not the volume id.
	 */
	String getLunId() {
		return lun.getLunId();
	}
	
	@Override
	String getNativeStorageResourceId() {
		return lun.getStorageResourceID();
	}

	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshot(String incSnapshotName, String incStoragePoolId, String recoverySnapshotName) 
	throws StorageConnectionException, StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not supported", null);		
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		return StorageCatalogUtil.getVolumeCatalogObject(this, lun, getStorage(), getServer());
	}

	@Override
	public String getStoragePoolId() {
		// A LUN without a pool reference yields null rather than an exception.
		ObjectReferenceWithId pool = lun.getPool();
		return (pool != null)? pool.getId():null;		
	}

	/**
	 * Replication listing and creation both throw at once; nothing is sent to the array.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(
			StorageSession storageSession) throws StorageConnectionException,
			StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Not implemented", null);		
	}

	@Override
	public StorageReplicationVolume createReplication(String replicationName,
			String storageSessionId, StoragePool targetPool,
			StorageVolume targetVolume, StorageReplication.ReplicationParams options)
			throws StorageConnectionException,
			StorageReplicationCreateException {
		throw new StorageReplicationCreateException(getStorage(), getServer(), "Not implemented", null);		
	}

	@Override
	public String getStorageVendor() {
		return VENDOR;
	}

	/**
	 * Lookup by name throws at once; only lookup by id through getSnapshot reaches the provider.
	 */
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "Not implemented", null);
	}


	@Override
	public Date getCreationTime() {
		return new Date();
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession storageSession)
			throws StorageConnectionException, StorageReplicationGetException {
		return false;		
	}

	/**
	 * The incremental snapshot, sync, async snapshot and mapping methods from here on each throw
	 * their own exception type at once.
	 */
	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshotToMimicCg(
			String recoverySnapshotName, String recoverySnapshotPoolId,
			String recoverySnapshotPrefix) throws StorageConnectionException,
			StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String fcMapId,
			String sourceVolumeId)
			throws StorageConnectionException,
			StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not implemented", null);		
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String sourceVolumeId)
			throws StorageConnectionException {
		throw new StorageConnectionException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMapId,
			boolean alreadyExists, String sourceVolumeId)
			throws StorageConnectionException,
			StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not supported", null);		
	}

	@Override
	public void waitForSyncToComplete(String fcMapId, boolean alreadyExists,
			String sourceVolumeId)
			throws StorageConnectionException,
			StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not supported", null);		
	}

	@Override
	public void prepareAsyncSnapshot(String name, String storagePoolId,
			Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume,
			StorageParams asyncParams, SafeguardParams safeguardParams)
			throws StorageConnectionException,
			StorageSnapshotPrepareException {
		throw new StorageSnapshotPrepareException(getStorage(), getServer(), "Not implemented", null);		
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotGetException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams asyncParams)
			throws StorageConnectionException,
			StorageSnapshotDestroyException {
		throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * Returns null for every input without contacting the storage.
	 */
	public StorageSnapshot getOffloadedSnapshot(String destinationName,
			String snapshotName) {
		return null;
	}

	/**
	 * Returns null rather than an empty list for every input.
	 */
	public List<StorageSnapshot> isCloudSnapshot(String sourceName,
			String sourcePath) {
		return null;
	}

}

/*
 * Adapts an EMC VNX array to the generic StorageServer interface by calling the VNX provider with
 * the parent storage's client and wrapping each result in a VNX wrapper object that has this
 * server as its parent. Each working method follows the same path: take client and provider from
 * the parent storage, make one or more provider calls, build wrappers, and turn any XSBException
 * into the matching Storage*Exception for this storage and server. Host lookup matches FC or iSCSI
 * initiators in the order set by a protocol priority. When nothing matches, it registers a new
 * host on the array with one iSCSI initiator and an IP port. Volume lookup needs a type string to
 * pick the provider call. Most other operations throw at once and the capability queries return
 * fixed values.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNfsExport;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNfsExportGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHostResultImpl;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageServer extends EmcVnxStorageObject implements StorageServer {
	
	/**
	 * Parent storage, set once in the constructor. It supplies the client and provider for every
	 * array call, and getParent returns it.
	 */
	private EmcVnxStorage storage;

	/**
	 * The server key is the storage key with ":SERVER" appended, so a storage keyed "vnx1" gives
	 * "vnx1:SERVER". The id and name are taken unchanged from the storage, so only the key tells
	 * the two apart.
	 */
	public EmcVnxStorageServer(EmcVnxStorage storage) {
		super(storage.getKey() + ":SERVER", storage.getId(), storage.getName());
		this.storage = storage;
	}
	
	public boolean isDPDestination() {
		return false;
	}

	@Override
	public StorageNetInterface[] getNetInterfaces()
			throws StorageConnectionException, StorageNetInterfaceGetException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		try {
			List<StorageNetInterface> nifs = new ArrayList<StorageNetInterface>();
			
			// Each portal becomes a net interface with no filtering.
			List<EMCVNXIscsiPortal> iscsiPortals = provider.getIscsiPortals(client);
			for (EMCVNXIscsiPortal iscsiPortal : iscsiPortals) {
				nifs.add(new EmcVnxStorageNetInterfaceIscsi(this, iscsiPortal));
			}
			
			List<EMCVNXNasServer> nasServers = provider.getNasServers(client);
			
			// All file interfaces are fetched once and scanned for each NAS server, so the cost
			// grows with servers times interfaces.
			List<EMCVNXFileInterface> fileInts = provider.getFileInterfaces(client);
			for (EMCVNXNasServer nasServer : nasServers) {
				// System NAS servers are skipped, so their file interfaces are never returned.
				if (nasServer.getIsSystem()) {
					continue;
				}
				for (EMCVNXFileInterface fileInt : fileInts) {
					// An interface belongs to a server when its NAS server reference id equals the
					// server's primary key, ignoring case. Interfaces that match no non-system
					// server are left out.
					if (fileInt.getNasServer().getId().equalsIgnoreCase(nasServer.getPrimaryKey())) {
						nifs.add(new EmcVnxStorageNetInterfaceNas(this, fileInt));
					}
				}
			}
			
			return nifs.toArray(new StorageNetInterface[nifs.size()]);
		} catch (XSBException e) {
			// Any provider failure drops the list built so far and is rethrown with the provider's
			// message.
			throw new StorageNetInterfaceGetException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Always throws, because this array cannot tell a LUN from a file system or snapshot by id
	 * alone; callers need the two-argument overload.
	 */
	public StorageVolume getVolume(String volumeId)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException 
	{
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		throw new StorageVolumeGetException(storage, server, "Need to specify volume type for EMC VNX", null);
	}

	/**
	 * volumeType picks the provider call, ignoring case: "LUN", "FS", "LUN_SNAPSHOT" or
	 * "FS_SNAPSHOT". Any other value, null included, throws StorageVolumeGetException. Provider
	 * failures become StorageVolumeNotFoundException when the object is missing and
	 * StorageVolumeGetException otherwise.
	 */
	public StorageVolume getVolume(String volumeId, String volumeType)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException 
	{
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		StorageVolume volume = null;
		
		try {
			if ("LUN".equalsIgnoreCase(volumeType)) {
				EMCVNXLun lun = provider.getLun(client, volumeId);
				volume = new EmcVnxStorageVolumeLunLun(this, lun);
			} else if ("FS".equalsIgnoreCase(volumeType)) {
				EMCVNXFileSystem fs = provider.getFileSystem(client, volumeId);
				volume = new EmcVnxStorageVolumeFsFs(this, fs);
			} else if ("LUN_SNAPSHOT".equalsIgnoreCase(volumeType)) {
				// The snapshot is looked up by id alone, with null passed as the second argument.
				EMCVNXSnapshot snapshot = provider.getSnapshot(client, null, volumeId);
				EMCVNXSnapshot groupSnapshot = null;
				ObjectReferenceWithId snapGroup = snapshot.getSnapGroup();
				// A snapshot taken as part of a snap group is paired with the group's own snapshot
				// record. A standalone snapshot stands in as its own group, so the snapshot
				// wrapper always gets a non-null group snapshot.
				if (snapGroup != null) {
					groupSnapshot = provider.getSnapshot(client, null, snapshot.getSnapGroup().getId());
				} else {
					groupSnapshot = snapshot;
				}
				// The parent LUN is fetched again from the array so the snapshot volume hangs
				// under a full LUN wrapper built on this server.
				EMCVNXLun lun = provider.getLun(client, snapshot.getLun().getId());
				EmcVnxStorageVolumeLunLun lunVolume = new EmcVnxStorageVolumeLunLun(this, lun);
				EmcVnxStorageSnapshotLun lunSnapshot = new EmcVnxStorageSnapshotLun(lunVolume, groupSnapshot, snapshot);
				volume = new EmcVnxStorageVolumeLunSnapshot(lunSnapshot);
			} else if ("FS_SNAPSHOT".equalsIgnoreCase(volumeType)) {
				EMCVNXSnapshot snapshot = provider.getSnapshot(client, null, volumeId);

				// File-system snapshots carry only a storage resource reference. The owning file
				// system is found by scanning all file systems for the same storage resource id.
				String srId = snapshot.getStorageResource().getId();
				List<EMCVNXFileSystem> fss = provider.getFileSystems(client);
				for (EMCVNXFileSystem fs : fss) {
					// The first file system whose storage resource id matches, ignoring case,
					// wins, and the loop stops there.
					if (fs.getStorageResource().getId().equalsIgnoreCase(srId)) {
						EmcVnxStorageVolumeFsFs fsVolume = new EmcVnxStorageVolumeFsFs(this, fs);
						EmcVnxStorageSnapshotFs fsSnapshot = new EmcVnxStorageSnapshotFs(fsVolume, snapshot);
						volume = new EmcVnxStorageVolumeFsSnapshot(fsSnapshot);
						break;
					}
				}
				// No match leaves volume null. This exception is not an XSBException, so it passes
				// through the catch below unchanged.
				if (volume == null) {
					throw new StorageVolumeNotFoundException(storage, server, 
							"Could not find file system: " + srId, null);
				}
			} else {
				throw new StorageVolumeGetException(storage, server, "Unsupported volume type for EMC VNX: " + volumeType, null);
			}
		} catch (XSBException e) {
			// The cast to Object lets this instanceof compile whatever the static relation between
			// XSBException and the VNX not-found exception.
			if ((Object) e instanceof EMCVNXObjectNotFoundException) {
				throw new StorageVolumeNotFoundException(storage, server, e.getMessage(), e);
			}
			throw new StorageVolumeGetException(storage, server, e.getMessage(), e);
		}
		
		return volume;
	}

	@Override
	public StorageVolume createVolume(
			Map<String, Object> createParams)
			throws StorageConnectionException, StorageVolumeCreateException,
			StorageVolumeNotFoundException 
	{
		throw new StorageVolumeCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageVolume updateVolume(String volumeId,
			Map<String, Object> updateParams)
			throws StorageConnectionException, StorageVolumeUpdateException,
			StorageVolumeNotFoundException 
	{
		throw new StorageVolumeUpdateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return this.storage;
	}

	/**
	 * Lists LUNs only; file systems and snapshots are not included.
	 */
	public StorageVolume[] getVolumes() throws StorageConnectionException,
			StorageVolumeGetException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EmcVnxStorageVolumeLunLun volumes[] = null;
		
		try {
			EMCVNXLun[] luns = storage.getProvider().getLuns(client);
			// A null array from the provider is treated as no LUNs and yields an empty array
			// instead of failing.
			if (luns == null) {
				return new EmcVnxStorageVolumeLunLun[0];
			}
			// The result has exactly one wrapper per LUN, in provider order, and index fills every
			// slot.
			volumes = new EmcVnxStorageVolumeLunLun[luns.length];
			int index = 0;
			for (EMCVNXLun lun : luns) {
				volumes[index++] = new EmcVnxStorageVolumeLunLun(this, lun);
			}
		} catch (XSBException e) {
			throw new StorageVolumeGetException(storage, server, e.getMessage(), e);
		}
		return volumes;
	}

	/**
	 * Returns a shared immutable empty list, so callers must not add to it.
	 */
	public List<StorageVolume> getVirtualVolumes() {
		return Collections.emptyList();
	}

	public StorageVolume createVolume(String name,
			long size, String[] storagePoolIds,
			boolean isReplicationVol) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException 
	{
		throw new StorageVolumeCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
			throws StorageConnectionException, StorageLunGetException {
		throw new StorageLunGetException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * One pool wrapper per array pool, in the same order as the provider returns them.
	 */
	@Override
	public StoragePool[] getStoragePools() throws StorageConnectionException,
			StoragePoolGetException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			EMCVNXPool[] vnxPools = provider.getPools(client);
			StoragePool pools[] = new StoragePool[vnxPools.length];
			for (int i = 0; i < vnxPools.length; i++) {
				pools[i] = new EmcVnxStoragePool(this, vnxPools[i]);
			}
			return pools;
		} catch (XSBException e) {
			throw new StoragePoolGetException(storage, server, e.getMessage(), e);
		}
	}

	@Override
	public StoragePool getStoragePool(String storagePoolId)
			throws StorageConnectionException, StoragePoolGetException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			// A pool id the provider rejects surfaces as StoragePoolGetException with the
			// provider's message.
			EMCVNXPool vnxPool = provider.getPool(client, storagePoolId);
			return new EmcVnxStoragePool(this, vnxPool);
		} catch (XSBException e) {
			throw new StoragePoolGetException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Convenience overload that passes a fresh InOutParam to the full version.
	 */
	@Override
	public GetHostResult getHost(ProtocolPriority priority,
			String[] fcInitiators, String[] iScsiInitiators,
			String serverGroupKey, String name)
			throws StorageConnectionException, StorageHostGetException 
	{
		InOutParam mapInOut = new InOutParam();
		GetHostResult ghr = getHost(mapInOut, priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
		return ghr;
	}

	/**
	 * Builds a map from initiator string to array initiator, then tries the preferred protocol's
	 * initiators and falls back to the other protocol. For example, with FC priority and no FC
	 * match but an iSCSI match, the result is marked iSCSI. A priority other than FC or ISCSI
	 * makes no lookup at all and goes straight to host creation.
	 */
	@Override
	public GetHostResult getHost(InOutParam mapInOut,
			ProtocolPriority priority, String[] fcInitiators,
			String[] iScsiInitiators, String serverGroupKey, String name)
			throws StorageConnectionException, StorageHostGetException 
	{
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		boolean isIscsi = false;
		boolean isFc = false;
		HostInit hostInit = null;
		
		try {
			// The map is built once per call and shared by both lookups below.
			Map<String, EMCVNXHostInitiator> map = EmcVnxStorageLun.getInitiatorHostInitiatorMap(provider, client);
			
			if (ProtocolPriority.FC == priority) {
				hostInit = getHost(map, fcInitiators);
				if (hostInit != null) {
					isFc = true;
				} else {
					hostInit = getHost(map, iScsiInitiators);
					if (hostInit != null) {
						isIscsi = true;
					}
				}
			} else if (ProtocolPriority.ISCSI == priority) {
				hostInit = getHost(map, iScsiInitiators);
				if (hostInit != null) {
					isIscsi = true;
				} else {
					hostInit = getHost(map, fcInitiators);
					if (hostInit != null) {
						isFc = true;
					}
				}
			}
			
			// Creating a host needs at least one iSCSI initiator and a non-empty name. FC-only
			// callers with no match get StorageHostGetException instead.
			if (hostInit == null) {
				if (iScsiInitiators == null || iScsiInitiators.length == 0 
						|| name == null || name.isEmpty()) {
					throw new StorageHostGetException(storage, server, "No host found for initiators", null);
				}
				
				// Creation order matters. The host must exist first, because the initiator and the
				// IP port both refer to it by the id returned here.
				EMCVNXHostCreateParam createHostParam = new EMCVNXHostCreateParam();
				createHostParam.setName(name);
				createHostParam.setType(EMCVNXHost.HostTypeEnum.HostManual);
				EMCVNXHost host = provider.createHost(client, createHostParam);
				
				ObjectReferenceWithId refHost = new ObjectReferenceWithId();
				refHost.setId(host.getHostId());
				EMCVNXHostInitiatorCreateParam createInitParam = new EMCVNXHostInitiatorCreateParam();
				createInitParam.setHost(refHost);
				createInitParam.setInitiatorType(EMCVNXHostInitiator.HostInitiatorTypeEnum.ISCSI);
				// Only the first iSCSI initiator is registered, and it is the one reported back in
				// the result.
				createInitParam.setInitiatorWWNorIqn(iScsiInitiators[0]);
				provider.createHostInitiator(client, createInitParam);
				
				EMCVNXHostIPPortCreateParam createHostIpPortParam = new EMCVNXHostIPPortCreateParam();
				createHostIpPortParam.setHost(refHost);
				// The name is also used as the host's IP port address, so callers are expected to
				// pass an address-like name.
				createHostIpPortParam.setAddress(name);
				provider.createHostIPPort(client, createHostIpPortParam);
				
				hostInit = new HostInit(
						new EmcVnxStorageHost(this, host),
	        			createInitParam.getInitiatorWWNorIqn());
				// A newly created host is always reported as iSCSI, never FC.
				isIscsi = true;
			}
			
			// The result reports the host, the initiator that matched or was registered, and which
			// protocol it was reached by.
			return new StorageGetHostResultImpl(hostInit.getHost(), hostInit.getInit(), isFc, isIscsi);
			
		} catch (XSBException e) {
			throw new StorageHostGetException(storage, server, e.getMessage(), e);
		}
	}
	
	/**
	 * Pairs a host wrapper with the caller's initiator string that led to it, so the result can
	 * report which initiator was used.
	 */
	private static class HostInit {
		private EmcVnxStorageHost host;
		private String init;
		
		public HostInit(EmcVnxStorageHost host, String init) {
			this.host = host;
			this.init = init;
		}
		
		public EmcVnxStorageHost getHost() {
			return host;
		}
		
		public String getInit() {
			return init;
		}
	}
	
	/**
	 * Walks the initiators in array order and returns the host of the first one found in the map.
	 * Returns null for a null or empty array, or when none match. Lookup tries three steps: an
	 * exact key, then the lower-cased string, then a case-insensitive scan of every key. For
	 * example, "ABC:Host1" misses an exact lookup and is found as "abc:host1".
	 */
	private HostInit getHost(Map<String, EMCVNXHostInitiator> map, String[] initiators) 
		throws StorageConnectionException
	{
		if (initiators == null) {
			return null;
		}
		
		for (String initiator : initiators) {
			EMCVNXHostInitiator vnxInitiator = null;
			
			//First try the exact case
			vnxInitiator = map.get(initiator);
			if (vnxInitiator == null) {
				//Try lower case
				vnxInitiator = map.get(initiator.toLowerCase()); 
			}
			
			if (vnxInitiator == null) {
				//Try case insensitive
				for (String initiatorKey : map.keySet()) {
					if (initiator.equalsIgnoreCase(initiatorKey)) {
						vnxInitiator = map.get(initiatorKey);
						break;
					}
				}
			}
			
			if (vnxInitiator != null) {
				// Uses the field directly rather than getStorage(), reaching the same parent
				// storage's client and provider.
				EMCVNXClient client = storage.getClient();
				EMCVNXProvider provider = storage.getProvider();
				// The initiator record holds only a reference to its host, so the full host is
				// fetched by that id.
				EMCVNXHost host = provider.getHost(client, vnxInitiator.getParentHost().getId());
				return new HostInit(
						new EmcVnxStorageHost(this, host),
	        			initiator);
			}
		}
		return null;
	}

	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		// Reported as enabled without asking the array.
		return true;
	}
	
	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		// Reported as enabled without asking the array.
		return true;
	}

	@Override
	public StorageConsistencyGroup createConsistencyGroup(
			String consistencyGroupName, String poolName)
			throws StorageConnectionException,
			StorageConsistencyGroupCreateException {
		// Checked-exception stubs keep the declared exception types. The message tells "Not
		// implemented" operations apart from "Not supported" replication ones.
		throw new StorageConsistencyGroupCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(
			String consistencyGroupName, StorageServer targetServer)
			throws StorageConnectionException,
			StorageConsistencyGroupCreateException {
		throw new StorageConsistencyGroupCreateException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(boolean
			getSnapshots) throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups()
			throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String groupId)
			throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(
			String groupId) throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
        // Builds the catalog record from this server and its parent storage through the shared
        // utility, with null as the second argument.
        return StorageCatalogUtil.getServerCatalogObject(this, null, this.getStorage());
	}

	@Override
	public boolean supportsReplication() {
		// All replication capability flags here are false. This server offers no replication,
		// which matches the stubs that throw for replication groups and volumes.
		return false;
	}

	@Override
	public boolean supportsVolumeReplication() {
		return false;
	}

	@Override
	public boolean supportsConsistencyGroupReplication() {
		return false;
	}

	@Override
	public boolean supportsNewSnapshotReplication() {
		return false;
	}

	@Override
	public boolean supportsExistingSnapshotReplication() {
		return false;
	}

	public StorageConsistencyGroup getConsistencyGroupByName(
			String groupName) throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(
			String groupName) throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		throw new StorageConsistencyGroupGetException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public boolean supportsReplicationToItself() {
		// Returns true, unlike the other replication flags above.
		return true;
	}

	@Override
	public boolean supportsDeleteFromSnapshotGroup() {
		return false;
	}

	@Override
	public StorageReplicationGroup getStorageReplicationGroup(
			String replicationId, StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		// Returns null instead of throwing, so callers must handle a missing group.
		return null;
	}

	@Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException 
	{
		throw new StorageHostCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageHost updateHost(String hostId,
			Map<String, Object> updateParams)
			throws StorageConnectionException, StorageHostUpdateException,
			StorageHostNotFoundException 
	{
		throw new StorageHostUpdateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageHost getHost(String hostId) throws StorageConnectionException,
			StorageHostGetException, StorageHostNotFoundException {
		throw new StorageHostGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public StorageHost[] getHosts() throws StorageConnectionException,
			StorageHostGetException {
		throw new StorageHostGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageMirror createMirror(Map<String, Object> createParams)
			throws StorageConnectionException, StorageMirrorCreateException {
		throw new StorageMirrorCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageMirror getMirror(String mirrorId)
			throws StorageConnectionException, StorageMirrorGetException,
			StorageMirrorNotFoundException {
		throw new StorageMirrorGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageMirror[] getMirrors() throws StorageConnectionException,
			StorageMirrorGetException {
		throw new StorageMirrorGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageVolume createVolume(String name,
			StorageVolume srcVolume, String[] storagePoolIds,
			boolean isReplicationVol) throws StorageConnectionException,
			StorageVolumeCreateException, StoragePoolGetException 
	{
		throw new StorageVolumeCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageVolume createVolume(String name, long size,
			Long sizeBlocks, String[] storagePoolIds, boolean isReplicationVol)
			throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException 
	{
		throw new StorageVolumeCreateException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public boolean supportsPersistentConsistencyGroup() 
	{
		return false;
	}

	public boolean supportsVolumeGroup() {
		return false;
	}
	
	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
		// Fixed capability answers; none of them query the array.
		return true;
	}

	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
		return false;
	}

	@Override
	public StorageReplicationVolume[] getReplicationVolumes(
			StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageReplicationGroup[] getReplicationGroups(
			StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageNfsExport[] getNfsExports()
			throws StorageNfsExportGetException 
	{
		// Throws StorageNotSupportedException instead of the declared
		// StorageNfsExportGetException. Since the same exception is thrown from methods with no
		// throws clause, it must be unchecked. The caller method name is read at runtime to say
		// which operation was refused.
		throw new StorageNotSupportedException(getStorageType(), 
				"StorageServer", 
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageCifsShare[] getCifsShares()
			throws StorageCifsShareGetException 
	{
		throw new StorageNotSupportedException(getStorageType(), 
				"StorageServer", 
				StorageNotSupportedException.getCallerMethodName());
	}

	public String formatObjectName(StorageObjectType type,
			String name) {
		//No formatting is applied
		return name;
	}

	/**
	 * Returns a newly built StorageSystemInfo on each call, with nothing filled in here.
	 */
	public StorageSystemInfo getSystemInformation() throws StorageConnectionException {
		return new StorageSystemInfo();
	}
	
	public boolean matchVasaUuid(String vasaUuid) {
		// Never matches, whatever uuid is given.
		return false;
	}
	
	public StorageVolumeGroup[] getStorageVolumeGroups()
			throws StorageConnectionException, StorageVolumeGroupGetException {
		throw new StorageVolumeGroupGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageVolumeGroup getStorageVolumeGroup(
			String storageVolumeGroupId) throws StorageConnectionException,
			StorageVolumeGroupGetException {
		throw new StorageVolumeGroupGetException(getStorage(), getServer(), "Not implemented", null);
	}

	public StoragePool[] getSafeguardedStoragePools(String parentPoolId)
			throws StorageConnectionException, StoragePoolGetException
	{
		throw new StoragePoolGetException(getStorage(), getServer(), "Not implemented", null);
	}


	@Override
	public List<StorageThrottle> getStorageThrottles() {
		// Every method from here on that throws StorageNotSupportedException names this class only
		// as "StorageServer" plus the calling method, so the message says which operation the VNX
		// type does not offer.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageThrottle createStorageThrottle(StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void updateStorageThrottle(String throttleId, StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void deleteStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume createVolume(String volumeName, StorageVolume template, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume createVolume(String volumeName, long size, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume createVolume(String volumeName, long size, Long secondarySize, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume createVolume(StorageVolumeCreateParams createParams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException {
		// The array lists all its LUNs; the params select nothing more.
		return getVolumes();
	}

	@Override
	public boolean isTransportEncryptionEnabled() {
		// Fixed answer; the array is not asked.
		return false;
	}

	@Override
	public StorageIscsiTarget[] getIscsiTargets() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot() {
		return false;
	}

	@Override
	public boolean supportSeparateSourceDestinationCG() {
		return false;
	}

	@Override
	public boolean supportsReplicationCGNameRestrictions() {
		return false;
	}

	@Override
	public String formatReplicationCGName(String groupName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicaPartner[] getReplicaPartners(String serverId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicaPartner getStoragePeer(String serverId, String sourceId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String addCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String updateCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String getObjectCatalogPk(String objectType, String objectId) {
		// Not supported for this storage type; no catalog key is derived from the object type or
		// id.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<StorageVolume> getPartnerVolumes(String partnerName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<StorageVolume> getCloudPartnerVolumes() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageThrottle getStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void deletePartner(String partnerType, String src) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String addArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String updateArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void deleteVolumeAndSnapshot(String volumeId, String snapshotId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}


	@Override
	public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam storageVolumeUpdateParam) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		return getVolume(volumeId);
	}
}

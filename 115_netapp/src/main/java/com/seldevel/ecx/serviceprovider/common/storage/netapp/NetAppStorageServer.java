/*
 * Presents one NetApp vserver (or the system's default server when the vserver is null) as a
 * generic storage server. Most queries follow the same path: take the NetAppImpl held by the
 * owning NetAppStorage, get its provider and a provider context for the vserver, fetch provider
 * objects, and wrap each one in the matching NetApp storage wrapper bound to this server. NetApp
 * session failures become StorageConnectionException. Host lookup searches the vserver's igroups
 * for the caller's initiators, in protocol-priority order, and creates an iSCSI igroup when none
 * match. Three Boolean fields cache the DP-destination, NFS and iSCSI answers after the first
 * successful query. Create, update, mirror, replication, throttle and partner operations mostly
 * throw rather than act.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNfsExport;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageServer;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHostResultImpl;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.type.NetappAggregate;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.netappprovider.type.NetappNfsExport;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.netappprovider.type.NetappVserver;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetIGroupException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppLunImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance pairs a NetAppStorage with one vserver name, and all calls are scoped to that
 * pair. The exceptions are the aggregate queries, which use a cluster-level context.
 */
public class NetAppStorageServer extends BaseStorageServer implements StorageServer {

	private static final Logger logger = LoggerFactory
			.getLogger(NetAppStorageServer.class);

	/**
	 * Owner of the NetApp connection. Every provider call reaches it through storage.getNetApp()
	 * cast to NetAppImpl, so the storage must hold that implementation or the cast fails at call
	 * time.
	 */
	private NetAppStorage storage;
	/**
	 * May be null. Null stands for the system's default server: it is keyed as "<default>", named
	 * as the empty string, and matched only against interfaces that have no vserver.
	 */
	private String vserver;
	/**
	 * Tri-state cache: null means not yet known or the last lookup failed. Reads and writes of it
	 * inside isDPDestination happen under this instance's monitor.
	 */
	private Boolean isDPDestination = null;
	/**
	 * Null until the first successful isNfsServiceEnabled query. After that the cached answer is
	 * returned for the life of this object.
	 */
	private Boolean isNfs = null;
	/**
	 * Null until the first successful isIscsiServiceEnabled query, then reused. A failed query
	 * leaves it null, so the next call asks again.
	 */
	private Boolean isIscsi = null;
	
	/**
	 * The base class receives the composite key from getKey, the raw vserver, a display name in
	 * which null becomes empty, and the type tag "netapp".
	 */
	public NetAppStorageServer(NetAppStorage storage, String vserver) {
        super(getKey(storage, vserver), vserver, getName(vserver), "netapp"); 
		this.storage = storage;
        this.vserver = vserver;
    }
	
	/**
	 * Builds a key that is unique per storage and vserver. For example, storage key "s1" with
	 * vserver "svm1" gives "s1:svm1", and with a null vserver gives "s1:<default>". This keeps the
	 * default server of each storage apart from its named vservers.
	 */
	public static  String  getKey(NetAppStorage storage,
            String vserver) {
	        String key = (vserver == null ? "<default>" : vserver);
	        return storage.getKey() + ":" + key;
	 }

	    /**
	     * Null maps to the empty string so the base class always gets a non-null name; any other
	     * value is returned unchanged.
	     */
	    public static  String  getName(String vserver) {
	        return (vserver == null ? "" : vserver);
	 }

	public NetAppStorage getNetAppStorage() {
		return this.storage;
	}
	
	/**
	 * Asks the adapter for a provider context on every call; nothing is cached here. Passing null
	 * gives the cluster-level context that the aggregate queries use.
	 */
	private NetappProvCtx getProviderContext(String svm) 
			throws NetAppCreateSessionException {
		NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
		
		NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
		return ctx;
	}
	
	/**
	 * Returns the adapter's provider. This class keeps no reference of its own, so every call goes
	 * through the storage's current adapter.
	 */
	private NetappProvider getProvider() {
		
		NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
		return adapterBridge.getProvider();
	}
	
	public String getVserver() {
		return vserver;
	}
	
	/**
	 * Public twin of getProvider with the same behavior. isDPDestination uses this form.
	 */
	public NetappProvider 
			getNetappProvider() {
		
		NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
		return adapterBridge.getProvider();
	}
	
	/**
	 * Public twin of getProviderContext. A session failure surfaces as
	 * NetAppCreateSessionException, and callers translate it into their own exception types.
	 */
	public NetappProvCtx 
	getNetappProviderContext(String svm) throws NetAppCreateSessionException {
	NetAppImpl adapterBridge = (NetAppImpl)storage.getNetApp();
	
	NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
	return ctx;
	}
	
	/**
	 * The whole check-and-query runs under this instance's lock, so concurrent callers trigger at
	 * most one vserver lookup while the cache is empty. Later calls return the cached answer
	 * without reaching NetApp.
	 */
	public boolean isDPDestination() {
		
		synchronized (this) {
		
			if (isDPDestination == null) {
				
				// This is set to false before querying. If the query fails, the cache is cleared
				// and this call returns false, so a later call asks again.
				isDPDestination = Boolean.FALSE;
				NetappVserver vserverObject = null;
				
				try {
					
					// Fetches this vserver's own record through a context scoped to the same
					// vserver. Only its subtype is read.
					vserverObject = getNetappProvider().getVserver(
							getNetappProviderContext(this.vserver),
							this.vserver);
					
					final String vserverSubType = vserverObject.getVserverSubType();
					// A missing subtype leaves the cached FALSE in place. Such a vserver is then
					// treated as not a DP destination and is never queried again. A non-null
					// subtype is compared with "dp_destination" ignoring case, so "DP_DESTINATION"
					// also counts.
					if(vserverSubType != null) {
						isDPDestination = vserverSubType.equalsIgnoreCase(
							"dp_destination");
					}
				} catch (NetAppCreateSessionException e) {
					// The full exception goes to the info log and a one-line summary to warn. The
					// caller receives false rather than an exception.
					logger.info(e.getMessage(), e);
					logger.warn("Failed to get vserver {} on storage {}", vserver, storage.getName());
					isDPDestination = null;
					return false;
				}
			}
		}
		
		// Read after leaving the lock. The value is non-null here, because the only path that
		// resets it to null returns early.
		return isDPDestination;
	}

	/**
	 * Returns the network interfaces configured for this vserver.
	 * The returned StorageNetInterface[] will be filtered by the caller.
	 * @return StorageNetInterface[] the array containing the results
	 * @throws StorageConnectionException
	 * @throws StorageNetInterfaceGetException
	 */

	public StorageNetInterface[] getNetInterfaces() 
			throws StorageConnectionException, StorageNetInterfaceGetException {
		logger.info("KJMDBG: [Netapp.Common] getNetInterfaces(): ");

		try {

		final List<StorageNetInterface> list = new ArrayList<>();

		// Asks NetApp for the interfaces of every vserver (the null argument) and keeps only those
		// belonging to this one. For example, with vserver "SVM1", an interface of "svm1" is kept
		// because the comparison ignores case. An interface with no vserver is kept only when this
		// server's vserver is also null.
		for (NetAppNetInterface nif : storage.getNetApp().getNetInterfaces(null)) {
			String nifVServer = nif.getVServer();
			if (nifVServer == null && this.vserver == null) {
				list.add(new NetAppStorageNetInterface(this, nif));
			} else if (nifVServer != null && this.vserver != null
					&& nifVServer.equalsIgnoreCase(this.vserver)) {
				list.add(new NetAppStorageNetInterface(this, nif));
			}
		}

		// The array is sized from the filtered list, so an empty match yields a zero-length array,
		// not null.
		StorageNetInterface[] xList = list
				.toArray(new StorageNetInterface[list.size()]);
		return xList;

		} catch (NetAppCreateSessionException e) {
				// Session failures while listing interfaces are reported as connection errors.
				// Listing failures keep their own exception type below.
				throw new StorageConnectionException(getStorage(), this, 
						e.getMessage(), e);
		} catch (NetAppGetNetInterfacesException e) {
				throw new StorageNetInterfaceGetException(getStorage(), this, 
						e.getMessage(), e);
		}

	}

	/**
	 * 
	 * @param volumeId the identifier of the volume
	 * 
	 * @return StorageVolume
	 * @throws StorageConnectionException
	 * @throws StorageVolumeGetException
	 * @throws StorageVolumeNotFoundException
	 */
	public StorageVolume getVolume(String volumeId) throws 
			StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException{
		logger.info("KJMDBG: [Netapp.Common] getVolume(): ");
		
		try {
			// Looks the volume up by id within this vserver. Each of the three NetApp failures
			// maps one-to-one onto the matching generic exception, so callers can tell "not found"
			// from "could not ask".
			NetAppVolume volume = 
					storage.getNetApp().getVolume(volumeId, vserver);
			return new NetAppStorageVolume(this, volume);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		} catch (NetAppGetVolumeException e) {
			throw new StorageVolumeGetException(getStorage(), this, e.getMessage(), e);
		} catch (NetAppVolumeNotFoundException e) {
			throw new StorageVolumeNotFoundException(getStorage(), this, e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param volumeId the identifier of the volume
	 * @param volumeType not used
	 * 
	 * @return StorageVolume
	 * @throws StorageConnectionException
	 * @throws StorageVolumeGetException
	 * @throws StorageVolumeNotFoundException 
	 */
	public StorageVolume getVolume(String volumeId, String volumeType) throws 
			StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] getVolume(): ");
		// The volume type plays no part in the lookup; the call is the same as
		// getVolume(volumeId).
		return getVolume(volumeId);
	}
	
	/**
	 * Not implemented for NetApp; always throws.
	 * 
	 * @param createParams not used
	 * @return StorageVolume
	 * @throws StorageConnectionException
	 * @throws StorageVolumeCreateException
	 * @throws StorageVolumeNotFoundException 
	 */	
	public StorageVolume createVolume(Map<String, Object> createParams) throws 
			StorageConnectionException, StorageVolumeCreateException, 
			StorageVolumeNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] createVolume(): ");		
		// Fails immediately, without contacting NetApp.
		throw new StorageVolumeCreateException(getStorage(), this, 
				"Not implemented", null);
	}
	
	/**
	 * Not implemented for NetApp; always throws.
	 * 
	 * @param volumeId the identifier of the volume
	 * @param updateParams not used
	 * 
	 * @return StorageVolume
	 * @throws StorageConnectionException
	 * @throws StorageVolumeUpdateException
	 * @throws StorageVolumeNotFoundException 
	 */
	public StorageVolume updateVolume(String volumeId, 	
			Map<String, Object> updateParams) throws StorageConnectionException,	
			StorageVolumeUpdateException, StorageVolumeNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] updateVolume(): ");
		// Fails immediately for any id or parameters, without contacting NetApp.
		throw new StorageVolumeUpdateException(getStorage(), this, 
				"Not implemented", null);
	}

	/**
	 * Returns the same object as getNetAppStorage, typed as NetAppStorage. The exception
	 * constructors in this class pass it as the owning storage.
	 */
	public NetAppStorage getStorage() {
		return this.storage;
	}

	public StorageVolume[] getVolumes() 
			throws StorageConnectionException, StorageVolumeGetException {
		logger.info("KJMDBG: [Netapp.Common] getVolumes(): ");		

		try {
			// Lists every volume visible through this vserver's context. Only session creation is
			// caught, so other provider failures pass through unchanged.
			NetappProvider provider = getProvider();
			NetappProvCtx ctx       = getProviderContext(this.vserver);
			NetappVolume[] xList       = provider.getVolumes(ctx);
			
			final List<StorageVolume> zList = new ArrayList<StorageVolume>();
			logger.info("Volume count: {}", (xList == null ? 0 : xList.length));
			for(NetappVolume x : xList) {
				logger.info("..Volume: Name({}), UUID({})", x.getName(), x.getUuid());
				// Each provider volume is wrapped twice: first in a NetAppVolumeImpl tied to the
				// adapter and this vserver, then in a NetAppStorageVolume tied to this server. The
				// result has the same shape as the one getVolume returns.
				final NetAppImpl netAppImpl = (NetAppImpl)getStorage().getNetApp();
				final NetAppVolume pV = new NetAppVolumeImpl(netAppImpl, this.vserver, x);
				final StorageVolume z = new NetAppStorageVolume(this, pV);
				zList.add(z);
			}
			// Provider order is kept, one wrapper per provider volume.
			StorageVolume[] zArray = new StorageVolume[zList.size()];
			zArray = zList.toArray(zArray);

			return zArray;
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		}
	}

	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams params)
			throws StorageConnectionException, StorageVolumeGetException {
		// The vserver's volumes, all of them; the params select nothing more.
		return getVolumes();
	}

	/**
	 * The params are not consulted; the lookup is the same as getVolume(volumeId).
	 */
	@Override
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params)
			throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		return getVolume(volumeId);
	}


	/**
	 * The params do not narrow the query; every LUN in this vserver's context is returned.
	 */
	@Override
	public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
					throws StorageConnectionException, StorageLunGetException {
		logger.info("KJMDBG: [Netapp.Common] getLuns(): ");	
		
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx       = getProviderContext(this.vserver);
			NetappLun[] xList       = provider.getLuns(ctx);
			
			final List<StorageLun> zList = new ArrayList<StorageLun>();
			logger.info("LUN count: {}", (xList == null ? 0 : xList.length));
			for(NetappLun x : xList) {
				logger.info("..LUN: Volume({}), UUID({})", x.getVolume(), x.getLunUUID());
				final NetAppImpl netAppImpl = (NetAppImpl)getStorage().getNetApp();

				// Each LUN's parent volume is fetched by the name the LUN reports, so listing n
				// LUNs makes n further volume lookups. The cast holds because getVolume(String)
				// always builds a NetAppStorageVolume.
				final NetAppStorageVolume v = (NetAppStorageVolume)this.getVolume(x.getVolume());
				final NetAppVolume pV = v.getNetAppVolume();
				// The provider-level volume is needed only for its owning vfiler, which
				// NetAppLunImpl receives along with this vserver.
				final NetappVolume xV =  pV.getVolume();

				// Each LUN gets its own fresh parent wrapper around the same NetAppVolume, rather
				// than reusing the lookup result.
				final NetAppStorageVolume zV = new NetAppStorageVolume(this, v.getNetAppVolume());
				final NetAppLunImpl netAppLunImpl = new NetAppLunImpl(netAppImpl, vserver, xV.getOwningVfiler(), x);
				final StorageLun z = new NetAppStorageLun(zV, netAppLunImpl);
				zList.add(z);
			}
			StorageLun[] zArray = new StorageLun[zList.size()];
			zArray = zList.toArray(zArray);

			return zArray;
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		} 
		catch (StorageVolumeGetException e) {
			throw new StorageLunGetException(getStorage(), this, e.getMessage(), e);
		}
		catch (StorageVolumeNotFoundException e) {
			throw new StorageLunGetException(getStorage(), this, e.getMessage(), e);
		}
	}


	public StorageVolume createVolume(String name, long size,
			String[] storagePoolIds, boolean isReplicationVol)
			throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException {
		logger.info("KJMDBG: [Netapp.Common] createVolume(): ");
		// Fails immediately for any name, size or pools.
		throw new StorageVolumeCreateException(getStorage(), this, 
				"Not implemented", null);
	}

	@Override
	public StoragePool[] getStoragePools() 
			throws StorageConnectionException, StoragePoolGetException {
		logger.info("KJMDBG: [Netapp.Common] getStoragePools(): ");

		try {
			NetappProvider provider = getProvider();
			// Aggregates are cluster objects, so this server's vserver is deliberately not used.
			NetappProvCtx ctx       = getProviderContext(null); // Aggregates specific to the Cluster
			NetappAggregate[] xList    = provider.getAggregates(ctx);

			final List<NetAppStoragePool> zList = new ArrayList<NetAppStoragePool>();
			logger.info("Pool count: {}", (xList == null ? 0 : xList.length));
			// Each aggregate is wrapped with this server as its owner, even though the query was
			// cluster-wide.
			for(NetappAggregate x : xList) {
				final NetAppStoragePool z = new NetAppStoragePool(this, x);
				zList.add(z);
			}
			StoragePool[] zArray = new StoragePool[zList.size()];
			zArray = zList.toArray(zArray);

			return zArray;
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		}
	}

	@Override
	public StoragePool getStoragePool(String storagePoolId)
			throws StorageConnectionException, StoragePoolGetException {
		logger.info("KJMDBG: [Netapp.Common] getStoragePool(): ");
		
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx       = getProviderContext(null); // Aggregate specific to the Cluster
			// Looks up a single aggregate by id through the cluster-level context, and wraps
			// whatever the provider returns.
			NetappAggregate x    = provider.getAggregate(ctx, storagePoolId);

			final NetAppStoragePool z = new NetAppStoragePool(this, x);

			return z;
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		}
	}

	public GetHostResult getHost(	
			ProtocolPriority priority,
			String[] fcInitiators,
			String[] iScsiInitiators,
			String  serverGroupKey,
			String  name) throws StorageConnectionException, StorageHostGetException {
		// Supplies a fresh InOutParam so callers without one can use the full form; the object is
		// dropped afterwards.
		final InOutParam mapInOut = new InOutParam();
		GetHostResult ghr = getHost(mapInOut, priority, fcInitiators, 
				iScsiInitiators, serverGroupKey, name );
		return ghr;
	}

	public		GetHostResult   getHost(
			InOutParam	mapInOut,
			ProtocolPriority priority,
			String[] fcInitiators,
			String[] iScsiInitiators,
			String  serverGroupKey,
			String  name) throws StorageConnectionException, StorageHostGetException {
		logger.info("KJMDBG: [Netapp.Common] getHost(): ");

		try {
			// Fetches this vserver's igroups, passing serverGroupKey to the query. Every search
			// below runs over this one snapshot of igroups.
			final NetAppIGroup[] igroups = storage.getNetApp().getIGroups(vserver, serverGroupKey);
			GroupInit   groupInit = null;
			boolean     isFc = false;
			boolean     isIscsi = false;

			// FC priority tries the FC initiators first and falls back to iSCSI, and ISCSI
			// priority does the reverse. Any other priority, including null, runs neither search
			// and goes straight to creation. For example, with FC priority, FC initiators [a, b]
			// in no igroup and iSCSI initiator c in igroup G, the result is host G with initiator
			// c, isFc false and isIscsi true.
			if (ProtocolPriority.FC == priority) {
				groupInit =  getGroupForInitiators(igroups, fcInitiators);

				if (groupInit != null) {
					isFc = true;
				} else {
					groupInit =  getGroupForInitiators(igroups, iScsiInitiators);
					if (groupInit != null) {
						isIscsi = true;
					}
				}
			} else if (ProtocolPriority.ISCSI == priority) {
				groupInit = getGroupForInitiators(igroups, iScsiInitiators);
				if (groupInit != null) {
					isIscsi = true;
				} else {
					groupInit = getGroupForInitiators(igroups, fcInitiators);
					if (groupInit != null) {
						isFc = true;
					}
				}
			}

			// With no match, a new igroup is created only when there is at least one iSCSI
			// initiator and a non-empty name; otherwise the call throws. The iSCSI check comes
			// first, so an empty name with no iSCSI initiators reports that error.
			if(groupInit == null) {
				if (iScsiInitiators == null || iScsiInitiators.length == 0) {
					throw new StorageHostGetException(getStorage(), this, "No host found for FC initiators", null);
				} 

				if(name == null || name.isEmpty()) {
					throw new StorageHostGetException(getStorage(), this, "No host found for initiators", null);
				}

				// The new igroup is created with only the first iSCSI initiator; any others in the
				// array are not added.
				final NetAppIGroup igroup = 
						storage.getNetApp().createIGroup(vserver, serverGroupKey,
								name, iScsiInitiators[0]);
				groupInit = new GroupInit(new NetAppStorageHost(this, igroup),
						iScsiInitiators[0]);
				isIscsi = true;
			}

			// In every path that reaches here, exactly one of isFc and isIscsi is true, matching
			// the protocol of the initiator that was matched or used for creation.
			return new StorageGetHostResultImpl(groupInit.getHost(),
					groupInit.getInit(), isFc, isIscsi);

		} catch (NetAppCreateSessionException e) {
			// Session failures while listing or creating igroups become connection errors. Igroup
			// errors become host lookup errors.
			throw new StorageConnectionException(getStorage(), this, 
					e.getMessage(), e);
		} catch (NetAppGetIGroupException e) {
			throw new StorageHostGetException(getStorage(), this, 
					e.getMessage(), e);
		}
	}

	/**
	 * Holds the host that matched, together with the specific initiator string that matched it.
	 * The result then reports which of the caller's initiators was used.
	 */
	private static class GroupInit {
		private NetAppStorageHost host;
		private String            init;

		public GroupInit(NetAppStorageHost host, String init) {
			this.host = host;
			this.init = init;
		}

		public NetAppStorageHost getHost() {
			return host;
		}

		public String getInit() {
			return init;		
		}
	}
	/**
	 * Compares ignoring case against every initiator in the igroup. An igroup with no initiators
	 * never matches.
	 */
	private boolean isIninitiatorInGroup(NetAppIGroup iGroup, 
			String initiator) {
		for (String iGroupInitiator : iGroup.getInitiators() ) {
			if (iGroupInitiator.equalsIgnoreCase(initiator)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The first igroup in array order that contains the initiator wins, even if later igroups
	 * contain it too. A new host wrapper is built for each match.
	 */
	private GroupInit getGroupForInitiator(
			NetAppIGroup[] iGroups,
			String initiator) {
		for (NetAppIGroup iGroup : iGroups) {
			if (isIninitiatorInGroup(iGroup, initiator)) {
				return new GroupInit(new NetAppStorageHost(this, iGroup),
						initiator);
			}
		}
		return null;
	}
	
	/**
	 * A null initiator array means "no match" rather than an error, so getHost can fall through to
	 * the other protocol. Initiators are tried in the given order. For example, with [x, y], where
	 * x is in no igroup and y is in G2, the result is G2 paired with y.
	 */
	private GroupInit getGroupForInitiators(
			NetAppIGroup[] igroups, String[] initiators) {
		
		if (initiators == null) {
			return null;
		}
		
		for (String initiator : initiators) {
			GroupInit groupInit = getGroupForInitiator(igroups, initiator);
			if (groupInit != null) {
				return groupInit;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		logger.info("KJMDBG: [Netapp.Common] isNfsServiceEnabled(): ");

		// Unlike isDPDestination, this check-and-set is not done under a lock. A session failure
		// throws and leaves the cache empty for the next call.
		if (isNfs == null) {
			try {
				isNfs = storage.getNetApp().isNfsServiceEnabled(vserver);
			} catch (NetAppCreateSessionException e) {
				throw new StorageConnectionException(storage, this, e.getMessage(), e);
			}
		}

		return isNfs;
	}

	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		logger.info("KJMDBG: [Netapp.Common] isIscsiServiceEnabled(): ");

		if (isIscsi == null) {
			try {
				// Same caching pattern as isNfsServiceEnabled: the vserver is queried once, and
				// the answer is reused until this object is discarded.
				isIscsi = storage.getNetApp().isIscsiServiceEnabled(vserver);
			} catch (NetAppCreateSessionException e) {
				throw new StorageConnectionException(storage, this, e.getMessage(), e);
			}
		}
		return isIscsi;
	}

	@Override
	public StorageConsistencyGroup createConsistencyGroup(
			String consistencyGroupName, String poolName)
			throws StorageConnectionException,
			StorageConsistencyGroupCreateException {
		logger.info("KJMDBG: [Netapp.Common] createConsistencyGroup(): ");		

		try {
			NetappProvider provider = getProvider();
			// A context scoped to this vserver is prepared, and the storage's consistency-group
			// DAO is attached to it before the provider call. The listing and lookup methods below
			// do the same.
			NetappProvCtx ctx       = getProviderContext(vserver);
			ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
			
			// The group is created under this server's id from getStorageServerId, and the
			// provider's result is wrapped with this server as owner.
			NetappConsistencyGroup x = 
					provider.createConsistencyGroup(ctx, 
							getStorageServerId(), consistencyGroupName, null);

			return new NetAppStorageConsistencyGroup(this, x);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(
			String consistencyGroupName, StorageServer targetServer)
			throws StorageConnectionException,
			StorageConsistencyGroupCreateException {
		logger.info("KJMDBG: [Netapp.Common] createReplicationConsistencyGroup(): ");	
		// Replication groups are not offered by this server, whatever the target.
		throw new StorageConsistencyGroupCreateException(getStorage(), this, 
				"Not supported", null);
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		// The getSnapshots flag does not change the query; every group the provider returns is
		// wrapped in order.
		logger.info("KJMDBG: [Netapp.Common] getConsistencyGroups(): ");	
		
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(this.vserver);
			ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
	
			List<NetappConsistencyGroup> xList = provider.getConsistencyGroups(ctx);
			
			final List<StorageConsistencyGroup> zList = 
					new ArrayList<StorageConsistencyGroup>();
			for(NetappConsistencyGroup x : xList) {
				zList.add(new NetAppStorageConsistencyGroup(this, x));
			}
			StorageConsistencyGroup[] zArray = 
					new StorageConsistencyGroup[zList.size()];
			zArray = zList.toArray(zArray);
			return zArray;			
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, 
					e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups()
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		logger.info("KJMDBG: [Netapp.Common] getReplicationConsistencyGroups(): ");	
		throw new StorageConsistencyGroupGetException(getStorage(), this, 
				"Not supported", null);
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String groupId)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		logger.info("KJMDBG: [Netapp.Common] getConsistencyGroup(): ");	
		
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(this.vserver);
			ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
	
			// Looks up one group by id through the vserver context with the DAO attached, and
			// wraps the provider's result.
			NetappConsistencyGroup x = provider.getConsistencyGroup(ctx, groupId);
			return new NetAppStorageConsistencyGroup(this, x);			
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(getStorage(), this, 
					e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		logger.info("KJMDBG: [Netapp.Common] getReplicationConsistencyGroup(): ");	
		// Fails for any id; replication groups are not offered by this server.
		throw new StorageConsistencyGroupGetException(getStorage(), this, 
				"Not supported", null);
		}

	@Override
	public String getStorageId() {
		// Delegates to the owning storage, so all vservers of one system report the same storage
		// id.
		return storage.getStorageId();
	}


	@Override
	public String getStorageServerId() {
		// The base class id, which is also the owner id passed when creating consistency groups.
		return this.getId();
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		logger.info("KJMDBG: [Netapp.Common] getCatalogObject(): ");
		// Built by StorageCatalogUtil from this server and its owning storage.
		return StorageCatalogUtil.getServerCatalogObject(this, null, storage);
	}

	@Override
	public String getSiteId() {
		// The site comes from the owning storage, not from the vserver.
		return storage.getSiteId();
	}

	@Override
	public boolean supportsReplication() {
		logger.info("KJMDBG: [Netapp.Common] supportsReplication(): ");
		// Replication capability flags are fixed answers; none of them queries NetApp.
		return false;
	}

	public boolean supportsVolumeReplication() {
		logger.info("KJMDBG: [Netapp.Common] supportsVolumeReplication(): ");
		return false;
	}

	@Override
	public boolean supportsConsistencyGroupReplication() {
		logger.info("KJMDBG: [Netapp.Common] supportsConsistencyGroupReplication(): ");
		return false;
	}

	public boolean supportsNewSnapshotReplication() {
		logger.info("KJMDBG: [Netapp.Common] supportsNewSnapshotReplication(): ");
		return false;
	}

	public boolean supportsExistingSnapshotReplication() {
		logger.info("KJMDBG: [Netapp.Common] supportsExistingSnapshotReplication(): ");
		return false;
	}
	
	public StorageConsistencyGroup getConsistencyGroupByName(String groupName)
			throws StorageConnectionException, StorageConsistencyGroupGetException {
		logger.info("KJMDBG: [Netapp.Common] getConsistencyGroupByName(): ");	
		// Fails for any name; only lookup by id is implemented.
		throw new StorageConsistencyGroupGetException(getStorage(), this, "Not implemented", null);
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(
			String groupName) throws StorageConnectionException,
			StorageConsistencyGroupGetException {
		logger.info("KJMDBG: [Netapp.Common] getReplicationConsistencyGroupByName(): ");	
		throw new StorageConsistencyGroupGetException(getStorage(), this, 
				"Not supported", null);
	}

	@Override
	public boolean supportsReplicationToItself() {
		logger.info("KJMDBG: [Netapp.Common] supportsReplicationToItself(): ");
		// This flag is true even though supportsReplication returns false.
		return true;
	}

	@Override
	public boolean supportsDeleteFromSnapshotGroup() {
		logger.info("KJMDBG: [Netapp.Common] supportsDeleteFromSnapshotGroup(): ");
		return false;
	}

	public StorageReplicationGroup getStorageReplicationGroup(String replicationId,
            StorageSession session) throws StorageConnectionException,
		    StorageReplicationGetException {
		logger.info("KJMDBG: [Netapp.Common] getStorageReplicationGroup(): ");	
		// Returns null for any id or session, without contacting NetApp. Callers must handle null
		// rather than an exception.
		return null;
	}

	@Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException {
		logger.info("KJMDBG: [Netapp.Common] createHost(): ");
		// Host management is limited to igroup lookup and creation through getHost with
		// initiators; this form fails immediately.
		throw new StorageHostCreateException(getStorage(), this, "Not implemented", null);
	}

	@Override
	public StorageHost updateHost(String hostId,
			Map<String, Object> updateParams) throws StorageConnectionException,
			StorageHostUpdateException, StorageHostNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] updateHost(): ");
		throw new StorageHostUpdateException(getStorage(), this, "Not implemented", null);
	}

	@Override
	public StorageHost getHost(String hostId) throws StorageConnectionException,
			StorageHostGetException, StorageHostNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] getHost(): ");
		// Lookup by host id is not offered; use the initiator-based getHost instead.
		throw new StorageHostGetException(getStorage(), this, "Not implemented", null);
	}

	@Override
	public StorageHost[] getHosts() throws StorageConnectionException,
			StorageHostGetException {
		logger.info("KJMDBG: [Netapp.Common] getHosts(): ");
		throw new StorageHostGetException(getStorage(), this, "Not implemented", null);
	}

	public StorageMirror createMirror(Map<String, Object> createParams)
			throws StorageConnectionException, StorageMirrorCreateException {
		logger.info("KJMDBG: [Netapp.Common] createMirror(): ");
		// Mirror operations all fail immediately.
		throw new StorageMirrorCreateException(getStorage(), this, "Not implemented", null);
	}

	public StorageMirror getMirror(String mirrorId)
			throws StorageConnectionException, StorageMirrorGetException,
			StorageMirrorNotFoundException {
		logger.info("KJMDBG: [Netapp.Common] getMirror(): ");
		throw new StorageMirrorGetException(getStorage(), this, "Not implemented", null);
	}

	public StorageMirror[] getMirrors() throws StorageConnectionException,
			StorageMirrorGetException {
		logger.info("KJMDBG: [Netapp.Common] getMirrors(): ");
		throw new StorageMirrorGetException(getStorage(), this, "Not implemented", null);
	}

	public StorageVolume createVolume(String name, StorageVolume srcVolume,
			String[] storagePoolIds, boolean isReplicationVol)
		throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException {
		logger.info("KJMDBG: [Netapp.Common] createVolume(): ");
		// Fails for any source volume, name or pools, without contacting NetApp.
		throw new StorageVolumeCreateException(getStorage(), this, "Not implemented", null);
	}

	public StorageVolume createVolume(String name, long size, Long sizeBlocks,
			String[] storagePoolIds, boolean isReplicationVol)
			throws StorageConnectionException, StorageVolumeCreateException,
			StoragePoolGetException {
		logger.info("KJMDBG: [Netapp.Common] createVolume(): ");
		throw new StorageVolumeCreateException(getStorage(), this, "Not implemented", null);
	}

	@Override
	public boolean supportsPersistentConsistencyGroup() {
		logger.info("KJMDBG: [Netapp.Common] supportsPersistentConsistencyGroup(): ");
		// Fixed capability answer, consistent with consistency groups being created through the
		// provider with the storage's DAO.
		return true;
	}

	public boolean supportsVolumeGroup() {
		return false;
	}

	@Override
	public boolean supportsSingleConsistencyGroupPerController() {
		logger.info("KJMDBG: [Netapp.Common] supportsSingleConsistencyGroupPerController(): ");
		return false;
	}

	@Override
	public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
		logger.info("KJMDBG: [Netapp.Common] checkIsIncrementalConsistencyGroup(): ");
		return false;
	}
        
        @Override
        public StorageReplicationVolume[] getReplicationVolumes(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
            // Replication volumes and groups are not offered, whatever the session.
            throw new StorageReplicationGetException(getStorage(), this, 
					"Not implemented", null);
        }

	public StorageReplicationGroup[] getReplicationGroups(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
	    throw new StorageReplicationGetException(getStorage(), this, "Not implemented", null);
	}

	public StorageNfsExport[] getNfsExports() throws StorageNfsExportGetException {
		logger.info("KJMDBG: [Netapp.Common] getNfsExports(): ");		

		try {
			final NetappProvider provider = getProvider();
			final NetappProvCtx ctx = getProviderContext(vserver);
			final NetappNfsExport[] xList = provider.getNfsExports(ctx);
			// The list is presized to the provider's count and filled in provider order.
			final List<StorageNfsExport> zList = new ArrayList<StorageNfsExport>(xList.length);

			for(NetappNfsExport x : xList)
				zList.add(new NetAppStorageNfsExport(this, x));

			StorageNfsExport[] zArray = new StorageNfsExport[zList.size()];
			zArray = zList.toArray(zArray);
			return zArray;
		} catch (Exception e) {
			throw new StorageNfsExportGetException(getStorage(), this, e.getMessage(), e);
		}
	}

	public StorageCifsShare[] getCifsShares() throws StorageCifsShareGetException {
		logger.info("KJMDBG: [Netapp.Common] getCifsShares(): ");		

		try {
			final NetappProvider provider = getProvider();
			final NetappProvCtx ctx = getProviderContext(vserver);
			// Same pattern as getNfsExports: a vserver context, one wrapper per provider share,
			// provider order kept.
			final NetappCifsShare[] xList = provider.getCifsShareList(ctx);
			final List<StorageCifsShare> zList = new ArrayList<StorageCifsShare>(xList.length);

			for(NetappCifsShare x : xList)
				zList.add(new NetAppStorageCifsShare(this, x));

			StorageCifsShare[] zArray = new StorageCifsShare[zList.size()];
			zArray = zList.toArray(zArray);
			return zArray;
		} catch (Exception e) {
			// Any failure, a session failure included, is reported as
			// StorageCifsShareGetException.
			throw new StorageCifsShareGetException(getStorage(), this, e.getMessage(), e);
		}
	}
/**
 * Names are returned unchanged for every object type.
 */
public String formatObjectName(StorageObjectType type, String name) {
    return name;
}

	@Override
	public void deleteVolumeAndSnapshot(String volumeKey, String snapshotKey) {
		// Unsupported for every key pair; the unchecked exception reaches callers that only catch
		// declared types.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
		// StorageNotSupportedException compiles in deletePartner with no throws clause, so it is
		// unchecked. It reports the storage type, "StorageServer", and the name of the calling
		// method.
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageThrottle createStorageThrottle(StorageThrottleParam param) throws StorageThrottleException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void updateStorageThrottle(String id, StorageThrottleParam param) throws StorageThrottleException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void deleteStorageThrottle(String id) throws StorageThrottleException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageThrottle getStorageThrottle(String id) throws StorageThrottleException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot() {
		// Fixed replication-related answers that match supportsReplication returning false.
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
	public String formatReplicationCGName(String name) {
		return name;
	}

	@Override
	public StorageReplicaPartner[] getReplicaPartners(String type) throws StorageConnectionException, StorageException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageReplicaPartner getStoragePeer(String name, String type) throws StorageConnectionException, StoragePoolGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String addCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String updateCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String addArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String updateArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public void deletePartner(String id, String type) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String getObjectCatalogPk(String type, String id) {
		return null;
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam param) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<StorageVolume> getPartnerVolumes(String partnerId) throws StorageVolumeGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageFolder getStorageFolder(StoragePathFolderParams params) throws StorageFolderPathException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume createVolume(StorageVolumeCreateParams createParams) throws StorageVolumeCreateException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam param) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer", StorageNotSupportedException.getCallerMethodName());
	}
}

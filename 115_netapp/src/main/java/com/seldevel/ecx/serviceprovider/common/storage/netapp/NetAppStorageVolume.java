/*
 * Adapts one NetApp volume, held together with the NetAppStorageServer that reported it, to the
 * generic StorageVolume contract used by the rest of the service provider. Most operations
 * delegate to the NetAppVolume wrapper. CIFS share handling and LUN unmapping instead go to the
 * low-level NetappProvider through a session context built per call from the server's storage
 * server id. Vendor checked exceptions are translated into storage exceptions that carry the
 * storage and server. Session creation failures usually become StorageConnectionException.
 * Snapshots, LUNs and clones come back wrapped in NetApp storage classes bound to this volume or
 * to its server. Capabilities this adapter does not offer are answered with fixed values or with
 * exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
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
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNfsExportGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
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
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeUtil;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.ontap.impl.NetappCifsShares;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShareCreate;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappLun;
import com.syncsort.dp.xsb.netappprovider.type.NetappNfsExport;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppSnapshot;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppAlreadyExistsException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCloneVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSnaspshotException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppDestroyVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetSnaspshotException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMountVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSnapshotNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppSplitCloneVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance pairs one volume with the server it belongs to. Both are fixed at construction and
 * never replaced. The volume's cached size is changed only by resize.
 */
public class NetAppStorageVolume extends BaseStorageVolume implements StorageVolume {

    private static final Logger logger = LoggerFactory.getLogger(NetAppStorageVolume.class);
    /**
     * Vendor label returned unchanged by getStorageVendor.
     */
    private static final String VENDOR = "NETAPP";

    /**
     * Supplies the storage, keys, ids and site for this volume, and is passed into every
     * translated exception so the caller can tell which server failed.
     */
    private NetAppStorageServer server;
    /**
     * The vendor-level volume that most operations delegate to. Its size fields are cached values
     * that getSize and getUsedSize read without going back to the array.
     */
    private NetAppVolume volume;

    /**
     * Builds the base key by joining the server key and the volume name with a colon. For example,
     * server key "s1" and volume "vol7" give key "s1:vol7". The volume name fills both name slots,
     * and the type label is fixed to "netapp".
     */
    public NetAppStorageVolume(NetAppStorageServer server, NetAppVolume volume) {

        super(server.getKey() + ":" + volume.getName(), volume.getName(), volume.getName(),
                "netapp");
        this.server = server;
        this.volume = volume;
    }

    /**
     * Opens a fresh provider context scoped to the given SVM on each call. Every caller here
     * passes server.getStorageServerId(). The cast requires the storage's NetApp object to be a
     * NetAppImpl. Session failures surface as NetAppCreateSessionException.
     */
    private NetappProvCtx getProviderContext(String svm) throws NetAppCreateSessionException {
        NetAppStorage storage = server.getStorage();
        NetAppImpl adapterBridge = (NetAppImpl) storage.getNetApp();
        NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
        return ctx;
    }

    /**
     * Returns the provider held by the same NetAppImpl bridge used for contexts. Unlike
     * getProviderContext, this opens no session.
     */
    private NetappProvider getProvider() {
        NetAppStorage storage = server.getStorage();
        NetAppImpl adapterBridge = (NetAppImpl) storage.getNetApp();
        return adapterBridge.getProvider();
    }


    @Override
    public String getStorageVolumeType() {
        logger.info("KJMDBG: [Netapp.Common] getStorageVolumeType(): ");
        return StorageVolumeType.NETAPP;
    }


    @Override
    public String getStorageServerKey() {
        logger.info("KJMDBG: [Netapp.Common] getStorageServerKey(): ");
        return server.getKey();
    }


    /**
     * Prefers the server's own name. The storage's name is used only when the server name is null
     * or empty, so an empty string never leaks out as a name.
     */
    @Override
    public String getStorageName() {
        logger.info("KJMDBG: [Netapp.Common] getStorageName(): ");
        String serverName = server.getName();
        if (serverName != null && !serverName.isEmpty()) {
            return serverName;
        }
        return server.getStorage().getName();
    }


    @Override
    public int getMaxNameLength() {
        logger.info("KJMDBG: [Netapp.Common] getMaxNameLength(): ");
        // TODO: Check this
        return 203;
    }


    /**
     * Reads the cached total from the volume wrapper. After a successful resize this is the size
     * the array reported back, not the requested size.
     */
    @Override
    public long getSize() {
        logger.info("KJMDBG: [Netapp.Common] getSize(): ");
        return volume.getSizeTotal();
    }


    @Override
    public long getUsedSize() {
        logger.info("KJMDBG: [Netapp.Common] getUsedSize(): ");
        return volume.getSizeUsed();
    }


    /**
     * Resizes by volume name and vserver, then writes the size the array returns back into the
     * cached volume so later getSize calls agree with it. The catch order matters: session
     * failures are caught first and become StorageConnectionException, and any other exception
     * becomes StorageVolumeResizeException.
     */
    @Override
    public long resize(long newSize) throws StorageConnectionException,
    StorageVolumeResizeException {
        logger.info("KJMDBG: [Netapp.Common] resize(): ");
        NetAppStorage storage = server.getStorage();
        try {
            NetApp netapp = storage.getNetApp();
            long resultSize = netapp.resizeVolume(volume.getName(), volume.getVServer(), newSize);
            volume.setSizeTotal(resultSize);
            return resultSize;
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageVolumeResizeException(storage, server,
                    e.getMessage(), e);
        }
    }


    /**
     * Thin provisioning is inferred as the inverse of space reservation. A volume with space
     * reserve disabled reports true.
     */
    @Override
    public boolean isThinProvisioned() {
        logger.info("KJMDBG: [Netapp.Common] isThinProvisioned(): ");
        return (!volume.isSpaceReserveEnabled());
    }


    /**
     * The vfiler name is used as the server group key. A null vfiler is reported as an empty
     * string, so callers never receive null.
     */
    @Override
    public String getServerGroupKey() {
        logger.info("KJMDBG: [Netapp.Common] getServerGroupKey(): ");
        String vfiler = volume.getVFiler();
        return (vfiler != null ? vfiler : "");
    }


    /**
     * Accepts either a bare snapshot id or one prefixed with storage or volume names. Everything
     * up to and including the last colon is dropped. For example, "s1:vol7:snapA" becomes "snapA",
     * while "snapA" is used unchanged. The remainder is looked up as a version id on this volume.
     */
    @Override
    public StorageSnapshot getSnapshot(String snapshotId)
            throws StorageConnectionException, StorageSnaspshotGetException,
            StorageSnapshotNotFoundException {
        logger.info("KJMDBG: [Netapp.Common] getSnapshot(): ");
        // If snapshot id contain storage name, remove the name
        int index = snapshotId.lastIndexOf(':');
        if (index != -1) {
            snapshotId = snapshotId.substring(index + 1);
        }
        try {
            NetAppSnapshot snapshot = volume.getSnapshotByVersionId(snapshotId);
            return new NetAppStorageSnapshot(this, snapshot);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppGetSnaspshotException e) {
            throw new StorageSnaspshotGetException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppSnapshotNotFoundException e) {
            throw new StorageSnapshotNotFoundException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Only clone volumes have a parent snapshot. For a non-clone this logs an error and returns
     * null rather than throwing, so callers must handle null. The parent volume and snapshot names
     * come from the clone metadata of the raw NetApp volume.
     */
    @Override
    public StorageSnapshot getParentSnapshot()
            throws StorageConnectionException, StorageSnaspshotGetException {
        logger.info("KJMDBG: [Netapp.Common] getParentSnapshot(): ");
        if (!volume.isClone()) {
            logger.error("Volume({}) is not a clone. No Parent Snapshot", volume.getName());
            return null;
        }
        NetappVolume naVolume = volume.getVolume();
        NetappVolume.VolumeClone naClone = naVolume.getVolumeClone();
        String parentVolumeName = naClone.getParentName();
        String parentSnapshotName = naClone.getParentSnapshotName();
        logger.debug("Volume({}) is cloned from snapshot({}) of parent volume({})",
                volume.getName(), parentSnapshotName, parentVolumeName);

        try {
            // 1. Create NetAppStorageVolume of parent volume
            // 2. Get the snapshot of this parent volume
            // 3. Create and return NetAppStorageSnapshot
            NetAppStorageVolume x = (NetAppStorageVolume)server.getVolume(parentVolumeName);
            NetAppVolume parentVolume = x.getNetAppVolume();
            NetAppSnapshot[] parentSnapshots = parentVolume.getSnapshots(parentSnapshotName);
            NetAppSnapshot parentSnapshot = parentSnapshots[0];
            return new NetAppStorageSnapshot(this, parentSnapshot);
        } catch(Exception e) {
            throw new StorageSnaspshotGetException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Creates a writable clone of this volume from the named snapshot and returns it wrapped
     * against the same server.
     */
    public StorageVolume clone(StorageSnapshot snapshot, String name,
            String[] serverGroups, boolean isPermanent, boolean isInstantSplit,
            boolean stretchVolume) throws StorageConnectionException,
            StorageVolumeCloneException, StorageVolumeExistsException,
            StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnaspshotGetException, StorageSnapshotNotFoundException {
        logger.info("KJMDBG: [Netapp.Common] clone(): ");
        // Instant split is rejected before anything touches the array, so no clone is left behind
        // when it is requested.
        if (isInstantSplit) {
            // TODO: Support this
            throw new StorageVolumeCloneException(server.getStorage(),
                    server, "Not supported", null);
        }
        try {
            // Only the snapshot's name is passed down, so the snapshot must belong to this volume
            // for the name to resolve.
            NetAppVolume clone = volume.clone(snapshot.getName(), name);
            return new NetAppStorageVolume(server, clone);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppCloneVolumeException e) {
            throw new StorageVolumeCloneException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppGetVolumeException e) {
            throw new StorageVolumeGetException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppVolumeNotFoundException e) {
            throw new StorageVolumeNotFoundException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppAlreadyExistsException e) {
            throw new StorageVolumeExistsException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppGetSnaspshotException e) {
            throw new StorageSnaspshotGetException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    /**
     * Deletes the volume on the array through the wrapper. This object keeps its references
     * afterwards, so it must not be used for further array calls.
     */
    public void destroy() throws StorageConnectionException,
    StorageVolumeDestroyException {
        logger.info("KJMDBG: [Netapp.Common] destroy(): ");
        try {
            volume.destroy();
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppDestroyVolumeException e) {
            throw new StorageVolumeDestroyException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    /**
     * Returns whatever path string the wrapper's mount produces for the requested path. Session
     * failures are reported separately from mount failures.
     */
    @Override
    public String mount(String path) throws StorageConnectionException,
    StorageVolumeMountException {
        logger.info("KJMDBG: [Netapp.Common] mount(): ");
        try {
            return volume.mount(path);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppMountVolumeException e) {
            throw new StorageVolumeMountException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    /**
     * Acquires the provider and a session context before building the mounter. A server that
     * cannot be reached is therefore reported here as StorageConnectionException, rather than
     * later during mounting. The mounter is bound to this volume.
     */
    public StorageVolumeMounter getVolumeMounter()
            throws StorageConnectionException, StorageVolumeMountException {
        logger.info("KJMDBG: [Netapp.Common] getVolumeMounter(): ");
        StorageVolumeMounter mounter = null;
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            mounter = new NetAppStorageVolumeMounter(this);
        } catch (Exception e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        }
        return mounter;
    }


    /**
     * Lists the LUNs on this volume and wraps each one, keeping the array's order. A volume with
     * no LUNs yields an empty array, not null.
     */
    @Override
    public StorageLun[] getLuns() throws StorageConnectionException,
    StorageLunGetException {
        logger.info("KJMDBG: [Netapp.Common] getLuns(): ");
        try {
            List<NetAppLun> luns = volume.getLuns();
            List<StorageLun> list = new ArrayList<StorageLun>(luns.size());
            for(NetAppLun lun : luns) {
                list.add(new NetAppStorageLun(this, lun));
            }
            // The array is sized from the list, so toArray fills it in place without reallocating.
            return list.toArray(new StorageLun[list.size()]);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppGetLunException e) {
            throw new StorageLunGetException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    public boolean isRevertSupported() {
        logger.info("[Netapp.Common] isRevertSupported(): false ");
        // TODO: Support this...
        return false;
    }


    @Override
    public SplitSupport getSplitSupported() {
        // Reports that split may be requested at any point in the volume's life, so callers do not
        // wait on clone state before calling split.
        logger.info("KJMDBG: [Netapp.Common] getSplitSupported(): ");
        // TODO: Need to handle thhis. Not sure how to handle.
        return SplitSupport.ANY_TIME;
    }


    // TODO: Not sure how to handle this. Just do it for now....
    @Override
    public StorageSplitTask split()
            throws StorageConnectionException, StorageVolumeSplitException {
        logger.info("KJMDBG: [Netapp.Common] split(): ");
        // Starts the clone split through the wrapper and hands back a task object bound to this
        // volume. The second task argument is passed as null.
        try {
            volume.splitClone();
            return new NetAppStorageSplitCloneTask(this, null);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppSplitCloneVolumeException e) {
            throw new StorageVolumeSplitException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    public NetAppStorageServer getServer() {
        return server;
    }


    /**
     * Exposes the raw wrapper. getParentSnapshot uses it on the parent volume to list that
     * volume's snapshots.
     */
    public NetAppVolume getNetAppVolume() {
        return volume;
    }


    /**
     * The interface overload forwards to the six-argument form and passes null for stretchVolume
     * and safeguardParams. The params argument is not forwarded.
     */
    @Override
    public StorageSnapshot createSnapshot(String snapshotName,
            String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            StorageParams params)
            throws StorageConnectionException, StorageSnapshotCreateException {
        return createSnapshot(snapshotName, storagePoolId, replicate, isAutoDelete, null, null);
    }


    /**
     * Creates a snapshot with the given name on this volume and wraps it.
     */
    public StorageSnapshot createSnapshot(String snapshotName,
            String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            Boolean stretchVolume, SafeguardParams safeguardParams)
            throws StorageConnectionException, StorageSnaspshotCreateException {
        logger.info("KJMDBG: [Netapp.Common] createSnapshot(): ");
        try {
            NetAppSnapshot snapshot = volume.createSnapshot(snapshotName);
            return new NetAppStorageSnapshot(this, snapshot);
        } catch (NetAppCreateSessionException e) {
            throw new StorageConnectionException(server.getStorage(),
                    server, e.getMessage(), e);
        } catch (NetAppCreateSnaspshotException e) {
            throw new StorageSnaspshotCreateException(server.getStorage(),
                    server, e.getMessage(), e);
        }
    }


    @Override
    public StorageSnapshot updateSnapshot(String snapshotId,
            Map<String, Object> updateParams) throws StorageConnectionException,
            StorageSnaspshotUpdateException {
        logger.info("KJMDBG: [Netapp.Common] updateSnapshot(): ");
        throw new StorageSnaspshotUpdateException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances,
            List<String> snapshotPrefixes) throws StorageSnapshotCondenseException {
        logger.info("KJMDBG: [Netapp.Common] condenseSnapshots(): ");
        // TODO: Implement this using SnapMirror Policy (both local and remote)
        throw new StorageSnapshotCondenseException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public StorageSnapshot[] getSnapshots() throws StorageSnaspshotGetException {
        logger.info("KJMDBG: [Netapp.Common] getSnapshots(): ");
        try {
            // A null filter asks for every snapshot on the volume. Unlike getSnapshot, session
            // failures here are reported as StorageSnaspshotGetException, because this method
            // declares no connection exception.
            NetAppSnapshot[] snapshots = volume.getSnapshots(null);
            logger.info("KJMDBG: Got snapshots for volume({}): {}", volume.getName(), snapshots.length);
            List<StorageSnapshot> snapshotList = new ArrayList<StorageSnapshot>();
            for (NetAppSnapshot snapshot : snapshots) {
                StorageSnapshot storageSnapshot= new NetAppStorageSnapshot(this, snapshot);
                snapshotList.add(storageSnapshot);
            }
            // Pre-sizing lets toArray fill the array in place. An empty volume returns a
            // zero-length array.
            StorageSnapshot[] result = new StorageSnapshot[snapshotList.size()];
            result = snapshotList.toArray(result);
            return result;
        } catch (NetAppCreateSessionException | NetAppGetSnaspshotException e) {
            throw new StorageSnaspshotGetException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * For NetApp, a CIFS unmount means deleting the share with that name. A delete failure is
     * rethrown as an unmount failure, using the exception's toString as the message so the
     * original type name is kept.
     */
    @Override
    public void unmountCifs(String shareName) throws StorageConnectionException,
            StorageVolumeUnmountException {
        logger.info("KJMDBG: [Netapp.Common] unmountCifs(): ");
        try {
            deleteCifsShare(shareName);
        } catch (StorageCifsShareDeleteException e) {
            logger.error("CIFS share deletion failed. Exception({})", e.toString());
            throw new StorageVolumeUnmountException(server.getStorage(), server,
                    e.toString(), e);
        }
    }


    @Override
    public void unmountNfs(String path) throws StorageConnectionException,
            StorageVolumeUnmountException {
        logger.info("KJMDBG: [Netapp.Common] unmountNfs(): ");
        // TODO: Implementmit....
        throw new StorageVolumeUnmountException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public StorageFileRestoreStatus[] restoreFile(String name,
            String[] sourcePaths, String[] destinationPaths,
            StorageVolume targetVolume) throws StorageConnectionException,
            StorageFileRestoreException {
        logger.info("KJMDBG: [Netapp.Common] restoreFile(): ");
        throw new StorageFileRestoreException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public StorageVolumeRestore getStorageVolumeRestore() {
        logger.info("KJMDBG: [Netapp.Common] getStorageVolumeRestore(): ");
        return null;
    }


    @Override
    public StorageIncVolumeInfo createIncSnapshot(String snapshotName,
            String storageIncPoolId, String incSnapPrefix)
            throws StorageConnectionException, StorageSnaspshotCreateException {
        logger.info("KJMDBG: [Netapp.Common] createIncSnapshot(): ");
        throw new StorageSnaspshotCreateException(server.getStorage(), server,
                "Not supported", null);
    }


    /**
     * Walks every LUN on the volume and unmaps it from all of its igroups. The cast holds because
     * getLuns wraps each LUN as a NetAppStorageLun. The first LUN that fails to unmap stops the
     * loop, and earlier LUNs stay unmapped.
     */
    @Override
    public void removeClientAcess() throws StorageConnectionException,
            StorageLunUnmapException, StorageVolumeUnmountException {
        logger.info("KJMDBG: [Netapp.Common] removeClentAccess(): ");

        try {
            logger.debug("Unmapping all LUNs for volume({})", volume.getName());
            StorageLun[] luns = getLuns();
            for (StorageLun x : luns) {
                unmapLun((NetAppStorageLun)x);
            }
        } catch (StorageLunGetException e) {
            throw new StorageLunUnmapException(server.getStorage(), server,
                    e.getMessage(), e);
        }
        logger.debug("removal of NFS exports and CIFS shares is not yet" +
                " implemented...");
    }


    @Override
    public String getStorageId() {
        return server.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return server.getStorageServerId();
    }


    /**
     * Builds the catalog record from this wrapper, the raw NetApp volume, the NetApp storage and
     * the server, so the catalog sees both generic and vendor fields.
     */
    @Override
    public PluginStorageCatalogVolume getCatalogObject() {
        logger.info("KJMDBG: [Netapp.Common] getCatalogObject(): ");
        NetAppStorage storage = server.getNetAppStorage();
        return StorageCatalogUtil.getVolumeCatalogObject(this,
                volume.getVolume(), storage, server);
    }


    @Override
    public String getSiteId() {
        return server.getSiteId();
    }


    /**
     * The storage pool id is the name of the aggregate that holds the volume.
     */
    @Override
    public String getStoragePoolId() {
        logger.info("KJMDBG: [Netapp.Common] getStoragePoolId(): ");
        return volume.getAggr();
    }


    @Override
    public StorageReplicationVolume[] getReplications(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        logger.info("KJMDBG: [Netapp.Common] getReplications(): ");
        throw new StorageReplicationGetException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public StorageReplicationVolume createReplication(String name,
            String prefix, StoragePool pool, StorageVolume targetVolume,
            StorageReplication.ReplicationParams options) throws StorageConnectionException,
            StorageReplicationCreateException {
        logger.info("KJMDBG: [Netapp.Common] createReplication(): ");
        throw new StorageReplicationCreateException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public String getStorageVendor() {
        logger.info("KJMDBG: [Netapp.Common] getStorageVendor(): ");
        return VENDOR;
    }


    /**
     * Disk ids are derived generically from this volume by the shared utility.
     */
    @Override
    public String[] getStorageDiskIds() {
        logger.info("KJMDBG: [Netapp.Common] getStorageDiskIds(): ");
        return StorageVolumeUtil.getStorageDiskIds(this);
    }


    public StorageSnapshot getSnapshotByName(String snapshotName)
            throws StorageConnectionException, StorageSnaspshotGetException,
            StorageSnapshotNotFoundException {
        logger.info("KJMDBG: [Netapp.Common] getSnapshotByName(): ");
        throw new StorageSnaspshotGetException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public Date getCreationTime() {
        logger.info("KJMDBG: [Netapp.Common] getCreationTime(): ");
        return new Date();
    }


    @Override
    public boolean isAutoGrowVadpRepSupported(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        logger.info("KJMDBG: [Netapp.Common] isAutoGrowVadpRepSupported(): ");
        // Auto-grow for VADP replication is reported as unsupported for every session.
        return false;
    }


    @Override
    public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName,
            String incStoragePoolId, String incSnapPrefix)
                    throws StorageConnectionException,
                    StorageSnaspshotCreateException {
        logger.info("KJMDBG: [Netapp.Common] createIncSnapshotToMimicCg(): ");
        throw new StorageSnaspshotCreateException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public void StorageIncSnapshotSync(String incSnapshotId,
            String storagePoolId, String incSnapPrefix)
                    throws StorageConnectionException, StorageConnectionException {
        logger.info("KJMDBG: [Netapp.Common] StorageIncSnapshotSync(): ");
        throw new StorageConnectionException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
            throws StorageConnectionException {
        logger.info("KJMDBG: [Netapp.Common] isAlreadyExistingIncFlashcopyMapping(): ");
        throw new StorageConnectionException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public void startSyncDataToIncrementalVolume(String fcMappingId,
            boolean isalreadyExists, String incSnapPrefix)
                    throws StorageConnectionException, StorageIncSnapshotSyncException {
        logger.info("KJMDBG: [Netapp.Common] startSyncDataToIncrementalVolume(): ");
        throw new StorageIncSnapshotSyncException(server.getStorage(), server,
                "Not implemented", null);
    }


    @Override
    public void waitForSyncToComplete(String fcMappingId,
            boolean isalreadyExists, String incSnapPrefix)
                    throws StorageConnectionException, StorageIncSnapshotSyncException {
        logger.info("KJMDBG: [Netapp.Common] waitForSyncToComplete(): ");
        throw new StorageIncSnapshotSyncException(server.getStorage(), server,
                "Not implemented", null);
    }


    public void prepareAsyncSnapshot(String snapshotName,
            String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            Boolean stretchVolume, StorageParams params,
            SafeguardParams safeguardParams)
                    throws StorageConnectionException, StorageSnapshotPrepareException {
        logger.info("KJMDBG: [Netapp.Common] prepareAsyncSnapshot(): ");
        throw new StorageSnapshotPrepareException(server.getStorage(), getServer(),
                "Not implemented", null);
    }


    @Override
    public void startAsyncSnapshot() throws StorageConnectionException,
            StorageSnapshotStartException {
        logger.info("KJMDBG: [Netapp.Common] startAsyncSnapshot(): ");
        throw new StorageSnapshotStartException(server.getStorage(), getServer(),
                "Not implemented", null);
    }


    public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException,
            StorageSnaspshotGetException {
        logger.info("KJMDBG: [Netapp.Common] getAsyncSnapshot(): ");
        throw new StorageSnaspshotGetException(server.getStorage(), getServer(),
                "Not implemented", null);
    }


    @Override
    public void destroyAsyncSnapshot(StorageParams params)
            throws StorageConnectionException, StorageSnapshotDestroyException {
        logger.info("KJMDBG: [Netapp.Common] destroyAsyncSnapshot(): ");
        throw new StorageSnapshotDestroyException(server.getStorage(), getServer(),
                "Not implemented", null);
    }



    // TODO: -- Remove this....
    public void getNfsExports() throws StorageNfsExportGetException {
        logger.info("KJMDBG: [Netapp.Common] getNfsExports(): ");
        // Queries NFS exports through a context for the server's storage server id, then logs
        // their count and the access path and vserver of each one. Nothing is returned. Any
        // failure, including session creation, becomes StorageNfsExportGetException.
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetappNfsExport[] exports = provider.getNfsExports(ctx);
            logger.debug("Volume({}) NFS export count: {}", volume.getName(), exports.length);
            for (NetappNfsExport x : exports) {
                logger.debug("NFS export: AccessPath({}), Server({})",
                        x.getAccessPath(), x.getVserver());
            }
        } catch (Exception e) {
            throw new StorageNfsExportGetException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Lists the CIFS shares filtered by this volume's name and returns them after logging each
     * one. Every failure, including session creation, is reported as StorageCifsShareGetException
     * rather than as a connection error.
     */
    public NetappCifsShare[] getCifsShares() throws StorageCifsShareGetException {
        logger.info("KJMDBG: [Netapp.Common] getCifsShares(): ");
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetappCifsShares cifsShares = new NetappCifsShares(ctx);
            NetappCifsShare[] shares = cifsShares.getCifsSharesOfVolume(volume.getName());
            logger.debug("Volume({}) CIFS share count: {}", volume.getName(), shares.length);
            for (NetappCifsShare x : shares) {
                logger.debug("CIFS share: Name({}), AccessPath({})",
                        x.getShareName(), x.getAccessPath());
            }
            return shares;
        } catch (Exception e) {
            throw new StorageCifsShareGetException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Looks up one share by name within the scope of getName(), which the constructor set from the
     * volume name. Any failure, including a missing share that breaks the logging call, is wrapped
     * as StorageCifsShareGetException.
     */
    public NetappCifsShare getCifsShare(String shareName) throws StorageCifsShareGetException {
        logger.info("KJMDBG: [Netapp.Common] getCifsShare(): ");
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetappCifsShares cifsShares = new NetappCifsShares(ctx);
            NetappCifsShare x = cifsShares.getCifsShare(getName(), shareName);
            logger.debug("CIFS share: Name({}), AccessPath({})", x.getShareName(), x.getAccessPath());
            return x;
        } catch (Exception e) {
            throw new StorageCifsShareGetException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Creates the share described by createParam through a context for the server's storage server
     * id. The volume and path come from createParam, not from this object. Any failure becomes
     * StorageCifsShareCreateException.
     */
    public NetappCifsShare createCifsShare(NetappCifsShareCreate createParam)
            throws StorageCifsShareCreateException  {
        logger.info("KJMDBG: [Netapp.Common] createCifsShare(): ");
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetappCifsShares cifsShares = new NetappCifsShares(ctx);
            NetappCifsShare x = cifsShares.createCifsShare(createParam);
            logger.debug("Created CIFS share({}) on storage server({}))",
                    x.getShareName(), server.getName());
            return x;
        } catch (Exception e) {
            throw new StorageCifsShareCreateException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Deletes the share by name through a fresh context. unmountCifs relies on this and converts
     * StorageCifsShareDeleteException into an unmount failure. Session errors are reported here as
     * delete failures too.
     */
    public void deleteCifsShare(String shareName) throws StorageCifsShareDeleteException  {
        logger.info("KJMDBG: [Netapp.Common] deleteCifsShare(): ");
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetappCifsShares cifsShares = new NetappCifsShares(ctx);
            cifsShares.deleteCifsShare(shareName);
            logger.debug("Deleted CIFS share({}) on storage server({}))",
                    shareName, server.getName());
        } catch (Exception e) {
            throw new StorageCifsShareDeleteException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }


    /**
     * Scopes a fresh context to the LUN's volume and asks for extended info before fetching the
     * LUN, because the igroup list used below is read from that result.
     */
    public void unmapLun(NetAppStorageLun lun) throws StorageLunUnmapException {
        logger.info("KJMDBG: [Netapp.Common] unmapLuns(): ");
        try {
            NetappProvider provider = getProvider();
            NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
            NetAppLun netAppLun = lun.getNetAppLun();
            ctx.setVolume(lun.getVolumeId());
            ctx.setExtendedInfo(true);

            NetappLun netappLun= provider.getLun(ctx, lun.getName());
            // A LUN that is not mapped is skipped with a warning and is not treated as an error.
            // This lets removeClientAcess run repeatedly on the same volume.
            if (!netappLun.isMapped()) {
                logger.warn("Lun({}) in volume({}) is not mapped. Unmap skipped",
                    netappLun.getName(), netappLun.getVolume());
                return;
            }
            NetappIGroup [] iGroups = netappLun.getiGroupList();
            // A null igroup list counts as zero, so a mapped LUN without igroups returns quietly
            // instead of failing in the loop.
            int iGroupCount = (iGroups == null) ? 0 : iGroups.length;
            logger.debug("Number of IGroups in which LUN is mapped: {}", iGroupCount);

            if (iGroupCount == 0) {
                return;
            }

            // Now Unmap all IGroups
            for (NetappIGroup iGroup : iGroups) {
                logger.debug("Unmapping Lun({}) from IGroup({})", netappLun.getName(),
                        iGroup.getName());
                // The context carries the LUN name for each unmap call. A false result is turned
                // into an exception, which stops the loop and is wrapped below. Igroups unmapped
                // before the failure are not remapped.
                ctx.setName(lun.getName());
                boolean unmapped = provider.unmapLun(ctx, iGroup.getName());
                if (!unmapped) { // Should be an exception.. 
                    logger.error("Failed to unmap LUN({}) on volume({})",
                            lun.getName(), lun.getVolumeId());
                    throw new Exception("Failed to unmap LUN");
                }
            }
        } catch (Exception e) {
            throw new StorageLunUnmapException(server.getStorage(), server,
                    e.getMessage(), e);
        }
    }

    /**
     * The volume's parent in the storage path hierarchy is its server.
     */
    @Override
    public StoragePathObject getPathParent() {
        return server;
    }

    /**
     * The unsupported operations below all throw StorageNotSupportedException, which carries the
     * storage type, the label "StorageVolume" and the calling method's name. Because some of these
     * methods declare no exceptions, it must be unchecked, so callers are not forced to catch it.
     */
    @Override
    public StorageReplicationVolume createReplication(StorageReplication.ReplicationParams rparams) throws StorageConnectionException, StorageReplicationCreateException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroups, boolean isRW) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    /**
     * No offload partner is reported. This getter and the two that follow return null instead of
     * throwing.
     */
    @Override
    public String getOffloadPartnerType() {
        return null;
    }

    @Override
    public String getOffloadPartnerId() {
        return null;
    }

    @Override
    public String getOffloadProviderId() {
        return null;
    }

    @Override
    public StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams rparams) throws StorageConnectionException, StorageReplicationCreateException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams rparams) throws StorageConnectionException, StorageReplicationGetException, StorageReplicationCreateException, StoragePoolGetException, StorageOffloadException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public void destroyStorageReplicationOnVolume(String volumeId, String replicationId) throws StorageReplicationDeleteException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public void destroyAllReplicationOnVolume(String volumeId) {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    /**
     * Reports no replication relationship for any volume id, consistent with replication being
     * unsupported here.
     */
    @Override
    public boolean hasReplicationRelationshipOnVolume(String volumeId) throws StorageConnectionException, StoragePoolGetException {
        return false;
    }

    @Override
    public StorageVolume updateVolume(StorageVolumeUpdateParam param) throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    /**
     * Returns null rather than true or false, so the synchronous-write mode is left undetermined
     * for callers.
     */
    @Override
    public Boolean isSyncWrite() {
        return null;
    }

    @Override
    public StorageFolder getStorageFolder(String path) throws StorageFolderPathException {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public List<String> getHostIds() {
        // Host ids are not available for this volume type. Any call throws the unchecked
        // not-supported exception.
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public StorageReplication getStorageReplicationToTargetServer(StorageServer targetServer, StorageReplication.ReplicationParams rparams) {
        throw new StorageNotSupportedException(getStorageType(), "StorageVolume", StorageNotSupportedException.getCallerMethodName());
    }
}

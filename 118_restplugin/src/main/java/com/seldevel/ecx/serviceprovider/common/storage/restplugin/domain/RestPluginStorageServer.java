/*
 * Adapts one server record from a REST storage plugin to the StorageServer interface, so that
 * callers can list and look up its volumes, LUNs, pools, hosts, network interfaces and consistency
 * groups. Each lookup calls a sub-client of the sessioned plugin (volume, lun, pool, host,
 * network, consistencyGroup, server), scoped by this server's ID. Each result is wrapped in a
 * RestPlugin adapter that gets this instance back as its parent. Capability and service flags are
 * read from the server record's supports() and config() on every call. Plugin connection failures
 * become StorageConnectionException, and other failures become the exception type of that
 * operation.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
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
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.SnapshotCondenser;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.host.retriever.RestPluginStorageHostRetrieverFactory;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginNetwork;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginPool;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginRemoteArray;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginServerLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSystemProperties;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginConsistencyGroupCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginVolumeValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.EntityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHost;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.commons.utility.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds only final references and caches nothing, so every listing or lookup asks the plugin again
 * and reflects its current answer.
 */
public class RestPluginStorageServer implements StorageServer {
    /**
     * Owning storage: it supplies type, ID, site, name, vendor and key, serves as this server's
     * path parent, and is passed into every exception this class raises.
     */
    private final RestPluginStorage storage;
    /**
     * Plugin-side server record; its ID scopes every plugin lookup, and its supports() and
     * config() sections back the capability and service flags.
     */
    private final PluginServer server;
    /**
     * Session-bound plugin client used for all remote lookups; it is also handed to the volume,
     * LUN, host and consistency group adapters and supplies the name translator.
     */
    private final SessionedPlugin plugin;
    /**
     * Builds a host retriever on each getHost call that matches initiators rather than an ID.
     */
    private final RestPluginStorageHostRetrieverFactory hostRetrieverFactory;

    /**
     * Stores the four references as given without checks, so a null argument only shows up when a
     * method first uses it.
     */
    public RestPluginStorageServer(RestPluginStorage storage, PluginServer server, SessionedPlugin plugin,
            RestPluginStorageHostRetrieverFactory hostRetrieverFactory) {
        this.storage = storage;
        this.server = server;
        this.plugin = plugin;
        this.hostRetrieverFactory = hostRetrieverFactory;
    }

    @Override
    public String getKey() {
        return server.getId();
    }

    @Override
    public String getId() {
        return server.getId();
    }

    @Override
    public String getName() {
        return server.getName();
    }

    @Override
    public String getStorageType() {
        return storage.getStorageType();
    }

    @Override
    public String getStorageId() {
        return storage.getId();
    }

    @Override
    public String getStorageServerId() {
        return getId();
    }

    @Override
    public String getSiteId() {
        return storage.getSiteId();
    }

    @Override
    public boolean supportsReplication() {
        return server.supports().replication();
    }

    @Override
    public boolean supportsVolumeReplication() {
        return server.supports().volumeReplication();
    }

    @Override
    public boolean supportsConsistencyGroupReplication() {
        return server.supports().consistencyGroupReplication();
    }

    @Override
    public boolean supportsNewSnapshotReplication() {
        return server.supports().newSnapshotReplication();
    }

    @Override
    public boolean supportsExistingSnapshotReplication() {
        return server.supports().existingSnapshotReplication();
    }

    @Override
    public boolean supportsReplicationToItself() {
        return server.supports().replicationToItself();
    }

    @Override
    public boolean supportsDeleteFromSnapshotGroup() {
        return server.supports().deleteFromSnapshotGroup();
    }

    @Override
    public boolean supportsPersistentConsistencyGroup() {
        return server.supports().persistentConsistencyGroup();
    }

    /**
     * Constant false, taken from no capability record, whatever the plugin server reports.
     */
    public boolean supportsVolumeGroup() {
        return false;
    }

    /**
     * Read from the server record's config section, not from its supports section.
     */
    public boolean isDPDestination() {
        return server.config().dpDestination();
    }

    /**
     * Exposes the shared plugin client so that collaborators can issue further calls in the same
     * session.
     */
    public SessionedPlugin getPlugin() {
        return plugin;
    }

    @Override
    public StorageNetInterface[] getNetInterfaces() throws StorageConnectionException, StorageNetInterfaceGetException {
        try {
            List<StorageNetInterface> interfaces = new ArrayList<>();
            for (PluginNetwork network : plugin.network().findAll(getId())) {
                interfaces.add(new RestPluginStorageNetInterface(this, network));
            }
            return interfaces.toArray(new StorageNetInterface[0]);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageNetInterfaceGetException(getStorage(), this, "Failed to get newtwork interfaces", null);
        }
    }

    /**
     * Looks up one volume by the ID as given, validates it and wraps it with a fresh snapshot
     * condenser; if the plugin returns no match, the result is StorageVolumeNotFoundException.
     */
    public StorageVolume getVolume(String volumeId)
            throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {

        try {
            return plugin.volume().findById(server.getId(), volumeId)
                    .map(new Optional.Function<PluginVolume, RestPluginStorageVolume>() {
                        @Override
                        public RestPluginStorageVolume apply(PluginVolume pluginVolume) {
                            // Validation runs inside the mapping function, so if it throws, the
                            // generic catch below reports StorageVolumeGetException rather than
                            // not-found.
                            PluginVolumeValidator.validate("getVolume()", pluginVolume);
                            return new RestPluginStorageVolume(RestPluginStorageServer.this, pluginVolume,
                                    plugin, condenser());
                        }
                    })
                    .orElseThrow(new StorageVolumeNotFoundException(getStorage(), this, "Failed to find volume with ID " + volumeId, null));

        } catch (StorageVolumeNotFoundException e) {
            throw e;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageVolumeGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    /**
     * Builds a new condenser from the plugin's name translator on each call, so getVolumes creates
     * one per volume and none is shared between adapters.
     */
    private SnapshotCondenser condenser() {
        return new SnapshotCondenser(plugin.nameTranslator());
    }

    @Override
    public StorageVolume createVolume(Map<String, Object> createParams)
            throws StorageConnectionException, StorageVolumeCreateException, StorageVolumeNotFoundException {
        return null;
    }

    @Override
    public StorageVolume updateVolume(String volumeId, Map<String, Object> updateParams)
            throws StorageConnectionException, StorageVolumeUpdateException, StorageVolumeNotFoundException {
        return null;
    }

    /**
     * The volume type is not consulted; this gives the same result as getVolume(volumeId).
     */
    public StorageVolume getVolume(String volumeId, String volumeType)
            throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
        return getVolume(volumeId);
    }

    /**
     * Fetches every volume of this server in one plugin call and wraps each in order; an empty
     * plugin list yields an empty array.
     */
    public StorageVolume[] getVolumes() throws StorageConnectionException, StorageVolumeGetException {
        try {
            List<StorageVolume> volumes = new ArrayList<>();
            for (PluginVolume pluginVolume : plugin.volume().findAll(server.getId())) {
                // Each volume is validated before wrapping, so if validation throws for any one
                // volume, the whole listing fails instead of skipping it.
                PluginVolumeValidator.validate("getVolumes()", pluginVolume);
                volumes.add(new RestPluginStorageVolume(this, pluginVolume, plugin, condenser()));
            }
            return volumes.toArray(new StorageVolume[0]);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
        } catch (Exception e) {
            throw new StorageVolumeGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    public List<StorageVolume> getVirtualVolumes() {
        // Only volumes with a non-null, non-empty vVol ID are kept. Any failure, including a
        // connection error, is rethrown unchecked so callers can tell "none" from "failed".
        try {
            List<StorageVolume> volumes = new ArrayList<>();
            for (PluginVolume pluginVolume : plugin.volume().findAll(server.getId())) {
                // Validation comes before the vVol filter, so a volume that would be filtered out
                // can still fail the whole call.
                PluginVolumeValidator.validate("getVirtualVolumes()", pluginVolume);
                String vVolId = pluginVolume.getvVolId();
                if (vVolId != null && !vVolId.isEmpty()) {
                    volumes.add(new RestPluginStorageVolume(this, pluginVolume, plugin, condenser()));
                }
            }
            return volumes;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public StorageVolume createVolume(String name, long size, String[] storagePoolIds, boolean isReplicationVol)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        return null;
    }

    public StorageVolume createVolume(String name, StorageVolume srcVolume, String[] storagePoolIds,
            boolean isReplicationVol)
                throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        return null;
    }

    public StorageVolume createVolume(String name, long size, Long sizeBlocks, String[] storagePoolIds,
            boolean isReplicationVol)
                throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        return null;
    }

    /**
     * The parameters are not consulted; every LUN of the server is returned, in the order
     * getLuns() lists them.
     */
    @Override
    public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
            throws StorageConnectionException, StorageLunGetException {
        return getLuns().toArray(new StorageLun[0]);
    }

    /**
     * Wraps each plugin LUN with this server and the plugin client; returns a mutable list, empty
     * when the plugin reports none.
     */
    public List<StorageLun> getLuns() throws StorageConnectionException, StorageLunGetException {
        try {
            List<StorageLun> luns = new ArrayList<>();
            for (PluginServerLun pluginLun : plugin.lun().findAll(server.getId())) {
                luns.add(new RestPluginStorageLun(this, pluginLun, plugin));
            }
            return luns;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageLunGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public StoragePool[] getStoragePools() throws StorageConnectionException, StoragePoolGetException {
        try {
            List<StoragePool> pools = new ArrayList<>();
            for (PluginPool pluginPool : plugin.pool().findAll(server.getId())) {
                pools.add(new RestPluginStoragePool(this, pluginPool));
            }
            return pools.toArray(new StoragePool[0]);
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);
        } catch (Exception e) {
            throw new StoragePoolGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public StoragePool getStoragePool(String storagePoolId) throws StorageConnectionException, StoragePoolGetException {
        try {
            return plugin.pool().findById(server.getId(), storagePoolId)
                    .map(new Optional.Function<PluginPool, RestPluginStoragePool>() {
                        @Override
                        public RestPluginStoragePool apply(PluginPool pluginPool) {
                            return new RestPluginStoragePool(RestPluginStorageServer.this, pluginPool);
                        }
                    })
                    .orElseThrow(new StoragePoolGetException(getStorage(), this, "Cannot find pool with ID " + storagePoolId, null));

        } catch (StoragePoolGetException e) {
            throw e;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StoragePoolGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public GetHostResult getHost(ProtocolPriority priority, String[] fcInitiators, String[] iScsiInitiators,
            String serverGroupKey, String name) throws StorageConnectionException, StorageHostGetException {
        return getHost(new InOutParam(), priority, fcInitiators, iScsiInitiators, serverGroupKey, name);
    }

    @Override
    public GetHostResult getHost(InOutParam mapInOut, ProtocolPriority priority, String[] fcInitiators,
            String[] iScsiInitiators, String serverGroupKey, String name)
                    throws StorageConnectionException, StorageHostGetException {

        try {
            // A retriever is created on each call, bound to this server and the plugin client, so
            // it carries no state between calls.
            StorageGetHost<PluginHost> retriever = hostRetrieverFactory.create(this, plugin);
            // A null retriever raises StorageHostGetException, which the first catch clause
            // rethrows unchanged.
            if (retriever == null) {
                throw new StorageHostGetException(getStorage(), this, "Cannot create host with null retriever", null);
            }
            return retriever.getHost(priority, fcInitiators, iScsiInitiators, serverGroupKey, name);

        } catch (StorageHostGetException e) {
            throw e;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageHostGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public boolean isNfsServiceEnabled() throws StorageConnectionException {
        return server.config().nfsServiceEnabled();
    }

    @Override
    public boolean isIscsiServiceEnabled() throws StorageConnectionException {
        return server.config().iscsiServiceEnabled();
    }

    @Override
    public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
            throws StorageConnectionException, StorageConsistencyGroupCreateException {
        try {
            PluginNameTranslator translator = plugin.nameTranslator();
            PluginConsistencyGroupCreationRequest request = new PluginConsistencyGroupCreationRequest();
            // Only the group name passes through the plugin's translator; the pool name is sent
            // unchanged.
            request.setConsistencyGroupName(translator.translateConsistencyGroupName(consistencyGroupName));
            request.setPoolName(poolName);

            PluginConsistencyGroup createdCg = plugin.consistencyGroup().create(server.getId(), request);
            return createConsistencyGroup(createdCg);

        } catch (EntityNotFoundException e) {
            throw new StorageConsistencyGroupCreateException(getStorage(), this, "Failed to create consistency group with name " + consistencyGroupName, null);

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageConsistencyGroupCreateException(getStorage(), this, e.getMessage(), e);
        }
    }

    /**
     * Shared by create, list and get, so every consistency group adapter receives a fresh
     * condenser built from the current name translator.
     */
    private RestPluginStorageConsistencyGroup createConsistencyGroup(PluginConsistencyGroup createdCg) {
        SnapshotCondenser condenser = new SnapshotCondenser(plugin.nameTranslator());
        return new RestPluginStorageConsistencyGroup(this, createdCg, plugin, condenser);
    }

    @Override
    public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName,
            StorageServer targetServer) throws StorageConnectionException, StorageConsistencyGroupCreateException {
        return null;
    }

    @Override
    public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots) throws StorageConnectionException, StorageConsistencyGroupGetException {
        try {
            List<StorageConsistencyGroup> cgs = new ArrayList<>();
            for (PluginConsistencyGroup cg : plugin.consistencyGroup().findAll(getId())) {
                cgs.add(createConsistencyGroup(cg));
            }
            return cgs.toArray(new StorageConsistencyGroup[0]);

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageConsistencyGroupGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public StorageConsistencyGroup[] getReplicationConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException {
        return null;
    }

    @Override
    public StorageConsistencyGroup getConsistencyGroup(String groupId) throws StorageConnectionException, StorageConsistencyGroupGetException {
        try {
            // The caller's group ID is passed through RestPluginIdTranslator.getUnpackedId before
            // the lookup, whereas volume and host lookups send their IDs unchanged.
            return plugin.consistencyGroup().findById(server.getId(), RestPluginIdTranslator.getUnpackedId(groupId))
                    .map(new Optional.Function<PluginConsistencyGroup, RestPluginStorageConsistencyGroup>() {
                        @Override
                        public RestPluginStorageConsistencyGroup apply(PluginConsistencyGroup pluginCg) {
                            return createConsistencyGroup(pluginCg);
                        }
                    })
                    .orElseThrow(new StorageConsistencyGroupGetException(getStorage(), this, "Failed to find consistency group with ID " + groupId, null));

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageConsistencyGroupGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId)
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        return null;
    }

    @Override
    public PluginStorageCatalogServer getCatalogObject() {
        return StorageCatalogUtil.getServerCatalogObject(this, null, storage);
    }

    /**
     * Translates the name the same way createConsistencyGroup does, so a group created under a
     * given name can be found again under that same name.
     */
    public StorageConsistencyGroup getConsistencyGroupByName(String groupName)
            throws StorageConnectionException, StorageConsistencyGroupGetException {

        String translatedGroupName = plugin.nameTranslator().translateConsistencyGroupName(groupName);
        if (translatedGroupName != null) {
            // Scans the full group list on each call and returns the first group whose name equals
            // the translated name exactly; listing failures propagate as thrown by
            // getConsistencyGroups.
            for (StorageConsistencyGroup cg : getConsistencyGroups(false)) {
                if (translatedGroupName.equals(cg.getName())) {
                    return cg;
                }
            }
        }
        // Returns null, without throwing, when the translator gives null or no group matches.
        return null;
    }

    @Override
    public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName) throws StorageConnectionException, StorageConsistencyGroupGetException {
        return null;
    }

    @Override
    public StorageReplicationGroup getStorageReplicationGroup(String replicationId, StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        return null;
    }

    @Override
    public StorageHost createHost(Map<String, Object> createParams) throws StorageConnectionException, StorageHostCreateException {
        return null;
    }

    @Override
    public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
            throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
        return null;
    }

    @Override
    public StorageHost getHost(String hostId) throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
        try {
            return plugin.host().findById(getId(), hostId)
                    .map(new Optional.Function<PluginHost, StorageHost>() {
                        @Override
                        public StorageHost apply(PluginHost host) {
                            return new RestPluginStorageHost(RestPluginStorageServer.this, host, plugin);
                        }
                    })
                    .orElseThrow(new StorageHostNotFoundException(getStorage(), this, "Failed to find host with ID " + hostId, null));

        } catch (StorageHostNotFoundException e) {
            throw e;

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageHostGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {
        try {
            List<StorageHost> hosts = new ArrayList<>();
            for (PluginHost host : plugin.host().findAll(getId())) {
                hosts.add(new RestPluginStorageHost(this, host, plugin));
            }
            return hosts.toArray(new StorageHost[0]);

        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(getStorage(), this, e.getMessage(), e);

        } catch (Exception e) {
            throw new StorageHostGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    public StorageMirror createMirror(Map<String, Object> createParams) throws StorageConnectionException, StorageMirrorCreateException {
        return null;
    }

    public StorageMirror getMirror(String hostId) throws StorageConnectionException, StorageMirrorGetException, StorageMirrorNotFoundException {
        return null;
    }

    public StorageMirror[] getMirrors() throws StorageConnectionException, StorageMirrorGetException {
        return null;
    }

    @Override
    public boolean supportsSingleConsistencyGroupPerController() {
        return server.supports().singleConsistencyGroupPerController();
    }

    @Override
    public boolean checkIsIncrementalConsistencyGroup(final String storageCgId) {
        return server.config().incrementalConsistencyGroup();
    }

    @Override
    public StorageReplicationVolume[] getReplicationVolumes(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        return null;
    }

    public StorageReplicationGroup[] getReplicationGroups(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        return null;
    }

    public StorageNfsExport[] getNfsExports() throws StorageNfsExportGetException {
        return null;
    }

    public StorageCifsShare[] getCifsShares() throws StorageCifsShareGetException {
        return null;
    }

    public List<StorageSnapshot> findAllSnapshotsWhere(Predicate<StorageSnapshot> query) throws StorageConnectionException, StorageSnapshotGetException {
        // A null query returns an empty list rather than every snapshot. Every failure here,
        // connection errors included, surfaces as StorageSnapshotGetException.
        try {
            List<StorageSnapshot> snapshots = new ArrayList<>();
            if (query == null) {
                return snapshots;
            }
            // Snapshots are gathered volume by volume, so the result follows the volume order and
            // then each volume's own snapshot order, with no de-duplication.
            for (StorageVolume volume : getVolumes()) {
                for (StorageSnapshot snapshot : volume.getSnapshots()) {
                    // The predicate decides inclusion for each snapshot in turn; a predicate that
                    // throws aborts the whole search.
                    if (query.test(snapshot)) {
                        snapshots.add(snapshot);
                    }
                }
            }
            return snapshots;

        } catch (Exception e) {
            throw new StorageSnapshotGetException(getStorage(), this, e.getMessage(), e);
        }
    }

    @Override
    public String getStorageName() {
        return storage.getName();
    }

    public String getStorageVendor() {
        return storage.getVendor();
    }

    public RestPluginStorage getStorage() {
        return storage;
    }

    /**
     * Applies the plugin's naming rules for volumes, snapshots and consistency groups, and passes
     * any other name through unchanged.
     */
    public String formatObjectName(StorageObjectType type, String name) {
        // A null type returns the name unchanged, without touching the plugin translator.
        if (type == null) {
            return name;
        }

        PluginNameTranslator translator = plugin.nameTranslator();
        switch (type) {
        case VOLUME:
            return translator.translateVolumeName(name);
        case SNAPSHOT:
            return translator.translateSnapshotName(name);
        case CONSISTENCY_GROUP:
            return translator.translateConsistencyGroupName(name);
        // Types that have no translation rule here, such as SERVER, keep the caller's name.
        default:
            return name;
        }
    }

    /**
     * Fetches the system properties for this server ID and converts them; when the plugin returns
     * none, an empty StorageSystemInfo is returned instead of null.
     */
    public StorageSystemInfo getSystemInformation() throws StorageConnectionException {
        try {
            return plugin.server().findSystemPropertiesById(getId())
                    .map(new SystemPropertiesConverter())
                    .orElse(new StorageSystemInfo());
        } catch (Exception e) {
            return new StorageSystemInfo();
        }
    }

    /**
     * Stateless converter used as the Optional mapping function; it copies serial number, model,
     * version and usage into a new StorageSystemInfo.
     */
    private static final class SystemPropertiesConverter implements Optional.Function<PluginSystemProperties, StorageSystemInfo> {
        @Override
        public StorageSystemInfo apply(PluginSystemProperties properties) {
            StorageSystemInfo info = new StorageSystemInfo();
            info.setSerialNumber(properties.getSerialNumber());
            info.setModel(properties.getModel());
            info.setVersion(properties.getVersion());
            info.setSystemUsage(toUsage(properties));
            return info;
        }

        /**
         * Copies eleven capacity and reduction figures one by one without conversion, so the
         * values keep whatever units the plugin reports.
         */
        private static StorageSystemUsage toUsage(PluginSystemProperties properties) {
            StorageSystemUsage usage = new StorageSystemUsage();
            usage.setCapacity(properties.getCapacityInBytes());
            usage.setSystem(properties.getSystemSizeInBytes());
            usage.setSnapshots(properties.getSnapshotsSizeInBytes());
            usage.setVolumes(properties.getVolumesSizeInBytes());
            usage.setData_reduction(properties.getDataReduction());
            usage.setTotal(properties.getTotalSizeInBytes());
            usage.setShared_space(properties.getSharedSpaceInBytes());
            usage.setThin_provisioning(properties.getThinProvisioning());
            usage.setTotal_reduction(properties.getTotalReduction());
            usage.setProvisioned(properties.getProvisionedSizeInBytes());
            usage.setParity(properties.getParity());
            return usage;
        }
    }

    /**
     * Constant false for every UUID given.
     */
    public boolean matchVasaUuid(String vasaUuid) {
        return false;
    }

    public StorageVolumeGroup[] getStorageVolumeGroups() throws StorageConnectionException, StorageVolumeGroupGetException {
        return null;
    }

    public StorageVolumeGroup getStorageVolumeGroup(String storageVolumeGroupId)
            throws StorageConnectionException, StorageVolumeGroupGetException {
        return null;
    }

    /**
     * Unlike the other lookups, this passes plugin exceptions through as thrown, with no mapping
     * to storage exception types.
     */
    public List<PluginRemoteArray> getConnectedArrays() {
        return plugin.server().findRemoteArrays(getId());
    }

    @Override
    public String getUnpackedId() {
        return null;
    }

    public StoragePool[] getSafeguardedStoragePools(String parentPoolId)
            throws StorageConnectionException, StoragePoolGetException {
        return null;
    }

	/**
	 * Like every method below it that throws, this raises StorageNotSupportedException carrying
	 * the storage type, the label "StorageServer" and the method name that getCallerMethodName
	 * reports.
	 */
	public void deleteVolumeAndSnapshot(String volumeId, String snapshotId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String updateArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String addArchivePartner(StorageCloudPartnerInfo partner) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void deletePartner(String partnerType, String src) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void deleteStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageThrottle createStorageThrottle(StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void updateStorageThrottle(String throttleId, StorageThrottleParam throttle) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageThrottle getStorageThrottle(String throttleId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageThrottle> getStorageThrottles() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageVolume> getCloudPartnerVolumes() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<StorageVolume> getPartnerVolumes(String partnerName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String getObjectCatalogPk(String objectType, String objectId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String updateCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String addCloudPartner(StorageCloudPartnerInfo partnerInfo) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicaPartner getStoragePeer(String serverId, String sourceId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicaPartner[] getReplicaPartners(String serverId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public String formatReplicationCGName(String groupName) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportsReplicationCGNameRestrictions() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportSeparateSourceDestinationCG() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean supportsCompulsorySrcReplicationSnapshot() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageIscsiTarget[] getIscsiTargets() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean isTransportEncryptionEnabled() {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * These createVolume overloads report not-supported through the same exception instead of
	 * contacting the plugin.
	 */
	public StorageVolume createVolume(StorageVolumeCreateParams properties) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume createVolume(String volumeName, long size, Long secondarySize, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume createVolume(String volumeName, StorageVolume template, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume createVolume(String volumeName, long size, String[] serverGroupKeys) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * The parameters are not consulted; this returns the same full listing as getVolumes().
	 */
	public StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException {
		return getVolumes();
	}

	/**
	 * The parameters are not consulted; the lookup, its validation and its exceptions match
	 * getVolume(volumeId).
	 */
	public StorageVolume getVolume(String volumeId, StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
		return getVolume(volumeId);
	}

	public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam storageVolumeUpdateParam) {
		throw new StorageNotSupportedException(getStorageType(), "StorageServer",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Together with getPathParent and getParentKey, this places the server directly under its
	 * storage in the object path.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.SERVER;
	}

	public StoragePathObject getPathParent() {
		return storage;
	}

	/**
	 * Constant true, so path building always includes this server between its storage and the
	 * objects below it.
	 */
	public boolean isInPath() {
		return true;
	}

	/**
	 * The parent key is the owning storage's key, which matches the object that getPathParent
	 * returns.
	 */
	public String getParentKey() {
		return storage.getKey();
	}
}

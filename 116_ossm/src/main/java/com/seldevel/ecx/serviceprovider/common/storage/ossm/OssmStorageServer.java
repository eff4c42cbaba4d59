/*
 * Connects an OSSM storage system to the generic StorageServer and CommonStorageManagementServer
 * interfaces. It talks to the system through REST clients taken from one ClientFactoryV1, which is
 * built over the server's Connection. The supported read operations share one pattern: get a
 * client from the factory, fetch raw Network, Volume, Pool, Snapshot, Partner or VolumeGroup
 * records, and wrap each one in the matching Ossm* object with this server as its owner. Inside
 * the try blocks, client failures go to OssmExceptionFactory with the storage exception type of
 * the operation, and not-found lookups get their own type. Replication works only through volume
 * groups. Partnerships are built from the connection details of another OssmStorageServer, and
 * many interface operations throw UnsupportedOperationException or return fixed values.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.UpdatePoolParam;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Network;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.NetworkClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Partner;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PartnerClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Pool;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.PoolClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Volume;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroup;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.VolumeGroupClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.ClientFactoryV1;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.PartnerCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.VolumeGroupCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance stands for one OSSM system reached through one Connection. Every wrapper object it
 * creates receives this instance as its owner. The same object serves as both the storage server
 * and the management server.
 */
public class OssmStorageServer extends OssmBaseStoragePathObject
        implements StorageServer, CommonStorageManagementServer {
    private static final Logger logger = LoggerFactory.getLogger(OssmStorageServer.class);

    /**
     * Storage descriptor this server was built from; it supplies the id and name passed to the
     * base class and the name returned by getStorageName.
     */
    private final Storage storage;
    /**
     * Endpoint and credentials of the OSSM system. The client factory is built over it, and
     * getHostAddress, getPort, getUserName and getPassCode read from it when this server is the
     * target of createPartnership.
     */
    private final Connection connection;
    /**
     * Built once in the constructor and shared by every call, so all REST traffic from this
     * instance goes through the same ClientFactoryV1.
     */
    private final ClientFactory clientFactory;

    /**
     * Points back at this instance, which implements the management interface itself.
     */
    private final CommonStorageManagementServer management;

    /**
     * The order of assignments matters. createClientFactory reads the connection field, so
     * connection must be set before clientFactory; otherwise the factory would be built over null.
     * The base object is registered as a SERVER with the storage's id and name.
     */
    public OssmStorageServer(Storage storage, Connection connection) {
        super(storage, StorageObjectType.SERVER, storage.getId(), storage.getName());
        this.storage = storage;
        this.connection = connection;
        this.clientFactory = createClientFactory();
        this.management = this;
    }

    @Override
    public Connection connection() {
        return this.connection;
    }

    @Override
    public ClientFactory clientFactory() {
        return this.clientFactory;
    }

    /**
     * Always builds the V1 client implementation, so this is the single place that chooses the
     * client API version for every call in this class.
     */
    private ClientFactory createClientFactory() {
        return new ClientFactoryV1(connection);
    }

    @Override
    public String getStorageName() {
        return this.storage.getName();
    }

    /**
     * Replication capability flags. Plain replication, volume-level replication, snapshot-based
     * replication and replication to itself are all reported as unsupported.
     */
    @Override
    public boolean supportsReplication() {
        return false;
    }

    @Override
    public boolean supportsVolumeReplication() {
        return false;
    }

    /**
     * Of the supports flags in this class, this is the only one that returns true.
     * Consistency-group replication is carried out by createReplicationConsistencyGroup with
     * ReplicationParams, which creates a volume group on the system.
     */
    @Override
    public boolean supportsConsistencyGroupReplication() {
        return true;
    }

    @Override
    public boolean supportsNewSnapshotReplication() {
        return false;
    }

    @Override
    public boolean supportsExistingSnapshotReplication() {
        return false;
    }

    @Override
    public boolean supportsReplicationToItself() {
        return false;
    }

    @Override
    public boolean supportsDeleteFromSnapshotGroup() {
        return false;
    }

    @Override
    public boolean supportsPersistentConsistencyGroup() {
        return false;
    }

    /**
     * Lists every network the network client reports and wraps each in an OssmStorageNetInterface;
     * an empty list gives an empty array. Any failure, including one from getting the client, is
     * passed to OssmExceptionFactory.throwEx with StorageNetInterfaceGetException as the target
     * type.
     */
    @Override
    public StorageNetInterface[] getNetInterfaces() throws StorageConnectionException, StorageNetInterfaceGetException {
        try {
            NetworkClient client = clientFactory.networkClient();
            List<? extends Network> networks = client.getNetworks();
            StorageNetInterface[] result = networks.stream()
                    .map(network -> new OssmStorageNetInterface(this, network))
                    .toArray(StorageNetInterface[]::new);
            return result;
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageNetInterfaceGetException.class);
        }

    }

    /**
     * The id is run through OssmStorageUtil.getId before the lookup, and only that result is sent
     * to the volume client. A NotFoundRestException becomes StorageVolumeNotFoundException; every
     * other failure is routed to StorageVolumeGetException.
     */
    @Override
    public OssmStorageVolume getVolume(String volumeId, StorageVolumeParams params)
            throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
        try {
            VolumeClient client = clientFactory().volumeClient();
            String correctedVolId = OssmStorageUtil.getId(volumeId);
            Volume volume = client.getVolume(correctedVolId);
            return new OssmStorageVolume(this, volume);
        } catch (NotFoundRestException e) {
            throw OssmExceptionFactory.get(this, e, StorageVolumeNotFoundException.class);
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageVolumeGetException.class);
        }
    }

    /**
     * Creation from a map is not supported here; volumes are created through
     * createVolume(StorageVolumeCreateParams).
     */
    @Override
    public StorageVolume createVolume(Map<String, Object> createParams)
            throws StorageConnectionException, StorageVolumeCreateException, StorageVolumeNotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume updateVolume(String volumeId, Map<String, Object> updateParams)
            throws StorageConnectionException, StorageVolumeUpdateException, StorageVolumeNotFoundException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns every volume the client lists, each wrapped in OssmStorageVolume with this server as
     * owner. Failures are handed to OssmExceptionFactory as StorageVolumeGetException.
     */
    @Override
    public StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException {
        try {
            VolumeClient client =clientFactory.volumeClient();
            List<? extends Volume> volumes = client.getVolumes();
            StorageVolume[] result = volumes.stream()
                    .map(volume ->  new OssmStorageVolume(this, volume))
                    .toArray(StorageVolume[]::new);
            return result;
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageVolumeGetException.class);
        }
    }

    @Override
    public List<StorageVolume> getPartnerVolumes(String partnerType) throws StorageVolumeGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume createVolume(String name, long size, String[] storagePoolIds)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume createVolume(String name, StorageVolume srcVolume, String[] storagePoolIds)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume createVolume(String name, long size, Long sizeBlocks, String[] storagePoolIds)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
            throws StorageConnectionException, StorageLunGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps every pool as an OssmStoragePool. getManagementPools builds on this array and casts
     * its entries to CommonStorageManagementPool, so the wrapper type must keep implementing both
     * interfaces.
     */
    @Override
    public StoragePool[] getStoragePools() throws StorageConnectionException, StoragePoolGetException {
        try {
            PoolClient client =clientFactory.poolClient();
            List<? extends Pool> pools = client.getPools();
            StoragePool[] result = pools.stream()
                    .map(pool ->  new OssmStoragePool(this, pool))
                    .toArray(StoragePool[]::new);
            return result;
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StoragePoolGetException.class);
        }
    }

    @Override
    public StoragePool getStoragePool(String storagePoolId)
            throws StorageConnectionException, StoragePoolGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks up one partner by id and type and wraps it. Unlike the list readers above, this method
     * has no try block, so any exception from the partner client reaches the caller as thrown,
     * without translation.
     */
    @Override
    public StorageReplicaPartner getStoragePeer(String storagePartnerId, String partnerType)
            throws StorageConnectionException, StoragePoolGetException {
        PartnerClient partnerClient = clientFactory.partnerClient();
        Partner partner = partnerClient.getPartnerById(storagePartnerId, partnerType);
        OssmStoragePartner storagePartner = new OssmStoragePartner(this, partner);
        return storagePartner;
    }

    @Override
    public String addCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetHostResult getHost(ProtocolPriority priority, String[] fcInitiators, String[] iScsiInitiators, String serverGroupKey, String name)
            throws StorageConnectionException, StorageHostGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * No NFS, iSCSI or transport-encryption service is reported for this server; each of these
     * answers is a fixed false.
     */
    @Override
    public boolean isNfsServiceEnabled() throws StorageConnectionException {
        return false;
    }

    @Override
    public boolean isIscsiServiceEnabled() throws StorageConnectionException {
        return false;
    }

    @Override
    public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
        return false;
    }

    @Override
    public StorageConsistencyGroup createConsistencyGroup(String consistencyGroupName, String poolName)
            throws StorageConnectionException, StorageConsistencyGroupCreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a replicating volume group on this system from the ReplicationParams and wraps it
     * together with the target server. The target must be an OssmStorageServer. The cast happens
     * only after the group has been created, so any other type raises ClassCastException after the
     * remote call has already run.
     */
    @Override
    public StorageReplicationGroup createReplicationConsistencyGroup(String consistencyGroupName,
            StorageServer targetServer, StorageReplication.ReplicationParams params) throws StorageConnectionException, StorageConsistencyGroupCreateException {
        VolumeGroupClient volumeGroupClient = clientFactory().volumeGroupClient();
        // The partner type is required because it becomes the volume group type. The check runs
        // after the client is obtained but before any request field is filled or any request is
        // sent.
        if (params.getPartnerType() == null) {
            throw new StorageReplicationCreateException("Missing parameter in ReplicationParams : PartnerType");
        }
        VolumeGroupCreateParam volumeGroupCreateParam  = new VolumeGroupCreateParam();
        volumeGroupCreateParam.setMax_parallel_volumes(params.getMaxParallelVolume());
        volumeGroupCreateParam.setName(consistencyGroupName);
        // The target pool, partner and source pool ids are converted with Long.valueOf into the
        // numeric ids that the request carries.
        volumeGroupCreateParam.setRemote_pool_id(Long.valueOf(params.getTargetPoolId()));
        volumeGroupCreateParam.setVolume_group_type(params.getPartnerType());
        volumeGroupCreateParam.setPartner_id(Long.valueOf(params.getParternId()));
        volumeGroupCreateParam.setPool_id(Long.valueOf(params.getSourcePoolId()));
        // This is the only remote call in the method. There is no try block, so a failure here
        // propagates untranslated and no wrapper is built.
        VolumeGroup volumeGroup = volumeGroupClient.createVolumeGroup(volumeGroupCreateParam);
        StorageReplicationGroup replicationGroup = new OssmStorageReplicationGroup(this, (OssmStorageServer) targetServer, volumeGroup);
        replicationGroup.getSource();
        return replicationGroup;
    }

    /**
     * Fetches every volume group and takes the first one whose name equals consistencyGroupName,
     * ignoring case. For example, "RepGroup1" matches a group named "repgroup1", and if several
     * names match, the one the client lists first wins. A null name matches nothing, because
     * equalsIgnoreCase(null) is false. When nothing matches the method returns null, so callers
     * must check for null.
     */
    @Override
    public StorageReplicationGroup getStorageReplicationGroup(String consistencyGroupName, StorageServer targetServer) {
        VolumeGroupClient volumeGroupClient = clientFactory().volumeGroupClient();
        List<VolumeGroup> volumeGroups = volumeGroupClient.getAllVolumeGroups();
        Optional<VolumeGroup> replicaGroup = volumeGroups.stream().filter(v -> v.getName().equalsIgnoreCase(consistencyGroupName)).findFirst();
        if (replicaGroup.isPresent() ) {
            return new OssmStorageReplicationGroup(this, (OssmStorageServer) targetServer, replicaGroup.get());
        }
        return null;
    }

    /**
     * The id goes to the volume group client unchanged; no lookup by name happens here.
     */
    @Override
    public void deleteStorageGroupReplication(String storageReplicationGroupId) {
        VolumeGroupClient volumeGroupClient = clientFactory().volumeGroupClient();
        volumeGroupClient.deleteVolumeGroup(storageReplicationGroupId);
    }

    @Override
    public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots)
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroup[] getReplicationConsistencyGroups()
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroup getConsistencyGroup(String cgIdOrName)
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId)
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the catalog entry from this server and its Storage descriptor, passing null as the
     * second argument.
     */
    @Override
    public PluginStorageCatalogServer getCatalogObject() {
        return StorageCatalogUtil.getServerCatalogObject(this, null, this.getStorage());
    }

    @Override
    public StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName)
            throws StorageConnectionException, StorageConsistencyGroupGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationGroup getStorageReplicationGroup(String replicationId, StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost createHost(Map<String, Object> createParams)
            throws StorageConnectionException, StorageHostCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
            throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost getHost(String hostId)
            throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Fixed answers: no single-consistency-group-per-controller rule, no compulsory source
     * replication snapshot, and no consistency group is reported as incremental.
     */
    @Override
    public boolean supportsSingleConsistencyGroupPerController() {
        return false;
    }

    @Override
    public boolean supportsCompulsorySrcReplicationSnapshot() {
        return false;
    }

    @Override
    public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
        return false;
    }

    /**
     * Same path as getVolume. The id is normalised through OssmStorageUtil.getId,
     * NotFoundRestException maps to StorageSnapshotNotFoundException, and every other failure is
     * routed to StorageSnapshotGetException.
     */
    @Override
    public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam snapshotParams)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        try {
            SnapshotClient client = clientFactory().snapshotClient();
            String id = OssmStorageUtil.getId(snapshotId);
            Snapshot snapshot = client.getSnapshot(id);
            return new OssmStorageSnapshot(this, snapshot);
        } catch (NotFoundRestException e) {
            throw OssmExceptionFactory.get(this, e, StorageSnapshotNotFoundException.class);
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
        }
    }

    /**
     * Same fetch-and-wrap path as getVolumes, but the result is collected into a List; an empty
     * client list gives an empty list.
     */
    @Override
    public List<StorageSnapshot> getStorageSnapshots()
            throws StorageConnectionException, StorageSnapshotGetException {
        try {
            SnapshotClient client = clientFactory.snapshotClient();
            List<? extends Snapshot> snapshots = client.getSnapshots();
            List<StorageSnapshot> result =  snapshots.stream()
                    .map(snapshot -> new OssmStorageSnapshot(this, snapshot))
                    .collect(Collectors.toList());
            return result;
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
        }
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
    public String formatReplicationCGName(String repCgPrefix) {
        return null;
    }

    @Override
    public StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException {
        return null;
    }

    /**
     * Wraps every non-null partner the client lists as an OssmStoragePartner, keeping the client's
     * order. There is no try block, so client failures reach the caller as thrown.
     */
    @Override
    public StorageReplicaPartner[] getReplicaPartners(String partnerType) throws StorageConnectionException, StorageException {
        PartnerClient partnerClient = clientFactory.partnerClient();
        List<? extends Partner> partners = partnerClient.getParntners();
        StorageReplicaPartner[] storageReplicaPartners =  partners.stream().filter(p -> p!= null) .map(p -> {
            StorageReplicaPartner storagePartner = new OssmStoragePartner(this, p);
            return storagePartner;
        }).toArray(StorageReplicaPartner[]::new);
        return storageReplicaPartners;
    }


    @Override
    public String getObjectCatalogPk(String objType, String objId) {
        return null;
    }

    @Override
    public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<File> downloadLogsTo(Path targetDirectory, String filename) {
        throw new UnsupportedOperationException();
    }


    @Override
    public Optional<File> downloadLogsInRangeTo(long start, long end, Path targetDirectory, String filename) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam updateParams)
            throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
        return null;
    }

    /**
     * Creates a volume through the volume client from the name, first pool id and volume type in
     * the params, then wraps the result as an OssmStorageVolume.
     */
    @Override
    public StorageVolume createVolume(StorageVolumeCreateParams createParams) throws StorageVolumeCreateException {
        try {
            // This overwrites the volume type on the caller's own params object. Any type the
            // caller set is replaced by "filesystem", and the caller sees the change after the
            // call returns.
            createParams.setVolumeType("filesystem");
            VolumeClient client =clientFactory.volumeClient();
            // Only the first storage pool id is used, parsed as a long; for example ["42", "7"]
            // creates the volume in pool 42. An empty array or a non-numeric id throws inside the
            // try block and is routed to StorageVolumeCreateException like any client failure.
            Long poolId = Long.parseLong(createParams.getStoragePoolIds()[0]);
            Volume volume = client.createVolume(createParams.getName(), poolId, createParams.getVolumeType());
            StorageVolume storageVolume = new OssmStorageVolume(this, volume);
            return storageVolume;
        } catch (Exception e) {
            return OssmExceptionFactory.throwEx(this, e, StorageVolumeCreateException.class);
        }
    }

    /**
     * Throttles are not managed on this system. Listing gives an empty list, lookup and creation
     * give null, and update and delete return without doing anything.
     */
    @Override
    public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
        return Collections.emptyList();
    }

    @Override
    public StorageThrottle getStorageThrottle(String throttleId) throws StorageThrottleException {
        return null;
    }

    @Override
    public void updateStorageThrottle(String throttleId, StorageThrottleParam storageThrottleParam)
            throws StorageThrottleException {
        return;
    }

    @Override
    public StorageThrottle createStorageThrottle(StorageThrottleParam storageThrottleParam)
            throws StorageThrottleException {
        return null;
    }

    @Override
    public void deleteStorageThrottle(String thorttleId) throws StorageThrottleException {
        return;
    }

    @Override
    public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) throws StorageFolderPathException {
        return null;
    }


    /**
     * Passes the id and type straight to the partner client; any failure propagates untranslated.
     */
    @Override
    public void deletePartner(String partnerId, String partnerType) {
        PartnerClient partnerClient =clientFactory.partnerClient();
        partnerClient.deletePartner(partnerId, partnerType);
    }

    @Override
    public String addArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteVolumeAndSnapshot(String volumeKey, String snapshotKey) {
    }

    @Override
    public boolean logDownloadLogs() {
        return false;
    }

    @Override
    public StorageVolumeCloneTask createVolumeFromSnapshot(StorageSnapshot snapshot, String volumeName, String volumeType, String cloneName,
                                                           String[] serverGroupKeys, boolean isInstantSplit, String[] paths, StorageVolume.RetrievalTier retrievalTier) {
        return null;
    }

    /**
     * Fixed name-length limit of 100 characters reported to callers that size volume names for
     * this server.
     */
    @Override
    public int getMaxVolumeNameLength() {
        return 100;
    }

    @Override
    public CommonStorageManagementServer initialize(Map<String, Object> options) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    /**
     * Reuses getStoragePools and keeps only the pools whose isValidSppPool() returns true. For
     * example, three pools with one invalid give a list of two. A null or empty pool array returns
     * an empty list rather than null.
     */
    @Override
    public List<CommonStorageManagementPool> getManagementPools()
            throws StorageManagementException, StorageConnectionException {
        try {
            StoragePool[] pools = getStoragePools();
            List<CommonStorageManagementPool> commonMgmtPools = new ArrayList<>();
            if (pools == null || pools.length == 0) {
                return commonMgmtPools;
            }
            for (int index = 0; index < pools.length; index++) {
                if (pools[index].isValidSppPool()) {
                    // The cast relies on getStoragePools producing OssmStoragePool objects that
                    // also implement CommonStorageManagementPool.
                    commonMgmtPools.add((CommonStorageManagementPool)pools[index]);
                }
            }
            return commonMgmtPools;
        } catch (StorageConnectionException e) {
            throw new StorageManagementException(e.getMessage());
        } catch (StoragePoolGetException e) {
            throw new StorageManagementException("Storage management get pool exception. " + e.getMessage());
        }
    }

    @Override
    public List<CommonStorageManagementDisk> getManagementDisks(boolean unUsed) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void expandPool(List<String> diskIds) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public CommonStorageManagementPool getManagementPoolById(String poolId) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rescanManagementServer() throws StorageManagementException {
        throw new UnsupportedOperationException();

    }

    @Override
    public Object getManagementServerObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CommonStorageManagementPool> setManagementPoolOptions(List<String> mgmtPoolIds,
            UpdatePoolParam updatePoolParam) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public CommonStorageManagementPool updatePoolActions(String mgmtPoolId, ModifyPoolParam modifyPoolActionParam)
            throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a partnership from this system to the server named in modifyPartnerParam, then
     * returns the refreshed partner list. A null param or a null partner server returns an empty
     * list without any remote call. The partner server must be an OssmStorageServer, because
     * createPartnership casts it.
     */
    @Override
    public List<CommonStorageManagementPartner> updatePartnerActions(String mgmtPartnerId,
            ModifyPartnerParam modifyPartnerParam) {
        ArrayList<CommonStorageManagementPartner> partners = new ArrayList<CommonStorageManagementPartner>();
        if (modifyPartnerParam == null) {
            return partners;
        }
        CommonStorageManagementServer targetMgmtServer = modifyPartnerParam.getPartnerServer();
        if (targetMgmtServer == null) {
            return partners;
        }
        String partnerType = modifyPartnerParam.getPartnerType();
        // The source partner id is passed as null. Creation has to finish before the list is read,
        // so that the new partner appears in the returned list.
        createPartnership(null, targetMgmtServer, partnerType, modifyPartnerParam.getTags_list());
        List<CommonStorageManagementPartner> mgmtPartners = getManagementPartners(partnerType);
        return mgmtPartners;
    }

    /**
     * Wraps every non-null partner as an OssmStoragePartner, in client order. Any failure,
     * including one from getting the client, becomes a StorageManagementException whose message
     * ends with the original exception's string form.
     */
    @Override
    public List<CommonStorageManagementPartner> getManagementPartners(String partnerType) throws StorageManagementException {
        try {
            PartnerClient partnerClient = clientFactory.partnerClient();
            List<CommonStorageManagementPartner> CommonSMPartners = new ArrayList<CommonStorageManagementPartner>();
            partnerClient.getParntners().stream().filter(p -> p!= null).forEach(p -> CommonSMPartners.add(new OssmStoragePartner(this, p)));
            return CommonSMPartners;
        } catch (Exception e) {
            throw new StorageManagementException("Failed to get partners." + e);
        }
    }

    @Override
    public String getSystemId() {
        return null;
    }

    /**
     * Deletes the partner with a null partner type, then returns the partners that remain, read by
     * a fresh getManagementPartners call.
     */
    @Override
    public List<CommonStorageManagementPartner> removePartner(String partnerId, ModifyPartnerParam partnerParam) {
        PartnerClient partnerClient = clientFactory.partnerClient();
        partnerClient.deletePartner(partnerId, null);
        return getManagementPartners(null);
    }

    /**
     * Builds the partnership request from the target server's own connection. The target's user
     * name and passcode become the API key and secret, and its address and port become the remote
     * endpoint. Both casts run before the try block, so a target that is not an OssmStorageServer
     * fails with ClassCastException rather than StorageManagementException. The request is sent
     * with the fixed type "ossm".
     */
    @Override
    public void createPartnership(String sourcePartnerId, CommonStorageManagementServer targetServer, String partnerType, List<String> tags_list)
            throws StorageManagementException {
        PartnerClient partnerClient =clientFactory.partnerClient();
        PartnerCreateParam partnerParam = new PartnerCreateParam();
        StorageServer storageServer = (StorageServer) targetServer;
        OssmStorageServer ossmTargetServer = OssmStorageServer.class.cast(storageServer);
        partnerParam.setApi_key(ossmTargetServer.getUserName());
        partnerParam.setApi_secret(ossmTargetServer.getPassCode());
        partnerParam.setRemote_addr(ossmTargetServer.getHostAddress());
        partnerParam.setRemote_port(ossmTargetServer.getPort());
        try {
            partnerClient.createPartner(partnerParam, "ossm");
        } catch (Exception e) {
            logger.info("Failed to created partnership " + e);
            throw new StorageManagementException("Failed to create partnership, Please check OSSM server logs for corrective action " + e.getMessage() + e);
        }
    }

    @Override
    public StorageFileDownloader logCollect() throws StorageConnectionException {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode getPreferences() throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode getPreference(String nameKey) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode updatePreference(String nameKey, Object value) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode deletePreference(String nameKey) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageFileDownloader downloadDataFile(String volumeId, String snapshotId, String path)
            throws StorageConnectionException {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode getNetworks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonNode updateNetwork(String key, Object value) throws StorageManagementException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroup createReplicationConsistencyGroup(String consistencyGroupName, StorageServer targetServer) throws StorageConnectionException, StorageConsistencyGroupCreateException {
        return null;
    }

    /**
     * Address, port, user name and passcode all come from this server's connection.
     * createPartnership reads them from the target server to fill in the remote side of a
     * partnership request.
     */
    @Override
    public String getHostAddress() {
    	return this.connection.getAddress();
	}



    public Integer getPort() {
    	return this.connection.getPort();
	}


    public String getUserName() {
        return this.connection.getUserName();
    }

    public String getPassCode() {
        return this.connection.getPasscode();
    }


}

package com.seldevel.ecx.serviceprovider.common.storage;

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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCifsShareGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageBatchGet;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Operations a storage plugin exposes for one storage server. Many methods have defaults that
 * return null, return empty or throw UnsupportedOperationException, so the base contract
 * guarantees only the abstract methods.
 */
public interface StorageServer extends StoragePathObject {

    /**
     * Capability flags. Each reports whether this server supports the replication or
     * consistency-group feature in its name.
     */
    boolean supportsReplication();

    boolean supportsVolumeReplication();

    boolean supportsConsistencyGroupReplication();

    boolean supportsNewSnapshotReplication();

    boolean supportsExistingSnapshotReplication();

    boolean supportsReplicationToItself();

    boolean supportsDeleteFromSnapshotGroup();

    boolean supportsPersistentConsistencyGroup();

    StorageNetInterface[] getNetInterfaces() throws StorageConnectionException, StorageNetInterfaceGetException;

    StorageVolume createVolume(Map<String, Object> properties) throws StorageConnectionException,
            StorageVolumeCreateException, StorageVolumeNotFoundException;

    /**
     * Updates properties of an existing volume. Null properties (if any) mean
     * leaving an existing property value unchanged.
     */
    @Deprecated
    StorageVolume updateVolume(String volumeId, Map<String, Object> properties) throws StorageConnectionException,
            StorageVolumeUpdateException, StorageVolumeNotFoundException;

    /**
     * Optimized to update volume details. Instead of updating all the details in Map<String,Object> of StorageVolume,
     * we’ll only send updates we need.
     *
     * @param volumeId
     * @param storageVolumeUpdateParam
     * @throws StorageVolumeNotFoundException
     * @throws StorageVolumeUpdateException
     */
    StorageVolume updateVolume( String volumeId, StorageVolumeUpdateParam storageVolumeUpdateParam)
            throws StorageVolumeNotFoundException, StorageVolumeUpdateException;

    StorageVolume getVolume(String volumeId, StorageVolumeParams params) throws StorageConnectionException,
            StorageVolumeGetException, StorageVolumeNotFoundException;

    StorageVolume[] getVolumes(StorageVolumeParams params) throws StorageConnectionException, StorageVolumeGetException;

    /** The CIFS shares the server offers; none for a server that offers no CIFS. */
    default StorageCifsShare[] getCifsShares() throws StorageCifsShareGetException {
        return new StorageCifsShare[0];
    }

    /**
     * Gets a list of {@link StorageVolume} based on the parameters passed in.
     * <p>
     * Override to provide an explicit optimized version.
     *
     * @param volumeIds List of volume ids.
     * @param params    {@link StorageVolumeParams} holding filtering parameters.
     * @return List of corresponding {@link StorageVolume} which will contains
     * either exception or volume data per requested id.
     * @throws StorageConnectionException If error occurred while trying to connect to
     *                                    storage.
     * @throws StorageVolumeGetException  If error occurred while trying to get volume
     *                                    data.
     */
    default List<StorageBatchGet.Result<StorageVolume>> getVolumesBatch(
            List<String> volumeIds,
            StorageVolumeParams params
    ) throws StorageConnectionException, StorageVolumeGetException {
        // The default makes one getVolume call per id, in list order. Per the javadoc, each result
        // holds either the volume or the exception for that id. Override this with a bulk query
        // where the storage has one.
        return StorageBatchGet.get(new StorageBatchGet.Executor<StorageVolume>() {
            @Override
            public StorageVolume get(String objectId) {
                return getVolume(objectId, params);
            }
        }, volumeIds);
    }

    /**
     * Deprecated. Use createVolume(StorageVolumeCreateParams), the only creation form that is
     * neither deprecated nor map-based.
     */
    @Deprecated
    StorageVolume createVolume(String volumeName, long size, String[] serverGroupKeys)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException;

    @Deprecated
    StorageVolume createVolume(String volumeName, StorageVolume template, String[] serverGroupKeys)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException;

    @Deprecated
    StorageVolume createVolume(String volumeName, long size, Long secondarySize, String[] serverGroupKeys)
            throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException;

    /**
     * Declares only StorageVolumeCreateException. Connection failures must surface through it or
     * as unchecked exceptions.
     */
    StorageVolume createVolume(StorageVolumeCreateParams createParams) throws StorageVolumeCreateException;

    StorageLun[] getLuns(StorageLunGetParams params) throws StorageConnectionException, StorageLunGetException;

    StoragePool[] getStoragePools() throws StorageConnectionException, StoragePoolGetException;

    StoragePool getStoragePool(String poolId) throws StorageConnectionException, StoragePoolGetException;

    /**
     * Passed to getHost(ProtocolPriority, ...) together with the initiators to match.
     */
    enum ProtocolPriority {
        ISCSI,
        FC,
    }

    /**
     * Returned by getHost(ProtocolPriority, ...). It pairs the host with the initiator string, and
     * isFc and isIscsi report the protocol.
     */
    interface GetHostResult {

        public StorageHost getHost();

        public String getInitiator();

        public boolean isFc();

        public boolean isIscsi();

    }

    /**
     * Any of initiators, targets, hostName or hostId may be used to find the host. Only the
     * declared exceptions are part of the contract.
     */
    GetHostResult getHost(ProtocolPriority priority, String[] initiators, String[] targets, String hostName, String hostId)
            throws StorageConnectionException, StorageHostGetException;

    /**
     * What one host lookup leaves for the next ones of the same run (a server keeps what it read,
     * such as its host list, under its own entry), so a caller that looks up many hosts passes the
     * same instance to each call.
     */
    class InOutParam {

        private Object ibmsvcInOut;

        public Object getIBMSVCInOut() {
            return ibmsvcInOut;
        }

        public void setIBMSVCInOut(Object ibmsvcInOut) {
            this.ibmsvcInOut = ibmsvcInOut;
        }
    }

    /**
     * getHost with what earlier lookups left in mapInOut; a server that keeps nothing between
     * lookups ignores it.
     */
    default GetHostResult getHost(InOutParam mapInOut, ProtocolPriority priority, String[] initiators, String[] targets,
            String hostName, String hostId) throws StorageConnectionException, StorageHostGetException {
        return getHost(priority, initiators, targets, hostName, hostId);
    }

    boolean isNfsServiceEnabled() throws StorageConnectionException;

    /**
     * System information of the array (serial number, model, version, usage); servers that report
     * none throw StorageNotSupportedException.
     */
    default StorageSystemInfo getSystemInformation() throws StorageConnectionException {
        throw new StorageNotSupportedException(getStorageType(), "StorageServer", "getSystemInformation");
    }

    boolean isIscsiServiceEnabled() throws StorageConnectionException;

    boolean isTransportEncryptionEnabled() throws StorageConnectionException;

    StorageConsistencyGroup createConsistencyGroup(String name, String description) throws StorageConnectionException,
            StorageConsistencyGroupCreateException;

    StorageConsistencyGroup createReplicationConsistencyGroup(
            String groupName,
            StorageServer targetServer)
            throws StorageConnectionException, StorageConsistencyGroupCreateException;

    StorageConsistencyGroup[] getConsistencyGroups(boolean withDetails) throws StorageConnectionException,
            StorageConsistencyGroupGetException;

    StorageConsistencyGroup[] getReplicationConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException;

    StorageConsistencyGroup getConsistencyGroup(String groupId) throws StorageConnectionException,
            StorageConsistencyGroupGetException;

    StorageConsistencyGroup getReplicationConsistencyGroup(String groupId) throws StorageConnectionException,
            StorageConsistencyGroupGetException;

    public PluginStorageCatalogServer getCatalogObject();

    StorageConsistencyGroup getReplicationConsistencyGroupByName(String groupName) throws StorageConnectionException,
            StorageConsistencyGroupGetException;

    StorageReplicationGroup getStorageReplicationGroup(String groupId, StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException;

    /**
     * The volume replications of this server. The default throws StorageReplicationGetException, so
     * only a server that overrides this lists them.
     */
    default StorageReplicationVolume[] getReplicationVolumes(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        throw new StorageReplicationGetException(this, "Not supported", null);
    }

    /**
     * Creates a StorageHost with the supplied properties.  Enough properties should be
     * specified to allow the storage system to uniquely identify the host.
     *
     * @param properties the host properties
     * @return the host
     * @throws StorageConnectionException if error occurred when trying to connect to storage
     * @throws StorageHostCreateException if failed to create storage host
     */
    StorageHost createHost(Map<String, Object> properties)
            throws StorageConnectionException, StorageHostCreateException;

    /**
     * Updates properties of an existing host.  Null properties (if any) mean "leave an existing property
     * value unchanged".
     *
     * @param hostId the host id
     * @param properties the properties of host
     * @return the host
     * @throws StorageConnectionException if error occurred when trying to connect to storage
     * @throws StorageHostUpdateException if failed to update storage host
     * @throws StorageHostNotFoundException if failed to find storage host
     */
    StorageHost updateHost(String hostId, Map<String, Object> properties)
            throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException;

    /**
     * Retrieves a StorageHost with the given ID.
     *
     * @param hostId the host id
     * @return the host
     * @throws StorageConnectionException if error occurred when trying to connect to storage
     * @throws StorageHostGetException if failed to get storage host
     * @throws StorageHostNotFoundException if failed to find storage host
     */
    StorageHost getHost(String hostId) throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException;

    /**
     * Retrieves an array of StorageHosts.
     *
     * @return list of hosts
     * @throws StorageConnectionException if error occurred when trying to connect to storage
     * @throws StorageHostGetException if failed to get storage hosts
     */
    StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException;

    StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException;

    boolean supportsSingleConsistencyGroupPerController();

    boolean supportsCompulsorySrcReplicationSnapshot();

    boolean checkIsIncrementalConsistencyGroup(String groupName);

    boolean supportSeparateSourceDestinationCG();

    boolean supportsReplicationCGNameRestrictions();

    String formatReplicationCGName(String groupName);

    /**
     * Retrieves the replica partners of the server with the given serverId.
     */
    StorageReplicaPartner[] getReplicaPartners(String serverId) throws StorageConnectionException, StorageException;

    /**
     * Retrieves the peer of the given source on the server with the given serverId.
     */
    StorageReplicaPartner getStoragePeer(String serverId, String sourceId)
            throws StorageConnectionException, StoragePoolGetException;

    /**
     * Adds a cloud partner.
     */
    String addCloudPartner(StorageCloudPartnerInfo partnerInfo) throws StorageException;

    /**
     * Updates a cloud partner.
     */
    String updateCloudPartner(StorageCloudPartnerInfo partnerInfo) throws StorageException;

    /**
     * Returns the catalog primary key of the given object.
     *
     * @param objectType the object type
     * @param objectId   the object id
     * @return String the catalog pk
     */
    String getObjectCatalogPk(String objectType, String objectId);

    StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam params)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException;

    List<StorageVolume> getPartnerVolumes(final String partnerName) throws StorageVolumeGetException;

    List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException;

    /**
     * Returns a list of StorageVolume associated/maintained by the archive partner peer.
     *
     * @return List<StorageVolume>
     * @throws StorageVolumeGetException
     */
    default List<StorageVolume> getArchivePartnerVolumes() throws StorageVolumeGetException {
        // Returns a new ArrayList on every call, so a caller may add to it without touching other
        // callers' results. Servers without archive partners get an empty list.
        return new ArrayList<StorageVolume>();
    }

    /**
     * Without an override no logs are downloaded, and callers get Optional.empty().
     */
    default Optional<File> downloadLogsTo(java.nio.file.Path targetDirectory, String name) {
        return Optional.empty();
    }

    /**
     * Downloads collected logs files to {@code targetDirectory} using {@code name}.
     * <p>
     * Downloads collected logs between {@code start} and {@code end} Epoch time
     * inclusive.
     * <p>
     * When target directory is {@code null} which indicates system temporary directory {@code java.io.tmpdir}.
     * <p>
     * When name is {@code null} then implementation can select appropriate default file name.
     *
     * @param start           epoch time as logs interval start
     * @param end             epoch time as logs interval end
     * @param targetDirectory target directory to save logs, uses as default {@code java.io.tmpdir} when is {@code null}
     * @param name            the archive file name to use, when is {@code null} an implementation select appropriate
     * @return {@link Optional} which wraps {@link File} instance for downloaded archived logs
     */
    default Optional<File> downloadLogsInRangeTo(
            long start,
            long end,
            java.nio.file.Path targetDirectory,
            String name
    ) {
        // The default ignores start, end, targetDirectory and name and downloads nothing.
        return Optional.empty();
    }

    List<StorageThrottle> getStorageThrottles() throws StorageThrottleException;

    StorageThrottle getStorageThrottle(String throttleId) throws StorageThrottleException;

    void updateStorageThrottle(String throttleId, com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam throttle)
            throws StorageThrottleException;

    StorageThrottle createStorageThrottle(StorageThrottleParam throttle) throws StorageThrottleException;

    void deleteStorageThrottle(String throttleId) throws StorageThrottleException;

    /**
     * Only the first throttle from getStorageThrottles() is updated. With three existing
     * throttles, entries 1 and 2 are left unchanged. A throttle is created only when the list is
     * empty.
     */
    default void setCurrentThrottle(StorageThrottleParam throttle) throws StorageThrottleException {
        List<StorageThrottle> existingThrottles = getStorageThrottles();
        if (existingThrottles.isEmpty()) {
            createStorageThrottle(throttle);
        } else {
            StorageThrottle firstThrottle = existingThrottles.get(0);
            updateStorageThrottle(firstThrottle.getThrottleId(), throttle);
        }
    }

    /**
     * Deletes each throttle with its own call. If one delete throws, the throttles after it in the
     * list remain.
     */
    default void clearCurrentThrottle() throws StorageThrottleException {
        for (StorageThrottle throttle : getStorageThrottles()) {
            deleteStorageThrottle(throttle.getThrottleId());
        }
    }

    StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams)
            throws StorageFolderPathException;

    void deletePartner(String partnerType, String src);

    String addArchivePartner(StorageCloudPartnerInfo partner) throws StorageException;

    String updateArchivePartner(StorageCloudPartnerInfo partner) throws StorageException;

    void deleteVolumeAndSnapshot(String volumeId, String snapshotId);

    /**
     * Replication-group creation with params is not available unless overridden. The
     * UnsupportedOperationException is unchecked, so it bypasses the declared exceptions.
     */
    default StorageReplicationGroup createReplicationConsistencyGroup(
            String consistencyGroupName,
            StorageServer targetServer,
            StorageReplication.ReplicationParams params)
            throws StorageConnectionException, StorageConsistencyGroupCreateException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The default throws. Only implementations that override it expose the address.
     */
    default String getHostAddress() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The default throws. Only implementations that override it expose the user name.
     */
    default String getUserName() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The default throws. Only implementations that override it expose the pass code.
     */
    default String getPassCode() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Returns null, not an empty map, unless overridden. Callers must null-check.
     */
    default Map<String, String> getAdsInfo() {
        return null;
    }

    /**
     * Returns null unless overridden. Callers must null-check.
     */
    default StorageStats getStorageStats() {
        return null;
    }

    /**
     * Returns null unless overridden, even though the method declares StorageConnectionException.
     */
    default JsonNode getStorageHealth() throws StorageConnectionException {
        return null;
    }

    /**
     * Collections.emptyList() is immutable, so callers must not add to the default result.
     */
    default List<StorageSnapshot> getStorageSnapshots() {
        return Collections.emptyList();
    }

    /**
     * Defaults to true.
     */
    default boolean logDownloadLogs() {
        return true;
    }

    /**
     * The default is a no-op and never throws StorageFolderPathException.
     */
    default void destoryStorageFolder(String volumeId, String path, List<String> paths)
            throws StorageFolderPathException {
    }

    /**
     * The default is a no-op, so the share is left in place unless overridden.
     */
    default void destroyVolumeShare(String id, boolean isCifs, boolean killCifs) {
    }

    default List<StorageFolder> getStorageVolumeFolders(StoragePathFolderParams pathFolderParams) {
        return Collections.emptyList();
    }

    /**
     * Returns null unless overridden. This differs from StorageServerRequest.getStorageName(),
     * which reads it from the parent storage.
     */
    default String getStorageName() {
        return null;
    }

    /**
     * The default throws, so the parent storage is reachable here only when overridden.
     */
    default Storage getStorage() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The default throws UnsupportedOperationException. Clone-from-snapshot is available only
     * where overridden.
     */
    default StorageVolumeCloneTask createVolumeFromSnapshot(
            StorageSnapshot snapshot,
            final String targetVolume,
            final String storageType,
            String originName, String[] serverGroups,
            final boolean doNotPooled,
            final String[] initiators,
            final StorageVolume.RetrievalTier retrievalTier
    ) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The default throws, so name-length limits cannot be read from servers that do not override
     * it.
     */
    default int getMaxVolumeNameLength() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Defaults to false, meaning no relationship is reported.
     */
    default boolean hasReplicationRelationshipOnVolume(String volumeId, String partnerId) {
        return false;
    }

    default String getFqdn() {
        return null;
    }

    default String getHostname() {
        return null;
    }

    /**
     * Succeeds only when this same object also implements CommonStorageManagementServer. Otherwise
     * it throws StorageManagementException, which must be unchecked because it is undeclared, with
     * getId() in the message.
     */
    default CommonStorageManagementServer getManagementServer() {
        if (this instanceof CommonStorageManagementServer) {
            return (CommonStorageManagementServer) this;
        }
        throw new StorageManagementException("Cannot find management server with ID " + getId());
    }
    
    /**
     * A separate overload from getStorageReplicationGroup(String, StorageSession). Its default
     * returns null rather than throwing.
     */
    default StorageReplicationGroup getStorageReplicationGroup(String groupName , StorageServer targetServer){ return null; }
    
    /**
     * The default is a no-op.
     */
    default void deleteStorageGroupReplication(String id ){}

}

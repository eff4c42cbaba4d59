package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import java.util.List;
import java.util.Map;

/**
 * Catalog lookups. The factory hands one out per catalog name. Every method here returns catalog
 * records and throws StorageException on failure.
 */
public interface StorageSessionCatalog {

    /**
     * Queries for the {@link StorageCatalogStorage} storage instance whose unique id
     * or name is the specified {@code idOrName}, whose site is the specified
     * {@code siteId}, if not null, and whose version is the specified {@code objectVersionId},
     * if not null, otherwise latest.
     *
     * @param idOrName        the unique id or name of the storage instance
     * @param siteId          the site id
     * @param objectVersionId the source version id
     * @return the matching {@link StorageCatalogStorage} storage instance
     * @throws StorageException in case of errors
     */
    @Deprecated
    StorageCatalogStorage getStorage(String idOrName, String siteId, Long objectVersionId) throws StorageException;

    /**
     * Queries for the {@link StorageCatalogStorage} storage instance whose unique id
     * or name is the specified {@code idOrName}, and whose version is the specified
     * {@code objectVersionId}, if not null, otherwise latest.
     *
     * @param idOrName        the unique id or name of the storage instance
     * @param objectVersionId the source version id
     * @return the matching {@link StorageCatalogStorage} storage instance
     * @throws StorageException in case of errors
     * @see #getStorage(String, String, Long)
     */
    StorageCatalogStorage getStorage(String idOrName, Long objectVersionId) throws StorageException;

    /**
     * Queries for the {@link StorageCatalogStorage} storage instances whose unique id
     * is contained in {@code ids}, whose site is the specified {@code siteId},
     * and whose version is the specified {@code objectVersionId}, if not null, otherwise latest.
     *
     * @param siteId          the site id
     * @param ids             the unique ids of the storage instances
     * @param objectVersionId the source version id
     * @return array for  the {@link StorageCatalogStorage} storage instances
     * @throws StorageException in case of errors
     * @see #getStorage(String, String, Long)
     */
    StorageCatalogStorage[] getStorages(String siteId, List<String> ids, Long objectVersionId) throws StorageException;

    /**
     * Queries for the {@link StorageCatalogServer} server instance whose unique id
     * is the specified {@code serverId}, whose site is the specified
     * {@code siteId}, if not null, and whose version is the specified {@code objectVersionId},
     * if not null, otherwise latest.
     *
     * @param serverId        the unique id of the server instance
     * @param siteId          the site id
     * @param objectVersionId the source version id
     * @return the matching {@link StorageCatalogServer} server instance
     * @throws StorageException in case of errors
     */
    StorageCatalogServer getServer(String serverId, String siteId, Long objectVersionId) throws StorageException;

    /**
     * Queries for the {@link StorageCatalogServer} server instances of the storage instance
     * whose unique id is the specified {@code storageId}, whose site is the specified
     * {@code siteId}, if not null, and whose version is the specified {@code objectVersionId},
     * if not null, otherwise latest.
     *
     * @param storageId       the unique id of the storage instance
     * @param siteId          the site id
     * @param objectVersionId the source version id
     * @return the matching {@link StorageCatalogServer} server instances
     * @throws StorageException in case of errors
     * @see #getServer(String, String, Long)
     */
    StorageCatalogServer[] getServers(String storageId, String siteId, Long objectVersionId)
            throws StorageException;

    /**
     * Takes the same siteId and objectVersionId positions as getServer(String, String, Long).
     */
    StorageCatalogVolume getVolume(String volumeId, String siteId, Long objectVersionId)
            throws StorageException;

    /**
     * Volumes are narrowed by both storageId and serverId, while getVolumes(String, String, Long)
     * spans the whole storage.
     */
    StorageCatalogVolume[] getVolumesByServer(String storageId, String serverId, String siteId, Long objectVersionId)
            throws StorageException;

    StorageCatalogVolume[] getVolumes(String storageId, String siteId, Long objectVersionId)
            throws StorageException;

    StorageCatalogSnapshot getSnapshot(String snapshotId, String siteId, Long objectVersionId)
            throws StorageException;

    StorageCatalogSnapshot[] getSnapshots(String volumeId, String siteId, Long objectVersionId)
            throws StorageException;

    /**
     * The argument order is serverId then siteId. getLuns reverses it to siteId then serverId. All
     * are Strings, so a swapped call still compiles.
     */
    StorageCatalogLun getLun(String storageId, String volumeId, String lunId, String serverId, String siteId,
                             Long objectVersionId) throws StorageException;

    /**
     * siteId comes before serverId here, the opposite of getLun.
     */
    StorageCatalogLun[] getLuns(String storageId, String volumeId, String siteId, String serverId,
                                Long objectVersionId) throws StorageException;

    /**
     * Takes no siteId or version id, unlike the other volume queries. clickDate and
     * nextScheduledTask are passed as plain Strings.
     */
    StorageCatalogVolume[] getVolumeVersions(String storageId, List<String> volumeIds, String clickDate, String nextScheduledTask)
            throws StorageException;

    StorageCatalogVolume getVolumeVersion(String siteId, String storageId, String volumeId) throws StorageException;

    /**
     * The version argument is named sourceVersionId here but sits in the same position as
     * objectVersionId in the volume and snapshot queries.
     */
    StorageCatalogConsistencyGroup getConsistencyGroup(String groupId, String siteId, Long sourceVersionId)
            throws StorageException;

    StorageCatalogConsistencyGroup[] getConsistencyGroups(String storageId, String siteId, Long sourceVersionId)
            throws StorageException;

    StorageCatalogConsistencyGroupSnapshot getConsistencyGroupSnapshot(String snapshotId, String siteId, Long sourceVersionId) throws StorageException;

    StorageCatalogConsistencyGroupSnapshot[] getConsistencyGroupSnapshots(String groupId, String siteId, Long sourceVersionId) throws StorageException;

    /**
     * Recovery points are keyed by package, unit, version and clone name rather than storage or
     * site ids.
     */
    StorageRecoveryPoint[] getRecoveryPoints(String packageId, String unitId, String versionId, String cloneName)
            throws StorageException;

    StorageRecoveryPoint getStorageRecoveryPoint(String cloneId, String cloneName)
            throws StorageException;

    /**
     * Returns one entry per match among copyNames.
     */
    List<VersionCopy> getVersionCopies(String storageId, String storageName, List<String> copyNames)
            throws StorageException;

    VersionCopy getVersionCopy(String storageId, String storageName) throws StorageException;

    /**
     * Takes an array of associations plus a map of child names to values, and returns the matching
     * copy sites.
     */
    List<VersionCopySite> getCopySitesAssociated(StorageAssociatedArgs[] storageAssociated, Map<String, String> children)
            throws StorageException;

    /**
     * The options map is passed as given. detailed selects the fuller volume form.
     */
    StorageCatalogVolume[] searchVolumes(boolean detailed, Map<String, Object> restQueryOptions)
            throws StorageException;

}

/*
 * Gives a closable session over registered storages: it lists provider types and storages,
 * registers, updates, refreshes and unregisters them, and reaches servers and their objects by
 * walking a storage id, then a server id, then a volume id. Each lookup level declares its own
 * not-found exception, so a caller can tell which id was missing. Because the interface extends
 * AutoCloseable, a session fits a try-with-resources block, and the one default that combines
 * results, getStorageManagementServers, builds on getStorages.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTypeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface StorageSession extends AutoCloseable {

    /**
     * Redeclared without a throws clause, so closing a session, including in try-with-resources,
     * needs no catch for the checked Exception that AutoCloseable.close allows.
     */
    @Override
    void close();

    List<StorageProviderFactoryDescription> getStorageTypes();

    StorageProviderFactoryDescription getStorageType(String name)
            throws StorageTypeNotFoundException;

    List<Storage> getStorages() throws RetrievalFailedException;

    List<Storage> getStorages(Predicate<? super Storage> filter) throws RetrievalFailedException;

    List<Storage> getStoragesByType(String storageTypeName) throws RetrievalFailedException;

    List<Storage> getUnregisteredStorages() throws RetrievalFailedException;

    Storage getStorage(String storageId)
            throws StorageNotFoundException, RetrievalFailedException;

    Storage registerStorage(StorageSaveRequest saveRequest)
            throws RegistrationFailedException, StorageExistsException;

    Storage updateStorage(String storageId, StorageSaveRequest saveRequest)
            throws StorageNotFoundException, UpdateFailedException;

    void unregisterStorage(String storageId)
            throws StorageNotFoundException, UnregistrationFailedException;

    Storage refreshStorage(String storageId)
            throws StorageNotFoundException, RetrievalFailedException;
    
    /**
     * A single server is addressed by both its storage id and its server id, and a missing storage
     * surfaces as StorageNotFoundException.
     */
    StorageServer getStorageServer(String storageId, String serverId)
            throws RetrievalFailedException, StorageNotFoundException;

    List<StorageServer> getServersByStorageType(String storageTypeName)
            throws RetrievalFailedException;

    List<StorageServer> getServersByStorageTypeAndSiteId(String storageTypeName, String siteId)
            throws RetrievalFailedException;

    List<StorageServer> getStorageServers(String storageId)
            throws RetrievalFailedException, StorageNotFoundException;

    /**
     * The volume is looked up within the named server of the named storage;
     * StorageNotFoundException and StorageVolumeNotFoundException let the caller tell a missing
     * storage from a missing volume.
     */
    StorageVolume getStorageVolume(String storageId, String serverId, String volumeId)
            throws RetrievalFailedException, StorageNotFoundException, StorageVolumeNotFoundException;

    /**
     * Snapshot and LUN lookups go one level deeper, under a volume, so each adds its own not-found
     * exception to those of getStorageVolume.
     */
    StorageSnapshot getStorageSnapshot(String storageId, String serverId, String volumeId, String snapshotId)
            throws RetrievalFailedException, StorageNotFoundException,
            StorageVolumeNotFoundException, StorageSnapshotNotFoundException;

    StorageLun getStorageLun(String storageId, String serverId, String volumeId, String lunId)
            throws RetrievalFailedException, StorageNotFoundException,
            StorageVolumeNotFoundException, StorageLunNotFoundException;

    StorageConsistencyGroup getStorageConsistencyGroup(String storageId, String serverId, String groupId)
            throws RetrievalFailedException, StorageNotFoundException,
            StorageConsistencyGroupNotFoundException;
    StorageReplicationGroup getStorageReplicationGroup(String storageId, String serverId, String replicationGroupId)
            throws RetrievalFailedException, StorageNotFoundException, StorageReplicationNotFoundException;

    /**
     * Retrieves all storage management servers.
     *
     * @return the storage management servers of all storages
     * @throws RetrievalFailedException if the storages cannot be retrieved
     */
    default List<CommonStorageManagementServer> getStorageManagementServers() throws RetrievalFailedException {
        // Calls getStorages once and flattens each storage's management servers into one list, in
        // storage order; for example, storages holding two and zero servers give a list of two,
        // and no storages give an empty list. A RetrievalFailedException from getStorages
        // propagates unchanged.
        return getStorages().stream()
                .map(storage -> storage.getStorageManagementServers())
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    void updateDemoUponDelete(String demoStorageId);

    /**
     * @param saveRequest
     * @return the registered storages
     */
    List<Storage> registerMultiStorage(StorageSaveRequest saveRequest);
    
    List<Storage> findStoragesBySiteId(String siteId);
    
   /**
    * These three defaults return null, so unless an implementation overrides them a caller must
    * check for null before using the API key, pool array or SSH key.
    */
   default String createApiKey(StorageSaveRequest saveRequest){ return null; }
   
   default StoragePool[] getStoragePools( StorageSaveRequest saveRequest ){ return null; }
   
   default StorageSshKey getStorageSshKey(StorageGetSshKeyRequest storageGetSshKeyRequest) {return null; }
}

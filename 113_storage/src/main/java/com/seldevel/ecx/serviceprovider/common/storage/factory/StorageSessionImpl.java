/*
 * Serves a caller's view of registered storage systems. Registration, update, unregistration and
 * refresh go straight to the repository. Servers, volumes, snapshots, LUNs, consistency groups and
 * replication groups are reached by loading a storage record and walking down through its server
 * objects. Type metadata comes from the provider factory collection. Connection and per-object get
 * failures are turned into RetrievalFailedException or a not-found exception, and the server-list
 * helpers log and skip individual failures instead of failing the whole list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactoryCollection;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.repository.StorageRepository;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilterUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageSessionImpl implements StorageSession {
    /**
     * Message key passed to the job log when one server of a storage cannot be read.
     */
    private static final String STORAGE_RETRIEVAL_FAILED = "STORAGE_RETRIEVAL_FAILED";
    private static final Logger logger = LoggerFactory.getLogger(StorageSessionImpl.class);

    private final StorageProviderFactoryCollection providerFactories;
    private final StorageRepository repository;
    

    public StorageSessionImpl(StorageProviderFactoryCollection providerFactories, StorageRepository repository) {
        this.providerFactories = providerFactories;
        this.repository = repository;
    }

    @Override
    public StorageProviderFactoryDescription getStorageType(String storageType) {
        // Delegates to the factory collection, so an unknown or null type raises
        // StorageProviderFactoryNotFoundException from there.
        return providerFactories.getProviderFactoryDescription(storageType);
    }

    public List<Storage> getStoragesByType(String type) throws RetrievalFailedException {
        // The type match ignores case and is applied on top of the registered-only list used by
        // getStorages(Predicate), so unregistered storages of that type are never returned.
        return getStorages(new StorageTypeFilter(type));
    }



    @Override
    public List<Storage> getStorages() throws RetrievalFailedException {
        return getRegisteredStorages();
    }

    /**
     * Reads every record from the repository and keeps those not marked unregistered; getStorages,
     * and through it every predicate-filtered lookup, starts from this list.
     */
    private List<Storage> getRegisteredStorages() throws RetrievalFailedException {
        return StorageFilterUtils.filter(repository.retrieveAll(), new StorageFilter() {
            @Override
            public boolean test(Storage input) {
                return !input.isUnregistered();
            }
        });
    }





    /**
     * The complement of getRegisteredStorages over the same full repository read: only records
     * marked unregistered.
     */
    public List<Storage> getUnregisteredStorages() throws RetrievalFailedException {
        return StorageFilterUtils.filter(repository.retrieveAll(), new StorageFilter() {
            @Override
            public boolean test(Storage input) {
                return input.isUnregistered();
            }
        });
    }

    @Override
    public Storage getStorage(String id) throws StorageNotFoundException, RetrievalFailedException {        
        return repository.retrieve(id);
    }




    /**
     * A connection failure is wrapped in RetrievalFailedException that carries the storage, the
     * original message and the cause.
     */
    private StorageServer getStorageServer(Storage storage, String serverId) throws RetrievalFailedException {
        try {
            return storage.getStorageServer(serverId);
        } catch (StorageConnectionException e) {
            throw new RetrievalFailedException(storage, null, e.getMessage(), e);
        }
    }


    /**
     * Builds the server list one id at a time. An id whose server fails to load is logged and
     * skipped, so a storage with three server ids, one of which throws a connection error, yields
     * two servers. Only a failure outside the per-id handling, such as reading the id list itself,
     * aborts the whole storage with RetrievalFailedException.
     */
    private List<StorageServer> getStorageServers(Storage storage) throws RetrievalFailedException {
       try {         
            List<StorageServer> servers = new ArrayList<StorageServer>();
            // Reassigned on every pass before the add; a failed lookup continues before reaching
            // the add, so a stale value is never appended.
            StorageServer storageServer = null;            
            for (String serverId : storage.getStorageServersIds()) {
                try {
                    storageServer = getStorageServer(storage, serverId);
                } catch (RetrievalFailedException e) {
                    // Retrieval failures go to the job log with the exception's params, while any
                    // other exception is written only to the class logger.
                    LogUtil.jobLogWarn(logger, STORAGE_RETRIEVAL_FAILED, e.getParams());
                    continue;
                } catch (Exception e) {
                    logger.warn("Failed to get servers of storage {}. {}", storage.getId(), e.getLocalizedMessage());
                    continue;
                }

                servers.add(storageServer);
            }
            
            return servers;
        } catch (Exception e) {            
            throw new RetrievalFailedException(storage, null, e.getMessage(), e);
        }
    }
    
    /**
     * The storage is looked up first, so an unknown storage id raises StorageNotFoundException
     * before any server is contacted.
     */
    private StorageServer getStorageServerById(String storageId, String serverId)
        throws StorageNotFoundException, RetrievalFailedException
    {
        return getStorageServer(getStorage(storageId), serverId);
    }
    
    @Override
    public void close() {
    }
    
    @Override
    public List<StorageProviderFactoryDescription> getStorageTypes() {
        return providerFactories.getProviderFactoryDescriptions();
    }

    @Override
    public Storage registerStorage(StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
        // A missing request is rejected before the repository sees it; registerMultiStorage
        // applies the same guard.
        if (request == null) {
            throw new RegistrationFailedException("Cannot register storage with missing request");
        }

        return repository.register(request);
    }

    @Override
    public Storage updateStorage(String id, StorageSaveRequest request) throws StorageNotFoundException, UpdateFailedException {
        if (request == null) {
            // The failure for a missing update request carries the storage id.
            throw UpdateFailedException.withReasonMessage(id, "Missing request");
        }

        return repository.update(id, request);
        
    }

    @Override
    public void unregisterStorage(String id) throws UnregistrationFailedException, StorageNotFoundException {
              
        repository.unregister(id);
    }

    @Override
    public StorageServer getStorageServer(String storageId, String serverId)
        throws StorageNotFoundException, RetrievalFailedException
    {
        return getStorageServerById(storageId, serverId);
    }

    public List<StorageServer> getServersByStorageType(String storageType) throws RetrievalFailedException {
        List<StorageServer> servers = new ArrayList<>();
        // A storage whose server list cannot be built at all is logged at info and skipped. The
        // result therefore joins the servers of the storages that answered and may be empty.
        List<Storage> storages = getStoragesByType(storageType);
        for (Storage storage : storages) {
            try {
                servers.addAll(getStorageServers(storage));
            } catch (RetrievalFailedException e) {
                logger.info("Skipping storage with ID " + storage.getId() + ": Failed to find any storage servers: " + e.getMessage());
            }
        }

        return servers;
    }

    public List<StorageServer> getStorageServers(String storageId)
        throws StorageNotFoundException, RetrievalFailedException
    {
        // The failure is rebuilt from its message alone, so the storage reference and cause held
        // by the caught exception are not passed on.
        try {
        return getStorageServers(getStorage(storageId));
        } catch (RetrievalFailedException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        }
    }

    public StorageVolume getStorageVolume(String storageId, String serverId, String volumeId)
        throws StorageNotFoundException, StorageVolumeNotFoundException, RetrievalFailedException
    {
        try {
            StorageServer server = getStorageServerById(storageId, serverId);
            // Volume get failures and connection failures are both reported as
            // RetrievalFailedException carrying only the original message.
            return server.getVolume(volumeId, null);
        } catch (StorageVolumeGetException | StorageConnectionException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        }
    }
    
    public StorageSnapshot getStorageSnapshot(String storageId, String serverId, String volumeId, String snapshotId)
        throws StorageNotFoundException, StorageVolumeNotFoundException, StorageSnapshotNotFoundException, RetrievalFailedException
    {
        try {
            StorageServer server = getStorageServerById(storageId, serverId);
            StorageVolume volume = server.getVolume(volumeId, null);
            // The lookup goes storage, server, volume, snapshot; a get or connection failure at
            // the server, volume or snapshot step surfaces as RetrievalFailedException.
            return volume.getSnapshot(snapshotId);
        } catch (StorageConnectionException | StorageSnapshotGetException | StorageVolumeGetException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        }
    }

    public StorageLun getStorageLun(String storageId, String serverId, String volumeId, String lunId)
            throws StorageNotFoundException, StorageVolumeNotFoundException, RetrievalFailedException, StorageLunNotFoundException {
       try {
            StorageServer server = getStorageServerById(storageId, serverId);
            StorageVolume volume = server.getVolume(volumeId, null);
            volume.getLun(lunId);
            // The LUN is found by walking the volume's LUN list and comparing ids while ignoring
            // case, so "lun7" matches "LUN7". If nothing matches, StorageLunNotFoundException is
            // thrown.
            for (StorageLun lun1 : volume.getLuns()) {
                if (lun1.getLunId().equalsIgnoreCase(lunId)) {
                    return lun1;
                }
            }

            throw StorageLunNotFoundException.forId(lunId);
        } catch (StorageConnectionException | StorageLunGetException | StorageVolumeGetException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        }
    }

    public StorageConsistencyGroup getStorageConsistencyGroup(String storageId, String serverId, String cgId)
        throws StorageNotFoundException, StorageConsistencyGroupNotFoundException, RetrievalFailedException
    {
        try {
            StorageServer server = getStorageServerById(storageId, serverId);
            // Unlike the volume lookups, a get failure for the consistency group is reported as
            // not found for that id, and only connection failures become RetrievalFailedException.
            return server.getConsistencyGroup(cgId);
        } catch (StorageConnectionException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        } catch (StorageConsistencyGroupGetException e) {
            throw StorageConsistencyGroupNotFoundException.withReason(cgId, e.getMessage());
        }
    }

    public StorageReplicationGroup getStorageReplicationGroup(String storageId, String serverId, String replicationId)
        throws StorageNotFoundException, RetrievalFailedException, StorageReplicationNotFoundException
    {
        try {
            StorageServer server = getStorageServerById(storageId, serverId);
            // The session passes itself to the server's replication-group lookup; a get failure
            // there is reported as not found for the replication id.
            return server.getStorageReplicationGroup(replicationId, this);
        } catch (StorageConnectionException e) {
            throw RetrievalFailedException.withReasonMessage(e.getMessage());
        } catch (StorageReplicationGetException e) {
            throw StorageReplicationNotFoundException.withReason(replicationId, e.getMessage());
        }
    }

    @Override
    public List<Storage> getStorages(Predicate<? super Storage> filter) throws RetrievalFailedException {
        // Filters the registered-only list, so no predicate can select an unregistered storage.
        return StorageFilterUtils.filter(getStorages(), filter);
    }

    @Override
    public Storage refreshStorage(String id) throws StorageNotFoundException, RetrievalFailedException{

        return repository.refresh(id);
    }

    public List<StorageServer> getServersByStorageTypeAndSiteId(String type, String siteId) throws RetrievalFailedException {
        // Storages are chosen through the repository's getStoragesBy, matching type and site while
        // ignoring case, with no registered-only filter. Unlike getServersByStorageType, a storage
        // whose server list fails aborts the whole call with RetrievalFailedException.
        List<Storage> storages = repository.getStoragesBy((storage) -> storage.getStorageType().equalsIgnoreCase(type) &&
                        storage.getSiteId().equalsIgnoreCase(siteId));

        List<StorageServer> servers = new ArrayList<>();
        for (Storage storage: storages) {
            servers.addAll(getStorageServers(storage));
        }

        return servers;
    }

    @Override
    public void updateDemoUponDelete(String id) {
        repository.updateDemoDelete(id);
    }

    @Override
    public List<Storage> registerMultiStorage(StorageSaveRequest request) throws RegistrationFailedException,
            StorageExistsException {
        if (request == null) {
            throw new RegistrationFailedException("Cannot register storage with missing request");
        }

        return repository.registerMulti(request);
    }
    
    public List<Storage> findStoragesBySiteId(String siteId){
		// Registered-only filtering is applied in memory after the repository's site query.
		return repository.findAllBySiteId(siteId).stream().filter(storage -> !storage.isUnregistered()).collect(Collectors.toList());
	}

    @Override
    public String createApiKey(StorageSaveRequest request) {
        return repository.createApiKey(request);
    }

    @Override
    public StoragePool[] getStoragePools(StorageSaveRequest request) {
        return repository.getStoragePools(request);
    }

    @Override
    public StorageSshKey getStorageSshKey(StorageGetSshKeyRequest request) {
        return repository.getStorageSshKey(request);
    }
}

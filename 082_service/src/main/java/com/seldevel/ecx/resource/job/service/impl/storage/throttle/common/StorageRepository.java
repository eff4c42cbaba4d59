package com.seldevel.ecx.resource.job.service.impl.storage.throttle.common;

import com.seldevel.ecx.resource.job.service.storage.throttle.error.ClaimedStorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Repository for storages.
 */
@Repository
public class StorageRepository {

    private final StorageSessionFactory sessionFactory;

    /**
     * Create a new storage repository.
     *
     * @param sessionFactory the factory for creating storage sessions
     * @throws NullPointerException if the supplied session factory is null
     */
    @Autowired
    public StorageRepository(StorageSessionFactory sessionFactory) {
        this.sessionFactory = Objects.requireNonNull(sessionFactory);
    }

    /**
     * Find the storage with the supplied ID.
     *
     * @param id the ID
     * @return the storage with the supplied ID
     * @throws ClaimedStorageNotFoundException if a storage with the supplied ID could not be found
     */
    public Storage findById(String id) {
        try {
            // A new storage session is requested for every lookup.
            StorageSession session = sessionFactory.getStorageSession();
            Storage storage = session.getStorage(id);
            // This exception is unchecked, so the general handler below catches it. Callers then
            // receive a second ClaimedStorageNotFoundException with the same message, with this
            // one as its cause.
            if (storage == null) {
                throw new ClaimedStorageNotFoundException("Cannot find storage with ID " + id + ".");
            }
            return storage;
        } catch (StorageNotFoundException e) {
            throw new ClaimedStorageNotFoundException("Cannot find storage with ID " + id + ".");
        } catch (Exception e) {
            throw new ClaimedStorageNotFoundException("Cannot find storage with ID " + id + ".", e);
        }
    }

}

package com.seldevel.ecx.resource.job.service;

import com.seldevel.ecx.resource.job.service.storage.StorageOperations;

/**
 * Interface for resource related information that is relevant for jobs.
 */
public interface JobResourceService {

    /**
     * Exposes the storage functionality.
     *
     * @return the storage functionality
     */
    StorageOperations storage();

}

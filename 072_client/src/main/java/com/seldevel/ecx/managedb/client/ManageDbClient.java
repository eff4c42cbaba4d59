package com.seldevel.ecx.managedb.client;

import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudOperations;

/**
 * ManageDB client interface, providing access to operations
 * exposed by the underlying ManageDB client. Serves as the central
 * entry point to all ManageDB functionality. Functionality is segmented
 * by operation type. For example, cloud operations are grouped
 * under a {@link ManageDbCloudOperations} interface.
 * Implementations of this interface are  expected to be thread-safe.
 *
 */
public interface ManageDbClient {

    /**
     * Get access to ManageDB Cloud operations.
     *
     * @return access to cloud operations.
     */
    ManageDbCloudOperations cloud();
}

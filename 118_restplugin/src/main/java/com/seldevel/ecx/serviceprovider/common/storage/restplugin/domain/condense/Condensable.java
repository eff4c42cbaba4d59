/*
 * Describes a snapshot the condenser can order and delete: it exposes its name, storage server ID,
 * a creation timestamp in epoch seconds and a destroy operation.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;

public interface Condensable
{
    String getName();
    String getStorageServerId();
    long getCreationTimestamp();
    void destroy() throws StorageConnectionException, StorageSnapshotDestroyException;
}

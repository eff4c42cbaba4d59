/*
 * Describes a storage pool as a path-tree node with capacity, data-reduction figures and its
 * catalog record.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;

public interface StoragePool extends StoragePathObject {
    long getFreeSpace();

    long getSize();

    PluginStorageCatalogPool getCatalogObject();

    String getStoragePoolId();

    String getDeduplicationRatio();

    String getCompressionRatio();

    /**
     * These boxed return types can hold null, unlike the primitive sizes above.
     */
    Long getSizeBeforeCompression();

    Long getSizeBeforeDeduplication();

    Boolean isDeduplicationEnabled();

    Boolean isCompressionEnabled();

    /**
     * Every pool is treated as valid unless a provider overrides this.
     */
    default Boolean isValidSppPool() {
        return true;
    }

    /**
     * Returns null unless a provider overrides it, so callers must handle a null type.
     */
    default String getPoolType() {
        return null;
    }
}

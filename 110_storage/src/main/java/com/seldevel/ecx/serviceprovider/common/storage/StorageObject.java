package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Base identity of every storage object. getKey is unique only within one storage, so pair it with
 * getStorageId when keys cross storages.
 */
public interface StorageObject {
    /**
     * Returns key for this object, unique in context of its storage
     */
    String getKey();

    /**
     * Return technology specific ID where applicable
     */
    String getId();

    /**
     * The id as the storage itself knows it, without a prefix this layer adds (a plugin's entity
     * type); the id itself where there is none
     */
    default String getUnpackedId() {
        return getId();
    }

    String getName();

    String getStorageType();

    /**
     * Returns key for the parent storage
     */
    String getStorageId();

    String getStorageServerId();

    /**
     * siteId of the agent which discovered this object
     */
    String getSiteId();
}

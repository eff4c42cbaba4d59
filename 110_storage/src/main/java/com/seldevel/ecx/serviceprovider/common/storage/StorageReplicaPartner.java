/*
 * Describes a replication partner as a path-tree node with its id, address and times.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public interface StorageReplicaPartner extends StoragePathObject {

    String getPartnerId();

    String getTimeCreated();

    String getTimeUpdated();

    String getAddress();


    /**
     * These three defaults return null unless overridden.
     */
    default String getPartnerType() {
        return null;
    }

    default String getBucket() {
        return null;
    }

    default String getApiPort() {
        return null;
    }
}

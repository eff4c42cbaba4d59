package com.seldevel.ecx.managedb.client.cloud.domain;

import java.util.Optional;

/**
 * Defines a manageDB Cloud endpoint.
 */
public interface CloudEndpoint {
    /***
     * Returns the cloud access key.
     */
    AccessKey getAccessKey();

    /***
     * Returns the HRef of the endpoint.
     */
    String getHref();

    /**
     * Returns the name of the backup bucket for the cloud.
     */
    String getBackupBucket();

    /***
     * Returns the provider type.
     */
    String getProviderType();

    /***
     * Returns the id of the certificate, if any.
     */
    Optional<Long> getCertificateId();
}

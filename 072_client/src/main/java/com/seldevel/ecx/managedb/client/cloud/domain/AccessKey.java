package com.seldevel.ecx.managedb.client.cloud.domain;

/**
 * Defines an access key for a cloud endpoint.
 */
public interface AccessKey {
    /**
     * Returns the access key.
     */
    String getKey();

    /**
     * Returns the actual secret.
     */
    String getSecret();
}

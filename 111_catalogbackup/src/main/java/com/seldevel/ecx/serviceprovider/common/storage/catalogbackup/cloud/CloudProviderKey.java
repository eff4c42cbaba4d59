package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Pojo for jackson decoding of the identity key of a cloud provider; the secret is not in the
 * response and is set from the key store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudProviderKey {

    private String id;
    private String access;
    private String secret;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}

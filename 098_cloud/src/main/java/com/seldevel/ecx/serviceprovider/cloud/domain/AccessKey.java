package com.seldevel.ecx.serviceprovider.cloud.domain;

import java.util.Objects;

/**
 * An access key of a cloud provider, with its secret in plain form.
 */
public class AccessKey {
    private final String key;
    private final String secret;

    public AccessKey(String key, String secret) {
        this.key = Objects.requireNonNull(key);
        this.secret = Objects.requireNonNull(secret);
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}

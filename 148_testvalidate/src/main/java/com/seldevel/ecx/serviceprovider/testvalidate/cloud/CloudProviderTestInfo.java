/*
 * A plain bean for the provider under test. Unlike the result classes it has no Jackson
 * annotations, so it gets no unknown-field tolerance of its own.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

import java.util.Map;

/**
 * The cloud provider under test: its name, provider type, site and properties (accessKey,
 * secretKey, region).
 */
public class CloudProviderTestInfo {

    private String name;

    private String provider;

    private String siteId;

    /**
     * Loosely typed, so each provider type can carry its own keys with values of any kind. The
     * setter keeps the caller's map itself, so later changes to that map show through here.
     */
    private Map<String, Object> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}

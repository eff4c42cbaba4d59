/*
 * Groups per-server operational settings, namely a concurrency limit, a key with its type and
 * fingerprint, a default region and a resource prefix. It is a plain bean with no validation or
 * defaults beyond Java's own.
 */
package com.seldevel.ecx.serviceprovider.common.application.type;

public class ApplicationOpProperties
{
    /**
     * Primitive int, so an unset value reads as 0; no lower or upper bound is enforced here.
     */
    private int maxConcurrency;
    private String key;
    private String keyType;
    /**
     * Stored independently of key; nothing in this class derives it from the key or checks that
     * the two agree.
     */
    private String keyFingerprint;
    private String defaultRegion;
    private String resourcePrefix;
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public String getKeyType()
    {
        return keyType;
    }
    
    public void setKeyType(String keyType)
    {
        this.keyType = keyType;
    }
    
    public String getKeyFingerprint()
    {
        return keyFingerprint;
    }
    
    public void setKeyFingerprint(String keyFingerprint)
    {
        this.keyFingerprint = keyFingerprint;
    }

    public int getMaxConcurrency() {
        return maxConcurrency;
    }

    public void setMaxConcurrency(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
    }

    public String getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(String defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    public String getResourcePrefix() {
        return resourcePrefix;
    }

    public void setResourcePrefix(String resourcePrefix) {
        this.resourcePrefix = resourcePrefix;
    }
}

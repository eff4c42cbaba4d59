/*
 * Carries the settings for one remote connection as mutable String fields with no checks or
 * defaults. Each getter returns what its setter last stored, or null if it was never set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * What an SSH session to a proxy needs: address, user, password and the pinned host key.
 */
public class RemoteExecutorConnectParams {

    private String ipAddr;
    private String user;
    private String password;
    /**
     * The key, its fingerprint and its type are stored separately, and nothing here checks that
     * they agree.
     */
    private String key;
    private String keyFingerprint;
    private String keyType;

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}

/*
 * Carries the fields of one stored record: where it runs (site, instance, host name, IP address,
 * plain and secure ports), its identity, version and display name, a state from the nested State
 * enum, and token and key values. It extends DTOBase, and every accessor reads or writes its field
 * directly with no checks. The boxed Long and Integer fields may therefore be null, while the demo
 * and forceUpdateOnNextAutoUpdate flags default to false.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class VadpDTO extends DTOBase {
    private String siteId;
    private String instanceId;
    private String hostName;
    /**
     * Boxed, so it can hold null, where a primitive long would read 0 until set.
     */
    private Long id;
    private VadpDTO.State state;
    private String displayName;
    private String ipAddr;
    /**
     * Both port fields are Integer, so either may be null when no port has been set; nothing here
     * ties one to the other.
     */
    private Integer port;
    private Integer securePort;
    private String identityId;
    private String version;
    /**
     * Primitive, so it reads false until setDemo is called and can never be null.
     */
    private boolean demo;
    private String apiToken;
    /**
     * Primitive like demo, so it defaults to false and needs no null check.
     */
    private boolean forceUpdateOnNextAutoUpdate;
    private String keyType;
    private String keyFingerprint;
    private String key;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public VadpDTO.State getState() {
        return state;
    }

    public void setState(VadpDTO.State state) {
        this.state = state;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getSecurePort() {
        return securePort;
    }

    public void setSecurePort(Integer securePort) {
        this.securePort = securePort;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public boolean isForceUpdateOnNextAutoUpdate() {
        return forceUpdateOnNextAutoUpdate;
    }

    public void setForceUpdateOnNextAutoUpdate(boolean forceUpdateOnNextAutoUpdate) {
        this.forceUpdateOnNextAutoUpdate = forceUpdateOnNextAutoUpdate;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Six fixed states; each constant also carries a displayName that starts as null until
     * setDisplayName is called.
     */
    public static enum State {
        SUSPENDED, UNKNOWN, ENABLED, UNREACHABLE, UPDATING, UPDATE_FAILED;
        /**
         * Enum constants are single shared instances, so setDisplayName on one constant changes
         * the name seen everywhere that constant is used in the program, not just in one VadpDTO.
         */
        private String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }
}

/*
 * Carries one identity key record: key material (private and public key, fingerprint, length,
 * algorithm), descriptive type, comment and properties, and account credentials (user, access,
 * secret, passphrase, subscription id, admin user and password, client id and secret, tenant and
 * tenant id). Every field is a reference type and has its own getter and setter pair, with no
 * checks or derived values, so any field may be null. The nested enum ties the algorithm to a
 * numeric key-pair type by its position.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class IdentityKeyDTO extends DTOBase {
    private String privatekey;
    private String properties;
    /**
     * Boxed Long, null until set; unboxing it to a long before then throws NullPointerException.
     */
    private Long id;
    private String type;
    private String comment;
    private String fingerprint;
    /**
     * Integer, so null rather than 0 marks a length that was never set.
     */
    private Integer length;
    private String publickey;
    /**
     * Null until set; code that reads this value's ordinal must check for null first.
     */
    private IdentityKeyDTO.IdentityKeyAlgorithm keyalgorithm;
    private String user;
    private String access;
    private String secret;
    private String passphrase;
    private String subscriptionID;
    private String adminUser;
    private String adminUserPass;
    private String clientID;
    private String clientSecret;
    private String tenant;
    private String tenantID;

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public IdentityKeyDTO.IdentityKeyAlgorithm getKeyalgorithm() {
        return keyalgorithm;
    }

    /**
     * Accepts null, which clears the algorithm.
     */
    public void setKeyalgorithm(IdentityKeyDTO.IdentityKeyAlgorithm keyalgorithm) {
        this.keyalgorithm = keyalgorithm;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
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

    /**
     * Held as a plain String; this setter applies no encoding.
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getAdminUserPass() {
        return adminUserPass;
    }

    public void setAdminUserPass(String adminUserPass) {
        this.adminUserPass = adminUserPass;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTenantID() {
        return tenantID;
    }

    public void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }

    /** In the order of JSch's KeyPair types: the provider generates a key pair of the constant's ordinal. */
    public static enum IdentityKeyAlgorithm {
        /**
         * Declaration order fixes each ordinal: ERROR is 0, DSA 1, RSA 2, ECDSA 3, UNKNOWN 4.
         * Inserting or reordering constants changes which key-pair type a given constant yields.
         */
        ERROR, DSA, RSA, ECDSA, UNKNOWN;
    }
}

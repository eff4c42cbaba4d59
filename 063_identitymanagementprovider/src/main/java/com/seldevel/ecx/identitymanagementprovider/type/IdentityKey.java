/*
 * Mutable holder for one key record: nineteen String fields and one Integer, each reached through
 * a plain getter and setter pair with no validation, defaults or derived values. Every field stays
 * null until set, and nothing ties one field to another, so which fields matter for a given key is
 * decided by the code that fills and reads the object. There is no equals or hashCode, so two
 * instances compare by identity.
 */
package com.seldevel.ecx.identitymanagementprovider.type;

/**
 * A stored key (SSH, cloud access or application key).
 */
public class IdentityKey {

   /**
    * Identifier of the record; this class never generates it, so it stays null until a caller sets
    * it.
    */
   private String id;
   private String name;
   private String comment;
   /**
    * keytype and keyalgorithm are free-form strings; this class enforces no set of allowed values.
    */
   private String keytype;
   private String keyalgorithm;
   /**
    * Boxed so that an unset length stays null; unboxing getLength() into an int without a null
    * check throws NullPointerException.
    */
   private Integer length;
   private String fingerprint;
   /**
    * The key material and credential fields from here down are held as plain Strings exactly as
    * given, and each getter returns the same reference its setter stored.
    */
   private String privatekey;
   private String publickey;
   private String user;
   private String access;
   private String secret;
   private String passphrase;
   /**
    * tenant and tenantID are independent fields with no consistency check; setting one leaves the
    * other as it was.
    */
   private String tenant;
   private String tenantID;
   private String adminUser;
   private String adminUserPass;
   private String clientID;
   private String clientSecret;
   private String subscriptionID;

   public String getId() {
      return this.id;
   }

   public void setId(final String id) {
      this.id = id;
   }

   public String getName() {
      return this.name;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public String getComment() {
      return this.comment;
   }

   public void setComment(final String comment) {
      this.comment = comment;
   }

   public String getKeytype() {
      return this.keytype;
   }

   public void setKeytype(final String keytype) {
      this.keytype = keytype;
   }

   public String getKeyalgorithm() {
      return this.keyalgorithm;
   }

   public void setKeyalgorithm(final String keyalgorithm) {
      this.keyalgorithm = keyalgorithm;
   }

   public Integer getLength() {
      return this.length;
   }

   /**
    * Accepts null, which clears a length that was set earlier.
    */
   public void setLength(final Integer length) {
      this.length = length;
   }

   public String getFingerprint() {
      return this.fingerprint;
   }

   public void setFingerprint(final String fingerprint) {
      this.fingerprint = fingerprint;
   }

   public String getPrivatekey() {
      return this.privatekey;
   }

   public void setPrivatekey(final String privatekey) {
      this.privatekey = privatekey;
   }

   public String getPublickey() {
      return this.publickey;
   }

   public void setPublickey(final String publickey) {
      this.publickey = publickey;
   }

   public String getUser() {
      return this.user;
   }

   public void setUser(final String user) {
      this.user = user;
   }

   public String getAccess() {
      return this.access;
   }

   public void setAccess(final String access) {
      this.access = access;
   }

   public String getSecret() {
      return this.secret;
   }

   public void setSecret(final String secret) {
      this.secret = secret;
   }

   public String getPassphrase() {
      return this.passphrase;
   }

   public void setPassphrase(final String passphrase) {
      this.passphrase = passphrase;
   }

   public String getTenant() {
      return this.tenant;
   }

   public void setTenant(final String tenant) {
      this.tenant = tenant;
   }

   public String getTenantID() {
      return this.tenantID;
   }

   public void setTenantID(final String tenantID) {
      this.tenantID = tenantID;
   }

   public String getAdminUser() {
      return this.adminUser;
   }

   public void setAdminUser(final String adminUser) {
      this.adminUser = adminUser;
   }

   public String getAdminUserPass() {
      return this.adminUserPass;
   }

   public void setAdminUserPass(final String adminUserPass) {
      this.adminUserPass = adminUserPass;
   }

   public String getClientID() {
      return this.clientID;
   }

   public void setClientID(final String clientID) {
      this.clientID = clientID;
   }

   public String getClientSecret() {
      return this.clientSecret;
   }

   public void setClientSecret(final String clientSecret) {
      this.clientSecret = clientSecret;
   }

   public String getSubscriptionID() {
      return this.subscriptionID;
   }

   public void setSubscriptionID(final String subscriptionID) {
      this.subscriptionID = subscriptionID;
   }

}

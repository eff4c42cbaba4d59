/*
 * Mutable holder for one stored user credential: nine String fields with plain getter and setter
 * pairs, and no validation, defaults, equals or hashCode.
 */
package com.seldevel.ecx.identitymanagementprovider.type;

/**
 * A stored user credential.
 */
public class IdentityUser {

   private String id;
   private String name;
   private String username;
   /**
    * realm has no counterpart in IdentityUserCreateParams or IdentityUserModifyParams.
    */
   private String realm;
   private String type;
   private String comment;
   /**
    * The password is kept as a String exactly as set, and the getter returns that same reference.
    */
   private String password;
   private String ostype;
   /**
    * A plain String; nothing in this class checks that it matches any stored key's id.
    */
   private String keyid;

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

   public String getUsername() {
      return this.username;
   }

   public void setUsername(final String username) {
      this.username = username;
   }

   public String getRealm() {
      return this.realm;
   }

   public void setRealm(final String realm) {
      this.realm = realm;
   }

   public String getType() {
      return this.type;
   }

   public void setType(final String type) {
      this.type = type;
   }

   public String getComment() {
      return this.comment;
   }

   public void setComment(final String comment) {
      this.comment = comment;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(final String password) {
      this.password = password;
   }

   public String getOstype() {
      return this.ostype;
   }

   public void setOstype(final String ostype) {
      this.ostype = ostype;
   }

   public String getKeyid() {
      return this.keyid;
   }

   public void setKeyid(final String keyid) {
      this.keyid = keyid;
   }

}

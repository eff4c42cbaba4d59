/*
 * Mutable carrier of five String fields that a credential change request may supply.
 * IdentityUserCreateParams extends it, so every field here is also accepted on create.
 */
package com.seldevel.ecx.identitymanagementprovider.type;

/**
 * The fields of a credential that can change after it is created.
 */
public class IdentityUserModifyParams {

   private String name;
   private String username;
   private String comment;
   /**
    * Held as a String exactly as given; null is accepted, and nothing here tells null apart from
    * an unset value.
    */
   private String password;
   private String keyid;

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

   public String getKeyid() {
      return this.keyid;
   }

   public void setKeyid(final String keyid) {
      this.keyid = keyid;
   }

}

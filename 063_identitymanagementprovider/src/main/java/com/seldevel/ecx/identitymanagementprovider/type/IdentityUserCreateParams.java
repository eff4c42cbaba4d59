/*
 * Adds type and ostype, which IdentityUserModifyParams lacks, to the inherited modifiable fields,
 * giving the full set of fields a new credential can be created with.
 */
package com.seldevel.ecx.identitymanagementprovider.type;

public class IdentityUserCreateParams extends IdentityUserModifyParams {

   private String type;
   private String ostype;

   public String getType() {
      return this.type;
   }

   public void setType(final String type) {
      this.type = type;
   }

   public String getOstype() {
      return this.ostype;
   }

   public void setOstype(final String ostype) {
      this.ostype = ostype;
   }

}

/*
 * Holds the input for creating a key: the fields it inherits from the modify params, plus a key
 * type and an algorithm.
 */
package com.seldevel.ecx.identitymanagementprovider.type;

import javax.validation.constraints.Pattern;

public class IdentityKeyCreateParams extends IdentityKeyModifyParams {

   /**
    * Bean Validation requires the whole value to match one listed type, ignoring case; a null
    * value passes.
    */
   @Pattern(
         regexp = "ssh_private_key|ssh_authorized_key|aws_key|iam_key|exch_key|velero_enc_key|azurevm_key|ossm_key",
         flags = {
            Pattern.Flag.CASE_INSENSITIVE
         })
   private String keytype;

   private String keyalgorithm;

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

}

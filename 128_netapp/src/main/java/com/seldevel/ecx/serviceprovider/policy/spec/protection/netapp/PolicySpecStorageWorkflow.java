/*
 * Holds one subpolicy's name, type and subtype as read by Jackson, ignoring any other fields.
 * validate checks them in a fixed order and throws at the first failure: any null field, then any
 * empty field, then the type, then the subtype. The type constants are package-private so
 * CopyPolicySpec counts SNAPSHOT against the same value.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpecStorageWorkflow {
   static final String SNAPSHOT = "SNAPSHOT";
   static final String MIRROR = "MIRROR";
   static final String VAULT = "VAULT";
   static final String NETAPP = "NETAPP";

   // Instance variables
   private String name;
   private String type;
   private String subtype;

   // Validate instance variables
   public void validate() {
      // Check for missing attributes
      if (name == null || type == null || subtype == null) {
         throw new PolicySpecMissingException("Missing subpolicy(storageworkflow) section : name/type/subtype");
      }

      // Check for empty attributes
      if (name.length() == 0 || type.length() == 0 || subtype.length() == 0) {
         throw new PolicySpecEmptyException("Empty subpolicy(storageworkflow) section : name/type/subtype");
      }

      // check for types - SNAPSHOT, VAULT & MIRROR are the supported ones
      if (!type.equals(SNAPSHOT) && !type.equals(VAULT) && !type.equals(MIRROR)) {
         // Comparison is exact, so a lower-case "snapshot" is rejected; null and empty values
         // never reach here because the earlier checks throw first.
         throw new PolicySpecMissingException("unsupported policy type : name(" + name + ")(type" + type + ")");
      }

      // check for subtype
      if (!subtype.equals(NETAPP)) {
         throw new PolicySpecMissingException(
               "unsupported policy subtype : name(" + name + ")(subtype(" + subtype + "))");
      }

   }

   // Getters, setters follow
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getSubtype() {
      return subtype;
   }

   public void setSubtype(String subtype) {
      this.subtype = subtype;
   }

}

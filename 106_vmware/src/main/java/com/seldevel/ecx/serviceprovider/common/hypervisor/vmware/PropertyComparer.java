/*
 * Predicates used while searching managed objects; each one decides from a single object's
 * Properties whether that object is the one wanted. Name and Mor compare case-insensitively, while
 * Key builds the key through a Type and compares it exactly.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;

public interface PropertyComparer {

   boolean isEqual(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props);

   public static class Name implements PropertyComparer {

      private final String name;

      /**
       * The name must not be null. An object with no name property never matches.
       */
      public Name(String name) {
         this.name = name;
      }

      @Override
      public boolean isEqual(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props) {
         return name.equalsIgnoreCase(props.getString("name"));
      }
   }

   public static class Mor implements PropertyComparer {
      private final String val;

      public Mor(String val) {
         this.val = val;
      }

      /**
       * Needs a "mor" property holding the reference; an object without one never matches.
       */
      @Override
      public boolean isEqual(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props) {
         ManagedObjectReference mor = props.getManagedObjectReference("mor");
         return (mor != null) && val.equalsIgnoreCase(mor.getVal());
      }
   }

   public static class Key implements PropertyComparer {
      private final ManagedObjectLoaderImpl.Type<?> type;
      private final String key;

      public Key(ManagedObjectLoaderImpl.Type<?> type, String key) {
         this.type = type;
         this.key = key;
      }

      @Override
      public boolean isEqual(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props) {
         if (key == null) {
            return false;
         }

         // This local shadows the field. If createKey returns null, the object never matches.
         String key = type.createKey(mgmtServer, si, props);
         if (key == null) {
            return false;
         }

         return this.key.equals(key);
      }
   }

}

/*
 * Wraps the property-name-to-value map of one managed object and offers typed getters that cast
 * the stored value. The constructor keeps the map itself, not a copy, so setValue and
 * withPurgedNulls also change the caller's map, and getMap exposes that same map.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;

import java.util.Iterator;
import java.util.Map;

public class Properties {
   private final Map<String, Object> props;

   public Properties(Map<String, Object> props) {
      this.props = props;
   }

   public Map<String, Object> getMap() {
      return props;
   }

   /**
    * The typed getters return null for a missing key and throw ClassCastException if the stored
    * value is of another type.
    */
   public String getString(String name) {
      return (String)props.get(name);
   }

   public Boolean getBoolean(String name) {
      return (Boolean)props.get(name);
   }

   public Boolean getBoolean(String name, Boolean defaultValue) {
      Object value = props.get(name);
      if (value == null) {
         return defaultValue;
      } else {
         return (Boolean)value;
      }
   }

   public ManagedObjectReference getManagedObjectReference(String name) {
      return (ManagedObjectReference)props.get(name);
   }

   /**
    * Unlike the other getters, a value of another type yields null here rather than an exception.
    */
   public ManagedObjectReference[] getManagedObjectReferenceArray(String name) {
      ManagedObjectReference[] mors = null;
      Object obj = props.get(name);
      if (obj instanceof ManagedObjectReference[]) {
         mors = (ManagedObjectReference[])obj;
      }
      return mors;
   }

   public Object getObject(String name) {
      return props.get(name);
   }

   /**
    * A null value removes the entry, so this method never stores null.
    */
   public void setValue(String name, Object value) {
      if (value == null) {
         props.remove(name);
      } else {
         props.put(name, value);
      }
   }

   public Integer getInteger(String name) {
      return (Integer)props.get(name);
   }

   public Long getLong(String name) {
      return (Long)props.get(name);
   }

   public Properties withPurgedNulls() {
      purgeNulls();
      return this;
   }

   /**
    * Removes entries holding the collector's NULL placeholder, compared by identity. Removing
    * through the iterator avoids ConcurrentModificationException.
    */
   private void purgeNulls() {
      Iterator<Map.Entry<String, Object>> it = props.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<String, Object> entry = it.next();
         if (entry.getValue() == PropertyCollectorUtil.NULL) {
            it.remove();
         }
      }
   }

   public boolean isEmpty() {
      return props.isEmpty();
   }
}

/*
 * Implements the loader by walking the list from getMolTypes, which holds one Type per vSphere
 * managed object type, in that list's order. For each Type it asks VMwareUtil for the type's
 * properties, either to search with a PropertyComparer or to fetch them in bulk, and then hands
 * the resulting Properties to the Type to build the wrapper. The management server and
 * ServiceInstance given to the constructor go into every search and every Type call. Key lookups
 * stop at the first type with a matching entity, and name lookups stop at the first object that
 * builds. Bulk loads gather objects from every type.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ManagedObjectLoaderImpl<ManagedEntityType extends ManagedEntity, HypervisorType extends VMwareManagedObject> implements ManagedObjectLoader<ManagedEntityType, HypervisorType> {

   private static final Logger logger = LoggerFactory.getLogger(ManagedObjectLoaderImpl.class);

   private final ServiceInstance si;
   private final VMwareManagementServer managementServer;

   /**
    * Types tried by every lookup, in iteration order. If this is empty, key and name lookups throw
    * not-found, getManagedObject returns null and bulk loads return empty collections.
    */
   public abstract Collection<Type<HypervisorType>> getMolTypes();

   public VMwareManagementServer getManagementServer() {
      return managementServer;
   }

   public ManagedObjectLoaderImpl(VMwareManagementServer managementServer, ServiceInstance si) {
      this.managementServer = managementServer;
      this.si = si;
   }

   @Override
   public HypervisorType getObject(ManagedEntityType me) throws RuntimeFault, RemoteException {
       // The Type is picked from the entity's own MOR type string. An entity whose type is absent
       // from getMolTypes therefore fails in getMolType before any properties are fetched.
       @SuppressWarnings("unchecked")
      Type<HypervisorType> molType = getMolType(me.getMOR().getType());
      Properties props = VMwareUtil.getManagedObjectProperties(me, molType.getPropertyNames(this.managementServer.getVCenterInfo()));
      HypervisorType obj = molType.createHypervisorObject(managementServer, si, props);
      return obj;
   }

   /**
    * Linear search for an exact, case-sensitive match against each Type's getMoType. The first
    * match wins, so a duplicate type string shadows later entries. No match throws a plain
    * RuntimeException, not HypervisorObjectNotFoundException.
    */
   public Type<HypervisorType> getMolType(String type) {
      for (Type<HypervisorType> molType : getMolTypes()) {
         if (molType.getMoType().equals(type)) {
            return molType;
         }
      }

      throw new RuntimeException("Invalid managed object type: " + type);
   }

   /**
    * Searches type by type, fetching only the key properties; PropertyComparer.Key rebuilds each
    * candidate's key with that Type's createKey and compares it exactly. The first hit is rebuilt
    * with its full property set by createHypervisorObject. If no type has a hit, the method logs
    * and throws HypervisorObjectNotFoundException, which is also the result for a null key.
    */
   @Override
   public HypervisorType getObject(String key) throws InvalidProperty, RuntimeFault, RemoteException {
      for (Type<HypervisorType> molType : getMolTypes()) {
         Set<String> propertyNames = molType.getKeyPropertyNames();
         PropertyComparer propComparer = new PropertyComparer.Key(molType, key);

         @SuppressWarnings("unchecked")
         ManagedEntityType me = (ManagedEntityType)VMwareUtil.searchManagedEntity(managementServer, si, molType.getMoType(), propertyNames, propComparer);
         if (me != null) {
            return createHypervisorObject(molType, me);
         }
      }

      logger.info("Error in ManagedObjectLoaderImpl(). Did not find object with key: " + key);
      throw new HypervisorObjectNotFoundException(managementServer, "Did not find object with key.", null);
   }

   @Override
   public HypervisorType getObjectByName(String name)
      throws InvalidProperty, RuntimeFault, RemoteException {
      return getObjectByName(null, name);
   }

   /**
    * Matches on the name property only, and case-insensitively, so "VM1" and "vm1" count as the
    * same name. Example: type A matches but its build throws a RuntimeException, and type B finds
    * nothing, so A's exception is rethrown. Had B matched and built, B's object would have been
    * returned instead.
    */
   @Override
   public HypervisorType getObjectByName(ManagedEntity root, String name) throws InvalidProperty, RuntimeFault, RemoteException {

      Set<String> propertyNames = new HashSet<String>();
      propertyNames.add("name");
      PropertyComparer propComparer = new PropertyComparer.Name(name);
      Exception failure = null;

      for (Type<HypervisorType> molType : getMolTypes()) {

         @SuppressWarnings("unchecked")
         ManagedEntityType me = (ManagedEntityType)VMwareUtil.searchManagedEntity(managementServer, si, root, molType.getMoType(), propertyNames, propComparer);
         if (me != null) {
            // A failure to build the object is logged, and the next type is tried. If no type
            // succeeds, the last build failure is rethrown.
            try {
               HypervisorType hypervisorType = createHypervisorObject(molType, me);
               return hypervisorType;
            } catch (Exception e) {
               logger.info("Fail to create hypervisor object with name: " + name + " e=" + e);
               failure = e;
            }
         }
      }

      // Only RemoteException and RuntimeException failures are rethrown. Any other kind of
      // failure, or no match at all, ends in HypervisorObjectNotFoundException with the name in
      // its message.
      if (failure instanceof RemoteException) {
         throw (RemoteException)failure;
      }
      if (failure instanceof RuntimeException) {
         throw (RuntimeException)failure;
      }
      throw new HypervisorObjectNotFoundException(managementServer, "Did not find object by name: " + name, null);
   }

   /**
    * Runs the same search as getObject(String) but returns the raw entity without fetching its
    * full properties. When no type matches it returns null instead of throwing.
    */
   @Override
   public ManagedEntityType getManagedObject(String key) throws InvalidProperty, RuntimeFault, RemoteException {
      for (Type<HypervisorType> molType : getMolTypes()) {
         Set<String> propertyNames = molType.getKeyPropertyNames();
         PropertyComparer propComparer = new PropertyComparer.Key(molType, key);

         @SuppressWarnings("unchecked")
         ManagedEntityType me = (ManagedEntityType)VMwareUtil.searchManagedEntity(managementServer, si, molType.getMoType(), propertyNames, propComparer);
         if (me != null) {
            return me;
         }
      }

      return null;
   }

   /**
    * No search happens here. The Type comes from the reference's type string, and the entity is
    * resolved straight from the reference through the ServiceInstance.
    */
   @Override
   public HypervisorType getObject(ManagedObjectReference mor) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException {
      Type<HypervisorType> molType = getMolType(mor.getType());
      @SuppressWarnings("unchecked")
      ManagedEntityType me = (ManagedEntityType)VMwareUtil.getManagedObject(si, mor);
      Properties props = VMwareUtil.getManagedObjectProperties(me, molType.getPropertyNames(this.managementServer.getVCenterInfo()));
      HypervisorType obj = molType.createHypervisorObject(managementServer, si, props);
      return obj;
   }

   /**
    * Makes one bulk property fetch per type and builds one wrapper per property set; only the
    * values of the returned map are used.
    */
   @Override
   public Collection<HypervisorType> getObjects() throws RuntimeFault, RemoteException {
       Collection<HypervisorType> objs = new ArrayList<HypervisorType>();

       for (Type<HypervisorType> molType : getMolTypes()) {
           Map<String, Properties> morsProps = VMwareUtil.getManagedObjectProperties(si, molType.getMoType(), molType.getPropertyNames(this.managementServer.getVCenterInfo()));
           // Runs once per type, after the property fetch and before any object of that type is
           // built.
           molType.loadExtraPropsForAll(si);

           for (Properties props : morsProps.values()) {
               HypervisorType obj = molType.createHypervisorObject(managementServer, si, props);
               // A Type may return null for a property set, and such entries are skipped.
               if (obj != null) {
                   objs.add(obj);
               }
           }
       }

       return objs;
   }

   /**
    * Like getObjects(), except that the property fetch for each type is limited to the given
    * managed objects.
    */
   @Override
   // TODO Make it handle extraprops.
   public Collection<HypervisorType> getObjects(ManagedObject[] mos) throws RuntimeFault, RemoteException {
       Collection<HypervisorType> objs = new ArrayList<HypervisorType>();

       for (Type<HypervisorType> molType : getMolTypes()) {
           Map<String, Properties> morsProps = VMwareUtil.getManagedObjectProperties(mos, molType.getMoType(), molType.getPropertyNames(this.managementServer.getVCenterInfo()));

           for (Properties props : morsProps.values()) {
               HypervisorType obj = molType.createHypervisorObject(managementServer, si, props);
               if (obj != null) {
                   objs.add(obj);
               }
           }
       }

       return objs;
   }

   /**
    * Key lookup like getObject(String), except that the search is given only the passed managed
    * objects.
    */
   @Override
   public HypervisorType getObject(ManagedObject[] mos, String key) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException {
      for (Type<HypervisorType> molType : getMolTypes()) {
         Set<String> propertyNames = molType.getKeyPropertyNames();
         PropertyComparer propComparer = new PropertyComparer.Key(molType, key);

         @SuppressWarnings("unchecked")
         ManagedEntityType me = (ManagedEntityType)VMwareUtil.searchManagedEntity(managementServer, si, mos, molType
               .getMoType(), propertyNames, propComparer);
         if (me != null) {
            return createHypervisorObject(molType, me);
         }
      }

      logger.info("Error in ManagedObjectLoaderImpl(). Did not find object with key: " + key);
      throw new HypervisorObjectNotFoundException(managementServer, "Did not find object with key.", null);
   }

   /**
    * Shared by the key and name lookups. Because the search fetched only key or name properties,
    * the full property set for the current vCenter is fetched here before the Type builds the
    * wrapper.
    */
   public HypervisorType createHypervisorObject(Type<HypervisorType> molType, ManagedEntityType me) throws RuntimeFault, RemoteException {
      Properties props = VMwareUtil.getManagedObjectProperties(me, molType.getPropertyNames(this.managementServer.getVCenterInfo()));
      HypervisorType obj = molType.createHypervisorObject(managementServer, si, props);
      return obj;
   }

   /**
    * Get names of all objects.
    *
    * @return  Object names
    */
   public Collection<String> getNames() throws RuntimeFault, RemoteException {
      // A HashSet collapses names shared by objects of different types, so the result has no
      // duplicates and no defined order. Objects whose name property is null are skipped.
      Set<String> names = new HashSet<String>();
      Set<String> propertyNames = new HashSet<String>();
      propertyNames.add("name");

      for (Type<HypervisorType> molType : getMolTypes()) {
         // Fetches only the name property, not each Type's property set, and never calls the
         // Type's factory.
         Map<String, Properties> morsProps = VMwareUtil.getManagedObjectProperties(si, molType.getMoType(), propertyNames);
         for (Properties props : morsProps.values()) {
            String name = props.getString("name");
            if (name != null) {
               names.add(name);
            }
         }
      }

      return names;
   }

   /**
    * Per-type strategy used by the loader. getMoType must equal the MOR type strings exactly,
    * because getMolType compares them with equals.
    */
   public static interface Type<HypervisorType> {

      /**
       * Returns the {@link MoType}.
       *
       * @return  The {@link MoType}.
       */
      String getMoType();

      /**
       * Returns names of properties needed for creating key.
       *
       * @return  Property names.
       */
      Set<String> getKeyPropertyNames();

      /**
       * Returns names of properties needed for creating the VMware managed object.
       *
       * @return  Property names.
       */
      Set<String> getPropertyNames(VCenterInfo vCenterInfo);

      /**
       * Creates and returns hypervisor object.
       *
       * @param mgmtServer VMware management server.
       * @param si  Connection to VMware server.
       * @param props   Properties of the object.
       * @return  Hypervisor object.
       */
      HypervisorType createHypervisorObject(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props);

      /**
       * Creates unique key for a VMware object
       *
       * @param mgmtServer VMware management server.
       * @param si  Connection to VMware server.
       * @param props   Properties needed for key.
       * @return  Key
       */
      String createKey(VMwareManagementServer mgmtServer, ServiceInstance si, Properties props);

      /**
       * Loads extra properties for all objects of this type at once.
       *
       * @param si  Connection to VMware server.
       */
      void loadExtraPropsForAll(ServiceInstance si);
   }
}

/*
 * Declares how vim25 managed entities are found and turned into hypervisor wrapper objects.
 * Lookups work by entity, by managed object reference, by key, by name with or without a root
 * entity, or in bulk over all objects or over a given array of managed objects. ManagedEntityType
 * is the vSphere entity class, and HypervisorType is the wrapper built from that entity's
 * properties. getManagedObject returns the raw entity instead of a wrapper.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;

import java.rmi.RemoteException;
import java.util.Collection;

public interface ManagedObjectLoader<ManagedEntityType extends ManagedEntity, HypervisorType extends VMwareManagedObject> {

   HypervisorType getObject(ManagedEntityType me) throws RuntimeFault, RemoteException;
   HypervisorType getObject(String object2DisplayKey) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;
   HypervisorType getObjectByName(String name) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;
   HypervisorType getObjectByName(ManagedEntity root, String name) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;
   ManagedEntityType getManagedObject(String object2DisplayKey) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;
   HypervisorType getObject(ManagedObjectReference mor) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;
   Collection<HypervisorType> getObjects() throws RuntimeFault, RemoteException;
   Collection<HypervisorType> getObjects(ManagedObject[] mos) throws RuntimeFault, RemoteException;
   HypervisorType getObject(ManagedObject[] mos, String object2DisplayKey) throws com.vmware.vim25.InvalidProperty, RuntimeFault, RemoteException;

   /**
    * Class of the wrapper objects this loader builds.
    */
   public Class<HypervisorType> getObjectClass();
}

/*
 * Defines lookups that turn vSphere references, entities, names or keys into wrapped managed
 * objects through a ManagedObjectLoader, plus named side collections per object, so a caching or a
 * pass-through implementation can sit behind the same calls.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.ManagedObjectLoader;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareManagedObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareObject;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.ManagedEntity;

import java.rmi.RemoteException;
import java.util.Collection;

public interface MorCache {
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedObjectReference mor, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException;

	public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> VMwareManagedObjectType get(ManagedEntityType me,
			ManagedObjectLoader<ManagedEntityType, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException;

	public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> Collection<VMwareManagedObjectType> get(ManagedEntityType[] mes,
			ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException;

	/**
	 * Searches the given entities for an object with the given name.
	 */
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedEntity[] mes, String name, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty,
	RuntimeFault, RemoteException;

	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(String key, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException;
	
	/**
	 * Returns the objects of the loader's class; in MapMorCache the other lookups build on this
	 * call.
	 */
	public <VMwareManagedObjectType extends VMwareManagedObject> Collection<VMwareManagedObjectType> get(ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException;

    /**
     * Stores objs under the subCache name for obj and returns objs, so a freshly computed
     * collection can be stored and used in one expression.
     */
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> add(VMwareManagedObject obj, String subCache, Collection<VMwareObjectType> objs);
    
    /**
     * Returns the collection stored by add, or null when none is kept, which callers must treat as
     * a miss.
     */
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> get(VMwareManagedObject obj, String subCache);
}

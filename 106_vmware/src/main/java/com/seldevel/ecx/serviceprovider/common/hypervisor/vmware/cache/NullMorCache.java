/*
 * Answers the MorCache lookups without storing anything: each object lookup is passed straight to
 * the ManagedObjectLoader, so every call reaches the loader again, and the side-collection methods
 * keep nothing. It can stand wherever a MorCache is expected but caching is not wanted.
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

public class NullMorCache implements MorCache {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache
	 * #get(com.vmware.vim25.ManagedObjectReference,
	 * com.seldevel.ecx.serviceprovider
	 * .common.hypervisor.vmware.ManagedObjectLoader)
	 */
	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedObjectReference mor,
			ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException {
		// Unlike MapMorCache, no shared fallback bucket is kept; the loader's answer for this
		// reference is returned directly.
		return mol.getObject(mor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache
	 * #get(com.vmware.vim25.mo.ManagedEntity, com.seldevel.ecx.serviceprovider
	 * .common.hypervisor.vmware.ManagedObjectLoader)
	 */
	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> VMwareManagedObjectType get(ManagedEntityType me,
			ManagedObjectLoader<ManagedEntityType, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException {
		return mol.getObject(me);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache
	 * #get(ManagedEntityType[],
	 * com.seldevel.ecx.serviceprovider.common.hypervisor
	 * .vmware.ManagedObjectLoader)
	 */
	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> Collection<VMwareManagedObjectType> get(ManagedEntityType[] mes,
			ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault, RemoteException {
		// The loader resolves the whole array itself, so whether unknown entities are skipped
		// depends on the loader, not on this class.
		return mol.getObjects(mes);
	}

	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedEntity[] mes, String name, ManagedObjectLoader<?, VMwareManagedObjectType> mol)
			throws InvalidProperty, RuntimeFault, RemoteException {
		// Always null without consulting the loader, so a name search never finds a match here.
		return null;
	}


	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(String key, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException {
		// Delegates key lookup to the loader instead of scanning loaded objects.
		return mol.getObject(key);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache
	 * #get(com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.
	 * ManagedObjectLoader)
	 */
	@Override
	public <VMwareManagedObjectType extends VMwareManagedObject> Collection<VMwareManagedObjectType> get(ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException {
		// Calls the loader on every invocation.
		return mol.getObjects();
	}

    @Override
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> add(VMwareManagedObject obj, String subCache, Collection<VMwareObjectType> objs) {
        // Nothing is stored; the passed collection is returned so callers can keep using the
        // result of add.
        return objs;
    }

    @Override
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> get(VMwareManagedObject obj, String subCache) {
        // Always null, so a get after add still reports a miss.
        return null;
    }

}

/*
 * Caches wrapped managed objects in memory and loads every object of a class through its
 * ManagedObjectLoader the first time any lookup for that class arrives. Later lookups are answered
 * from an inner map keyed by managed object reference value. Each lookup method calls get(mol)
 * first and then reads the per-class map that call filled. References not found in a loaded class
 * fall back to a shared "other" bucket that is filled one object at a time. A second map keeps
 * named side collections per object key, written by add and read by get(obj, subCache).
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapMorCache implements MorCache {

	/**
	 * Outer key is a class name or OTHER_OBJECTS, inner key a reference value; a class counts as
	 * loaded as soon as its inner map exists, even when that map is empty.
	 */
	private final Map<String, Map<String, VMwareManagedObject>> map = new HashMap<String, Map<String, VMwareManagedObject>>();
	private final Map<String, Map<String, Collection<? extends VMwareObject>>> subCache = new HashMap<String, Map<String, Collection<? extends VMwareObject>>>();
	public static String OTHER_OBJECTS = "other";

	private static final Logger logger = LoggerFactory
			.getLogger(MapMorCache.class);

	public Map<String, VMwareManagedObject> getMorMap(Class<?> clazz) {
		return getMorMap(clazz.getName());
	}
	
	/**
	 * On a miss this creates and registers an empty inner map, so calling it for a class before
	 * get(mol) makes get(mol) treat that class as already loaded and skip the loader.
	 */
	public Map<String, VMwareManagedObject> getMorMap(String key) {
		Map<String, VMwareManagedObject> morMap = map.get(key);
		if (morMap == null) {
			morMap = new HashMap<String, VMwareManagedObject>();
			map.put(key, morMap);
		}
		return morMap;
	}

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
    @SuppressWarnings("unchecked")
    public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedObjectReference mor, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault,
			RemoteException {
		// going through this to make sure all the objects for this class are
		// loaded
		get(mol);
		// Looks in the class's map first and then in the shared bucket; only when both miss is the
		// loader asked for this single reference, and the result is kept in the shared bucket so
		// the next call for the same value is a map hit.
		VMwareManagedObjectType obj = (VMwareManagedObjectType) getMorMap(mol.getObjectClass()).get(mor.getVal());
		if (obj == null)
			obj = (VMwareManagedObjectType) getMorMap(OTHER_OBJECTS).get(mor.getVal());
		if (obj == null) {
			obj = mol.getObject(mor);
			getMorMap(OTHER_OBJECTS).put(mor.getVal(), obj);
		}
		return obj;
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
    @SuppressWarnings("unchecked")
    public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> VMwareManagedObjectType get(ManagedEntityType me, ManagedObjectLoader<ManagedEntityType, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault,
			RemoteException {
		// going through this to make sure all the objects for this class are
		// loaded
		get(mol);
		// No loader fallback here: an entity whose reference is not among the loaded objects of
		// this class yields null.
		VMwareManagedObjectType obj = (VMwareManagedObjectType) getMorMap(mol.getObjectClass()).get(me.getMOR().getVal());
		return obj;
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
    @SuppressWarnings("unchecked")
    public <VMwareManagedObjectType extends VMwareManagedObject, ManagedEntityType extends ManagedEntity> Collection<VMwareManagedObjectType> get(ManagedEntityType[] mes, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty,
			RuntimeFault, RemoteException {
		// going through this to make sure all the objects for this class are
		// loaded
		get(mol);

		Collection<VMwareManagedObjectType> objs = new ArrayList<VMwareManagedObjectType>();
		for (ManagedEntityType me : mes) {
			// Entities with no cached object of this class are skipped, so for three entities with
			// one unknown, two objects come back in input order.
			VMwareManagedObjectType obj = (VMwareManagedObjectType) getMorMap(mol.getObjectClass()).get(me.getMOR().getVal());
			if (obj != null)
				objs.add(obj);
		}
		return objs;
	}

	@Override
    @SuppressWarnings("unchecked")
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(ManagedEntity[] mes, String name, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws InvalidProperty, RuntimeFault,
			RemoteException {
		// going through this to make sure all the objects for this class are
		// loaded
		get(mol);
		for (ManagedEntity me: mes) {
			VMwareManagedObjectType obj = (VMwareManagedObjectType) getMorMap(mol.getObjectClass()).get(me.getMOR().getVal());
			// Returns the first entity, in array order, whose cached object's name matches
			// ignoring case; null when none does.
			if(obj != null && obj.getName().equalsIgnoreCase(name)) return obj;
		}		
		return null;
	}

	
	@Override
    @SuppressWarnings("unchecked")
	public <VMwareManagedObjectType extends VMwareManagedObject> VMwareManagedObjectType get(String key, ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException {
		// going through this to make sure all the objects for this class are loaded
		get(mol);
		// Linear scan over every cached object of the class, comparing getKey() exactly and
		// skipping null values.
		for (VMwareManagedObject obj: getMorMap(mol.getObjectClass()).values()) {
			if(obj == null) continue;
			if (obj.getKey().equals(key)) return (VMwareManagedObjectType) obj;
		}
		return null;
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
    @SuppressWarnings("unchecked")
    public <VMwareManagedObjectType extends VMwareManagedObject> Collection<VMwareManagedObjectType> get(ManagedObjectLoader<?, VMwareManagedObjectType> mol) throws RuntimeFault, RemoteException {
		Class<VMwareManagedObjectType> clazz = mol.getObjectClass();
		Collection<VMwareManagedObjectType> objs;
		// Loads only when no inner map exists; a loader returning three objects logs a total of 3
		// and fills three entries, and objects sharing a reference value overwrite each other so
		// the last one is kept.
		if (map.get(clazz.getName()) == null) {
			objs = mol.getObjects();
			logger.info(String.format("vmware MapMorCache total %s: %s",
					clazz.getName(), objs.size()));
			Map<String, VMwareManagedObject> morMap = getMorMap(clazz);
			for (VMwareManagedObject obj : objs) {
				morMap.put(obj.getMor().getVal(), obj);
			}
		} else {
			// Later calls return the live values view of the inner map, so entries added
			// afterwards show through.
			objs = (Collection<VMwareManagedObjectType>) getMorMap(clazz).values();
		}
		return objs;
	}

    @Override
    @SuppressWarnings("unchecked")
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> add(VMwareManagedObject obj, String subCache, Collection<VMwareObjectType> objs) {
        // The local map and the subCache parameter shadow the fields of the same names; the field
        // is reached only through this.subCache.
        Map<String, Collection<? extends VMwareObject>> map = this.subCache.get(obj.getKey());
        if (map == null) {
            map = new HashMap<String, Collection<? extends VMwareObject>>();
            this.subCache.put(obj.getKey(), map);
        }
        // Replaces any collection already stored under this name for the object; the passed
        // collection is stored and returned as is.
        map.put(subCache, objs);
        
        return objs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <VMwareObjectType extends VMwareObject> Collection<VMwareObjectType> get(VMwareManagedObject obj, String subCache) {
        Map<String, Collection<? extends VMwareObject>> map = this.subCache.get(obj.getKey());
        if (map == null) return null;
        return (Collection<VMwareObjectType>) map.get(subCache);
    }

}

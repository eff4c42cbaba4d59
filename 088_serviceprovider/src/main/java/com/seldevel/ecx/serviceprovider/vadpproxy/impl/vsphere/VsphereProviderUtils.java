package com.seldevel.ecx.serviceprovider.vadpproxy.impl.vsphere;

import com.syncsort.dp.xsb.commons.XSBException;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.util.PropertyCollectorUtil;


import java.lang.reflect.Array;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for the vSphere provider,
 * wrapping vSphere calls for retrieving data.
 */
public final class VsphereProviderUtils {

	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderUtils.class);

	private static final String UNCHECKED = "unchecked";

	private static final String HA_DATACENTER = "ha-datacenter";

	private static SSLSocketFactory sslSocketFactory;

	static {
		sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	private VsphereProviderUtils() {}

	/**
	 * Finds the ManagedEntities inside Folder of a specific
	 * type. 
	 * To use it, just do something like this: 
	 * 
	 * <pre>
	 * Folder rootFolder = si.getRootFolder();
	 * Datacenter[] dcs = VsphereProviderUtils.findEntities(rootFolder, Datacenter.class);
	 * </pre>
	 * 
	 * @param folder - required;
	 * @param clazz the entity type, matched by its simple name
	 */
	@SuppressWarnings("unchecked")
	/* 
	 * The cast to T[] is a dirty trick intended to conform to the method signature 
	 * (and save clients casting operation). Client that use the method will make erasure on the cast.
	 */
	public static <T> T[] findEntities(Folder folder, Class<T> clazz) {
		ManagedEntity[] entities = null;
		try {
			// The simple class name is used as the vSphere type, so HostSystem.class searches
			// "HostSystem". Any failure is rethrown as an XSBException.
			entities = new InventoryNavigator2(folder).searchManagedEntities(clazz.getSimpleName());
		} catch (Exception e) {		
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		// The array's runtime type is ManagedEntity[]. Callers must hold it as ManagedEntity[], or
		// use findObjEntities to get a real T[].
		return (T[]) entities;
	}

	@SuppressWarnings(UNCHECKED)
	private static <T> T[] findEntities(ManagedEntity me, Class<T> clazz) {
		ManagedEntity[] entities = null;
		try {
			entities = new InventoryNavigator2(me).searchManagedEntities(clazz.getSimpleName());
		} catch (Exception e) {
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		return (T[]) entities;
	}

	@SuppressWarnings("unchecked")
    public static <T> T findEntityByMorVal(Folder folder, String morVal, Class<T> clazz) {
		T[] mes = VsphereProviderUtils.findEntities(folder, clazz);
		T obj = null;
		for (T me : mes) {
			if (morVal.equals(((ManagedEntity)me).getMOR().getVal())) {
				obj = me;
				break;
			}
		}
		if (obj == null) {
			throw new XSBException(
					"Entity not found for type " + clazz.getSimpleName() + " for MOR val " + morVal);
		}
		return obj;
	}

	@SuppressWarnings(UNCHECKED)
	public static Hashtable<String, Object>[] retrieveProperties(
			ManagedEntity[] mes, String moType, String[] propPaths) {
		Hashtable<String, Object>[] propTable = null;
		try {
			propTable = PropertyCollectorUtil.retrieveProperties((ManagedObject[])mes, moType, propPaths);
		} catch (Exception e) {		
			throw VsphereProviderExceptionHandler.createSpecificException(e);
		}
		// A null result becomes an array of mes.length null tables, so callers indexing by entity
		// get null entries rather than a short array.
		if (propTable == null) {
			propTable = new Hashtable[mes.length];
		}
		return propTable;
	}

	/**
	 * Keyed by MOR value, so a later duplicate replaces an earlier one. The returned values have
	 * no defined order.
	 */
	public static <T extends ManagedEntity> Collection<T> convertToUniqueEntityList(T[] mes) {
		Map<String, T> meMap = new HashMap<>();
		for (T me : mes) {
			meMap.put(me.getMOR().getVal(), me);
		
		}
		return meMap.values();
	}

	/**
	 * Finds the entities of the given type below the given entity and returns them
	 * in an array of that type.
	 * 
	 * @param me 
	 * 			  the entity to search from.
	 * @param clazz 
	 * 			  the component type of the returned array.
	 * 
	 * @return the found entities as T[]
	 */
	@SuppressWarnings(UNCHECKED)
	public static <T extends ManagedEntity> T[] findObjEntities(
			ManagedEntity me, Class<T> clazz) {
		ManagedEntity[] mes = findEntities(me, clazz);
		// The array is created with clazz as its component type, so callers get a real T[]. An
		// entity that is not a T fails with ClassCastException.
		T[] objs = (T[])Array.newInstance(clazz,  mes.length);
		for (int i = 0; i < mes.length; i ++) {
			objs[i] = (T)mes[i];
		}
		return objs;
	}
}

/*
 * Keeps datastores in a map keyed by Datastore.getKey of uri, destination uri and protection
 * method, answering repository lookups during the job and converting to and from
 * ContextDatastoreVolume maps for persistence. Add, remove and the three-argument lookup all
 * compute that same key, so a stored datastore must keep those three values unchanged or it can no
 * longer be found or removed. The two grouping methods build a new map on every call from the
 * current values.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.DatastoreRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextDatastoreVolumeRepository implements ContextMapRepository<ContextDatastoreVolume, Datastore>, DatastoreRepository {

	Map<String, Datastore> datastores = new HashMap<String,Datastore>();

	public ContextDatastoreVolumeRepository() {
	}
	
	public ContextDatastoreVolumeRepository(final Map<String, ContextDatastoreVolume> contextMap) {
		this.datastores = getObjectMap(contextMap);
	}
	
	@Override
	public Map<String, Datastore> getObjectMap(Map<String, ContextDatastoreVolume> contextMap) {
		return ContextUtil.getObjectMap(contextMap);
	}

	@Override
	public Map<String, ContextDatastoreVolume> getContextMap() {
		return ContextUtil.getContextMap(this.datastores, ContextDatastoreVolume.class);
	}
	
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	public Datastore addDatastore(Datastore datastore) {
		
		String key = Datastore.getKey(datastore.getUri(), datastore.getDestUri(), datastore.getProtectionMethod());
		// A datastore whose uri, destination uri and protection method match a stored one replaces
		// it.
		datastores.put(key, datastore);
		return datastore;
	}

	@Override
	public void removeDatastore(Datastore datastore) {
		
		String key = Datastore.getKey(datastore.getUri(), datastore.getDestUri(), datastore.getProtectionMethod());
		datastores.remove(key);
	}

	@Override
	public Datastore getDatastore(String uri, String destUri, HypervisorJobContext.Source.ProtectionMethod pm) {

		String key = Datastore.getKey(uri, destUri, pm);
		return datastores.get(key);
	}

	@Override
	public Datastore getDatastoreByKey(String key) {
		// Takes a key already built by Datastore.getKey, unlike getDatastore, which builds the key
		// from its parts.
		return datastores.get(key);
	}

	@Override
	public Collection<Datastore> getDatastores() {
		return datastores.values();
	}

	@Override
	public Map<String, List<Datastore>> getDatastoresByRecoveryPoint() {

		Map<String, List<Datastore>> map = new HashMap<String,List<Datastore>>();
		
		for (Datastore d :  datastores.values()) {
			// Groups by recovery point uri, so two datastores on point A and one on B give {A:
			// [d1, d2], B: [d3]}; a null uri forms its own group under the null key, and list
			// order follows HashMap iteration.
			List<Datastore> list = map.get(d.getRecoveryPointUri());
			if ( list == null ) {
				list = new ArrayList<Datastore>();
				map.put(d.getRecoveryPointUri(), list);
			}
			list.add(d);
		}
		
		return map;
	}

	@Override
	public Map<String, List<Datastore>> getDatastoresByMount() {

		Map<String, List<Datastore>> map = new HashMap<String,List<Datastore>>();
		
		for (Datastore d :  datastores.values()) {
			
			Datastore.Mounted mounted = d.getMounted();
			// Datastores without a mounted part, or whose mounted part has no volume key, are left
			// out of every group.
			if ( mounted == null ) {
				continue;
			}
			String volumeKey = mounted.getHypervisorVolumeKey();
			if ( volumeKey == null ) {
				continue;
			}
			
			List<Datastore> list = map.get(volumeKey);
			if ( list == null ) {
				list = new ArrayList<Datastore>();
				map.put(volumeKey, list);
			}
			list.add(d);
		}
		
		return map;
	}
}

/*
 * Holds the storage objects of one job session, kept in maps by key. These cover storages,
 * servers, snapshots, volumes, hosts, identity URLs, network interfaces and iSCSI targets. get
 * fetches the instance stored in the job session under RECOVERY_STORAGE, or creates and stores an
 * empty one, so the steps of a session share the same maps. Interfaces and targets are grouped
 * first by storage server key, and interfaces then by IP address. afterExecution releases the
 * storage connections.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageContext implements RecoveryContextObject {

	/**
	 * When set, afterExecution closes this instead of closing each storage's connections.
	 */
	private StorageSession storageSession;

	/**
	 * Keyed by Storage.getKey(); adding a storage with an existing key replaces the earlier one.
	 */
	private Map<String, Storage> storages = new HashMap<String, Storage>();
	
	private Map<String, String> storageIdentityUrls = new HashMap<String, String>();

	private Map<String, String> storageSshIdentityUrls = new HashMap<String, String>();

	private Map<String, StorageServer> storageServers = new HashMap<String, StorageServer>();

	private Map<String, StorageSnapshot> storageSnapshots = new HashMap<String, StorageSnapshot>();

	private Map<String, StorageVolume> storageVolumes = new HashMap<String, StorageVolume>();

	/**
	 * All NFS interfaces known per storage server. The used ones in the next map are listed ahead
	 * of these by getStorageNfsNetInterfaces.
	 */
	private Map<String, Map<String, StorageNetInterface>> storageNfsInterfaces = new HashMap<String, Map<String, StorageNetInterface>>();

	private Map<String, Map<String, StorageNetInterface>> storageUsedNfsInterfaces = new HashMap<String, Map<String, StorageNetInterface>>();

	private Map<String, Map<String, StorageNetInterface>> storageIscsiInterfaces = new HashMap<String, Map<String, StorageNetInterface>>();

	private Map<String, Map<String, StorageNetInterface>> storageFcInterfaces = new HashMap<String, Map<String, StorageNetInterface>>();

	private Map<String, Map<String, StorageNetInterface>> storageCifsInterfaces = new HashMap<String, Map<String, StorageNetInterface>>();

	private Map<String, StorageHost> storageHosts = new HashMap<String, StorageHost>();

	private Map<String, Map<String, StorageIscsiTarget>> storageIscsiTarget = new HashMap<String, Map<String, StorageIscsiTarget>>();

	/**
	 * Returns the session's shared instance. On first use it creates and stores an empty one, so
	 * later calls see the same object.
	 */
	public static StorageContext get(JobsessionContext jc) {
		StorageContext context = RecoveryContextUtil.get(jc, false, StorageContext.class);
		if (context == null) {
			context = new StorageContext();
			RecoveryContextUtil.set(jc, context);
		}
		return context;
	}

	public static void set(JobsessionContext jc, StorageContext context) {
		RecoveryContextUtil.set(jc, context);
	}

	@Override
	public String getKey() {
		return "RECOVERY_STORAGE";
	}

	@Override
	public void afterExecution(JobsessionContext jc) {
		// With a session, only the session is closed. Without one, each storage closes its own
		// connections.
		if (storageSession != null) {
			storageSession.close();		
		} else {
			for (Storage storage: storages.values()) {
				storage.closeConnections();
			}
		}
	}

	public StorageSession getStorageSession() {
		return storageSession;
	}

	public void setStorageSession(StorageSession storageSession) {
		this.storageSession = storageSession;
	}
	
	public Storage getStorage(String key) {
		return storages.get(key);
	}

	public void addStorages(Collection<Storage> storages) {
		for (Storage storage: storages) {
			this.storages.put(storage.getKey(), storage);
		}
	}
	
	public void addStorageIdentityUrl(String storageKey, String url) {
		storageIdentityUrls.put(storageKey, url);
	}

	public String getStorageIdentityUrl(String key) {
		return storageIdentityUrls.get(key);
	}
	
	public void addStorageSshIdentityUrl(String storageKey, String url) {
		storageSshIdentityUrls.put(storageKey, url);
	}

	public String getStorageSshIdentityUrl(String key) {
		return storageSshIdentityUrls.get(key);
	}

	public void addStorage(Storage storage) {
		this.storages.put(storage.getKey(), storage);		
	}
	
	public StorageServer getStorageServer(String key) {
		return storageServers.get(key);
	}
	
	public void addStorageServer(StorageServer storageServer) {
		storageServers.put(storageServer.getKey(), storageServer);
	}

	public StorageSnapshot getStorageSnapshot(String key) {
		return storageSnapshots.get(key);
	}
	
	public void addStorageSnapshot(StorageSnapshot storageSnapshot) {
		storageSnapshots.put(storageSnapshot.getKey(), storageSnapshot);
	}

	public StorageVolume getStorageVolume(String key) {
		return storageVolumes.get(key);
	}

	public Collection<StorageVolume> getStorageVolumes() {
		return storageVolumes.values();
	}

	public void addStorageVolume(StorageVolume storageVolume) {
		storageVolumes.put(storageVolume.getKey(), storageVolume);
	}

	/**
	 * Orders candidate NFS interfaces for a server. Used ones come first, then known ones whose IP
	 * matches a remote host in remoteHosts order, then the rest in HashMap order. With used {a},
	 * known {b, c} and remoteHosts [c], the result is [a, c, b].
	 */
	public Collection<StorageNetInterface> getStorageNfsNetInterfaces(String storageServerKey, String [] remoteHosts) {
		
		List<StorageNetInterface> niList = new ArrayList<StorageNetInterface>();
		
		Map<String, StorageNetInterface> usedNiMap = storageUsedNfsInterfaces.get(storageServerKey);
		if (usedNiMap != null) {
			niList.addAll(usedNiMap.values());
		}
		
		Map<String, StorageNetInterface> allNiMap = null;
		if (storageNfsInterfaces.containsKey(storageServerKey)) {
			// A copy is made so that removing matched hosts leaves the stored map intact.
			allNiMap = new HashMap<>(storageNfsInterfaces.get(storageServerKey));
		}
		if (allNiMap != null) {
			if (remoteHosts != null) {
				for (String remoteHost: remoteHosts) {
					StorageNetInterface ni = allNiMap.remove(remoteHost);
					if (ni != null) niList.add(ni);
				}
			}
			niList.addAll(allNiMap.values());
		}
		return niList;
	}
	
	public void addUsedStorageNfsNetInterface(String storageServerKey, StorageNetInterface ni) {
		addStorageNetInterface(storageUsedNfsInterfaces, storageServerKey, ni);
	}

	
	/**
	 * Creates the inner map for a new server key. An interface whose IP is already present
	 * replaces the earlier one.
	 */
	private static void addStorageNetInterface(Map<String, Map<String, StorageNetInterface>> storageInterfaces, String storageServerKey, StorageNetInterface storageInterface) {
		Map<String, StorageNetInterface> map = storageInterfaces.get(storageServerKey);
		if (map == null) {
			map = new HashMap<String, StorageNetInterface>();
			storageInterfaces.put(storageServerKey, map);
		}
		map.put(storageInterface.getIpAddress(), storageInterface);
	}

	public void addStorageNfsNetInterface(String storageServerKey, StorageNetInterface storageInterface) {
		addStorageNetInterface(storageNfsInterfaces, storageServerKey, storageInterface);
	}
	
	/**
	 * Without a group key, it returns the live values view of the server's map, or an empty list
	 * for an unknown server. With a group key, it builds a new list of interfaces whose group key
	 * matches ignoring case. Filtering dereferences each interface's group key, so that key must
	 * be set.
	 */
	private static Collection<StorageNetInterface> getStorageNetInterface(Map<String, Map<String, StorageNetInterface>> storageInterfaces, String storageServerKey, String serverGroupKey) {
		Collection<StorageNetInterface> all;
		Map<String, StorageNetInterface> map = storageInterfaces.get(storageServerKey);
		if (map == null) {
			all = new ArrayList<>(0);
		} else {
			all = map.values();
		}
		if (serverGroupKey != null) {
			List<StorageNetInterface> filtered = new ArrayList<StorageNetInterface>();
			for (StorageNetInterface nif : all) {
				String nifServerGroupKey = nif.getServerGroupKey();
				if (nifServerGroupKey.equalsIgnoreCase(serverGroupKey)) {
					filtered.add(nif);
				}
			}
			return filtered;
		}
		return all;
	}

	public Collection<StorageNetInterface> getStorageNfsNetInterface(String storageServerKey, String serverGroupKey) {
		return getStorageNetInterface(storageNfsInterfaces, storageServerKey, serverGroupKey);
	}

	public Collection<StorageNetInterface> getStorageIscsiNetInterface(String storageServerKey, String serverGroupKey) {
		return getStorageNetInterface(storageIscsiInterfaces, storageServerKey, serverGroupKey);
	}

	public Collection<StorageNetInterface> getStorageFcNetInterface(String storageServerKey, String serverGroupKey) {
		return getStorageNetInterface(storageFcInterfaces, storageServerKey, serverGroupKey);
	}
	
	public void addStorageIscsiNetInterface(String storageServerKey, StorageNetInterface storageNetInterface) {
		addStorageNetInterface(storageIscsiInterfaces, storageServerKey, storageNetInterface);
	}

	public void addStorageFcNetInterface(String storageServerKey, StorageNetInterface storageNetInterface) {
		addStorageNetInterface(storageFcInterfaces, storageServerKey, storageNetInterface);
	}

	public void addStorageCifsNetInterface(String storageServerKey, StorageNetInterface storageInterface) {
		addStorageNetInterface(storageCifsInterfaces, storageServerKey, storageInterface);
	}

	public Collection<StorageNetInterface> getStorageCifsNetInterface(String storageServerKey, String serverGroupKey) {
		return getStorageNetInterface(storageCifsInterfaces, storageServerKey, serverGroupKey);
	}

	public StorageHost getStorageHost(String key) {
		return storageHosts.get(key);
	}

	public void addStorageHost(StorageHost storageHost) {
		storageHosts.put(storageHost.getKey(), storageHost);
	}
	
	/**
	 * Null when no target was added for this server.
	 */
	public Map<String, StorageIscsiTarget> getIscsiTarget(String storageServerKey) {
		return storageIscsiTarget.get(storageServerKey);
	}
	
	/**
	 * Targets are grouped by server and keyed by their own key; the same key replaces the earlier
	 * target.
	 */
	public void addIscsiTarget(String storageServerKey, StorageIscsiTarget target) {
		Map<String, StorageIscsiTarget> map = storageIscsiTarget.get(storageServerKey);
		if (map == null) {
			map = new HashMap<String, StorageIscsiTarget>();
			storageIscsiTarget.put(storageServerKey, map);
		}
		map.put(target.getKey(), target);
	}
}

/*
 * Adapts a StorageProviderService to the StorageSession interface. Storages are resolved through
 * the service by type and numeric ID. From the returned Storage the code walks down to servers,
 * volumes, snapshots, LUNs, hosts, consistency groups and replication groups. Supported types are
 * fetched once in the constructor and cached, so the type lookups reflect only the providers
 * present at that moment. String storage IDs are parsed with Long.valueOf, and the lookups then go
 * through getStorageByType, which turns an empty result into StorageDoesNotExistException.
 * getStorageServerInfo also derives type, storage ID and server ID from the path of a node URL.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service.impl;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCreationException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTypeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageDoesNotExistException;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A session object for using a {@link StorageProviderService}.
 * 
 */
public class OsgiStorageProviderServiceSession implements StorageSession {

    /**
     * Every storage-level operation is delegated to this service; the constructor dereferences it
     * at once, so it must not be null.
     */
    private StorageProviderService service = null;
    /**
     * The constructor replaces this with the service's list, which then acts as the session's
     * fixed catalogue of types.
     */
    private List<StorageType> supportedTypes = new ArrayList<>();

    final private static Logger logger =
            LoggerFactory.getLogger(OsgiStorageProviderServiceSession.class);

    /**
     * DOT joins storage type and storage ID within a single URL path segment, and PATH_SEP splits
     * URL paths into segments.
     */
    private static final String DOT = ".";
	private static final String PATH_SEP = "/";

    /**
     * Create the session object.
     * 
     * @param service the service instance
     *  (cannot be null)
     */
    public OsgiStorageProviderServiceSession(

        StorageProviderService service)
    {

        this.service = service;
        // The types are snapshotted once; a provider that appears later is invisible to
        // getStorageTypes and getStorageType for this session.
        supportedTypes = service.findAllSupportedTypes();

    }

    /**
     * Get the storage object for a specific storage ID. The ID
     * (and not the storage name) will be used together with the
     * storage type to find the object. A
     * {@link StorageDoesNotExistException} exception will be thrown
     * if no such storage object exists.
     * 
     * @param id id for the storage object
     * @return found storage object
     *  (never returns null - exception is thrown instead)
     */
    private Storage getStorageByType(String type, final long id) {

        // The service returns an Optional; an empty one becomes StorageDoesNotExistException for
        // the ID, while an unsupported type still surfaces as the service's own exception.
        return service.findStorageByTypeAndId(type, id).orElseThrow(
                   new Optional.Supplier<StorageDoesNotExistException>() {

            @Override
            public StorageDoesNotExistException get() {
                // The ID parameter is final so this anonymous supplier can capture it.
                return StorageDoesNotExistException.forId(id);
            }

        });

    }

    /**
     * The server is resolved on the Storage object itself; this is the shared last step of every
     * server lookup in this class.
     */
    private StorageServer getStorageServer(
    		Storage storage,
    		String serverId) throws StorageConnectionException, StorageGetException {
    	return storage.getStorageServer(serverId);
    }

    /**
     * Collects the servers of every storage of the given type; per-server connection failures are
     * logged and skipped, so one unreachable server does not empty the whole result.
     */
    private StorageServer[] getStorageServersByType(
            String storageType)  throws StorageConnectionException, StorageGetException {
        List<StorageServer> servers = new ArrayList<StorageServer>();
        List<Storage> storages = service.findAllStoragesByType(storageType);
        for (Storage storage : storages) {
        	String[] serverIds = storage.getStorageServersIds();
        	for (String serverId: serverIds) {
        		try {
        			StorageServer server = storage.getStorageServer(serverId);
        			// Null servers are dropped, so the array holds only resolved servers.
        			if (null != server) {
        				servers.add(server);
        			}
        		}catch(StorageConnectionException ex) {
        			// The failure is logged and the loop goes on; a StorageGetException, in
        			// contrast, is not caught and ends the whole call.
        			logger.error("Failed to connect to storage server:" +ex.getLocalizedMessage());
        		}
        	}
        }
        // Passing a zero-length array lets toArray allocate one of the list's exact size.
        return servers.toArray(new StorageServer[0]);
    }

    private StorageServer getStorageServerByType(
    		String type,
    		String storageId,
            String id) throws StorageConnectionException, StorageGetException {
        // Long.valueOf throws NumberFormatException for a non-numeric ID; "12" becomes 12L, while
        // "abc" fails before the service is called.
        Storage storage = getStorageByType(type, Long.valueOf(storageId));
        return getStorageServer(storage, id);
    }

    public void close() {
        // nothing to do here
    }

    public StorageType[] getStorageTypes()
            throws StorageConnectionException, StorageGetException {
        // Returns the cached list as an array, without asking the service again.
        return supportedTypes.toArray(new StorageType[0]);
    }

    public StorageType getStorageType(String storageType)
            throws StorageConnectionException,
                    StorageTypeNotFoundException {
        // The first type in the cached order that accepts the name wins, so the list order decides
        // between types that accept the same name.
        for (StorageType type : supportedTypes) {
            if (type.accepts(storageType))
                return type;
        }
        // Reached only when no cached type accepts the name.
        throw new StorageTypeNotFoundException(null, null,
            "Storage type " + storageType + " does not exist.", null);
    }

    public Storage[] getStorages(String storageType, String siteId)
            throws StorageConnectionException, StorageGetException {
        // The site ID is wrapped in a Site, and the service picks the single provider for the
        // type.
        return service.findAllStoragesBySiteAndType(
            storageType, new Site(siteId)).toArray(new Storage[0]);
    }

    public Map<String, Storage> getStorages(String storageType)
            throws StorageConnectionException, StorageGetException {
        // Unlike the site-based variant, this returns the storages keyed by their ID.
        return toIdMap(service.findAllStoragesByType(storageType));
    }


    /**
     * Converts a list of storages to a map keyed by the storage ID.
     * 
     * @param storages a list of initial entries
     * @return a map of entries keyed by storage ID's
     */
    private static Map<String, Storage> toIdMap(List<Storage> storages) {

        Map<String, Storage> idMap = new HashMap<String, Storage>();
        for (Storage storage : storages) {
            // HashMap.put overwrites, so with two storages sharing ID "7" only the one later in
            // the list remains.
            idMap.put(storage.getId(), storage);
        }
        return idMap;

    }

    public Storage getStorage(Storage storage)
            throws StorageConnectionException, StorageGetException {
    	// Re-fetches by the storage's own type and ID, so the caller gets the object as the
    	// service now returns it.
    	return getStorage(storage.getStorageType(), storage.getId());
    }

    public Storage getStorage(
            String storageType, String storageId)
            throws StorageConnectionException, StorageGetException {
        return getStorageByType(storageType, Long.valueOf(storageId));
    }

    public Storage registerStorage(
            String storageType, StorageCreateParams storageCreateParams)
            throws StorageConnectionException,
                        StorageGetException,
                        StorageCreationException {
        // The service enforces the non-null create params and maps unexpected failures to its
        // generic service exception.
        return service.registerStorage(storageType, storageCreateParams);
    }

    public Storage updateStorage(
            String storageType,
            String storageId,
            StorageCreateParams storageCreateParams)
            throws StorageConnectionException,
                        StorageGetException,
                        StorageCreationException {
        // Delegated as is; a null update object is rejected by the service with
        // NullPointerException.
        return service.updateStorage(
            storageType, storageId, storageCreateParams);
    }

    public void deleteStorage(String storageType, String storageId)
            throws StorageConnectionException, StorageGetException {
        // Delegated as is; a missing storage surfaces as StorageDoesNotExistException from the
        // provider.
        service.deleteStorage(storageType, storageId);
    }

    public StorageServer getStorageServer(StorageServer server)
            throws StorageConnectionException, StorageGetException {
        // Re-resolves the server from the coordinates it carries rather than trusting the passed
        // instance.
        return getStorageServer(
            server.getStorageType(),
            server.getStorageId(),
            server.getId());
    }

    @Override
    public StorageServer getStorageServer(
    		String storageType,
    		String storageId,
            String id) throws StorageConnectionException, StorageGetException {
        // Resolves the storage first, so an unknown storage ID fails before any server is looked
        // up.
        return getStorageServerByType(storageType, storageId, id);
    }

    public StorageServer[] getStorageServers(String storageType)
        throws StorageConnectionException, StorageGetException {
    	 // Covers all storages of the type, not a single storage.
    	 return getStorageServersByType(storageType);
    }


    public StorageVolume getStorageVolume(StorageVolume volume)
            throws StorageConnectionException, StorageGetException,
                    StorageVolumeGetException,
                        StorageVolumeNotFoundException {
        // Unpacks the volume's coordinates and performs a fresh lookup through storage and server.
        return getStorageVolume(
            volume.getStorageType(),
        	volume.getStorageId(),
            volume.getStorageServerId(),
            volume.getId()
        );
    }

    public StorageVolume getStorageVolume(
            String storageType,
        	String storageId,
            String serverId,
            String volumeId)
            throws StorageConnectionException, StorageGetException,
                        StorageVolumeGetException,
                        StorageVolumeNotFoundException {
    	StorageServer server = getStorageServerByType(storageType, storageId, serverId);
        // The volume is taken from the resolved server; how a missing volume is reported is left
        // to the server.
        return server.getVolume(volumeId);
    }

    public StorageSnapshot getStorageSnapshot(StorageSnapshot snapshot)
            throws StorageConnectionException, StorageGetException,
                        StorageVolumeGetException,
                        StorageVolumeNotFoundException,
                        StorageSnaspshotGetException,
                        StorageSnapshotNotFoundException {
        return getStorageSnapshot(
            snapshot.getStorageType(),
            snapshot.getStorageId(),
            snapshot.getStorageServerId(),
            snapshot.getVolumeId(),
            snapshot.getId()
        );
    }

    public StorageSnapshot getStorageSnapshot(
            String storageType,
            String storageId,
            String serverId,
            String volumeId,
            String snapshotId)
            throws StorageConnectionException, StorageGetException,
                        StorageVolumeGetException,
                        StorageVolumeNotFoundException,
                        StorageSnaspshotGetException,
                        StorageSnapshotNotFoundException {
    	// Walks storage, then server, then volume, then snapshot; each step needs the object found
    	// by the step before it.
    	StorageServer server = getStorageServerByType(storageType, storageId, serverId);
        StorageVolume volume = server.getVolume(volumeId);
        return volume.getSnapshot(snapshotId);
    }

    public StorageLun getStorageLun(StorageLun lun)
            throws StorageConnectionException, StorageGetException,
                        StorageVolumeGetException,
                        StorageVolumeNotFoundException,
                        StorageLunGetException {
        return getStorageLun(
            lun.getStorageType(),
            lun.getStorageId(),
            lun.getStorageServerId(),
            lun.getVolumeId(),
            lun.getId()
        );
    }

    public StorageLun getStorageLun(
    		String storageType,
    		String storageId,
            String serverId,
            String volumeId,
            String lunId)
            throws StorageConnectionException, StorageGetException,
                        StorageVolumeGetException,
                        StorageVolumeNotFoundException,
                        StorageLunGetException {
        StorageServer server = getStorageServerByType(storageType, storageId, serverId);
        StorageVolume volume = server.getVolume(volumeId);
        // Matches on getLunId case-insensitively rather than on getId; the first match is
        // returned, and null when no LUN matches.
        for (StorageLun lun : volume.getLuns()) {
            if (lun.getLunId().equalsIgnoreCase(lunId)) {
                return lun;
            }
        }
        return null;
    }

    public StorageConsistencyGroup getStorageConsistencyGroup(
    		StorageConsistencyGroup cg)
            throws StorageConnectionException, StorageGetException,
                        StorageConsistencyGroupGetException {
        // Unpacks the group's coordinates and resolves it anew through storage and server.
        return getStorageConsistencyGroup(
            cg.getStorageType(),
            cg.getStorageId(),
            cg.getStorageServerId(),
            cg.getId()
        );
    }

    public StorageConsistencyGroup getStorageConsistencyGroup(
    		String storageType,
    		String storageId,
            String serverId, String cgId)
            throws StorageConnectionException, StorageGetException,
                        StorageConsistencyGroupGetException {
        StorageServer server = getStorageServerByType(storageType, storageId, serverId);
        return server.getConsistencyGroup(cgId);
    }

    public StorageReplicationGroup getStorageReplicationGroup(
    		String storageType,
    		String storageId,
            String serverId, StorageSession session, String replicationId)
            throws StorageConnectionException, StorageGetException,
                        StorageReplicationGetException {
        StorageServer server = getStorageServerByType(storageType, storageId, serverId);
        // The caller's session is handed on to the server together with the replication ID.
        return server.getStorageReplicationGroup(replicationId, session);
    }

    public List<Storage> findAllStorages() {
        // The service merges the storages of all providers and skips providers that return null.
        return service.findAllStorages();
    }

    public List<Storage> findAllStoragesBySite(String siteId) {
        // The site ID is wrapped in a Site; the service queries every provider, not just one type.
        return service.findAllStoragesBySite(new Site(siteId));
    }

	public List<StorageServer> getStorageServersByStorageTypeAndId(String type, long storageId) throws StorageConnectionException {
		// The storage ID is already a long here, so no string parsing takes place.
		Storage storage = getStorageByType(type, storageId);
		List<StorageServer> servers = storage.findAllServers();
		return servers;
	}

	public List<StorageVolume> findVolumesByStorageId(String storageType, String storageId) throws StorageConnectionException, StorageGetException, StorageVolumeGetException {
		List<StorageVolume> volumeList = new ArrayList<StorageVolume>();
		Storage storage = getStorageByType(storageType,Long.valueOf(storageId));
		// Servers are visited in ID order and their volumes appended; unlike
		// getStorageServersByType, a connection failure here aborts the whole call.
		for (String serverId: storage.getStorageServersIds()) {
			StorageServer server = getStorageServer(storage, serverId);
			StorageVolume[] volumes = server.getVolumes();
			volumeList.addAll(Arrays.asList(volumes));
		}
		return volumeList;
	}

	public List<StorageHost> findHostsByStorageId(String storageType, String storageId) throws StorageConnectionException, StorageGetException, StorageHostGetException {
		List<StorageHost> hostList = new ArrayList<StorageHost>();
		Storage storage = getStorageByType(storageType,Long.valueOf(storageId));
		// Same walk as the volume variant, collecting hosts from each server in turn.
		for (String serverId: storage.getStorageServersIds()) {
			StorageServer server = getStorageServer(storage, serverId);
			StorageHost[] hosts = server.getHosts();
			hostList.addAll(Arrays.asList(hosts));
		}
		return hostList;
	}

	public List<StorageLun> findLunsForHost(String storageType, String storageId, String serverId, String hostId) throws StorageConnectionException, StorageGetException, StorageHostGetException {
		List<StorageLun> luns = new ArrayList<StorageLun>();
		// Goes through the public three-argument lookup, so the storage must exist or
		// StorageDoesNotExistException is thrown.
		StorageServer server = getStorageServer(storageType,storageId,serverId);
		if (server!=null) {
			StorageHost[] hosts = server.getHosts();
			for (StorageHost host: hosts) {
				// Only LUNs mapped to the requested host are added.
				if (hostId != null && hostId.equals(host.getId())) {
					luns.addAll(host.getMappedLuns());
				}
			}
		}
		return luns;
	}

	/**
	 * A path "/a/b/c/d" splits into "", "a", "b", "c", "d", so index 3 yields "c"; fewer segments
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private String getStorageId(String url) throws MalformedURLException {
		URL httpsUrl = new URL(url);
		String path = httpsUrl.getPath();
		String[] pathComps = path.split(PATH_SEP);
		//0th element is empty
		return pathComps[3];
	}

	/**
	 * With the same split, index 2 yields the second real path segment, "b" in the "/a/b/c/d"
	 * example.
	 */
	private String getStorageTypeFromUrl(String url) throws MalformedURLException {
		URL httpsUrl = new URL(url);
		String path = httpsUrl.getPath();
		String[] pathComps = path.split(PATH_SEP);
		//0th element is empty
		return pathComps[2];
	}

	/**
	 * For "/p/STORAGE/t.5" the type is "t", the ID "5" and the server ID null; for
	 * "/p/STORAGE/t/5/q/s1" they are "t", "5" and "s1"; any other second segment uses segments 2
	 * and 3 as type and ID.
	 */
	public StorageServer getStorageServerInfo(String nodeUrl) throws MalformedURLException, StorageConnectionException, StorageGetException {
		// find the storage type, id, and serverId first
		StorageSession storageSession = service.createSession();
		String storageType = getStorageTypeFromUrl(nodeUrl);
		String storageId = getStorageId(nodeUrl);
		String serverId= null;

		// compareToIgnoreCase returning 0 means the match ignores case, so "storage" also takes
		// this branch.
		if ((storageType != null) &&
				(storageType.compareToIgnoreCase("STORAGE") == 0)) {
			// if storageType is STORAGE, find the
			// type, storage id and serverid from the path
			String path = new URL(nodeUrl).getPath();
			String[] pathComps = path.split(PATH_SEP);
			// Segment 3 holds either the type and ID joined by a dot or the bare type.
			storageType = pathComps[3];
			if (storageType.contains(DOT)) {
				// no serverId in path, type and storage id
				// are joined by a dot; leave serverId null
				int ind = storageType.indexOf(DOT);
				storageId = storageType.substring(ind+1);
				storageType = storageType.substring(0,ind);
			} else {
				// serverId present in path
				storageId = pathComps[4];
				// Segment 5 is skipped; the server ID is read from segment 6.
				serverId = pathComps[6];
			}
		}
		StorageServer node = storageSession.getStorageServer(storageType, storageId, serverId);
		return node;
	}

}

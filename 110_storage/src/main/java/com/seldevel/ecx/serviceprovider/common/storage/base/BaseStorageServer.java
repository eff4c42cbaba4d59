/*
 * Gives storage-server objects a shared base that records where the server sits in a path
 * hierarchy. Its five constructors all chain into the last one. That constructor passes the object
 * type, key, id, name and storage type to the path-object superclass and stores the parent.
 * getPathParent returns that stored parent. The constructors and getPathParent are the only
 * members that do not throw UnsupportedOperationException. Each capability flag and each volume,
 * LUN, pool, host, target, consistency-group and replication operation throws until a subclass
 * overrides it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;

import java.util.Map;

public abstract class BaseStorageServer extends BaseStoragePathObject
   implements StorageServer
{

	/**
	 * The container of this server in the path hierarchy. It is set once by the full constructor
	 * and is null when the server is built through a constructor that takes no parent.
	 */
	private final StoragePathObject parent;

	/**
	 * Delegates to the full constructor with the object type fixed to SERVER, keeping the given
	 * parent.
	 */
	public BaseStorageServer(final StoragePathObject givenParent,
	   final String givenUniqueKey, final String serverId,
	   final String serverName, final String givenStorageType) {
		this(givenParent,
		   com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType.SERVER,
		   givenUniqueKey, serverId, serverName, givenStorageType);
	}

	/**
	 * Reads parent, server id and server name from the request. It passes the fixed string
	 * "server" as the unique key and storageName as the storage type. For example, a request with
	 * id "A1" and name "array" gives key "server", id "A1" and name "array". The call then chains
	 * through the parent-taking SERVER constructor.
	 */
	public BaseStorageServer(final StorageServerRequest storageServerRequest,
	   final String storageName) {
		this(storageServerRequest.getParent(), "server",
		   storageServerRequest.getServerId(),
		   storageServerRequest.getServerName(), storageName);
	}

	/**
	 * Has no parent argument. It forwards with type SERVER to the next constructor, which supplies
	 * null, so getPathParent returns null for servers built this way.
	 */
	public BaseStorageServer(final String uniqueKey, final String serverId,
	   final String serverName, final String storageType) {
		this(com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType.SERVER,
		   uniqueKey, serverId, serverName, storageType);
	}

	/**
	 * Lets a subclass choose an object type other than SERVER while still having no parent.
	 */
	public BaseStorageServer(
	   final com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType storageObjectType,
	   final String uniqueKey, final String serverId, final String serverName,
	   final String storageType) {
		this(null, storageObjectType, uniqueKey, serverId, serverName,
		   storageType);
	}

	/**
	 * Every other constructor ends here. It is the only one that calls the superclass and assigns
	 * parent, so initialization added here covers all five entry paths.
	 */
	public BaseStorageServer(final StoragePathObject givenParent,
	   final com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType storageObjectType,
	   final String uniqueKey, final String serverId, final String serverName,
	   final String storageType) {
		super(storageObjectType, uniqueKey, serverId, serverName, storageType);
		parent = givenParent;
	}

	/**
	 * The capability flags throw instead of returning false. A caller cannot treat an
	 * un-overridden flag as a negative answer, so a subclass overrides each flag it is asked
	 * about.
	 */
	@Override
	public boolean supportsReplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsVolumeReplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsConsistencyGroupReplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsNewSnapshotReplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsExistingSnapshotReplication() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsReplicationToItself() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsDeleteFromSnapshotGroup() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean supportsPersistentConsistencyGroup() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Network interfaces are returned as an array, so an override decides what an empty result
	 * looks like.
	 */
	@Override
	public StorageNetInterface[] getNetInterfaces()
	   throws StorageConnectionException, StorageNetInterfaceGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Volume lookup by id and the map-based create and update calls throw here for any argument.
	 * The maps are never read in this class.
	 */
	@Override
	public StorageVolume getVolume(String volumeId,
	   StorageVolumeParams getParams) throws StorageConnectionException,
	   StorageVolumeGetException, StorageVolumeNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume createVolume(
	   final Map<String, Object> createPropertyMap)
	      throws StorageConnectionException, StorageVolumeCreateException,
	      StorageVolumeNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume updateVolume(final String volumeId,
	   final Map<String, Object> updatePropertyMap)
	      throws StorageConnectionException, StorageVolumeUpdateException,
	      StorageVolumeNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams getParams)
	   throws StorageConnectionException, StorageVolumeGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Three createVolume overloads take a size, a source volume to copy from, or a size together
	 * with sizeBlocks. sizeBlocks is a boxed Long, so null is a possible value there. All of them
	 * throw here, as does the map form above.
	 */
	@Override
	public StorageVolume createVolume(String name, long size,
	   String[] storagePools) throws StorageConnectionException,
	   StorageVolumeCreateException, StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume createVolume(String name,
	   StorageVolume sourceVolume, String[] storagePools)
	      throws StorageConnectionException, StorageVolumeCreateException,
	      StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume createVolume(String name, long size,
	   Long sizeBlocks, String[] storagePools)
	      throws StorageConnectionException, StorageVolumeCreateException,
	      StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * LUN and storage pool listing, and lookup of a single pool by identifier, each throw until
	 * overridden.
	 */
	@Override
	public StorageLun[] getLuns(StorageLunGetParams getParams)
	   throws StorageConnectionException, StorageLunGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StoragePool[] getStoragePools()
	   throws StorageConnectionException, StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StoragePool getStoragePool(String storagePoolIdentifier) throws StorageConnectionException, StoragePoolGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Host lookup by protocol priority and initiator lists is an overload of getHost. The
	 * one-string getHost further down looks a host up by id. Java picks between them by argument
	 * count.
	 */
	@Override
	public StorageServer.GetHostResult getHost(StorageServer.ProtocolPriority priority,
	   String[] fibreChannelInitiators, String[] iscsiInitiators,
	   String hostGroupKey, String hostName) throws StorageConnectionException, StorageHostGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The NFS, iSCSI and transport encryption checks throw rather than reporting false, like the
	 * capability flags.
	 */
	@Override
	public boolean isNfsServiceEnabled() throws StorageConnectionException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isIscsiServiceEnabled() throws StorageConnectionException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Plain and replication consistency groups are created, listed and looked up through separate
	 * methods. Each one throws here.
	 */
	@Override
	public StorageConsistencyGroup createConsistencyGroup(
	   String consistencyGroupName, String storagePool) throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup createReplicationConsistencyGroup(
	   String consistencyGroupName, StorageServer targetServer) throws StorageConnectionException, StorageConsistencyGroupCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup[] getConsistencyGroups(
	   boolean getSnapshots) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup[] getReplicationConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(
	   String consistencyGroupIdentifier) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroup(
	   String groupId) throws StorageConnectionException, StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The return type narrows to the server catalog class, and an override must keep it.
	 */
	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageConsistencyGroup getReplicationConsistencyGroupByName(
	   String consistencyGroupName) throws StorageConnectionException, 
	   StorageConsistencyGroupGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Takes a session alongside the replication id. Both are ignored here, because the method
	 * throws first.
	 */
	@Override
	public StorageReplicationGroup getStorageReplicationGroup(
	   final String replicationId, final StorageSession storageSession) throws
	   StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The map-based host create and update calls, and host lookup by id and listing, each throw
	 * until overridden.
	 */
	@Override
    public StorageHost createHost(Map<String, Object> createPropertyMap) throws StorageConnectionException, StorageHostCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost updateHost(String hostId, Map<String, Object> updatePropertyMap) throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost getHost(String hostId) throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageHost[] getHosts() throws StorageConnectionException, StorageHostGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * iSCSI target listing throws here like the other queries.
     */
    @Override
    public StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * A capability flag declared with no checked exceptions. It throws like the others.
     */
    @Override
    public boolean supportsSingleConsistencyGroupPerController() {
        throw new UnsupportedOperationException();
    }

	/**
	 * Returns the stored parent unchanged, which is null for parentless construction paths.
	 */
	@Override
	public StoragePathObject getPathParent() {
		return parent;
	}

}

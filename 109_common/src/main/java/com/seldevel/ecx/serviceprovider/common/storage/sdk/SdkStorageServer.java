/*
 * Adapts one storage subsystem, reached through an SDK connection, to the StorageServer interface.
 * Volume, batch-volume and snapshot lookups, volume creation and clone-from-snapshot each build a
 * VolumeClient or SnapshotClient on the shared connection. They wrap the client objects they get
 * back in SdkStorageVolume or snapshot wrappers, and route every failure through
 * StorageExceptionFactory so callers see the storage exception types the interface declares.
 * Capability and service questions are answered from the StorageSupportSummary captured at
 * construction, with no remote call. Many of the other operations throw
 * UnsupportedOperationException, return fixed values such as null, false or an empty collection,
 * or do nothing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.SnapshotGetParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLunGetParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.StorageInfo;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.StorageSupportSummary;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Subsystem;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Volume;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.VolumeCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageBatchGet;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.SyncStorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storagesdk.exception.StorageExceptionFactory;
import com.google.common.collect.Lists;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no mutable state: the storage, connection, subsystem id and support summary are all fixed
 * at construction. A new client is built per call, so calls do not share client state.
 */
public class SdkStorageServer extends SdkBaseStoragePathObject implements StorageServer{
   
   private final static Logger logger = LoggerFactory.getLogger(SdkStorageServer.class);

   /**
    * Owning storage; passed to the base class as well and used for getStorageName.
    */
   private final Storage storage;
   /**
    * Shared SDK connection that every VolumeClient and SnapshotClient in this class is built on.
    */
   private final Connection connection;
   /**
    * Subsystem scope passed to per-subsystem client queries. It is null when the object is built
    * from StorageInfo, and those queries then receive a null subsystem.
    */
   private final String subsystemId;
   /**
    * Capability snapshot read by every supports and is*Enabled method and by the batch size and
    * name-length limits. It is never refreshed, so answers reflect the state at construction.
    */
   private final StorageSupportSummary supportSummary;
   
   /**
    * Keeps the object id separate from subsystemId, because the StorageInfo path uses the storage
    * id as the object id while having no subsystem to scope queries.
    */
   private SdkStorageServer(Storage storage, Connection connection, String id, String name, 
         String subsystemId, StorageSupportSummary supportSummary) {
      super(storage, StorageObjectType.SERVER, id, name);
      this.storage = storage;
      this.connection = connection;
      this.subsystemId = subsystemId;
      this.supportSummary = supportSummary;
   }

   /**
    * Uses the subsystem id twice: as the base object id, and as the scope for volume and snapshot
    * queries.
    */
   public SdkStorageServer(Storage storage, Connection connection, Subsystem subsystem) {
      this(storage, connection, subsystem.getSubsystemId(), subsystem.getName(), subsystem.getSubsystemId(),
            subsystem.getSupportSummary());
   }

   /**
    * Takes id and name from the storage itself rather than from storageInfo, and only the support
    * summary from storageInfo. subsystemId is left null.
    */
   public SdkStorageServer(Storage storage, Connection connection, StorageInfo storageInfo) {
      this(storage, connection, storage.getId(), storage.getName(), null, storageInfo.getSupportSummary());
   }
   
   @Override
   public Connection getConnection() {
      return this.connection;
   }

   @Override
   public String getStorageName() {
      return storage.getName();
   }

   /**
    * Like the other supports methods below, this reads the cached summary and makes no call over
    * the connection.
    */
   @Override
   public boolean supportsReplication() {
      return supportSummary.supportsReplication();
   }

   @Override
   public boolean supportsVolumeReplication() {
      return supportSummary.supportsVolumeReplication();
   }

   @Override
   public boolean supportsConsistencyGroupReplication() {
      return supportSummary.supportsConsistencyGroupReplication();
   }

   @Override
   public boolean supportsNewSnapshotReplication() {
      return supportSummary.supportsNewSnapshotReplication();
   }

   @Override
   public boolean supportsExistingSnapshotReplication() {
      return supportSummary.supportsExistingSnapshotReplication();
   }

   @Override
   public boolean supportsReplicationToItself() {
      return supportSummary.supportsReplicationToItself();
   }

   @Override
   public boolean supportsDeleteFromSnapshotGroup() {
      return supportSummary.supportsDeleteFromSnapshotGroup();
   }

   @Override
   public boolean supportsPersistentConsistencyGroup() {
      return supportSummary.supportsPersistentConsistencyGroup();
   }

   /**
    * Returns an empty array rather than null, so callers can iterate the result without a null
    * check.
    */
   @Override
   public StorageNetInterface[] getNetInterfaces()
         throws StorageConnectionException, StorageNetInterfaceGetException {
      return new StorageNetInterface[0];
   }

   /**
    * A null params object is allowed and leaves both partner id and volume type null for the
    * client call.
    */
   @Override
   public SdkStorageVolume getVolume(String volumeId,
         StorageVolumeParams params)
               throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
      Volume volume;
      String partnerId = null;
      String volumeType = null;
      
      if (params != null) {
         partnerId = params.getCloudPartnerId();
         volumeType = params.getVolumeType();
      }
      
      // The NotFoundRestException catch comes before the general catch so a missing volume
      // surfaces as StorageVolumeNotFoundException. Anything else, including failures while
      // wrapping the result, becomes StorageVolumeGetException.
      try {
	      VolumeClient client = new VolumeClient( connection );
	      volume = client.get(partnerId, subsystemId, volumeId, volumeType);
	      return new SdkStorageVolume(this, volume);
      } catch (NotFoundRestException e) {
         throw StorageExceptionFactory.get(this, e, StorageVolumeNotFoundException.class);
      } catch (Exception e) {
    	  // throwEx is used in return position so its generic result satisfies the method's
    	  // declared return type.
    	  return StorageExceptionFactory.throwEx(this, e, StorageVolumeGetException.class);
      }
   }
	
   /**
    * Only the StorageVolumeCreateParams overload further down creates volumes. This map form and
    * the other createVolume overloads throw instead.
    */
   @Override
   public StorageVolume createVolume(Map<String, Object> createParams)
               throws StorageConnectionException, StorageVolumeCreateException, StorageVolumeNotFoundException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StorageVolume updateVolume(String volumeId,
         Map<String, Object> updateParams)
               throws StorageConnectionException, StorageVolumeUpdateException, StorageVolumeNotFoundException {
		   throw new UnsupportedOperationException();
   }
   
   /**
    * Lists all volumes of this subsystem, filtered by the optional partner id and volume type, and
    * wraps each in SdkStorageVolume. The array has exactly one entry per volume the client
    * returned. Unlike getVolume, a not-found response is not singled out and becomes
    * StorageVolumeGetException like any other failure.
    */
   @Override
   public StorageVolume[] getVolumes(StorageVolumeParams params)
         throws StorageConnectionException, StorageVolumeGetException {
      List<Volume> volumes;
      String partnerId = null;
      String volumeType = null;
      
      if (params != null) {
         partnerId = params.getCloudPartnerId();
         volumeType = params.getVolumeType();
      }
      
      try {
         VolumeClient client = new VolumeClient( connection );
         volumes = client.get(partnerId, subsystemId, volumeType);
         List<StorageVolume> list = new ArrayList<>(volumes.size());
         for (Volume volume: volumes) {
            list.add(new SdkStorageVolume(this, volume));
         }
         return list.toArray(new StorageVolume[list.size()]);
      }
      catch(Exception ex) {
         return StorageExceptionFactory.throwEx(this, ex, StorageVolumeGetException.class);
      }
   }

   /**
    * Returns one result per distinct requested id. Ids the storage returned carry a wrapped
    * volume; the rest carry the message "Volume not found". Found entries come first in query
    * order, then missing ones in HashSet order, so the output does not follow the input order. The
    * chunked query passes the partner id but neither subsystemId nor volumeType. Any failure,
    * including a null id list, maps to StorageVolumeGetException.
    */
   @Override
   public List<StorageBatchGet.Result<StorageVolume>> getVolumesBatch(List<String> volumeIds,
         StorageVolumeParams params)
         throws StorageConnectionException, StorageVolumeGetException {
      List<Volume> volumes;
      String partnerId = null;
      String volumeType = null;
      
      if (params != null) {
         partnerId = params.getCloudPartnerId();
         volumeType = params.getVolumeType();
      }
      
      try {
         // Deduplicates the ids, so asking for "a", "a", "b" issues at most two ids and yields two
         // results. The same set later tracks which ids are still unanswered.
         Set<String> volumeIdSet = new HashSet<>(volumeIds);
         VolumeClient client = new VolumeClient(connection);
         volumes = new ArrayList<>();
         // Chunk size comes from the summary's string limit, or 200 when none is given. A
         // non-numeric string makes parseInt throw, and a value of zero or less makes
         // Lists.partition throw. Both go through the catch below as StorageVolumeGetException.
         Integer batchSize = (supportSummary.getMaxBatchQuerySize() != null) ? Integer.parseInt(supportSummary.getMaxBatchQuerySize()) : 200;
         // Example: 450 distinct ids with no limit give chunks of 200, 200 and 50, so three query
         // calls.
         List<List<String>>volumeChunks = Lists.partition(new ArrayList<>(volumeIdSet), batchSize);
         for (List<String> volumeChunk : volumeChunks) {
            volumes.addAll(client.query(partnerId, volumeChunk));
         }
         // Sized for the distinct ids. If the storage returns extra or repeated volumes, the list
         // simply grows past that.
         List<StorageBatchGet.Result<StorageVolume>> list = new ArrayList<>(volumeIdSet.size());
         for (Volume volume : volumes) {
            String volumeId = volume.getVolumeId();
            list.add(new StorageBatchGet.Result<>(volumeId, new SdkStorageVolume(this, volume), null));
            // Removing each answered id leaves the set holding only the ids the storage did not
            // return. Removing an id that was never requested has no effect.
            volumeIdSet.remove(volumeId);
         }
         // Each id still left in the set was not returned by any chunk, so it gets an empty result
         // with a message instead of a volume.
         for (String volumeId : volumeIdSet) {
            list.add(new StorageBatchGet.Result<>(volumeId, null, "Volume not found"));
         }
         return list;
      }
      catch(Exception ex) {
         return StorageExceptionFactory.throwEx(this, ex, StorageVolumeGetException.class);
      }
   }
   
   @Override
   public List<StorageVolume> getPartnerVolumes(String partnerType)
         throws StorageVolumeGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StorageVolume createVolume(String name, long size,
         String[] storagePoolIds)
               throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StorageVolume createVolume(String name, StorageVolume srcVolume,
         String[] storagePoolIds)
               throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		   throw new UnsupportedOperationException();
   }

   @Override
   public StorageVolume createVolume(String name, long size, Long sizeBlocks,
         String[] storagePoolIds)
               throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
		   throw new UnsupportedOperationException();
   }

   @Override
   public StorageLun[] getLuns(StorageLunGetParams storageLunsParams)
         throws StorageConnectionException, StorageLunGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StoragePool[] getStoragePools()
         throws StorageConnectionException, StoragePoolGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StoragePool getStoragePool(String storagePoolId)
         throws StorageConnectionException, StoragePoolGetException {
		   throw new UnsupportedOperationException();
   }

   @Override
   public StorageReplicaPartner getStoragePeer(String storagePartnerId,
         String partnerType)
               throws StorageConnectionException, StoragePoolGetException {
	      throw new UnsupportedOperationException();
   }

   @Override
   public String addCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
      throw new UnsupportedOperationException();
   }

   @Override
   public String updateCloudPartner(StorageCloudPartnerInfo info) throws StorageException {
      throw new UnsupportedOperationException();
   }

   @Override
   public GetHostResult getHost(ProtocolPriority priority,
         String[] fcInitiators, String[] iScsiInitiators,
         String serverGroupKey, String name)
               throws StorageConnectionException, StorageHostGetException {
	   throw new UnsupportedOperationException();
   }

   /**
    * Answered from the cached summary. The connection is not used, despite the declared connection
    * exception.
    */
   @Override
   public boolean isNfsServiceEnabled() throws StorageConnectionException {
      return supportSummary.isNfsServiceEnabled();
   }

   @Override
   public boolean isIscsiServiceEnabled() throws StorageConnectionException {
      return supportSummary.isIscsiServiceEnabled();
   }

   /**
    * Fixed answer, not read from the summary or the storage.
    */
   @Override
   public boolean isTransportEncryptionEnabled() throws StorageConnectionException {
      return false;
   }

   @Override
   public StorageConsistencyGroup createConsistencyGroup(
         String consistencyGroupName, String poolName)
               throws StorageConnectionException,
         StorageConsistencyGroupCreateException {
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public StorageConsistencyGroup createReplicationConsistencyGroup(
         String consistencyGroupName, StorageServer targetServer)
               throws StorageConnectionException,
         StorageConsistencyGroupCreateException {
		   throw new UnsupportedOperationException();
   }

   @Override
   public StorageConsistencyGroup[] getConsistencyGroups(boolean getSnapshots)
         throws StorageConnectionException, StorageConsistencyGroupGetException {
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public StorageConsistencyGroup[] getReplicationConsistencyGroups()
         throws StorageConnectionException, StorageConsistencyGroupGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StorageConsistencyGroup getConsistencyGroup(String cgIdOrName)
         throws StorageConnectionException, StorageConsistencyGroupGetException {
	   throw new UnsupportedOperationException();
   }
   
   @Override
   public StorageConsistencyGroup getReplicationConsistencyGroup(String groupId)
               throws StorageConnectionException, StorageConsistencyGroupGetException {
		   throw new UnsupportedOperationException();
   }

   /**
    * Builds the catalog form of this server from this object and the owning storage, passing null
    * as the middle argument.
    */
   @Override
   public PluginStorageCatalogServer getCatalogObject() {
      return StorageCatalogUtil.getServerCatalogObject(this, null, getStorage());
   }
   
   @Override
   public StorageConsistencyGroup getReplicationConsistencyGroupByName(
         String groupName)
               throws StorageConnectionException, StorageConsistencyGroupGetException {
	   throw new UnsupportedOperationException();
   }

   @Override
   public StorageReplicationGroup getStorageReplicationGroup(
         String replicationId, StorageSession session)
               throws StorageConnectionException, StorageReplicationGetException {
	      throw new UnsupportedOperationException();
   }
   
   @Override
	public StorageHost createHost(Map<String, Object> createParams)
			throws StorageConnectionException, StorageHostCreateException {
		   throw new UnsupportedOperationException();
	}

	@Override
	public StorageHost updateHost(String hostId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageHostUpdateException, StorageHostNotFoundException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageHost getHost(String hostId)
			throws StorageConnectionException, StorageHostGetException, StorageHostNotFoundException {
				throw new UnsupportedOperationException();
	}

	@Override
	public StorageHost[] getHosts()
			throws StorageConnectionException, StorageHostGetException {
				throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean supportsSingleConsistencyGroupPerController(){
	   return supportSummary.supportsSingleConsistencyGroupPerController();
	}
	
	@Override
	public boolean supportsCompulsorySrcReplicationSnapshot(){
	   return supportSummary.supportsCompulsorySourceReplicationSnapshot();
	}

    /**
     * Always false, whatever id is given; no lookup is made.
     */
    @Override
    public boolean checkIsIncrementalConsistencyGroup(String storageCgId) {
        return false;
    }

    /**
     * Fetches the snapshot within this subsystem and then tries to attach its parent volume. The
     * snapshot id is first passed through SdkStorageUtil.getId before the client call. Only
     * failures of the snapshot fetch itself reach the outer catches. A NotFoundRestException there
     * becomes StorageSnapshotNotFoundException, and anything else becomes
     * StorageSnapshotGetException.
     */
    @Override
    public StorageSnapshot getSnapshot(String snapshotId, SnapshotGetParam snapshotParams)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        Snapshot snapshot;
        SdkStorageVolume volume; 
        String partnerId = null;
        
        if (snapshotParams != null) {
           partnerId = snapshotParams.getPartnerId();
        }
        
        try {
            SnapshotClient client = new SnapshotClient(connection);
            String id = SdkStorageUtil.getId(snapshotId);
            snapshot = client.get(partnerId, subsystemId, null, id, false);
            try {
                // The volume lookup reuses the snapshot's partner id but sets no volume type.
                StorageVolumeParams volumeParams = new StorageVolumeParams();
                volumeParams.setCloudPartnerId(partnerId);
                //attempt to retrieve volume, fall back to a snapshot without volume
                volume = getVolume(snapshot.getVolumeId(), volumeParams);
                return new SdkStorageSnapshot(volume, snapshot);
            } catch(Exception e) {
                return new SdkNoVolumeStorageSnapshot(this, snapshot);
            }
        } catch (NotFoundRestException e) {
            throw StorageExceptionFactory.get(this, e, StorageSnapshotNotFoundException.class);
        } catch (Exception e) {
            return StorageExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
        }
    }

   /**
    * Lists snapshots with a null argument to getAll, so the list is not scoped by subsystemId.
    * Each snapshot is wrapped without its volume, so listing makes no per-snapshot volume call.
    * Any failure becomes StorageSnapshotGetException.
    */
   @Override
   public List<StorageSnapshot> getStorageSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
      try {
         List<StorageSnapshot> snapshots = new ArrayList<>();
         SnapshotClient client = new SnapshotClient(connection);
         List<Snapshot> snaps = client.getAll(null);
         for( Snapshot snap: snaps ) {
            snapshots.add(new SdkNoVolumeStorageSnapshot(this, snap));
         }
         return snapshots;
      } catch (Exception e) {
         return StorageExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
      }   			
   }
   

   @Override
   public boolean supportSeparateSourceDestinationCG() {
      return supportSummary.supportSeparateSourceDestinationConsistencyGroup();
   }

   @Override
   public boolean supportsReplicationCGNameRestrictions() {
      return supportSummary.supportsReplicationConsistencyGroupNameRestrictions();
   }
   
   /**
    * Returns null for any prefix, so callers get no formatted name from this server.
    */
   @Override
   public String formatReplicationCGName(String repCgPrefix) {
      return null;
   }

    /**
     * Returns null rather than an empty array, unlike getNetInterfaces, so callers must check for
     * null before iterating.
     */
    @Override
    public StorageIscsiTarget[] getIscsiTargets() throws StorageConnectionException, StorageTargetGetException {
        return null;
    }

   @Override
   public StorageReplicaPartner[] getReplicaPartners(String partnerType) throws StorageConnectionException, StorageException {
      throw new UnsupportedOperationException();
   }

    /**
     * Returns null for every object type and id.
     */
    @Override
    public String getObjectCatalogPk(String objType, String objId) {
        return null;
    }

	@Override
	public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
		throw new UnsupportedOperationException();
	}

    @Override
    public Optional<File> downloadLogsTo(Path targetDirectory, String filename) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<File> downloadLogsInRangeTo(long start, long end, Path targetDirectory, String filename) {
        throw new UnsupportedOperationException();
    }

    /**
     * Makes no call to the storage and returns null, so callers of this overload get no updated
     * volume.
     */
    @Override
    public StorageVolume updateVolume(String volumeId, StorageVolumeUpdateParam updateParams)
            throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
        return null;
    }

    /**
     * Creates a volume from typed parameters with a null first argument to the client and no
     * subsystem set, unlike createVolumeFromSnapshot. Example: name "vol1", null type and size 0
     * send a request that carries only the name.
     */
    @Override
    public StorageVolume createVolume(StorageVolumeCreateParams createParams) throws StorageVolumeCreateException{
        Volume volume;
        StorageVolume storageVolume;
        try {
            VolumeClient client = new VolumeClient( connection );
            VolumeCreateParam params = new VolumeCreateParam();
            // This throw sits inside the try, so it reaches the catch below and passes through
            // StorageExceptionFactory like any client failure.
            if (createParams.getName() == null) {
                throw new StorageVolumeCreateException( "Create volume Paramerter missing : name is null"); 
            }
            params.setName(createParams.getName());
            // Type is copied only when given, so a null type leaves the request's type unset.
            if (createParams.getVolumeType() != null) {
                params.setType(createParams.getVolumeType());
            }
            
            // A size of zero is treated as not given and leaves the request's size unset rather
            // than sending 0.
            if (createParams.getSize() != 0) {
                params.setSize(createParams.getSize());
            }
            volume = client.create(null, params);
            storageVolume = new SdkStorageVolume(this, volume);
        } catch (Exception e) {
            return StorageExceptionFactory.throwEx(this, e, StorageVolumeCreateException.class);
        }
        return storageVolume;
    }

    /**
     * Returns an empty list rather than null, so callers can iterate it directly.
     */
    @Override
    public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
        return Collections.emptyList();   
    }

    /**
     * Returns null for any id, so callers find no throttle here.
     */
    @Override
    public StorageThrottle getStorageThrottle(String throttleId) throws StorageThrottleException {
        return null; 
    }

    /**
     * Does nothing; no request reaches the storage.
     */
    @Override
    public void updateStorageThrottle(String throttleId, StorageThrottleParam storageThrottleParam)
            throws StorageThrottleException {
    }

    /**
     * Returns null and creates nothing.
     */
    @Override
    public StorageThrottle createStorageThrottle(StorageThrottleParam storageThrottleParam)
            throws StorageThrottleException {
        return null;
    }

    /**
     * Does nothing for any id.
     */
    @Override
    public void deleteStorageThrottle(String thorttleId) throws StorageThrottleException {
    }

    /**
     * Returns null for any path parameters.
     */
    @Override
    public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) throws StorageFolderPathException {
        return null;
    }

    /**
     * Does nothing; no partner is removed.
     */
    @Override
    public void deletePartner(String partnerId, String partnerType) {
    }

    /**
     * Returns null and registers nothing, as does updateArchivePartner below.
     */
    @Override
    public String addArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
        return null;
    }

    @Override
    public String updateArchivePartner(StorageCloudPartnerInfo info) throws StorageException {
        return null;
    }

    /**
     * Does nothing with either key.
     */
    @Override
    public void deleteVolumeAndSnapshot(String volumeKey, String snapshotKey) {
    }

    /**
     * Fixed false, not read from the summary.
     */
    @Override
    public boolean logDownloadLogs() {
        return false;
    }

    /**
     * Creates the clone directly from the snapshot in a single create call and wraps the result in
     * a SyncStorageVolumeCloneTask, whose input is complete once this method returns. cloneName is
     * what the storage sees, while volumeName is handed only to the task. serverGroupKeys,
     * isInstantSplit, paths and retrievalTier are not used. Any failure becomes
     * StorageVolumeCloneException.
     */
    @Override
    public StorageVolumeCloneTask createVolumeFromSnapshot(StorageSnapshot snapshot, String volumeName, String volumeType, String cloneName,
            String[] serverGroupKeys, boolean isInstantSplit, String[] paths, StorageVolume.RetrievalTier retrievalTier) {
        StorageVolumeCloneTask task;
        StorageVolume storageClone;
        
        try {
           VolumeClient client = new VolumeClient(getConnection());
           VolumeCreateParam param = new VolumeCreateParam();
           param.setName(cloneName);
           param.setSnapshot_id(snapshot.getId());
           param.setType( volumeType );
           // Uses the object id, not the subsystemId field. For a server built from StorageInfo
           // this sends the storage id where subsystemId would be null.
           param.setSubsystem_id(getId());
           Volume clone = client.create(null, param);
           
           storageClone = new SdkStorageVolume(this, clone);
           
           task = new SyncStorageVolumeCloneTask( volumeName, snapshot, storageClone );
        } catch (Exception e) {
           return StorageExceptionFactory.throwEx(this, e, StorageVolumeCloneException.class);
        }
        return task;
    }

    /**
     * Read from the cached summary; no call is made to the storage.
     */
    @Override
    public int getMaxVolumeNameLength() {
       return supportSummary.getMaxVolumeNameLength();
    }
}

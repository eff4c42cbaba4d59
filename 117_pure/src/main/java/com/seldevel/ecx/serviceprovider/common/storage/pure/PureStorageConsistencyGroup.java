/*
 * Wraps one protection group on a Pure storage array as a consistency group, turning each
 * interface call into calls on the array's provider through the owning server's client. An
 * instance is either a source group (first constructor) or a read-only replication target that
 * also remembers its source (second constructor). Every mutating call except the offload-target
 * step refuses to run on a target. Calls that change membership or targets replace the held pg
 * with the group the array returns, so later calls see the new state. Asynchronous snapshots take
 * three calls in order: prepareAsyncSnapshot, startAsyncSnapshot, then getAsyncSnapshot or
 * destroyAsyncSnapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.util.PureStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageConsistencyGroup extends PureStorageObject implements StorageConsistencyGroup {
    private final static Logger logger = LoggerFactory.getLogger(PureStorageConsistencyGroup.class);
    
    /**
     * Server that owns the group; every provider call goes through its storage, client and
     * provider.
     */
    private PureStorageServer server;
    /**
     * Current view of the protection group; reassigned after modify calls, so it is not fixed at
     * construction.
     */
    private PureProtectionGroup pg;
    /**
     * Set only when the group name contains "::"; otherwise it stays null and the array name takes
     * its place in dstGroupName.
     */
    private String pod;
    /**
     * Part of the group name after "::"; null when the name has no "::".
     */
    private String baseName;
    /**
     * Name this group is looked up by on a replication target array, used by getReplications and
     * createReplication; the target constructor leaves it null.
     */
    private String dstGroupName;      // Destination group name
    private boolean isReplicationTarget; // Replication target/source indicator
    /**
     * Only set by the target constructor; a source instance leaves the srcServer, srcPg and
     * srcGroupName fields null.
     */
    private PureStorageServer srcServer;
    private PureProtectionGroup srcPg; // Source protection group
    private String srcGroupName;
    /**
     * When non-null, both createSnapshot and the asynchronous start add this target to the group
     * before taking the snapshot.
     */
    private String offloadTarget;

    /**
     * this object will be used for asynchronous snapshot
     */
    private PureStorageAsyncConsistencyGroupSnapshot asyncConsistencygroupSnapshot;

    /**
     * Splits the name at the first "::". For "podA::pg1", pod is "podA", baseName is "pg1" and
     * dstGroupName is "podA:pg1". For "pg1" there is no pod, so dstGroupName is the array name, a
     * colon and "pg1". A name such as "::pg1" gives an empty pod and takes the array-name branch
     * with the full name.
     */
    public PureStorageConsistencyGroup(PureStorageServer server, PureProtectionGroup pg) throws StorageConnectionException {
        super(server.getKey() + ":" + pg.getPrimaryKey(),
              pg.getPrimaryKey(),
              pg.getName());
        this.server = server;
        this.pg = pg;
        this.isReplicationTarget = false;
        String pgName = pg.getName();
        int index = pgName.indexOf("::");
        if (index >= 0) {
            this.pod = pgName.substring(0,index);
            this.baseName = pgName.substring(index+2);
        }
        if (this.pod == null || this.pod.isEmpty()) {
            this.dstGroupName = getStorage().getArrayName() + ':' + pgName;
        } else {
            this.dstGroupName = this.pod + ':' + this.baseName;
        }
    }

    /**
     * Builds the target side of a replication pair. The server and pg are the target array's, and
     * the source server and group are kept so getReplications can rebuild the source side. pod,
     * baseName and dstGroupName stay null.
     */
    public PureStorageConsistencyGroup(PureStorageServer srcServer, PureProtectionGroup srcPg,
            PureStorageServer server, PureProtectionGroup pg) throws StorageConnectionException {
        super(server.getKey() + ":" + pg.getPrimaryKey(),
              pg.getPrimaryKey(),
              pg.getName());
        this.server = server;
        this.pg = pg;
        this.isReplicationTarget = true;

        this.srcServer = srcServer;
        this.srcPg = srcPg;
        this.srcGroupName = srcPg.getName();
    }
    
    public String getOffloadTarget() {
        return offloadTarget;
    }

    public void setOffloadTarget(String offloadTarget) {
        this.offloadTarget = offloadTarget;
    }

    /**
     * Same value as getPg.
     */
    public PureProtectionGroup getProtectionGroup() {
        return pg;
    }
    public PureProtectionGroup getPg() {
        return pg;
    }

    public String getPod() {
        return pod;
    }

    public String getDstGroupName() {
        return dstGroupName;
    }

    /**
     * Same value as isReplicationTarget, without the logging.
     */
    public boolean isTarget() {
        return isReplicationTarget;
    }
    public PureStorageServer getSrcServer() {
        return srcServer;
    }

    public PureProtectionGroup getSrcPg() {
        return srcPg;
    }

    public String getSrcGroupName() {
        return srcGroupName;
    }

    @Override
    public StorageSnapshot getSnapshot(StorageVolume volume)
            throws StorageConnectionException, StorageSnapshotGetException {
    	logger.info("ABCDBG: [Pure.Common] getSnapshot(): ");

        throw new StorageSnapshotGetException(getStorage(), server, "Not implemented", null);
    }

    /**
     * Rewrites the caller's arrayTags list in place, replacing each tag with its formatted
     * snapshot suffix, so the caller sees the changed list afterwards. When both ageInDays and
     * numInstances are zero or more, local group snapshots are condensed; if either is negative
     * the cloud variant runs. For example, ageInDays -1 and numInstances 5 goes to
     * condensePGroupCloudSnaps. Any provider failure is wrapped with its message and cause.
     */
    @Override
    public void condense(int ageInDays, int numInstances, List<String> arrayTags, StorageParams params)
            throws StorageConnectionException, StorageSnapshotCondenseException {
    	logger.info("ABCDBG: [Pure.Common] condense(): ");

        PureStorage storage = server.getStorage();
        PureClient client = storage.getClient();

        for(int ii=0; ii < arrayTags.size(); ii++) {
            String prefix = PureStorageUtils.formatSnapshotSuffix(arrayTags.get(ii));
            arrayTags.set(ii, prefix);
        }
        PureStorageProvider provider = storage.getProvider();
        try {
            if (ageInDays >= 0 && numInstances >= 0) {
                provider.condensePGroupSnaps(client, pg.getName(), ageInDays, numInstances, arrayTags);
            } else {
                provider.condensePGroupCloudSnaps(client, pg.getName(), ageInDays, numInstances, arrayTags);
            }
        } catch(Exception e) {
            throw new StorageSnapshotCondenseException(storage, server, e.getMessage(), e);
        }
    }
    
    /**
     * Returns the offload targets known to the array, or null if the lookup threw; the failure is
     * only logged, so callers must handle null.
     */
    public List<PureOffloadTarget> getConfiguredOffloadTargets() {
    	logger.info("DEFDBG: [Pure.Common] getConfiguredOffloadTargets(): ");

        List<PureOffloadTarget> targets = null;
        PureStorage storage = server.getStorage();
        PureStorageProvider provider = storage.getProvider();
        try {
            PureClient client = storage.getClient();
            targets = provider.getOffloadTargets(client);
        } catch (Exception e) {
            logger.warn("Failed to get configured offload target for server="+server.getName() + " because of exception="+e.getMessage());
        }
        return targets;
    }

    @Override
    PureStorageObject getParent() {
        return server;
    }

    /**
     * Target groups are refused. The first provider call, with a null flag, must succeed or the
     * whole delete fails. The second call, with true, is logged as eradication, and its failure is
     * only logged, so the delete still counts as done.
     */
    @Override
    public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException {
    	logger.info("ABCDBG: [Pure.Common] delete(): ");

        PureStorage storage = server.getStorage();
        if (this.isReplicationTarget) {
            throw new StorageConsistencyGroupDeleteException(storage, server, "This is a target Group", null);
        }
        PureClient client = storage.getClient();
        PureStorageProvider provider = storage.getProvider();
        try {
            provider.deleteProtectionGroup(client, pg.getName(), null);
            try {
                provider.deleteProtectionGroup(client, pg.getName(), true);
            } catch (Exception e) {
                logger.info("Failed to eradicate group {}", pg.getName(), e);
            }
        } catch(Exception e) {
            throw new StorageConsistencyGroupDeleteException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Target groups resolve each volume key through the server's replica volumes, without wrapping
     * exceptions. Source groups look each name up in the server's volume map and wrap any failure.
     * A null volume list on a source group yields an empty result.
     */
    @Override
    public List<StorageVolume> getVolumes() throws StorageConnectionException, StorageVolumeGetException {
    	logger.info("ABCDBG: [Pure.Common] getVolumes(): ");
    	
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        if(this.isReplicationTarget) {
            for (String volumePk : pg.getVolumes()) {
                PureStorageVolume vol = server.getReplicaVolume(volumePk);
                volumes.add(vol);
            }
        } else {
            List<String> vols = pg.getVolumes();
            PureStorage storage = server.getStorage();
            try {
                if (vols != null) {
                    Map<String,PureVolume> volMap = server.getVolumeMap();
                    for (String vol : vols) {
                        // The map is fetched once per call and then reused for every volume in the
                        // group.
                        volumes.add(new PureStorageVolume(server, volMap.get(vol)));
                        
                    }
                }
            } catch(Exception e) {
                throw new StorageVolumeGetException(storage, server, e.getMessage(), e);
            }
        }
        return volumes;
    }

    /**
     * Only the volume id is sent; mountPoint, storagePool and params are not read. The id goes in
     * as a one-element add list, and pg becomes the group the array returns.
     */
    @Override
    public void addVolume(StorageVolume volume, String mountPoint, StoragePool storagePool, StorageParams params) throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {
    	logger.info("ABCDBG: [Pure.Common] addVolume(): ");

        PureStorage storage = server.getStorage();
        if (this.isReplicationTarget) {
            throw new StorageConsistencyGroupAddVolumeException(storage, server, "This is a target Group", null);
        }
        PureClient client = storage.getClient();
        PureStorageProvider provider = storage.getProvider();
        try {
        	PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
        	List<String> volumeIds = new ArrayList<String>();
        	volumeIds.add(volume.getId());
        	param.setAddvollist(volumeIds);
            pg = provider.modifyProtectionGroup(client, pg.getName(), param);
        } catch(Exception e) {
            throw new StorageConsistencyGroupAddVolumeException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Sends the given ids as the remove list unchanged; pg becomes the group the array returns.
     */
    @Override
    public void removeVolumes(List<String> volumeIds) throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException {
    	logger.info("ABCDBG: [Pure.Common] removeVolumes(): ");

        PureStorage storage = server.getStorage();
        if (this.isReplicationTarget) {
            throw new StorageConsistencyGroupRemoveVolumeException(storage, server, "This is a target Group", null);
        }
        PureClient client = storage.getClient();
        PureStorageProvider provider = storage.getProvider();
        try {
        	PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
        	param.setRemvollist(volumeIds);
            pg = provider.modifyProtectionGroup(client, pg.getName(), param);
        } catch(Exception e) {
            throw new StorageConsistencyGroupRemoveVolumeException(storage, server, e.getMessage(), e);
        }
    }

    public StorageConsistencyGroupSnapshot createSnapshot(String suffix, Boolean replicate, Boolean autoCondense, StorageParams params, Object obj) throws StorageConnectionException, StorageSnapshotCreateException {
        // FIXME : Not implemented
        throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not implemented", null);
    }

    /**
     * The offload-target step runs before the target-group check. The snapshot is created for this
     * group's name alone, with the prefix formatted into a suffix and a null replicate taken as
     * false. Only the first returned snapshot is wrapped. An empty or null result raises an
     * exception inside the try, which the catch wraps again with its empty message.
     */
    @Override
    public StorageConsistencyGroupSnapshot createSnapshot(String prefix, Boolean replicate, Boolean autoCondense, StorageParams storageParams) throws StorageConnectionException, StorageSnapshotCreateException {
        logger.info("ABCDBG: [Pure.Common] createSnapshot(): ");
        
        // The offload target must be added to the protection group before the snapshot is taken
        if (offloadTarget != null) {
        	PureStorage pbstorage = server.getStorage();
        	PureClient pbclient = pbstorage.getClient();
        	PureStorageProvider pbprovider = pbstorage.getProvider();
	        try {
	        	PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
	        	List<String> addTargetList = new ArrayList<String>();
	        	addTargetList.add(offloadTarget);
	        	param.setAddtargetlist(addTargetList);
	            pg = pbprovider.modifyProtectionGroup(pbclient, pg.getName(), param);
	        } catch(Exception e) {
	        	// The original exception is only logged here; the thrown exception carries a fixed
	        	// message and no cause.
	        	logger.error("Failed to configure offload target="+offloadTarget+" to protection group="+pg.getName() + " because of exception="+e.getMessage());
	            PureStorage storage = getStorage();
	            throw new StorageSnapshotCreateException(storage, server, "Failed to configure offload target", null);
	        }
        }
        PureStorage storage = getStorage();
        if (this.isReplicationTarget) {
            throw new StorageSnapshotCreateException(storage, server, "This is a target Group", null);
        }
        PureStorageProvider provider = storage.getProvider();
        PureClient client = storage.getClient();
        try {
            List<String> ids = new ArrayList<String>();
            ids.add(pg.getName());
            List<PureProtectionGroupSnapshot> pgSnaps = provider.createPGroupSnaps(client, ids, PureStorageUtils.formatSnapshotSuffix(prefix), replicate != null ? replicate : false);
            if (pgSnaps == null || pgSnaps.isEmpty()) {
                throw new StorageSnapshotCreateException(storage, getServer(), "", null);
            }
            return new PureStorageConsistencyGroupSnapshot(this, pgSnaps.get(0));
        } catch(Exception e) {
            throw new StorageSnapshotCreateException(storage, getServer(), e.getMessage(), e);
        }
    }


    /**
     * A null list from the provider gives an empty result instead of null; each group snapshot is
     * wrapped with this group as its owner.
     */
    @Override
    public List<StorageConsistencyGroupSnapshot> getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
        logger.info("ABCDBG: [Pure.Common] getSnapshots(): ");
        
        PureStorage storage = getStorage();
        PureStorageProvider provider = storage.getProvider();
        PureClient client = storage.getClient();
        try {
            List<PureProtectionGroupSnapshot> snaps = provider.getPGroupSnaps(client, pg.getName());
            List<StorageConsistencyGroupSnapshot> snapshots = new ArrayList<StorageConsistencyGroupSnapshot>();
            // Convert PureProtectionGroupSnapshot to StorageConsistencyGroupSnapshot.
            if (snaps != null) {
                for (PureProtectionGroupSnapshot snap : snaps) {
                    snapshots.add(new PureStorageConsistencyGroupSnapshot(this, snap));
                }
            }
            return snapshots;
        } catch (Exception e) {
            throw new StorageSnapshotGetException(storage, getServer(), e.getMessage(), e);
        }
    }

    /**
     * Looks the snapshot up by its full name via the provider, and wraps lookup failures as a
     * create exception, which is what callers must catch.
     */
    public PureStorageConsistencyGroupSnapshot getSnapshot(String name) throws StorageConnectionException, StorageSnapshotCreateException {
        PureStorage storage = getStorage();
        PureStorageProvider provider = storage.getProvider();
        PureClient client = storage.getClient();
        try {
            PureProtectionGroupSnapshot snap = provider.getPGroupSnap(client, name);
            return new PureStorageConsistencyGroupSnapshot(this, snap);
        } catch (Exception e) {
            throw new StorageSnapshotCreateException(storage, getServer(), e.getMessage(), e);
        }
    }

    @Override
    public PluginStorageCatalogConsistencyGroup getCatalogObject() {
    	logger.info("ABCDBG: [Pure.Common] getCatalogObject(): ");
    	
        return StorageCatalogUtil.getConsistencyGroupCatalogObject(this,pg, getStorage(), getServer());
    }

    /**
     * On a target, returns one pair made of a rebuilt source instance and this target. On a
     * source, returns one pair per server in the session whose array is an allowed target of pg,
     * which may be none. Each target group is fetched from that array by dstGroupName.
     */
    @Override
    public StorageReplicationGroup[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationCreateException {
    	logger.info("ABCDBG: [Pure.Common] getReplications(): ");
    	
    	PureStorage storage = getStorage();
    	try {
    	    if(this.isReplicationTarget) {
    	        // The source side is rebuilt through the first constructor, so it gets its own pod
    	        // and dstGroupName parsed from srcPg's name.
    	        PureStorageReplicationGroup rep = new PureStorageReplicationGroup(new PureStorageConsistencyGroup(srcServer, srcPg), this);
    	        return new StorageReplicationGroup[] {rep};
    	    }

    		List<StorageReplicationGroup> reps = new ArrayList<>();
    		for(PureStorageServer targetServer : getTargetServers(session)) {
                PureStorage targetStorage = targetServer.getStorage();
                PureClient targetClient = targetStorage.getClient();
                PureStorageProvider targetProvider = targetStorage.getProvider();
                // Get target protection group to build StorageConsistencyGroup
                PureProtectionGroup targetPg = targetProvider.getProtectionGroup(targetClient, dstGroupName);
                
                reps.add(new PureStorageReplicationGroup(this, new PureStorageConsistencyGroup(server, pg, targetServer, targetPg)));
            }
            return reps.toArray(new StorageReplicationGroup[reps.size()]);
    	}
    	catch(Exception e) {
    		throw new StorageReplicationCreateException(storage, getServer(), e.getMessage(), e);
    	}
    }
    
    /**
     * Makes sure the pool's array is a target of pg and is allowed, then returns the source-target
     * pair. targetStoragePool must be a PureStorageObject or the cast fails inside the try and is
     * wrapped. name, prefix and options are not read.
     */
    @Override
    public StorageReplicationGroup createReplication(String name, String prefix, StoragePool targetStoragePool, StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationCreateException {
        logger.info("ABCDBG: [Pure.Common] createReplication(): ");

        PureStorage storage = getStorage();
        if(this.isReplicationTarget) {
            throw new StorageReplicationCreateException(storage, server, "This is a target Group", null);
        }

        PureClient client = storage.getClient();
        PureStorageProvider provider = storage.getProvider();
        try {
            PureStorageServer targetServer = ((PureStorageObject)targetStoragePool).getServer();
            PureStorage targetStorage = targetServer.getStorage();
            PureClient targetClient = targetStorage.getClient();
            PureStorageProvider targetProvider = targetStorage.getProvider();

            String targetArrayName = targetServer.getStorage().getArrayName();
            Set<String> connectedArrayNames = server.getConnectedArrayNames();
            // The two flags choose what is done. Already allowed: nothing is changed. Added but
            // not allowed: only the allow step runs. Not added at all: the array is added and then
            // allowed.
            boolean isAdded = false, isAllowed = false;
            Set<String> targetArrayNames = getTargetArrayNames(Boolean.TRUE);
            if(targetArrayNames.contains(targetArrayName)) {
                isAdded = true;
                isAllowed = true;
            } else {
                // Checked only when the array is not among the allowed targets, so isAdded covers
                // disallowed targets too.
                targetArrayNames = getTargetArrayNames(Boolean.FALSE);
                if(targetArrayNames.contains(targetArrayName)) {
                    isAdded = true;
                }
            }
            // Example: target "arrB" is in neither set but is among the connected arrays, so it is
            // added as a target here and then allowed below. If it is not connected, the plain
            // Exception is wrapped into a replication create exception.
            if(!isAdded) {
                if(connectedArrayNames.contains(targetArrayName)){
                    List<String> addTargetList = new ArrayList<String>(1);
                    addTargetList.add(targetArrayName);
                    PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
                    param.setAddtargetlist(addTargetList);
                    pg = provider.modifyProtectionGroup(client, this.getId(), param);
                } else
                    throw new Exception("Target array is not connected: "+ targetArrayName);
            }
            // Allowing is done on the target array against its copy named dstGroupName, so the
            // source pg is fetched again afterwards to pick up the new allowed state.
            if(!isAllowed) {
                PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
                param.setAllowed(true);
                targetProvider.modifyProtectionGroup(targetClient, dstGroupName, param);
                // update the protection group
                pg = provider.getProtectionGroup(client, this.getId());
            }

            // Get target protection group to build StorageConsistencyGroup
            PureProtectionGroup targetPg = targetProvider.getProtectionGroup(targetClient, dstGroupName);

            return new PureStorageReplicationGroup(this, new PureStorageConsistencyGroup(server, pg, targetServer, targetPg));

        } catch(Exception e) {
            throw new StorageReplicationCreateException(storage, getServer(), e.getMessage(), e);
        }
    }

    /**
     * Get list of target array names with the given allowed status.
     * @param isAllowed If null no array names will be fetched.
     * @return a set of destination array names.
     */
    private Set<String> getTargetArrayNames(Boolean isAllowed){
        Set<String> targetArrayNames = new HashSet<String>();
        if(pg.getTargets() != null){
            for(PureProtectionGroup.PgTarget target : pg.getTargets()){
                if(isAllowed != null && isAllowed.booleanValue() == target.isAllowed()) {
                    targetArrayNames.add(target.getName());
                }
            }
        }
        return targetArrayNames;
    }

    /**
     * Keeps only session servers of this storage type whose array name is an allowed target of pg,
     * in the session's order.
     */
    private List<PureStorageServer> getTargetServers(StorageSession session) throws StorageConnectionException, StorageGetException {
        Set<String> existingTargets = getTargetArrayNames(true);
        List<PureStorageServer> targetServers = new ArrayList<>();
        for(StorageServer obj : session.getServersByStorageType(getStorageType())) {
            PureStorageServer targetServer = (PureStorageServer) obj;
            String targetName = targetServer.getStorage().getArrayName();
            if(existingTargets.contains(targetName))
                targetServers.add(targetServer);
        }

        return targetServers;
    }
    
    @Override
    public boolean isReplicationTarget() {
    	logger.info("ABCDBG: [Pure.Common] isReplicationTarget(): ");
    	
        return isReplicationTarget;
    }
    
    /**
     * The helper is built and stored before the target check, so the field is replaced even when
     * the call then throws. replicate must not be null because it is unboxed. This call must come
     * before startAsyncSnapshot, getAsyncSnapshot or destroyAsyncSnapshot, since those use the
     * field directly.
     */
    @Override
    public void prepareAsyncSnapshot(String suffix, Boolean replicate,  Boolean autoCondense, StorageParams storageParams)
            throws StorageConnectionException, StorageSnapshotPrepareException {
    	logger.info("ABCDBG: [Pure.Common] prepareAsyncSnapshot(): ");

        // The group name is captured here, so a later start snapshots this name even if pg has
        // been replaced in between.
        asyncConsistencygroupSnapshot = new PureStorageAsyncConsistencyGroupSnapshot(this, getStorage(), pg.getName(), suffix, replicate.booleanValue());
        if(this.isReplicationTarget) {
            throw new StorageSnapshotPrepareException(asyncConsistencygroupSnapshot.getStorage(), server, "This is a target Group", null);
        }
    }

    public void startAsyncSnapshot(Object obj) throws StorageConnectionException, StorageSnapshotStartException {
        // FIXME : Not implemented
        throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
    }

    /**
     * params is not read; the work is done by the helper stored in prepareAsyncSnapshot.
     */
    public void startAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotStartException {
    	logger.info("ABCDBG: [Pure.Common] startAsyncSnapshot(): ");
 
        asyncConsistencygroupSnapshot.startAsyncSnapshot();
    }

    @Override
    public boolean isIncremental() {
    	logger.info("ABCDBG: [Pure.Common] isIncremental(): ");
    	
        return false;
    }

    /**
     * Throws the helper's get exception if start has not produced any snapshot yet.
     */
    @Override
    public StorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
    	logger.info("ABCDBG: [Pure.Common] getAsyncSnapshot(): ");
    	
        return asyncConsistencygroupSnapshot.getAsyncSnapshot();
    }

    /**
     * 
     * PureStorageAsyncConsistencyGroupSnapshot implements asynchronous versions of consistency group snapshot methods
     */
    private class PureStorageAsyncConsistencyGroupSnapshot {

        private PureStorage storage;
        private PureStorageProvider provider;
        private PureClient client;
        /**
         * Boxed so the four-argument constructor can leave it null, which startAsyncSnapshot
         * treats as false.
         */
        private Boolean replicate;
        private PureStorageConsistencyGroup consistencyGroup;
        /**
         * Filled only by startAsyncSnapshot; null until then.
         */
        private List<PureProtectionGroupSnapshot> pgSnaps;
        /**
         * Holds the single group name passed to the constructor.
         */
        private List<String> pgIds = new ArrayList<String>();
        private String prefix;


        /**
         * Leaves replicate null, which means no replication when the snapshot starts.
         */
        public PureStorageAsyncConsistencyGroupSnapshot(PureStorageConsistencyGroup obj, PureStorage storage, String Id, String prefix)throws StorageConnectionException {
            this.storage = storage;
            this.provider = storage.getProvider();
            this.client = storage.getClient();
            this.pgIds.add(Id);
            this.prefix = prefix;
            this.consistencyGroup = obj;
        }

        public PureStorageAsyncConsistencyGroupSnapshot(PureStorageConsistencyGroup obj, PureStorage storage, String Id, String prefix, boolean replicate)throws StorageConnectionException {
            this.storage = storage;
            this.provider = storage.getProvider();
            this.client = storage.getClient();
            this.pgIds.add(Id);
            this.prefix = prefix;
            this.consistencyGroup = obj;
            this.replicate = replicate;
        }

        /**
         * Adds the offload target to the group first, as createSnapshot does, then creates the
         * snapshot for the captured group name. The create exception raised by the inner catch is
         * caught by the outer catch and rethrown as a start exception whose message reads "Failed
         * to configure offload target".
         */
        public void startAsyncSnapshot() throws StorageSnapshotStartException{
            try {
                if (offloadTarget != null) {
                    PureStorage pbstorage = server.getStorage();
                    PureClient pbclient = pbstorage.getClient();
                    PureStorageProvider pbprovider = pbstorage.getProvider();
                    try {
                        PureProtectionGroupModifyParam param = new PureProtectionGroupModifyParam();
                        List<String> addTargetList = new ArrayList<String>();
                        addTargetList.add(offloadTarget);
                        param.setAddtargetlist(addTargetList);
                        pg = pbprovider.modifyProtectionGroup(pbclient, pg.getName(), param);
                    } catch(Exception e) {
                        logger.error("Failed to configure offload target="+offloadTarget+" to protection group="+pg.getName() + " because of exception="+e.getMessage());
                        // getStorage here resolves to this helper's own storage field, not the
                        // outer method.
                        PureStorage storage = getStorage();
                        throw new StorageSnapshotCreateException(storage, server, "Failed to configure offload target", null);
                    }
                }
                pgSnaps = provider.createPGroupSnaps(client, pgIds, PureStorageUtils.formatSnapshotSuffix(prefix),replicate != null ? replicate : false);
            } catch (Exception e) {
                throw new StorageSnapshotStartException(storage, getServer(),e.getMessage(), e);
            }
        }

        /**
         * Null or empty pgSnaps, which includes before any start, is reported as an exception;
         * otherwise only the first snapshot is wrapped, owned by the group given to the
         * constructor.
         */
        public PureStorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConsistencyGroupGetSnapshotException {
            if (pgSnaps == null || pgSnaps.isEmpty()) {
                throw new StorageConsistencyGroupGetSnapshotException(storage, getServer(), "", null);
            }
            return new PureStorageConsistencyGroupSnapshot(consistencyGroup, pgSnaps.get(0));
        }

        public PureStorage getStorage() {
            return storage;
        }

        /**
         * Replaces only the storage; the provider and client taken in the constructor stay in use
         * for createPGroupSnaps.
         */
        public void setStorage(PureStorage storage) {
            this.storage = storage;
        }
    }

    /**
     * Gets the snapshot from the last start and destroys it. A missing snapshot and a failed
     * destroy are both reported as one destroy exception with the original as cause.
     */
    @Override
    public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException {
    	logger.info("ABCDBG: [Pure.Common] destroyAsyncSnapshot(): ");

        try {
            asyncConsistencygroupSnapshot.getAsyncSnapshot().destroy();
        } catch (StorageSnapshotDestroyException | StorageConsistencyGroupGetSnapshotException e) {
            
            throw new StorageConsistencyGroupDestroySnapshotException(asyncConsistencygroupSnapshot.getStorage(), server, e.getMessage(), e);
        }
    }
    
    /**
     * Reads the creation time from the currently held pg, which addVolume, removeVolumes and
     * createReplication may have replaced.
     */
    public long getTimeCreated() {
        logger.info("ABCDBG: [Pure.Common] getTimeCreated(): ");

        return pg.getCreationTime().getTime();
    }


    public StorageConsistencyGroupSnapshot findSnapWithReplicationStatus(String snapshotName, String destinationSnapshotId, String destinationServerId) throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
        return null;
    }

	/**
	 * The cast selects the StorageParams overload rather than the Object one.
	 */
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		startAsyncSnapshot((StorageParams) null);
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.CONSISTENCY_GROUP;
	}
}

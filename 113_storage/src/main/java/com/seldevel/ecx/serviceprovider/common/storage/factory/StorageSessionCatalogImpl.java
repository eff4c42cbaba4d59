/*
 * Answers one session's catalog queries about storage nodes, servers, volumes, snapshots,
 * consistency groups, recovery points and version copies, by calling a catalog REST client and
 * unwrapping the wrapper objects it returns. Most lookups follow the same path: build a key or a
 * filter list, fetch a wrapper, drop child entries whose primary key repeats, then copy the
 * wrapper's pk and parent pk onto each item before returning it. setSession must run before any
 * lookup, because every REST call passes the stored sessionId. Volume and version-copy work goes
 * to injected helpers. getCopySitesAssociated combines associated volumes, their snapshot ids,
 * copy mappings and the full site list into per-site coverage figures.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageRecoveryPointNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageServerNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogAttribute;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupSnapshotWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupSnapshotsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRecoveryPointWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRecoveryPointsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogServerWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogServersWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogSnapshotWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogSnapshotsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogStorageWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogStoragesWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogVolumeVersionsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageSiteRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.factory.repository.StorageRepository;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

/**
 * A reference implementation of the <code>StorageSessionCatalog</code> using the ECX Storage Catalog.
 *
 * This implementation is not yet fully completed and may not be used for all scenarios.
 */

public class StorageSessionCatalogImpl
        implements StorageSessionCatalog
{
    /**
     * Used only by getStorageType, to log a storage id whose type could not be resolved.
     */
    private static final Logger logger = LoggerFactory.getLogger(StorageSessionCatalogImpl.class);

    /**
     * Catalog client for fetching objects by key, by filter, by version, by link name or by href;
     * every call made here passes sessionId.
     */
    @Autowired
    private StorageCatalogRestClient catalogRestClient;

    /**
     * Supplies the full list of sites, which getCopySitesAssociated narrows to the sites that hold
     * copies.
     */
    @Autowired
    private StorageSiteRestClient storageSiteRestClient;

    /**
     * Helper for version-copy lookups and for the site check that getVolumeVersions applies to
     * each volume version.
     */
    @Autowired
    private StorageCatalogVersionCopyImpl storageCatalogVersionCopyImpl;

    /**
     * Helper that handles every volume query here: single volume, volume lists, associated volumes
     * and search.
     */
    @Autowired
    private StorageCatalogVolumeImpl storageCatalogVolumeImpl;

    /**
     * Read only by getStorageType, to turn a storage id into the type prefix of the catalog key
     * used by getStorage and getServer.
     */
    @Autowired
    private StorageRepository storageRepository;

    /**
     * Session id sent with every catalog call. It is null until setSession runs, and it is shared
     * by all methods of the instance, so one instance serves one session at a time.
     */
    private String sessionId;

    /**
     * Must be called before any query, since every method reads sessionId when it builds its REST
     * call.
     */
    public void setSession(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * The catalog key is always built from the repository's type for the id, so a storageType
     * passed here never changes which node is found.
     */
    @Deprecated
    @Override
    public StorageCatalogStorage getStorage(String storageType, String storageId, Long time)
            throws StorageException
    {
    	// Different versions of a storage node over time are not supported,
    	// so storageType and time are not actually used.
    	return getStorage(storageId, time);
    }
    
    /**
     * Builds the key "<type>.<id>", taking the type from the repository. For example, id "12" of
     * type "typeA" gives "typeA.12". If the type lookup fails, string concatenation yields
     * "null.12". The time argument is not used.
     */
    @Override
    public StorageCatalogStorage getStorage(String storageId, Long time)
            throws StorageException
    {
        // The key prefix costs one repository lookup before the catalog call is made.
        StorageCatalogStorageWrapper storageWrapper = catalogRestClient.getObject(sessionId, new StorageCatalogAttribute("storage"), getStorageType(storageId)+"."+storageId,
                StorageCatalogStorageWrapper.class);
        // Any null level (wrapper, properties or item) counts as not found and leads to the
        // exception below.
        if (hasItem(storageWrapper)) {
            StorageCatalogStorage storage = storageWrapper.getProperties().getItem();
            // The item carries no keys of its own, so the wrapper's pk and parent pk are copied
            // onto it for callers.
            storage.setPrimaryKey(storageWrapper.getProperties().getPk());
            storage.setParentPrimaryKey(storageWrapper.getProperties().getParentPk());
            // Copies the storage id into the provider node id, so callers that read either field
            // get the same value.
            storage.setProviderNodeId(storage.getStorageId());
            return storage;
        }
        throw new StorageNotFoundException(null, null, storageId, null);
    }

    /**
     * Resolves a storage id to its type. A not-found or retrieval failure is logged and null is
     * returned instead of the exception being thrown, so the caller goes on to query with a
     * "null." key prefix.
     */
    private String getStorageType(String id) {
    	try {
			Storage storage = storageRepository.retrieve(id);
			return storage.getStorageType();
		} catch (StorageNotFoundException | RetrievalFailedException e) {
			logger.error("Could not find storage type for storage [ID = " + id + "]: " + e.getMessage());
		}
    	return null;
	}

	/**
	 * True only when the wrapper, its properties and the contained item are all non-null.
	 */
	private static boolean hasItem(StorageCatalogStorageWrapper storageWrapper) {
        return storageWrapper != null
                && storageWrapper.getProperties() != null
                && storageWrapper.getProperties().getItem() != null;
    }

    /**
     * Returns at most one node per storageId: the one with the highest sessionId. Entries in
     * storageIds are matched as "<type>.<id>", and a null list accepts every node. The time
     * argument is not used, and the array order follows HashMap iteration, not catalog order.
     */
    @Override
    public StorageCatalogStorage[] getStorages(String storageType, List<String> storageIds, Long time)
            throws StorageException
    {
        List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
        // Filter values are strings; this condition keeps only catalog entries whose sessionId is
        // greater than 0.
        filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
        if (storageType != null) {
            filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
        }
        StorageCatalogStoragesWrapper storagesWrapper = catalogRestClient.getObjectsWithFilter(
                sessionId, new StorageCatalogAttribute("storage"), filterWithOps.toArray(new FilterWithOp[0]),
                StorageCatalogStoragesWrapper.class);
        // Keyed by the bare storageId, so nodes with the same id but different types would
        // collapse into one entry.
        Map<String, StorageCatalogStorage> nodeMap = new HashMap<String, StorageCatalogStorage>();
        if (storagesWrapper != null && storagesWrapper.getChildren() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogStorage> nodeWrapper : storagesWrapper.getChildren()) {
                StorageCatalogStorage nodeInfo = nodeWrapper.getProperties().getItem();
                String storageId = nodeInfo.getStorageId();
                // Nodes with a null or empty storage id are skipped completely.
                if (storageId != null && !storageId.isEmpty()) {
                    // Membership is tested with the composite "<type>.<id>" string, so a bare id
                    // such as "7" in storageIds matches nothing.
                    if (storageIds == null || storageIds.indexOf(nodeInfo.getStorageType() + "." + storageId) != -1) {
                        // The first node seen for an id is kept. A later one replaces it only if
                        // its sessionId is strictly larger: with sessions 3 then 5, session 5
                        // wins, and with an equal session the first stays.
                        if (!nodeMap.containsKey(storageId)) {
                            nodeMap.put(storageId, nodeInfo);
                        }
                        else if (nodeMap.get(storageId).getSessionId() < nodeInfo.getSessionId()) {
                            // Only return the latest storage for storageIds
                            nodeMap.put(storageId, nodeInfo);
                        }
                    }
                }
            }
        }
        // Only the surviving node for each id remains, so the array length equals the number of
        // distinct ids that passed the filters.
        Collection<StorageCatalogStorage> storageNodeInfoColl = nodeMap.values();
        return storageNodeInfoColl.toArray(new StorageCatalogStorage[0]);
    }

    /**
     * Fetches one server with the same "<type>.<id>" key scheme as getStorage, taking the type
     * from the repository. The storageType and time arguments are not used. A missing wrapper,
     * properties or item throws StorageServerNotFoundException.
     */
    @Override
    public StorageCatalogServer getServer(String storageType, String serverId, Long time)
            throws StorageException
    {
        StorageCatalogServerWrapper serverWrapper = catalogRestClient.getObject(sessionId,
                new StorageCatalogAttribute("storageserver"), getStorageType(serverId)+"."+serverId, StorageCatalogServerWrapper.class);
        if (serverWrapper != null && serverWrapper.getProperties() != null && serverWrapper.getProperties().getItem() != null) {
            StorageCatalogServer server = serverWrapper.getProperties().getItem();
            server.setPrimaryKey(serverWrapper.getProperties().getPk());
            server.setParentPrimaryKey(serverWrapper.getProperties().getParentPk());
            return server;
        }
        throw new StorageServerNotFoundException(null, null, serverId, null);
    }
    
    /**
     * Lists servers, filtering on storageId and storageType when each is non-null; with both null
     * the filter list is empty and the query is unrestricted. Duplicate primary keys are removed
     * before pk and parent pk are copied onto each server.
     */
    @Override
    public StorageCatalogServer[] getServers(String storageType, String storageId, Long time)
            throws StorageException
    {
    	List<StorageCatalogServer> serverList = new ArrayList<StorageCatalogServer>();
        List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
        if (storageId != null) {
            filterWithOps.add(new FilterWithOp("storageId", "=", storageId));
        }
        if (storageType != null) {
            filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
        }
        StorageCatalogServersWrapper serversWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
                new StorageCatalogAttribute("storageserver"), filterWithOps.toArray(new FilterWithOp[0]), StorageCatalogServersWrapper.class);
        
        if (serversWrapper != null && serversWrapper.getChildren() != null) {
        	// Keeps the first wrapper for each pk in catalog order and replaces the wrapper's
        	// children, so the copying loop below sees each server once. For example, pks A, B, A
        	// leave A, B.
        	Set<String> pkSet= new HashSet<String>();
            List<StorageCatalogObjectWrapper<StorageCatalogServer>> uniqueChildren = new ArrayList<StorageCatalogObjectWrapper<StorageCatalogServer>>();
            for (StorageCatalogObjectWrapper<StorageCatalogServer> serverWrapper : serversWrapper.getChildren()) {
            	String pk = serverWrapper.getProperties().getPk();
            	if(!pkSet.contains(pk)) {
            		uniqueChildren.add(serverWrapper);
            		pkSet.add(pk);
            	}
            }
            serversWrapper.setChildren(uniqueChildren);
        }
        
        // Runs after deduplication; an absent children list yields an empty array, not null.
        if (serversWrapper != null && serversWrapper.getChildren() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogServer> serverWrapper : serversWrapper.getChildren()) {
                StorageCatalogServer server = serverWrapper.getProperties().getItem();
                server.setPrimaryKey(serverWrapper.getProperties().getPk());
                server.setParentPrimaryKey(serverWrapper.getProperties().getParentPk());
                serverList.add(server);
            }
        }
        return serverList.toArray(new StorageCatalogServer[0]);
    }

    /**
     * Delegates by id alone under the current session; the storageType and time arguments are not
     * passed on.
     */
    @Override
    public StorageCatalogVolume getVolume(String storageType, String volumeId, Long time) throws StorageException {
        return storageCatalogVolumeImpl.getVolumeById(sessionId, volumeId);
    }

    /**
     * Passes the storage and server ids straight to the volume helper; time is not used.
     */
    @Override
    public StorageCatalogVolume[] getVolumesByServer(String storageType, String storageId, String serverId, Long time)
            throws StorageException
    {
        return storageCatalogVolumeImpl.getVolumes(sessionId, storageType, storageId, serverId);
    }

    /**
     * Differs from getVolumesByServer only in passing null as the server id to the same helper
     * call.
     */
    @Override
    public StorageCatalogVolume[] getVolumes(String storageType, String storageId, Long time)
            throws StorageException
    {
        return storageCatalogVolumeImpl.getVolumes(sessionId, storageType, storageId, null);
    }

    /**
     * Looks the snapshot up by the raw id with no type prefix, unlike getStorage and getServer. A
     * missing wrapper, properties or item throws StorageSnapshotNotFoundException.
     */
    @Override
    public StorageCatalogSnapshot getSnapshot(String storageType, String snapshotId, Long time)
            throws StorageException
    {
        StorageCatalogSnapshotWrapper snapshotWrapper = catalogRestClient.getObject(sessionId,
                new StorageCatalogAttribute("storagesnapshot"), snapshotId, StorageCatalogSnapshotWrapper.class);
        if (snapshotWrapper != null && snapshotWrapper.getProperties() != null && snapshotWrapper.getProperties().getItem() != null) {
            StorageCatalogSnapshot snapshot = snapshotWrapper.getProperties().getItem();
            snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
            snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
            return snapshot;
        }
        throw new StorageSnapshotNotFoundException(null, null, snapshotId, null);
    }

    /**
     * Lists snapshots whose flags equal "0". It adds a type filter when storageType is given, and
     * matches volumeId against the snapshot's parentPk, so it must be the parent volume's primary
     * key. Results are deduplicated by pk and keep the first occurrence.
     */
    @Override
    public StorageCatalogSnapshot[] getSnapshots(String storageType, String volumeId, Long time)
            throws StorageException
    {
        List<StorageCatalogSnapshot> snapshotList = new ArrayList<StorageCatalogSnapshot>();
        List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
        // Added unconditionally, so snapshots with any other flags value are never returned,
        // whatever the other arguments are.
        filterWithOps.add(new FilterWithOp("flags", "=", "0"));
        if (storageType != null) {
            filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
        }
        if (volumeId != null) {
            filterWithOps.add(new FilterWithOp("parentPk", "=", volumeId));
        }
        StorageCatalogSnapshotsWrapper snapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
                new StorageCatalogAttribute("storagesnapshot"), filterWithOps.toArray(new FilterWithOp[0]), StorageCatalogSnapshotsWrapper.class);    
        
        // Same first-wins pk deduplication as getServers, applied before the items get their keys.
        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
        	Set<String> pkSet= new HashSet<String>();
            List<StorageCatalogObjectWrapper<StorageCatalogSnapshot>> uniqueChildren = new ArrayList<StorageCatalogObjectWrapper<StorageCatalogSnapshot>>();
            for (StorageCatalogObjectWrapper<StorageCatalogSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
            	String pk = snapshotWrapper.getProperties().getPk();
            	if(!pkSet.contains(pk)) {
            		uniqueChildren.add(snapshotWrapper);
            		pkSet.add(pk);
            	}
            }
            snapshotsWrapper.setChildren(uniqueChildren);
        }
        
        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
                StorageCatalogSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                snapshotList.add(snapshot);
            }
        }
        return snapshotList.toArray(new StorageCatalogSnapshot[0]);
    }

    @Override
    public StorageCatalogLun getLun(String storageType, String storageId, String serverId, String volumeId, String lunId,
            Long time) throws StorageException {
        // TODO Implement lun APIs
        return null;
    }

    @Override
    public StorageCatalogLun[] getLuns(String storageType, String storageId, String serverId, String volumeId, Long time)
            throws StorageException {
        // TODO Implement lun APIs
        return null;
    }

    /**
     * Scans every stored version of the volume for one whose sessionId, written as a decimal
     * string, equals versionId ignoring case. For example, versionId "1042" matches a version with
     * sessionId 1042. StorageVolumeNotFoundException is thrown when no version matches or no
     * versions come back.
     */
    @Override
    public StorageCatalogVolume getVolumeVersion(String storageType, String volumeId, String versionId) throws StorageException {
        StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = catalogRestClient.getObjectVersion(sessionId,
                new StorageCatalogAttribute("storagevolume"), volumeId, StorageCatalogVolumeVersionsWrapper.class);
        if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
            // TODO - There should be a better way of searching rather than looping through the versions.
            for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
            	// Versions without a sessionId are passed over, so they can never be selected.
            	Long volumeVersionId = volumeWrapper.getProperties().getItem().getSessionId();
            	if (volumeVersionId != null && versionId.equalsIgnoreCase(volumeVersionId.toString())) {
                    StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
                    volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
                    volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
                    return volume;
                }
            }
            throw new StorageVolumeNotFoundException(volumeId);
        }
        throw new StorageVolumeNotFoundException(volumeId);
    }

    /**
     * Collects the versions of one volume that meet three conditions: the version copy helper
     * places them in one of the storageIds' sites, their protection info has a recovery point, and
     * their sub-policy type matches copyType. Non-matching versions are left out, and an empty
     * array is returned when nothing qualifies.
     */
    @Override
    public StorageCatalogVolume[] getVolumeVersions(String storageType, List<String> storageIds, String copyType, String volumeId) throws StorageException {
        List<StorageCatalogVolume> volumeList = new ArrayList<StorageCatalogVolume>();
        StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = catalogRestClient.getObjectVersion(sessionId,
                new StorageCatalogAttribute("storagevolume"), volumeId, StorageCatalogVolumeVersionsWrapper.class);
        if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper : volumeVersionsWrapper.getContents()) {
                StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
                // The site test runs first, so a version outside the given storage ids is rejected
                // before its protection info is read.
                if (storageCatalogVersionCopyImpl.isVolumeVersionInSite(sessionId, storageIds, volume)) {
                    if (volume.getProtectionInfo() != null 
                            && volume.getProtectionInfo().getRecoveryPoint() != null) {
                        // A null or empty copyType accepts every version that passed the checks
                        // above.
                        if (isCopyTypeMatched(copyType, volume.getProtectionInfo().getSubPolicyType())) {
                            volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
                            volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
                            volumeList.add(volume);
                        }
                    }
                }
            }
        }
        return volumeList.toArray(new StorageCatalogVolume[0]);
    }

    /**
     * Follows catalog links in three steps: the volume's "self" link, then its "recoveryPoint"
     * link, then the recovery-point list at that href. It returns null, not an empty array, when
     * either link is missing. storageType, stroageId and type are not used.
     */
    @Override
    public StorageRecoveryPoint[] getRecoveryPoints(String storageType, String stroageId, String type, String objectId)
        throws StorageException
    {
        List<StorageRecoveryPoint> recoveryPointList = new ArrayList<StorageRecoveryPoint>();
        String selfLink = catalogRestClient.getObjectLink(sessionId, new StorageCatalogAttribute("storagevolume"),
                objectId, "self");
        if (selfLink == null) return null;
        String recoveryPointLink = catalogRestClient.getObjectLinkByHref(sessionId, selfLink, "recoveryPoint");
        if (recoveryPointLink == null) return null;
        StorageCatalogRecoveryPointsWrapper recoveryPointsWrapper = catalogRestClient.getObjectByHref(sessionId, recoveryPointLink,
                StorageCatalogRecoveryPointsWrapper.class);
        if (recoveryPointsWrapper != null && recoveryPointsWrapper.getChildren() != null) {
            // Every recovery point is added to the result, whether or not its snapshot link
            // resolves below.
            for (StorageCatalogObjectWrapper<StorageRecoveryPoint> recoveryPointWrapper : recoveryPointsWrapper.getChildren()) {
            	StorageRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
                recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
                recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
                recoveryPointList.add(recoveryPoint);
                // Each recovery point that has a self link costs one more catalog call to resolve
                // its "storagesnapshot" link. When that call returns null, the link is simply left
                // unset on that point.
                if (recoveryPointWrapper.getLinks() != null && recoveryPointWrapper.getLinks().get("self") != null) {
                	String rpSelfLink = recoveryPointWrapper.getLinks().get("self").getHref();
                	String storageSnapshotsLink = catalogRestClient.getObjectLinkByHref(sessionId, rpSelfLink, "storagesnapshot");
                    if (storageSnapshotsLink == null) continue;
                    recoveryPoint.setStorageSnapshotsLink(storageSnapshotsLink);
                } 
            }
        }
        return recoveryPointList.toArray(new StorageRecoveryPoint[0]);
    }
    
    /**
     * Resolves the recovery point's self link, then fetches it by href. The storage snapshot link
     * is read directly from the fetched wrapper's own links, with no extra call. A missing self
     * link, wrapper or properties throws StorageRecoveryPointNotFoundException.
     */
    public StorageRecoveryPoint getStorageRecoveryPoint(String storageType, String recoveryPointId) throws StorageException 
    {
    	String selfLink = catalogRestClient.getObjectLink(sessionId, new StorageCatalogAttribute("recoverypoint"),
    			recoveryPointId, "self");
    	if (selfLink == null)
    		throw new StorageRecoveryPointNotFoundException(null, null, recoveryPointId, null);
    	StorageCatalogRecoveryPointWrapper recoveryPointWrapper = catalogRestClient.getObjectByHref(sessionId, selfLink,
				StorageCatalogRecoveryPointWrapper.class);
		if (recoveryPointWrapper != null && recoveryPointWrapper.getProperties() != null) {
			StorageRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
			recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
			recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
			// The link is set only when the links map has a "storagesnapshot" entry; otherwise the
			// recovery point is returned without it.
			if (recoveryPointWrapper.getLinks() != null && recoveryPointWrapper.getLinks().get("storagesnapshot") != null) {
				String storageSnapshotsLink = recoveryPointWrapper.getLinks().get("storagesnapshot").getHref();
				if ((storageSnapshotsLink != null)) {
					recoveryPoint.setStorageSnapshotsLink(storageSnapshotsLink);
				}
			}
			return recoveryPoint;
		}
		throw new StorageRecoveryPointNotFoundException(null, null, recoveryPointId, null);
    }

    /**
     * Splits versionId at its first and last dots. For "volume.ab.cd.77" this gives type "volume",
     * objId "ab.cd" and jobSessionId "77", so dots inside the object id survive. An id with fewer
     * than two dots makes substring throw StringIndexOutOfBoundsException. Types other than volume
     * return an empty list.
     */
    @Override
    public List<VersionCopy> getVersionCopies(String storageType, String versionId, List<String> storageIds) throws StorageException {

        // versionId has the format <type>.<objectId>.<jobSessionId>
        String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
        String jobSessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
        String type = versionId.substring(0, versionId.indexOf('.'));

        if (type.equalsIgnoreCase("volume")) {
            // jobSessionId is matched against the sessionId of the volume's versions, as described
            // at getVolumeVersion.
            StorageCatalogVolume volume = getVolumeVersion(storageType, objId, jobSessionId);
            // If the volume associated with the versionId does not exist, then return an empty list
            if (volume == null)
                return Collections.emptyList();
            return storageCatalogVersionCopyImpl.getVersionCopies(sessionId, volume, storageIds);
        }
        return Collections.emptyList();
    }

    /**
     * Delegates the single-copy lookup to the version copy helper under the current session;
     * storageType is not used.
     */
    @Override
    public VersionCopy getVersionCopy(String storageType, String copyId) throws StorageException {
        return storageCatalogVersionCopyImpl.getVersionCopy(sessionId, copyId);

    }

    /**
     * For each site holding replicated copies, reports the percentage of distinct associated
     * volumes fully present there, and the set of args with at least one volume there. The sites
     * are returned in the order the site client lists them.
     */
    @Override
    public List<VersionCopySite> getCopySitesAssociated(StorageAssociatedArgs[] args, Map<String, String> nodeSiteMap) throws StorageException {

        // Comparing length with zero avoids reading args[0] below; an empty array yields no sites.
        if (args.length <= 0) {
            // If no object is passed so no copies are present at any site.
            return Collections.emptyList();
        }

        // snapshotIds is used for fast duplicate checks in insertion order, and storageSnapshotIds
        // holds the matching snapshot-id and replication-id pairs sent to the copy lookup.
        List<String> snapshotIds = new ArrayList<String>();
        List<StorageCatalogVersionCopyImpl.StorageSnapshotIds> storageSnapshotIds = new ArrayList<>();
        Set<String> uniqueObjs = new HashSet<String>();
        List<StorageCatalogVolume> volumes = new ArrayList<StorageCatalogVolume>();
        Map<StorageAssociatedArgs, List<StorageCatalogVolume>> associateCataObj = new HashMap<>();
        // Only the first arg's type is checked. If it is not VOLUME, the volumes stay empty, the
        // copy lookup still runs with no ids, and no per-arg sets are built.
        if (args[0].getType() == StorageAssociatedArgs.Type.VOLUME) {
            for (StorageAssociatedArgs arg : args) {
                // Each arg is queried on its own so its volumes can be remembered in
                // associateCataObj for the per-arg site check further down.
                List<StorageCatalogVolume> catObjsForAssociateArg = storageCatalogVolumeImpl.getVolumesAssociated
                        (sessionId, new StorageAssociatedArgs[]{arg});
                associateCataObj.put(arg, catObjsForAssociateArg);
                volumes.addAll(catObjsForAssociateArg);
            }

            for (StorageCatalogVolume vol : volumes) {
                if (vol.getProtectionInfo() != null) {
                    ProtectionInfo.StorageSnapshotInfo[] storageSnapshots = vol.getProtectionInfo().getStorageSnapshots();
                    if (storageSnapshots != null) {
                        // Storage snapshots supply both the snapshot id and its replication id; a
                        // snapshot id seen earlier is not added again.
                        for (ProtectionInfo.StorageSnapshotInfo storageSnapshot : storageSnapshots) {
                            if (!snapshotIds.contains(storageSnapshot.getStorageSnapshotId())) {
                                snapshotIds.add(storageSnapshot.getStorageSnapshotId());
                                storageSnapshotIds.add(new StorageCatalogVersionCopyImpl.StorageSnapshotIds(storageSnapshot.getStorageSnapshotId(), storageSnapshot.getSnapshotReplicationId()));
                            }
                        }
                    }
                    // Get complete list of snapshots of the version
                    String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
                    if (objSnapshotIds != null) {
                        // Plain snapshot ids not already collected are paired with a null
                        // replication id.
                        for (String objSnapshotId : objSnapshotIds) {
                            if (!snapshotIds.contains(objSnapshotId)) {
                                snapshotIds.add(objSnapshotId);
                                storageSnapshotIds.add(new StorageCatalogVersionCopyImpl.StorageSnapshotIds(objSnapshotId, null));
                            }
                        }
                    }

                }
            }

            // The distinct primary keys become the denominator of the percentage, so three
            // versions of one volume count as one object.
            for (StorageCatalogVolume vol : volumes) {
                uniqueObjs.add(vol.getPrimaryKey());  // this avoids multiple versions of the same object
            }
        }

        // Fetches the version copies, including partial ones, for every collected snapshot id pair
        // in a single call.
        List<VersionCopy> copies = storageCatalogVersionCopyImpl.getVersionCopiesIncludingPartial(sessionId, storageSnapshotIds);


        // Iterate over all the version copies to get the list of snapshotIds that are present at remote sites.
        Map<String,Set<String>> siteIdToSnapshotIds = new HashMap<String, Set<String>>();
        for (VersionCopy copy : copies) {
            String destinationSiteId = null;
            // update siteIdToSnapshotIds map with the copy info
            List<Object> copyMappings = copy.getMappings();
            if (copyMappings != null) {
                for(Object copyMapping : copyMappings) {
                    // Each mapping is cast to CopyInfo; null entries and entries without a
                    // destination are skipped.
                    StorageCatalogVersionCopyImpl.CopyInfo copyInfo = (StorageCatalogVersionCopyImpl.CopyInfo)copyMapping;
                    if (copyInfo == null)
                        continue;
                    StorageCatalogVersionCopyImpl.StorageInfo destination = copyInfo.getDestination();
                    if (destination == null)
                        continue;

                    // get the site id from destination storage node
                    destinationSiteId = nodeSiteMap.get(copyInfo.getStorageType() + "." + destination.getStorageServerId());
                    if (destinationSiteId == null)
                        continue;

                    // The replication id takes priority, which mirrors the id choice made for each
                    // volume below, so both sides compare ids of the same kind.
                    String snapshotReplicationId = copyInfo.getSnapshotReplicationId();
                    if (snapshotReplicationId != null) {
                        Set<String> siteSnapshotReplicationIds;
                        // Gets the site's set or creates one; the put afterwards covers the
                        // new-set case and has no effect for an existing set.
                        if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
                            siteSnapshotReplicationIds = siteIdToSnapshotIds.get(destinationSiteId);
                        } else {
                            siteSnapshotReplicationIds = new HashSet<String>();
                        }
                        siteSnapshotReplicationIds.add(snapshotReplicationId);
                        siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotReplicationIds);
                    } else {
                        String snapshotId = copyInfo.getSnapshotVersionUuid();
                        if (snapshotId != null) {
                            Set<String> siteSnapshotIds;
                            if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
                                siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
                            } else {
                                siteSnapshotIds = new HashSet<String>();
                            }
                            siteSnapshotIds.add(snapshotId);
                            siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
                        }
                    }
                }
            }
        }

        // Only sites with at least one copy id appear. Index i lines up siteIds,
        // percentOfObjsInSite and associateResources.
        String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
        Integer[] percentOfObjsInSite = new Integer[siteIds.length];

        //for each site, compute percentage of object in site
        for (int i=0; i<siteIds.length; ++i) {
            int numberOfObjsInSite = 0;
            Set<String> objsAlreadyCounted = new HashSet<String>();
            for (StorageCatalogVolume vol : volumes) {
                String[] objSnapshotIds = null;
                if ( vol.getProtectionInfo() == null)
                    continue;
        	    // Builds the volume's id list by taking the replication id when it is non-empty
        	    // and otherwise the storage snapshot id. When a storage snapshot array is present,
        	    // getSnapshotIds is not consulted.
        	    if (vol.getProtectionInfo().getStorageSnapshots() != null) {
                    List<String> ids = new ArrayList<>();
                    for (ProtectionInfo.StorageSnapshotInfo objectSnapshotInfo : vol.getProtectionInfo().getStorageSnapshots()) {
                        if (objectSnapshotInfo.getSnapshotReplicationId() != null &&
                                !objectSnapshotInfo.getSnapshotReplicationId().isEmpty()) {
                            ids.add(objectSnapshotInfo.getSnapshotReplicationId());
                        } else if (objectSnapshotInfo.getStorageSnapshotId() != null &&
                                !objectSnapshotInfo.getStorageSnapshotId().isEmpty()) {
                            ids.add(objectSnapshotInfo.getStorageSnapshotId());
                        }
                    }
                    objSnapshotIds = ids.toArray(new String[0]);
                } else {
                    objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
                }
                if (objSnapshotIds == null)
                    continue;
                Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
                // A volume counts as present only if every one of its ids is in the site's set; an
                // empty id list never fails the check, so it counts as present.
                boolean siteHasObj = true;
                for (String objSnapshotId : objSnapshotIds) {
                    if (!siteSnapIds.contains(objSnapshotId)) {
                        siteHasObj = false;
                        break;
                    }
                }
                // Prevents several versions with the same primary key from being counted twice for
                // one site.
                if (siteHasObj && !objsAlreadyCounted.contains(vol.getPrimaryKey())) {
                    numberOfObjsInSite++;
                    objsAlreadyCounted.add(vol.getPrimaryKey());
                }
            }
            // The cast applies to the product, so the division is integer division: 2 of 3 objects
            // gives (int)200.0 / 3 = 66.
            percentOfObjsInSite[i] = (int)(numberOfObjsInSite * 100.0 )/uniqueObjs.size();
        }

        //for each site, find out how many of the associated args are present
        ArrayList<Set<StorageAssociatedArgs>> associateResources = new ArrayList<>(siteIds.length);

        for (int i=0;i<siteIds.length;i++){
            Set<StorageAssociatedArgs> associatedArgsInSite = new HashSet<StorageAssociatedArgs>();
            // An arg joins a site's set when at least one of its volumes passes the same
            // all-ids-present test used for the percentage.
            for (StorageAssociatedArgs associatedArg: associateCataObj.keySet()){
                Set<StorageCatalogVolume> catObjsInSite = new HashSet<StorageCatalogVolume>();
                for (StorageCatalogVolume catalogVolume: associateCataObj.get(associatedArg)) {
                    String[] objSnapshotIds = null;
                    if ( catalogVolume.getProtectionInfo() == null)
                        continue;
                    // Derives each volume's ids by the same rule as the percentage loop, so the
                    // two results agree on what counts as present.
                    if (catalogVolume.getProtectionInfo().getStorageSnapshots() != null) {
                        List<String> ids = new ArrayList<>();
                        for (ProtectionInfo.StorageSnapshotInfo objectSnapshotInfo : catalogVolume.getProtectionInfo().getStorageSnapshots()) {
                            if (objectSnapshotInfo.getSnapshotReplicationId() != null &&
                                    !objectSnapshotInfo.getSnapshotReplicationId().isEmpty()) {
                                ids.add(objectSnapshotInfo.getSnapshotReplicationId());
                            } else if (objectSnapshotInfo.getStorageSnapshotId() != null &&
                                    !objectSnapshotInfo.getStorageSnapshotId().isEmpty()) {
                                ids.add(objectSnapshotInfo.getStorageSnapshotId());
                            }
                        }
                        objSnapshotIds = ids.toArray(new String[0]);
                    } else {
                        objSnapshotIds = catalogVolume.getProtectionInfo().getSnapshotIds();
                    }
                    if (objSnapshotIds == null)
                        continue;
                    Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
                    boolean siteHasObj = true;
                    for (String objSnapshotId : objSnapshotIds) {
                        if (!siteSnapIds.contains(objSnapshotId)) {
                            siteHasObj = false;
                            break;
                        }
                    }
                    if (siteHasObj){
                        catObjsInSite.add(catalogVolume);
                    }
                }

                // One volume present at the site is enough; the set of present volumes is used
                // only for this emptiness test.
                if (!catObjsInSite.isEmpty()){
                    associatedArgsInSite.add(associatedArg);
                }
            }
            associateResources.add(associatedArgsInSite);

        }

        // From all the sites in the ECX server, return the list of sites where a copy of the Object is present
        List<VersionCopySite> sites =  storageSiteRestClient.getSites(sessionId);
        List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
        for(VersionCopySite site : sites) {
            String siteId = site.getId();
            // Each matching site gets its percentage and arg set attached, then is added once, in
            // the order the site list gives.
            for (int i=0;i<siteIds.length;i++){
                if(siteIds[i].equals(siteId)){
                    site.setPercentObjs(percentOfObjsInSite[i]);
                    site.setAssociateArgsInSite(associateResources.get(i));
                    copySites.add(site);
                }
            }
        }
        return copySites;
    }

    /**
     * Returns true if the copyType matches with the subPolicyType. A null or empty copyType
     * matches any subPolicyType.
     *
     * @param copyType       the requested copy type
     * @param subPolicyType   the sub policy type of the version
     * @return  true if the copyType matches with the subPolicyType
     */
    private boolean isCopyTypeMatched(String copyType, String subPolicyType) {
        // For example, "Snapshot" matches "SNAPSHOT", while "snapshot" against "replication" falls
        // through every branch to false.
        if ((copyType == null) || copyType.isEmpty()) {
            return true;

        } else if (copyType.equalsIgnoreCase("snapshot") && subPolicyType.equalsIgnoreCase("snapshot")) {
            return true;

        } else if (copyType.equalsIgnoreCase(subPolicyType)) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Looks the group up by raw id. A missing wrapper, properties or item throws
     * StorageVolumeNotFoundException carrying the group id.
     */
    @Override
    public StorageCatalogConsistencyGroup getConsistencyGroup(String storageType, String consistencyGroupId, Long time)
            throws StorageException
    {
        StorageCatalogConsistencyGroupWrapper consistencyGroupWrapper = catalogRestClient.getObject(sessionId,
                new StorageCatalogAttribute("storageconsistencygroup"), consistencyGroupId,
                StorageCatalogConsistencyGroupWrapper.class);
        if (consistencyGroupWrapper != null && consistencyGroupWrapper.getProperties() != null
                && consistencyGroupWrapper.getProperties().getItem() != null) {
            StorageCatalogConsistencyGroup consistencyGroup = consistencyGroupWrapper.getProperties().getItem();
            consistencyGroup.setPrimaryKey(consistencyGroupWrapper.getProperties().getPk());
            consistencyGroup.setParentPrimaryKey(consistencyGroupWrapper.getProperties().getParentPk());
            return consistencyGroup;
        }
        throw new StorageVolumeNotFoundException(consistencyGroupId);
    }

    /**
     * Lists consistency groups filtered by storageId and storageType when each is given. Only
     * groups whose catalog entry has protectionInfo and protectionInfo.recoveryPoint are returned,
     * deduplicated by pk with the first occurrence kept.
     */
    @Override
    public StorageCatalogConsistencyGroup[] getConsistencyGroups(String storageType, String storageId, Long time)
            throws StorageException
    {
        List<StorageCatalogConsistencyGroup> volumeList = new ArrayList<StorageCatalogConsistencyGroup>();
        List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
        if (storageId != null) {
            filterWithOps.add(new FilterWithOp("storageId", "=", storageId));
        }
        if (storageType != null) {
            filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
        }

        // EXISTS filters take no value, hence the null third argument; they are added even when
        // the other filters are absent.
        filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));

        StorageCatalogConsistencyGroupsWrapper volumesWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
                new StorageCatalogAttribute("storageconsistencygroup"), filterWithOps.toArray(new FilterWithOp[0]),
                StorageCatalogConsistencyGroupsWrapper.class);

        // Same first-wins pk deduplication as the other list methods, applied before the keys are
        // copied.
        if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
        	Set<String> pkSet= new HashSet<String>();
            List<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup>> uniqueChildren = new ArrayList<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup>>();
            for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup> volumeWrapper : volumesWrapper.getChildren()) {
            	String pk = volumeWrapper.getProperties().getPk();
            	if(!pkSet.contains(pk)) {
            		uniqueChildren.add(volumeWrapper);
            		pkSet.add(pk);
            	}
            }
            volumesWrapper.setChildren(uniqueChildren);
        }

        if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup> volumeWrapper : volumesWrapper.getChildren()) {
                StorageCatalogConsistencyGroup volume = volumeWrapper.getProperties().getItem();
                volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
                volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
                volumeList.add(volume);
            }
        }
        return volumeList.toArray(new StorageCatalogConsistencyGroup[0]);
    }

    /**
     * Looks the snapshot up by raw id with no type prefix. A missing wrapper, properties or item
     * throws StorageSnapshotNotFoundException.
     */
    @Override
    public StorageCatalogConsistencyGroupSnapshot getConsistencyGroupSnapshot(String storageType, String snapshotId,
            Long time) throws StorageException
    {
        StorageCatalogConsistencyGroupSnapshotWrapper snapshotWrapper = catalogRestClient.getObject(sessionId,
                new StorageCatalogAttribute("storageconsistencygroupsnapshot"), snapshotId,
                StorageCatalogConsistencyGroupSnapshotWrapper.class);
        if (snapshotWrapper != null && snapshotWrapper.getProperties() != null
                && snapshotWrapper.getProperties().getItem() != null) {
            StorageCatalogConsistencyGroupSnapshot snapshot = snapshotWrapper.getProperties().getItem();
            snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
            snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
            return snapshot;
        }
        throw new StorageSnapshotNotFoundException(null, null, snapshotId, null);
    }

    /**
     * Filters by storageType and storageConsistencyGroupId when each is given. Unlike getSnapshots
     * it has no flags filter, so with both arguments null every group snapshot is returned.
     * Results are deduplicated by pk.
     */
    @Override
    public StorageCatalogConsistencyGroupSnapshot[] getConsistencyGroupSnapshots(String storageType,
            String consistencyGroupId, Long time) throws StorageException
    {
        List<StorageCatalogConsistencyGroupSnapshot> snapshotList = new ArrayList<StorageCatalogConsistencyGroupSnapshot>();
        List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
        if (storageType != null) {
            filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
        }
        if (consistencyGroupId != null) {
            filterWithOps.add(new FilterWithOp("storageConsistencyGroupId", "=", consistencyGroupId));
        }
        StorageCatalogConsistencyGroupSnapshotsWrapper snapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
                new StorageCatalogAttribute("storageconsistencygroupsnapshot"), filterWithOps.toArray(new FilterWithOp[0]),
                StorageCatalogConsistencyGroupSnapshotsWrapper.class);

        // Keeps the first wrapper per pk, so the copying loop below sees each snapshot once.
        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
        	Set<String> pkSet= new HashSet<String>();
            List<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot>> uniqueChildren = new ArrayList<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot>>();
            for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
            	String pk = snapshotWrapper.getProperties().getPk();
            	if(!pkSet.contains(pk)) {
            		uniqueChildren.add(snapshotWrapper);
            		pkSet.add(pk);
            	}
            }
            snapshotsWrapper.setChildren(uniqueChildren);
        }

        if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
            for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot> snapshotWrapper : snapshotsWrapper.getChildren()) {
                StorageCatalogConsistencyGroupSnapshot snapshot = snapshotWrapper.getProperties().getItem();
                snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
                snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
                snapshotList.add(snapshot);
            }
        }
        return snapshotList.toArray(new StorageCatalogConsistencyGroupSnapshot[0]);
    }

    /**
     * The search parameters and the case-sensitivity flag go unchanged to the volume helper, under
     * the current session.
     */
    @Override
    public StorageCatalogVolume[] searchVolumes(boolean caseSensitive, Map<String, Object> searchParams)
            throws StorageException
    {
        return storageCatalogVolumeImpl.searchVolumes(sessionId, caseSensitive, searchParams);
    }
}

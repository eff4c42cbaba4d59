/*
 * Answers storage catalog queries for one session by turning each request into catalog REST calls
 * that carry the id stored by setSession. Direct single-object getters throw a type-specific
 * not-found exception when the wrapper, its properties or its item is missing, and copy the
 * wrapper's pk and parent pk onto the item. Most list getters filter on their non-null arguments,
 * keep the first wrapper per primary key and return an array. Volume, search and version-copy work
 * goes to injected helpers; getCopySitesAssociated combines their results with the site list into
 * per-site percentages.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service.impl;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopySite;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageMirrorNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageRecoveryPointNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageServerNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.factory.StorageCatalogVersionCopyImpl;
import com.seldevel.ecx.serviceprovider.common.storage.factory.StorageCatalogVolumeImpl;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogAttribute;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupSnapshotWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupSnapshotsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogConsistencyGroupsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogHostWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogHostsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogLunVersionsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogLunWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogLunsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogMirrorWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogMirrorsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogNetInterfaceWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogNetInterfacesWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRecoveryPointWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRecoveryPointsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogReplicationWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogReplicationsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogRestClient;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogServerWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogServersWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogSnapshotWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogSnapshotsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogStorageWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogStoragesWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageCatalogVolumeVersionsWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.factory.catalog.StorageSiteRestClient;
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

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds a single mutable sessionId and otherwise only injected fields, so calling setSession again
 * redirects every later request from this instance to the new session.
 */
public class OsgiStorageProviderCatalogSession implements StorageSessionCatalog {

  /**
   * Catalog REST client behind every object, filter, version and link lookup here; only the site
   * list in getCopySitesAssociated comes from a different client.
   */
  @Autowired
  private StorageCatalogRestClient catalogRestClient;

  /**
   * Used only by getCopySitesAssociated, to fetch the sites that the computed percentages and
   * argument sets are attached to.
   */
  @Autowired
  private StorageSiteRestClient storageSiteRestClient;

  /**
   * Helper for version-copy lookups and for site membership of volume versions; its nested
   * CopyInfo, StorageInfo and StorageSnapshotIds types carry the copy mappings walked in
   * getCopySitesAssociated.
   */
  @Autowired
  private StorageCatalogVersionCopyImpl storageCatalogVersionCopyImpl;

  /**
   * Helper that serves getVolume, both volume list getters, searchVolumes and the
   * associated-volume lookup, so volume filtering rules are kept there.
   */
  @Autowired
  private StorageCatalogVolumeImpl storageCatalogVolumeImpl;

  /**
   * Passed as the first argument to every client and helper call; it stays null until setSession
   * runs, and that null would be handed on as is.
   */
  private String sessionId;

  /**
   * Must be called before any query, since no method here sets or checks the session itself; the
   * value is stored as given, without validation.
   */
  public void setSession(String sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * Looks up one storage node by a composite catalog key built from storageType and storageId; hlo
   * is only forwarded through StorageCatalogAttribute.
   */
  @Override
  public StorageCatalogStorage getStorage(String storageType, String storageId, boolean hlo, Long time)
                  throws StorageException {
    // Example: storageType "x" and storageId "S1" fetch catalog object "x.S1"; a null storageType
    // would produce "null.S1" by string concatenation.
    StorageCatalogStorageWrapper storageWrapper = catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storage", hlo),
        storageType + "." + storageId,
        StorageCatalogStorageWrapper.class);
    // Any of the three missing levels counts as not found; the exception carries only storageId,
    // not the composite key.
    if (storageWrapper == null ||
        storageWrapper.getProperties() == null ||
        storageWrapper.getProperties().getItem() == null)
      throw new StorageNotFoundException(null, null, storageId, null);
    StorageCatalogStorage storage = storageWrapper.getProperties().getItem();
    // Copies the wrapper's pk and parent pk onto the item, so the returned object carries its
    // catalog keys without its wrapper.
    storage.setPrimaryKey(storageWrapper.getProperties().getPk());
    storage.setParentPrimaryKey(storageWrapper.getProperties().getParentPk());
    // The provider node id of a storage is set to its own storage id; no other object type in this
    // class gets a provider node id.
    storage.setProviderNodeId(storage.getStorageId());
    return storage;
  }

  /**
   * Lists storage nodes, optionally by type, returning at most one entry per storage id;
   * storageIds, when non-null, is matched here against type.id keys rather than sent as a filter.
   */
  @Override
  public StorageCatalogStorage[] getStorages(String storageType, List<String> storageIds, boolean hlo, Long time)
                  throws StorageException {
    List<FilterWithOp> filterWithOps = new ArrayList<>();
    // A sessionId > 0 filter is always sent, so only catalog entries with a positive session id
    // are requested even when storageType is null.
    filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }
    // No pk-based deduplication follows this request; the per-id session comparison below decides
    // which entry survives instead.
    StorageCatalogStoragesWrapper storagesWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storage", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogStoragesWrapper.class);

    // keep only the entry with the latest session per storage id
    Map<String, StorageCatalogStorage> nodeMap = new HashMap<>();
    // A null response or child list yields an empty array rather than an exception, unlike
    // getStorage.
    if (storagesWrapper != null && storagesWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogStorage> nodeWrapper : storagesWrapper.getChildren()) {
        StorageCatalogStorage nodeInfo = (StorageCatalogStorage) nodeWrapper.getProperties().getItem();
        // Entries with a null or empty storage id are skipped entirely and never appear in the
        // result.
        String storageId = nodeInfo.getStorageId();
        if (storageId != null && !storageId.isEmpty()) {
          // Example: storageIds ["x.S1"] keeps an entry of type x with id S1 but skips the same id
          // under type y; an empty list skips everything, while null keeps all.
          if (storageIds != null && storageIds.indexOf(nodeInfo.getStorageType()+"."+storageId) == -1) continue;
          if (!nodeMap.containsKey(storageId)) {
            nodeMap.put(storageId, nodeInfo);
          } else {
            // Example: two entries for S1 with session ids 5 and 9 end as the one with 9, whatever
            // the arrival order; on equal session ids the first one seen is kept.
            if (nodeMap.get(storageId).getSessionId() < nodeInfo.getSessionId())
              nodeMap.put(storageId, nodeInfo);
          }
        }
      }
    }
    // HashMap values come back in no defined order, so the result order is not tied to the
    // catalog's order; unlike other getters, pk and parent pk are not copied onto these items.
    Collection<StorageCatalogStorage> emcvnxNodeInfoColl = nodeMap.values();
    return emcvnxNodeInfoColl.toArray(new StorageCatalogStorage[0]);
  }

  /**
   * Fetches one storage server by serverId alone through the storageserver attribute; unlike
   * getStorage, storageType does not enter the catalog key.
   */
  @Override
  public StorageCatalogServer getServer(String storageType, String serverId, boolean hlo, Long time)
                  throws StorageException {
    StorageCatalogServerWrapper serverWrapper =  catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storageserver", hlo),
        serverId,
        StorageCatalogServerWrapper.class);
    // A missing wrapper, properties or item all raise StorageServerNotFoundException with
    // serverId.
    if (serverWrapper == null ||
        serverWrapper.getProperties() == null ||
        serverWrapper.getProperties().getItem() == null)
      throw new StorageServerNotFoundException(null, null, serverId, null);
    StorageCatalogServer server = serverWrapper.getProperties().getItem();
    server.setPrimaryKey(serverWrapper.getProperties().getPk());
    server.setParentPrimaryKey(serverWrapper.getProperties().getParentPk());
    return server;
  }

  /**
   * Lists servers matching the non-null storageId and storageType; with both null the filter array
   * is empty and the request carries no filter.
   */
  @Override
  public StorageCatalogServer[] getServers(String storageType, String storageId, boolean hlo, Long time)
                  throws StorageException {
    List<StorageCatalogServer> serverList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }

    // The response is deduplicated by pk below before conversion, so each catalog object appears
    // once in the array.
    StorageCatalogServersWrapper serversWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storageserver", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogServersWrapper.class);
    // Keeps the first wrapper for each pk and preserves response order; later wrappers with an
    // already seen pk, including a repeated null pk, are dropped.
    if (serversWrapper != null && serversWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<>();
      List<StorageCatalogObjectWrapper<StorageCatalogServer>> uniqueChildren = new ArrayList<>();
      for (StorageCatalogObjectWrapper<StorageCatalogServer> serverWrapper :
        serversWrapper.getChildren()) {
        String pk = serverWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(serverWrapper);
          pkSet.add(pk);
        }
      }
      // Replaces the child list on the response wrapper itself, so the conversion loop that
      // follows sees only unique children.
      serversWrapper.setChildren(uniqueChildren);
    }
    // Second pass over the pruned list; the null checks repeat because the first block is skipped
    // when the wrapper or its children are null.
    if (serversWrapper != null && serversWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogServer> serverWrapper :
        serversWrapper.getChildren()) {
        StorageCatalogServer server = serverWrapper.getProperties().getItem();
        server.setPrimaryKey(serverWrapper.getProperties().getPk());
        server.setParentPrimaryKey(serverWrapper.getProperties().getParentPk());
        serverList.add(server);
      }
    }
    // Returns an empty array, never null, when nothing matched or the response was empty.
    return serverList.toArray(new StorageCatalogServer[0]);
  }

  /**
   * Delegates to the volume helper with the session id, volumeId and hlo; storageType and time are
   * not forwarded, so the helper decides the not-found behavior.
   */
  @Override
  public StorageCatalogVolume getVolume(String storageType, String volumeId, boolean hlo, Long time)
                  throws StorageException {
    return storageCatalogVolumeImpl.getVolumeById(sessionId, volumeId, hlo);
  }

  /**
   * Delegates with storageType, storageId and serverId, which the helper receives as given, nulls
   * included.
   */
  @Override
  public StorageCatalogVolume[] getVolumesByServer(String storageType, String storageId,
                  String serverId, boolean hlo, Long time)
                                  throws StorageException {
    return storageCatalogVolumeImpl.getVolumes(sessionId, storageType, storageId, serverId, hlo);
  }

  /**
   * Same helper call as getVolumesByServer, passing null for the server id.
   */
  @Override
  public StorageCatalogVolume[] getVolumes(String storageType, String storageId, boolean hlo,
                  Long time)
                                  throws StorageException {
    return storageCatalogVolumeImpl.getVolumes(sessionId, storageType, storageId, null, hlo);
  }

  /**
   * Fetches one snapshot by snapshotId through the storagesnapshot attribute; storageType is not
   * part of the lookup.
   */
  @Override
  public StorageCatalogSnapshot getSnapshot(String storageType, String snapshotId, boolean hlo,
                  Long time)
                                  throws StorageException {
    StorageCatalogSnapshotWrapper snapshotWrapper = catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagesnapshot", hlo),
        snapshotId,
        StorageCatalogSnapshotWrapper.class);
    // Not found at any level raises StorageSnapshotNotFoundException carrying snapshotId.
    if (snapshotWrapper == null ||
        snapshotWrapper.getProperties() == null ||
        snapshotWrapper.getProperties().getItem() == null)
      throw new StorageSnapshotNotFoundException(null, null, snapshotId, null);
    StorageCatalogSnapshot snapshot = snapshotWrapper.getProperties().getItem();
    snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
    snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
    return snapshot;
  }

  /**
   * Lists snapshots filtered by type and volume when given; the flags filter below is always
   * included, so even with both arguments null the request is filtered.
   */
  @Override
  public StorageCatalogSnapshot[] getSnapshots(String storageType, String volumeId, boolean hlo,
                  Long time)
                                  throws StorageException {
    List<StorageCatalogSnapshot> snapshotList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    // flags = 0 is added unconditionally, excluding catalog snapshots whose flags field holds any
    // other value.
    filterWithOps.add(new FilterWithOp("flags", "=", "0"));
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }
    if (volumeId != null) {
      // Volume ids are matched against the storageVolumeId field of each snapshot.
      filterWithOps.add(new FilterWithOp("storageVolumeId", "=", volumeId));
    }
    StorageCatalogSnapshotsWrapper snapshotsWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagesnapshot", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogSnapshotsWrapper.class);

    // Deduplicates by pk, keeping the first occurrence, before pk and parent pk are copied onto
    // each item.
    if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<>();
      List<StorageCatalogObjectWrapper<StorageCatalogSnapshot>> uniqueChildren = new ArrayList<>();
      for (StorageCatalogObjectWrapper<StorageCatalogSnapshot> snapshotWrapper :
        snapshotsWrapper.getChildren()) {
        String pk = snapshotWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(snapshotWrapper);
          pkSet.add(pk);
        }
      }
      snapshotsWrapper.setChildren(uniqueChildren);
    }
    // Copies keys onto each unique snapshot; the result is an empty array, never null, when
    // nothing matched.
    if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogSnapshot> snapshotWrapper :
        snapshotsWrapper.getChildren()) {
        StorageCatalogSnapshot snapshot = snapshotWrapper.getProperties().getItem();
        snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
        snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
        snapshotList.add(snapshot);
      }
    }
    return snapshotList.toArray(new StorageCatalogSnapshot[0]);
  }

  /**
   * Fetches one LUN by lunId only; storageId, serverId and volumeId are accepted but do not narrow
   * this lookup.
   */
  @Override
  public StorageCatalogLun getLun(String storageType, String storageId, String serverId,
                  String volumeId, String lunId,
                  boolean hlo, Long time)
                                  throws StorageException {
    StorageCatalogLunWrapper lunWrapper = catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagelun", hlo),
        lunId,
        StorageCatalogLunWrapper.class);
    // A missing LUN raises StorageLunNotFoundException with lunId.
    if (lunWrapper == null ||
        lunWrapper.getProperties() == null ||
        lunWrapper.getProperties().getItem() == null)
      throw new StorageLunNotFoundException(null, null, lunId, null);
    StorageCatalogLun lun = lunWrapper.getProperties().getItem();
    lun.setPrimaryKey(lunWrapper.getProperties().getPk());
    lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
    return lun;
  }

  /**
   * Lists LUNs with up to four equality filters, one for each non-null argument among storageId,
   * storageType, serverId and volumeId, all sent together in one request.
   */
  @Override
  public StorageCatalogLun[] getLuns(String storageType, String storageId, String serverId,
                  String volumeId, boolean hlo,
                  Long time)
                                  throws StorageException {
    List<StorageCatalogLun> lunList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }
    if (serverId != null) {
      // Server and volume ids match the storageServerId and storageVolumeId fields of each LUN.
      filterWithOps.add(new FilterWithOp("storageServerId", "=", serverId));
    }
    if (volumeId != null) {
      filterWithOps.add(new FilterWithOp("storageVolumeId", "=", volumeId));
    }

    StorageCatalogLunsWrapper lunsWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagelun", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogLunsWrapper.class);
    // Drops repeated pks, keeping the first occurrence in response order.
    if (lunsWrapper != null && lunsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<>();
      List<StorageCatalogObjectWrapper<StorageCatalogLun>> uniqueChildren = new ArrayList<>();
      for (StorageCatalogObjectWrapper<StorageCatalogLun> lunWrapper :
        lunsWrapper.getChildren()) {
        String pk = lunWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(lunWrapper);
          pkSet.add(pk);
        }
      }
      lunsWrapper.setChildren(uniqueChildren);
    }
    // Copies catalog keys onto each remaining LUN before collecting it.
    if (lunsWrapper != null && lunsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogLun> lunWrapper :
        lunsWrapper.getChildren()) {
        StorageCatalogLun lun = lunWrapper.getProperties().getItem();
        lun.setPrimaryKey(lunWrapper.getProperties().getPk());
        lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
        lunList.add(lun);
      }
    }
    return lunList.toArray(new StorageCatalogLun[0]);
  }

  /**
   * Finds one historical version of a volume by matching versionId against each version's session
   * id; the attribute is always built with hlo false, whatever the caller uses elsewhere.
   */
  @Override
  public StorageCatalogVolume getVolumeVersion(String storageType, String volumeId,
                  String versionId)
      throws StorageException {
    StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = catalogRestClient
        .getObjectVersion(
            sessionId,
                        new StorageCatalogAttribute("storagevolume",
                                        false),
            volumeId,
            StorageCatalogVolumeVersionsWrapper.class);
    // Versions are scanned in response order and the first match wins; versionId must be non-null
    // because equalsIgnoreCase is called on it.
    if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper :
        volumeVersionsWrapper.getContents()) {
        Long volumeVersionId = volumeWrapper.getProperties().getItem().getSessionId();
        // Example: versionId "456" matches a version whose session id is 456, while "0456" does
        // not, since the number is compared as its decimal string; versions with no session id are
        // skipped.
        if (volumeVersionId != null && versionId.equalsIgnoreCase(volumeVersionId.toString())) {
          StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
          volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
          volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
          return volume;
        }
      }
      // A version list holding no match raises StorageVolumeNotFoundException with volumeId.
      throw new StorageVolumeNotFoundException(null, null, volumeId, null);
    }
    // A missing response or version list raises the same exception, so callers cannot tell the two
    // cases apart.
    throw new StorageVolumeNotFoundException(null, null, volumeId, null);
  }

  /**
   * Returns the versions of a volume that lie in the given storage ids, have a recovery point and
   * match copyType.
   */
  @Override
  public StorageCatalogVolume[] getVolumeVersions(String storageType, List<String> storageIds,
                  String copyType, String volumeId)
                                  throws StorageException {
    List<StorageCatalogVolume> volumeList = new ArrayList<>();
    // All versions are fetched at once with hlo false; the filtering that follows happens here,
    // with one helper call per version.
    StorageCatalogVolumeVersionsWrapper volumeVersionsWrapper = catalogRestClient
                    .getObjectVersion(sessionId, new StorageCatalogAttribute(
                        "storagevolume", false), volumeId,
                    StorageCatalogVolumeVersionsWrapper.class);
    if (volumeVersionsWrapper != null && volumeVersionsWrapper.getContents() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogVolume> volumeWrapper :
        volumeVersionsWrapper.getContents()) {
        StorageCatalogVolume volume = volumeWrapper.getProperties().getItem();
        // Site membership is decided by the version-copy helper from the caller's storageIds;
        // versions outside those ids are skipped.
        if (storageCatalogVersionCopyImpl.isVolumeVersionInSite(sessionId, storageIds, volume)) {
          // Versions without protection info or recovery point are dropped; copyType is compared
          // with the protection info's sub-policy type through isCopyTypeMatched.
          if (volume.getProtectionInfo() != null &&
              volume.getProtectionInfo().getRecoveryPoint() != null &&
              isCopyTypeMatched(copyType, volume.getProtectionInfo().getSubPolicyType())) {
            // Keys are copied only onto versions that pass every filter.
            volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
            volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
            volumeList.add(volume);
          }
        }
      }
    }
    // Returns an empty array when the volume has no versions or none pass.
    return volumeList.toArray(new StorageCatalogVolume[0]);
  }

  /**
   * Resolves recovery points of a volume by following catalog links: the volume's self link, then
   * its recoveryPoint link, then the list behind that link; objectId drives the lookup.
   */
  @Override
  public StorageRecoveryPoint[] getRecoveryPoints(String storageType, String stroageId,
                  String type, String objectId)
                                  throws StorageException {
    List<StorageRecoveryPoint> recoveryPointList = new ArrayList<>();
    //get the self link for the volume
    String selfLink = catalogRestClient.getObjectLink(sessionId,
            new StorageCatalogAttribute("storagevolume"
                ,false),
            objectId, "self");
    // Returns null, not an empty array, when the volume has no self link, so callers must handle
    // both null and an empty array.
    if (selfLink == null) {
      return null;
    }
    String recoveryPointLink = catalogRestClient
                    .getObjectLinkByHref(sessionId, selfLink, "recoveryPoint");
    // A volume without a recoveryPoint link also yields null.
    if (recoveryPointLink == null) {
      return null;
    }
    StorageCatalogRecoveryPointsWrapper recoveryPointsWrapper = catalogRestClient
                    .getObjectByHref(sessionId,
                    recoveryPointLink, StorageCatalogRecoveryPointsWrapper.class);
    // A missing response or child list yields an empty array, not null.
    if (recoveryPointsWrapper != null && recoveryPointsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageRecoveryPoint>
      recoveryPointWrapper : recoveryPointsWrapper.getChildren()) {
        StorageRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
        recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
        recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
        //add to recovery point list
        recoveryPointList.add(recoveryPoint);
        // For each point with a self link, one more catalog call resolves its storagesnapshot
        // link, so a list of n points costs up to n extra requests.
        if (recoveryPointWrapper.getLinks() != null &&
            recoveryPointWrapper.getLinks().get("self") != null) {
          String rpSelfLink = recoveryPointWrapper.getLinks().get("self").getHref();
          String storageSnapshotsLink = catalogRestClient.getObjectLinkByHref(sessionId,
              rpSelfLink, "storagesnapshot");
          // A point whose storagesnapshot link is missing keeps its link field unset; the point is
          // already in the list regardless.
          if (storageSnapshotsLink != null) {
            recoveryPoint.setStorageSnapshotsLink(storageSnapshotsLink);
          }
        }
      }
    }
    return recoveryPointList.toArray(new StorageRecoveryPoint[0]);
  }

  /**
   * Fetches a single recovery point through its self link, then reads its storagesnapshot link
   * straight from the fetched wrapper instead of resolving it with a further call, as
   * getRecoveryPoints does.
   */
  @Override
  public StorageRecoveryPoint getStorageRecoveryPoint(String storageType, String recoveryPointId)
                  throws StorageException {
    String selfLink = catalogRestClient.getObjectLink(sessionId,
            new StorageCatalogAttribute("recoverypoint",
                false),
            recoveryPointId, "self");
    // A missing self link means not found here, whereas getRecoveryPoints returns null in that
    // case.
    if (selfLink == null) {
      throw new StorageRecoveryPointNotFoundException(null, null, recoveryPointId, null);
    }

    StorageCatalogRecoveryPointWrapper recoveryPointWrapper = catalogRestClient
                    .getObjectByHref(sessionId,
                    selfLink, StorageCatalogRecoveryPointWrapper.class);
    // An empty fetch through the self link is also reported as not found.
    if (recoveryPointWrapper == null ||
        recoveryPointWrapper.getProperties() == null ||
        recoveryPointWrapper.getProperties().getItem() == null) {
      throw new StorageRecoveryPointNotFoundException(null, null, recoveryPointId, null);
    }
    StorageRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
    recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
    recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
    //get snapshots link
    if (recoveryPointWrapper.getLinks() != null &&
        recoveryPointWrapper.getLinks().get("storagesnapshot") != null) {
      // The href itself may be null even when the link entry exists; in that case the link field
      // is left unset.
      String storageSnapshotsLink = recoveryPointWrapper.getLinks().get("storagesnapshot").getHref();
      if (storageSnapshotsLink != null) {
        recoveryPoint.setStorageSnapshotsLink(storageSnapshotsLink);
      }
    }
    return recoveryPoint;
  }

  /**
   * Resolves the copies of one volume version named by a composite version id; only ids whose type
   * part is volume, compared ignoring case, produce copies.
   */
  @Override
  public List<VersionCopy> getVersionCopies(String storageType, String versionId, List<String> storageIds)
      throws StorageException {

    // version id has the form <type>.<object id>.<job session id>
    String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
    // Example: "volume.vol.7.456" gives objId "vol.7" and jobSessionId "456", because the object
    // id spans from the first to the last dot. The id needs at least two dots: with one, the first
    // and last dots coincide and the objId substring throws.
    String jobSessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
    // type is everything before the first dot, for example "volume".
    String type = versionId.substring(0, versionId.indexOf('.'));
    if (type.equalsIgnoreCase("volume")) {
      // getVolumeVersion throws when no version has this job session id, so a missing version
      // surfaces as StorageVolumeNotFoundException rather than an empty list.
      StorageCatalogVolume volume = getVolumeVersion(storageType, objId, jobSessionId);
      if (volume == null) {
        return Collections.emptyList();
      }
      // The found version is handed with storageIds to the version-copy helper, which builds the
      // copy list.
      return storageCatalogVersionCopyImpl.getVersionCopies(sessionId, volume, storageIds);
    } else {
      // Any other type returns an empty list without any catalog call.
      return Collections.emptyList();
    }
  }

  /**
   * Delegates the single-copy lookup to the version-copy helper; storageType is not forwarded.
   */
  @Override
  public VersionCopy getVersionCopy(String storageType, String copyId) throws StorageException {
    return storageCatalogVersionCopyImpl.getVersionCopy(sessionId, copyId);
  }

  /**
   * Gets the sites holding copies of the associated objects, with the percentage of objects in each site.
   */
  @Override
  public List<VersionCopySite> getCopySitesAssociated(StorageAssociatedArgs[] args, Map<String, String> nodeSiteMap)
      throws StorageException {
    //No associated args passed
    if(args.length <= 0) {
      // args must be non-null; an empty array returns here before any catalog or site call.
      return Collections.emptyList();
    }

    // Distinct snapshot ids seen so far, used only to avoid adding the same id twice to
    // storageSnapshotIds.
    List<String> snapshotIds = new ArrayList<String>();
    // Snapshot id pairs passed to the helper to find copies; storage snapshots carry their
    // replication id, plain snapshot ids carry null.
    List<StorageCatalogVersionCopyImpl.StorageSnapshotIds> storageSnapshotIds = new ArrayList<StorageCatalogVersionCopyImpl.StorageSnapshotIds>();

    // Distinct volume primary keys across all args; its size is the denominator of every site
    // percentage.
    Set<String> uniqueObjs = new HashSet<String>();
    // All associated volumes in arg order; a volume reached through two args appears twice here.
    List<StorageCatalogVolume> volumes = new ArrayList<StorageCatalogVolume>();

    // Per-argument volume lists, kept so the second site pass can tell which args have at least
    // one volume in a site.
    Map<StorageAssociatedArgs, List<StorageCatalogVolume>> associateCataObj = new HashMap<StorageAssociatedArgs, List<StorageCatalogVolume>>();
    // Only the first arg's type is checked; when it is VOLUME every arg is treated as a volume
    // arg, otherwise all collections stay empty and the copy lookup below runs with an empty id
    // list.
    if (args[0].getType() == StorageAssociatedArgs.Type.VOLUME) {
      for(StorageAssociatedArgs arg : args) {
        // Each arg is resolved in its own helper call so its volumes can be stored under that arg.
        List<StorageCatalogVolume> catObjsForAssociateArg = storageCatalogVolumeImpl.getVolumesAssociated(sessionId, new StorageAssociatedArgs[] {arg});
        associateCataObj.put(arg, catObjsForAssociateArg);
        volumes.addAll(catObjsForAssociateArg);
      }
      //Get all snapshot ids that are protected
      for(StorageCatalogVolume vol : volumes) {
        if (vol.getProtectionInfo() != null) {
          ProtectionInfo.StorageSnapshotInfo[] storageSnapshots = vol.getProtectionInfo().getStorageSnapshots();
          if (storageSnapshots != null) {
            for(ProtectionInfo.StorageSnapshotInfo storageSnapshot : storageSnapshots) {
              // Dedup uses List.contains, a linear scan, so the cost grows with the square of the
              // snapshot count.
              if (!snapshotIds.contains(storageSnapshot.getStorageSnapshotId())) {
                snapshotIds.add(storageSnapshot.getStorageSnapshotId());
                //Add snapshot and snapshot replication id if present
                storageSnapshotIds.add(new StorageCatalogVersionCopyImpl.StorageSnapshotIds(storageSnapshot.getStorageSnapshotId(), storageSnapshot.getSnapshotReplicationId()));
              }
            }
          }
          // Plain snapshot ids are collected as well, with no replication id, for volumes that
          // also or only list them.
          String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
          if (objSnapshotIds != null) {
            for(String objSnapshotId : objSnapshotIds) {
              if (!snapshotIds.contains(objSnapshotId)) {
                snapshotIds.add(objSnapshotId);
                storageSnapshotIds.add(new StorageCatalogVersionCopyImpl.StorageSnapshotIds(objSnapshotId, null));
              }
            }
          }
        }
      }
      //Counts - Total number of objects
      for (StorageCatalogVolume vol : volumes) {
        // Counts distinct volumes by primary key, so duplicates from overlapping args count once;
        // example: volumes A, A, B give a size of 2.
        uniqueObjs.add(vol.getPrimaryKey());
      }
    }

    //Get all version copies that have these snapshots
    List<VersionCopy> copies = storageCatalogVersionCopyImpl.getVersionCopiesIncludingPartial(sessionId, storageSnapshotIds);

    // Map site ID with snapshot ids. Snapshot from same object in same site should not be counted twice
    Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<String, Set<String>>();

    //For finding out the sites associated
    for (VersionCopy copy : copies) {
      // Set from each mapping's destination in turn, so only the current mapping's value matters.
      String destinationSiteId = null;
      // Mappings are cast to CopyInfo below, so the helper is expected to fill them with that
      // type; null mappings and null destinations are skipped.
      List<Object> copyMappings = copy.getMappings();
      if (copyMappings != null) {
        //Now for each copy mapping, get the copy info
        for (Object copyMapping : copyMappings) {
          StorageCatalogVersionCopyImpl.CopyInfo copyInfo = (StorageCatalogVersionCopyImpl.CopyInfo) copyMapping;
          if (copyInfo == null) {
            continue;
          }
          StorageCatalogVersionCopyImpl.StorageInfo destination = copyInfo.getDestination();
          if (destination == null) {
            continue;
          }

          // The lookup key is storageType.nodeId, the same type-dot-id form used for storage ids
          // in getStorages; example: type x and node N1 look up "x.N1".
          destinationSiteId = nodeSiteMap.get(copyInfo.getStorageType() + "." + destination.getNodeId());

          // Copies whose destination node is absent from nodeSiteMap are ignored and add no site.
          if (destinationSiteId == null) {
            continue;
          }

          //What was copied - replication or snapshot
          String snapshotReplicationId = copyInfo.getSnapshotReplicationId();
          // A copy is recorded by its snapshot replication id when it has one, otherwise by its
          // snapshot version uuid; copies with neither add nothing.
          if (snapshotReplicationId != null) {
            //get associated sites
            Set<String> siteSnapshotReplicationIds;
            if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
              siteSnapshotReplicationIds = siteIdToSnapshotIds.get(destinationSiteId);
            } else {
              siteSnapshotReplicationIds = new HashSet<>();
            }
            // Sets are kept per site, so a snapshot copied to the same site twice is recorded
            // once.
            siteSnapshotReplicationIds.add(snapshotReplicationId);
            // The put matters only for a newly created set; for an existing set it stores the same
            // reference again.
            siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotReplicationIds);
          } else {
            String snapshotId = copyInfo.getSnapshotVersionUuid();
            if (snapshotId != null) {
              Set<String> siteSnapshotIds;
              if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
                siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
              } else {
                siteSnapshotIds = new HashSet<>();
              }
              siteSnapshotIds.add(snapshotId);
              siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
            }
          }
        }
      }
    }

    // Only sites that received at least one recorded id get a percentage; siteIds and
    // percentOfObjsInSite share indexes.
    String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
    //To find out number of associated objects for each site
    Integer[] percentOfObjsInSite = new Integer[siteIds.length];

    // For each site, counts volumes whose whole id list, as picked below, is contained in that
    // site's recorded ids.
    for(int i=0; i<siteIds.length; i++) {
      int numberOfObjsInSite = 0;
      // Reset per site so one volume reached through several args is counted once for this site.
      Set<String> objsAlreadyCounted = new HashSet<>();
      for (StorageCatalogVolume vol : volumes) {
        String[] objSnapshotIds = null;
        //Check if protection info exists
        if (vol.getProtectionInfo() == null) continue;
        //Prioritize snapshot replication id over storage snapshot id
        if (vol.getProtectionInfo().getStorageSnapshots() != null) {
          // For each storage snapshot the replication id is used if non-empty, else the storage
          // snapshot id, mirroring the replication-first choice used when copies were recorded;
          // entries with neither are left out.
          List<String> ids = new ArrayList<String>();
          for (ProtectionInfo.StorageSnapshotInfo objectSnapshotInfo : vol.getProtectionInfo().getStorageSnapshots()) {
            if(objectSnapshotInfo.getSnapshotReplicationId() != null && !objectSnapshotInfo.getSnapshotReplicationId().isEmpty()) {
              ids.add(objectSnapshotInfo.getSnapshotReplicationId());
            } else if (objectSnapshotInfo.getStorageSnapshotId() != null && !objectSnapshotInfo.getStorageSnapshotId().isEmpty()) {
              ids.add(objectSnapshotInfo.getStorageSnapshotId());
            }
          }
          objSnapshotIds = ids.toArray(new String[0]);
        } else {
          // objects without storage snapshots
          objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
        }

        // An empty id list leaves siteHasObj true, so a volume with protection info but no usable
        // ids counts as present in every site.
        Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
        boolean siteHasObj = true;
        // Stops at the first id the site lacks; a volume is in a site only when all its ids are
        // there.
        for(String objSnapshotId : objSnapshotIds) {
          if (!siteSnapIds.contains(objSnapshotId)) {
            siteHasObj = false;
            break;
          }
        }
        //If all snapshots of an object in site, then it has a copy in site
        if (siteHasObj) {
          //Check if object has not yet been counted
          if (!objsAlreadyCounted.contains(vol.getPrimaryKey())) {
            // Example: volumes A, A, B with A fully copied to site s and B not: A is counted once,
            // giving 1.
            numberOfObjsInSite++;
            objsAlreadyCounted.add(vol.getPrimaryKey());
          }
        }
      }
      // The cast applies to the product before integer division, so the value rounds down.
      // Example: 1 of 2 volumes gives (int)100.0 / 2 = 50; 2 of 3 gives 200 / 3 = 66.
      percentOfObjsInSite[i] = (int) (numberOfObjsInSite * 100.0) / uniqueObjs.size();
    }

    //To get all the args in site overall, irrespective of associate object
    ArrayList<Set<StorageAssociatedArgs>> associateResources = new ArrayList<Set<StorageAssociatedArgs>>(siteIds.length);

    //For each sites we have the associated Args that are also within the site
    for(int i=0; i<siteIds.length; i++) {
      //get all args in site
      Set<StorageAssociatedArgs> associatedArgsInSite = new HashSet<StorageAssociatedArgs>();
      // Second pass, per site: records which args have at least one of their own volumes fully
      // present, using the same id choice and containment test as the percentage pass.
      for(StorageAssociatedArgs associatedArg : associateCataObj.keySet()) {
        // Only the emptiness of this set is used; a single matching volume is enough to add the
        // arg.
        Set<StorageCatalogVolume> catObjsInSite = new HashSet<>();
        for (StorageCatalogVolume catalogVolume : associateCataObj.get(associatedArg)) {
          String[] objSnapshotIds = null;
          //Check if protection info exists
          if (catalogVolume.getProtectionInfo() == null) continue;
          //Prioritize snapshot replication id over storage snapshot id
          if (catalogVolume.getProtectionInfo().getStorageSnapshots() != null) {
            List<String> ids = new ArrayList<String>();
            for (ProtectionInfo.StorageSnapshotInfo objectSnapshotInfo : catalogVolume.getProtectionInfo().getStorageSnapshots()) {
              if(objectSnapshotInfo.getSnapshotReplicationId() != null && !objectSnapshotInfo.getSnapshotReplicationId().isEmpty()) {
                ids.add(objectSnapshotInfo.getSnapshotReplicationId());
              } else if (objectSnapshotInfo.getStorageSnapshotId() != null && !objectSnapshotInfo.getStorageSnapshotId().isEmpty()) {
                ids.add(objectSnapshotInfo.getStorageSnapshotId());
              }
            }
            objSnapshotIds = ids.toArray(new String[0]);
          } else {
            // objects without storage snapshots
            objSnapshotIds = catalogVolume.getProtectionInfo().getSnapshotIds();
          }

          // siteIds come from this map's keys, so the set fetched here is always present.
          Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
          boolean siteHasObj = true;
          for(String objSnapshotId : objSnapshotIds) {
            if (!siteSnapIds.contains(objSnapshotId)) {
              siteHasObj = false;
              break;
            }
          }
          //If all snapshots of an object in site, then it has a copy in site
          if (siteHasObj) {
            catObjsInSite.add(catalogVolume);
          }
        }
        //We have objects in site for associated args
        if (!catObjsInSite.isEmpty()) {
          // An arg enters a site's set when at least one of its volumes is fully copied there, not
          // only when all are.
          associatedArgsInSite.add(associatedArg);
        }
      }
      // Added in siteIds order, so index i here matches siteIds[i] and percentOfObjsInSite[i].
      associateResources.add(associatedArgsInSite);
    }

    //Now get the list of sites and update the present ones with percentage and associated args
    List<VersionCopySite> sites = storageSiteRestClient.getSites(sessionId);
    // Only sites from the site client whose id matched a computed site end up here; a computed
    // site id absent from that list is dropped.
    List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();

    // Result order follows the site client's list, not the order of siteIds.
    for(VersionCopySite site : sites) {
      String siteId = site.getId();
      //get site percentage
      for(int i=0; i<siteIds.length; i++) {
        if (siteIds[i].equals(siteId)) {
          // The site objects from the client are updated in place with the percentage and the
          // argument set.
          site.setPercentObjs(percentOfObjsInSite[i]);
          site.setAssociateArgsInSite(associateResources.get(i));

          copySites.add(site);
        }
      }
    }
    // Returns an empty list when no copy reached a mapped site.
    return copySites;
  }

  /**
   * Returns true when no copyType filter is given, otherwise whether copyType equals subPolicyType
   * ignoring case; subPolicyType must be non-null once copyType is non-empty.
   */
  private boolean isCopyTypeMatched(String copyType, String subPolicyType) {
    if (copyType == null || copyType.isEmpty()) {
      //no filter.. return true
      return true;
    }
    if (copyType.equalsIgnoreCase("snapshot") &&
        subPolicyType.equalsIgnoreCase("snapshot")) {
      return true;
    }
    // Example: "Replication" matches "replication", but "snapshot" does not match "replication".
    if (copyType.equalsIgnoreCase(subPolicyType)) {
      return true;
    }
    return false;
  }

  /**
   * Fetches one consistency group through the storageconsistencygroup attribute with the caller's
   * hlo flag.
   */
  @Override
  public StorageCatalogConsistencyGroup getConsistencyGroup(String storageType,
      String consistencyGroupId, boolean hlo, Long time) throws StorageException {
    StorageCatalogConsistencyGroupWrapper consistencyGroupWrapper = catalogRestClient
        .getObject(
            sessionId,
            new StorageCatalogAttribute("storageconsistencygroup", hlo),
            consistencyGroupId,
            StorageCatalogConsistencyGroupWrapper.class);
    // A missing group is reported as StorageVolumeNotFoundException carrying consistencyGroupId.
    if (consistencyGroupWrapper == null ||
        consistencyGroupWrapper.getProperties() == null ||
        consistencyGroupWrapper.getProperties().getItem() == null)
      throw new StorageVolumeNotFoundException(null, null, consistencyGroupId, null);
    StorageCatalogConsistencyGroup consistencyGroup = consistencyGroupWrapper.getProperties()
        .getItem();
    consistencyGroup.setPrimaryKey(consistencyGroupWrapper.getProperties().getPk());
    consistencyGroup.setParentPrimaryKey(consistencyGroupWrapper.getProperties().getParentPk());
    return consistencyGroup;
  }

  /**
   * Lists consistency groups by storage id and type when given, restricted by the two EXISTS
   * filters below.
   */
  @Override
  public StorageCatalogConsistencyGroup[] getConsistencyGroups(String storageType, String storageId,
      boolean hlo, Long time) throws StorageException {
    List<StorageCatalogConsistencyGroup> volumeList = new ArrayList<StorageCatalogConsistencyGroup>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId));
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
    }
    // Both EXISTS filters are always sent, so groups lacking protection info, or a recovery point
    // in it, are never returned; the filter value is null for EXISTS.
    filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
    filterWithOps
        .add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
    StorageCatalogConsistencyGroupsWrapper volumesWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storageconsistencygroup", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogConsistencyGroupsWrapper.class);
    // Keeps the first wrapper per pk, in response order, before keys are copied onto each group.
    if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<String>();
      List<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup>> uniqueChildren =
          new ArrayList<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup>>();
      for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup> volumeWrapper :
        volumesWrapper.getChildren()) {
        String pk = volumeWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(volumeWrapper);
          pkSet.add(pk);
        }
      }
      volumesWrapper.setChildren(uniqueChildren);
    }
    // Copies keys onto each unique group; an empty or missing response gives an empty array.
    if (volumesWrapper != null && volumesWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroup> volumeWrapper :
        volumesWrapper.getChildren()) {
        StorageCatalogConsistencyGroup volume = volumeWrapper.getProperties().getItem();
        volume.setPrimaryKey(volumeWrapper.getProperties().getPk());
        volume.setParentPrimaryKey(volumeWrapper.getProperties().getParentPk());
        volumeList.add(volume);
      }
    }
    return volumeList.toArray(new StorageCatalogConsistencyGroup[0]);
  }

  /**
   * Fetches one consistency group snapshot through the storageconsistencygroupsnapshot attribute.
   */
  @Override
  public StorageCatalogConsistencyGroupSnapshot getConsistencyGroupSnapshot(String storageType,
      String snapshotId, boolean hlo, Long time) throws StorageException {
    StorageCatalogConsistencyGroupSnapshotWrapper snapshotWrapper = catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute(
            "storageconsistencygroupsnapshot", hlo),
        snapshotId,
        StorageCatalogConsistencyGroupSnapshotWrapper.class);
    // A missing snapshot raises StorageSnapshotNotFoundException with snapshotId, as for plain
    // snapshots.
    if (snapshotWrapper == null ||
        snapshotWrapper.getProperties() == null ||
        snapshotWrapper.getProperties().getItem() == null)
      throw new StorageSnapshotNotFoundException(null, null, snapshotId, null);
    StorageCatalogConsistencyGroupSnapshot snapshot = snapshotWrapper.getProperties().getItem();
    snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
    snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
    return snapshot;
  }

  /**
   * Lists consistency group snapshots filtered by type and group when given; unlike getSnapshots,
   * no flags filter is added.
   */
  @Override
  public StorageCatalogConsistencyGroupSnapshot[] getConsistencyGroupSnapshots(String storageType,
      String consistencyGroupId, boolean hlo, Long time) throws StorageException {
    List<StorageCatalogConsistencyGroupSnapshot> snapshotList =
        new ArrayList<StorageCatalogConsistencyGroupSnapshot>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType));
    }
    if (consistencyGroupId != null) {
      // The group id is matched against the storageConsistencyGroupId field of each snapshot.
      filterWithOps.add(new FilterWithOp("storageConsistencyGroupId", "=", consistencyGroupId));
    }
    StorageCatalogConsistencyGroupSnapshotsWrapper snapshotsWrapper = catalogRestClient
        .getObjectsWithFilter(
            sessionId,
            new StorageCatalogAttribute(
                "storageconsistencygroupsnapshot", hlo),
            filterWithOps.toArray(new FilterWithOp[0]),
            StorageCatalogConsistencyGroupSnapshotsWrapper.class);

    // Removes repeated pks; the first occurrence wins.
    if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<String>();
      List<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot>> uniqueChildren =
          new ArrayList<StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot>>();
      for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot> snapshotWrapper :
        snapshotsWrapper.getChildren()) {
        String pk = snapshotWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(snapshotWrapper);
          pkSet.add(pk);
        }
      }
      snapshotsWrapper.setChildren(uniqueChildren);
    }
    if (snapshotsWrapper != null && snapshotsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogConsistencyGroupSnapshot> snapshotWrapper :
        snapshotsWrapper.getChildren()) {
        StorageCatalogConsistencyGroupSnapshot snapshot = snapshotWrapper.getProperties().getItem();
        snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
        snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
        snapshotList.add(snapshot);
      }
    }
    return snapshotList.toArray(new StorageCatalogConsistencyGroupSnapshot[0]);
  }

  /**
   * Delegates to the volume helper with the session id; searchParams and the case-sensitivity flag
   * are passed through unchanged.
   */
  @Override
  public StorageCatalogVolume[] searchVolumes(boolean caseSensitive, Map<String, Object> searchParams)
      throws StorageException {
    return storageCatalogVolumeImpl.searchVolumes(sessionId, caseSensitive, searchParams);
  }

  /**
   * Finds one LUN version by matching versionId against each version's session id as a decimal
   * string, in the same way as getVolumeVersion.
   */
  @Override
  public StorageCatalogLun getLunVersion(String storageType, String lunId,
                  String versionId)
      throws StorageException {
    StorageCatalogLunVersionsWrapper lunVersionsWrapper = catalogRestClient.getObjectVersion(
        sessionId,
                    new StorageCatalogAttribute("storagelun",
                                    false),
        lunId,
        StorageCatalogLunVersionsWrapper.class);
    if (lunVersionsWrapper != null && lunVersionsWrapper.getContents() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogLun> lunWrapper :
        lunVersionsWrapper.getContents()) {
        // Versions without a session id are skipped; versionId must be non-null since
        // equalsIgnoreCase is called on it.
        Long volumeVersionId = lunWrapper.getProperties().getItem().getSessionId();
        if (volumeVersionId != null && versionId.equalsIgnoreCase(volumeVersionId.toString())) {
          StorageCatalogLun lun = lunWrapper.getProperties().getItem();
          lun.setPrimaryKey(lunWrapper.getProperties().getPk());
          lun.setParentPrimaryKey(lunWrapper.getProperties().getParentPk());
          return lun;
        }
      }
      // Versions exist but none match: StorageLunNotFoundException with lunId.
      throw new StorageLunNotFoundException(null, null, lunId, null);
    }
    // No response or no version list: a StorageVolumeNotFoundException carrying lunId is thrown
    // instead.
    throw new StorageVolumeNotFoundException(null, null, lunId, null);
  }

  /**
   * Fetches one host through the storagehost attribute; a missing wrapper, properties or item
   * raise StorageHostNotFoundException with hostId.
   */
  @Override
  public StorageCatalogHost getHost(String storageType, String hostId, boolean hlo, Long time)
      throws StorageException {
    StorageCatalogHostWrapper hostWrapper = catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagehost", hlo),
        hostId,
        StorageCatalogHostWrapper.class);
    if (hostWrapper == null ||
        hostWrapper.getProperties() == null ||
        hostWrapper.getProperties().getItem() == null)
      throw new StorageHostNotFoundException(null, null, hostId, null);
    StorageCatalogHost host = hostWrapper.getProperties().getItem();
    host.setPrimaryKey(hostWrapper.getProperties().getPk());
    host.setParentPrimaryKey(hostWrapper.getProperties().getParentPk());
    return host;
  }

  /**
   * Lists hosts with equality filters for the non-null storageId and storageType.
   */
  @Override
  public StorageCatalogHost[] getHosts(String storageType, String storageId, boolean hlo,
      Long time) throws StorageException {
    List<StorageCatalogHost> hostList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }

    StorageCatalogHostsWrapper hostsWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagehost", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogHostsWrapper.class);

    // Deduplicates by pk, keeping the first wrapper for each key in response order.
    if (hostsWrapper != null && hostsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<>();
      List<StorageCatalogObjectWrapper<StorageCatalogHost>> uniqueChildren = new ArrayList<>();
      for (StorageCatalogObjectWrapper<StorageCatalogHost> hostWrapper : hostsWrapper.getChildren()) {
        String pk = hostWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(hostWrapper);
          pkSet.add(pk);
        }
      }
      hostsWrapper.setChildren(uniqueChildren);
    }
    if (hostsWrapper != null && hostsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogHost> hostWrapper : hostsWrapper.getChildren()) {
        StorageCatalogHost host = hostWrapper.getProperties().getItem();
        host.setPrimaryKey(hostWrapper.getProperties().getPk());
        host.setParentPrimaryKey(hostWrapper.getProperties().getParentPk());
        hostList.add(host);
      }
    }
    return hostList.toArray(new StorageCatalogHost[0]);
  }

  /**
   * Fetches one mirror via the storagemirror attribute, throwing StorageMirrorNotFoundException
   * when any level is missing.
   */
  @Override
  public StorageCatalogMirror getMirror(String storageType, String mirrorId, boolean hlo, Long time)
      throws StorageException {
    StorageCatalogMirrorWrapper mirrorWrapper =  catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagemirror", hlo),
        mirrorId,
        StorageCatalogMirrorWrapper.class);
    if (mirrorWrapper == null ||
        mirrorWrapper.getProperties() == null ||
        mirrorWrapper.getProperties().getItem() == null)
      throw new StorageMirrorNotFoundException(null, null, mirrorId, null);
    StorageCatalogMirror mirror = mirrorWrapper.getProperties().getItem();
    mirror.setPrimaryKey(mirrorWrapper.getProperties().getPk());
    mirror.setParentPrimaryKey(mirrorWrapper.getProperties().getParentPk());
    return mirror;
  }

  /**
   * Lists mirrors filtered by the non-null storage id and type; an all-null call sends no filter.
   */
  @Override
  public StorageCatalogMirror[] getMirrors(String storageType, String storageId, boolean hlo,
      Long time) throws StorageException {
    List<StorageCatalogMirror> mirrorList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }

    StorageCatalogMirrorsWrapper mirrorsWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagemirror", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogMirrorsWrapper.class);
    // First-wins pk dedup, after which keys are copied onto each mirror.
    if (mirrorsWrapper != null && mirrorsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<String>();
      List<StorageCatalogObjectWrapper<StorageCatalogMirror>> uniqueChildren =
          new ArrayList<StorageCatalogObjectWrapper<StorageCatalogMirror>>();
      for (StorageCatalogObjectWrapper<StorageCatalogMirror> mirrorWrapper :
        mirrorsWrapper.getChildren()) {
        String pk = mirrorWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(mirrorWrapper);
          pkSet.add(pk);
        }
      }
      mirrorsWrapper.setChildren(uniqueChildren);
    }
    if (mirrorsWrapper != null && mirrorsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogMirror> mirrorWrapper :
        mirrorsWrapper.getChildren()) {
        StorageCatalogMirror mirror = mirrorWrapper.getProperties().getItem();
        mirror.setPrimaryKey(mirrorWrapper.getProperties().getPk());
        mirror.setParentPrimaryKey(mirrorWrapper.getProperties().getParentPk());
        mirrorList.add(mirror);
      }
    }
    return mirrorList.toArray(new StorageCatalogMirror[0]);
  }

  /**
   * Fetches one network interface via the storagenetinterface attribute; not found at any level
   * raises StorageNetInterfaceNotFoundException.
   */
  @Override
  public StorageCatalogNetInterface getNetInterface(String storageType, String netInterfaceId,
      boolean hlo, Long time) throws StorageException {
    StorageCatalogNetInterfaceWrapper netInterfaceWrapper =  catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagenetinterface", hlo),
        netInterfaceId,
        StorageCatalogNetInterfaceWrapper.class);
    if (netInterfaceWrapper == null ||
        netInterfaceWrapper.getProperties() == null ||
        netInterfaceWrapper.getProperties().getItem() == null)
      throw new StorageNetInterfaceNotFoundException(null, null, netInterfaceId, null);
    StorageCatalogNetInterface netInterface = netInterfaceWrapper.getProperties().getItem();
    netInterface.setPrimaryKey(netInterfaceWrapper.getProperties().getPk());
    netInterface.setParentPrimaryKey(netInterfaceWrapper.getProperties().getParentPk());
    return netInterface;
  }

  /**
   * Lists network interfaces filtered by the non-null storage id and type.
   */
  @Override
  public StorageCatalogNetInterface[] getNetInterfaces(String storageType, String storageId,
      boolean hlo, Long time) throws StorageException {
    List<StorageCatalogNetInterface> netInterfaceList = new ArrayList<>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }

    StorageCatalogNetInterfacesWrapper netInterfacesWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagenetinterface", hlo),
        filterWithOps.toArray(new FilterWithOp[0]),
        StorageCatalogNetInterfacesWrapper.class);
    // Drops repeated pks before conversion, keeping response order.
    if (netInterfacesWrapper != null && netInterfacesWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<String>();
      List<StorageCatalogObjectWrapper<StorageCatalogNetInterface>> uniqueChildren =
          new ArrayList<StorageCatalogObjectWrapper<StorageCatalogNetInterface>>();
      for (StorageCatalogObjectWrapper<StorageCatalogNetInterface> netInterfaceWrapper :
        netInterfacesWrapper.getChildren()) {
        String pk = netInterfaceWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(netInterfaceWrapper);
          pkSet.add(pk);
        }
      }
      netInterfacesWrapper.setChildren(uniqueChildren);
    }
    if (netInterfacesWrapper != null && netInterfacesWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogNetInterface> netInterfaceWrapper :
        netInterfacesWrapper.getChildren()) {
        StorageCatalogNetInterface netInterface = netInterfaceWrapper.getProperties().getItem();
        netInterface.setPrimaryKey(netInterfaceWrapper.getProperties().getPk());
        netInterface.setParentPrimaryKey(netInterfaceWrapper.getProperties().getParentPk());
        netInterfaceList.add(netInterface);
      }
    }
    return netInterfaceList.toArray(new StorageCatalogNetInterface[0]);
  }

  /**
   * Fetches one replication via the storagereplication attribute; missing data raises
   * StorageReplicationNotFoundException with replicationId.
   */
  @Override
  public StorageCatalogReplication getReplication(String storageType, String replicationId,
                  boolean hlo, Long time) throws StorageException {
    StorageCatalogReplicationWrapper replicationWrapper =  catalogRestClient.getObject(
        sessionId,
        new StorageCatalogAttribute("storagereplication", hlo),
        replicationId, StorageCatalogReplicationWrapper.class);
    if (replicationWrapper == null ||
        replicationWrapper.getProperties() == null ||
        replicationWrapper.getProperties().getItem() == null) {
      throw new StorageReplicationNotFoundException(null, null, replicationId, null);
    }
    StorageCatalogReplication replication = replicationWrapper.getProperties().getItem();
    replication.setPrimaryKey(replicationWrapper.getProperties().getPk());
    replication.setParentPrimaryKey(replicationWrapper.getProperties().getParentPk());
    return replication;
  }

  /**
   * Lists replications filtered by the non-null storage id and type, with the same first-wins pk
   * dedup as the other list getters.
   */
  @Override
  public StorageCatalogReplication[] getReplications(String storageType, String storageId,
                  boolean hlo, Long time) throws StorageException {
    List<StorageCatalogReplication> replicationList = new ArrayList<StorageCatalogReplication>();
    List<FilterWithOp> filterWithOps = new ArrayList<FilterWithOp>();
    if (storageId != null) {
      filterWithOps.add(new FilterWithOp("storageId", "=", storageId)); // filter based on storage id
    }
    if (storageType != null) {
      filterWithOps.add(new FilterWithOp("storageType", "=", storageType)); // filter based on storage type
    }

    StorageCatalogReplicationsWrapper replicationsWrapper = catalogRestClient.getObjectsWithFilter(
        sessionId,
        new StorageCatalogAttribute("storagereplication", hlo),
        filterWithOps.toArray(new FilterWithOp[0]), StorageCatalogReplicationsWrapper.class);
    if (replicationsWrapper != null && replicationsWrapper.getChildren() != null) {
      Set<String> pkSet = new HashSet<String>();
      List<StorageCatalogObjectWrapper<StorageCatalogReplication>> uniqueChildren =
          new ArrayList<StorageCatalogObjectWrapper<StorageCatalogReplication>>();
      for (StorageCatalogObjectWrapper<StorageCatalogReplication> replicationWrapper :
        replicationsWrapper.getChildren()) {
        String pk = replicationWrapper.getProperties().getPk();
        if (!pkSet.contains(pk)) {
          uniqueChildren.add(replicationWrapper);
          pkSet.add(pk);
        }
      }
      replicationsWrapper.setChildren(uniqueChildren);
    }
    if (replicationsWrapper != null && replicationsWrapper.getChildren() != null) {
      for (StorageCatalogObjectWrapper<StorageCatalogReplication> replicationWrapper :
        replicationsWrapper.getChildren()) {
        StorageCatalogReplication replication = replicationWrapper.getProperties().getItem();
        replication.setPrimaryKey(replicationWrapper.getProperties().getPk());
        replication.setParentPrimaryKey(replicationWrapper.getProperties().getParentPk());
        replicationList.add(replication);
      }
    }
    return replicationList.toArray(new StorageCatalogReplication[0]);
  }
}

/*
 * Presents an IBM SVC remote-copy consistency group as a StorageConsistencyGroup and turns group
 * operations into provider calls on the owning storage's client. Membership runs through mirrors.
 * Reading volumes follows each mirror to its master vdisk, and adding or removing a volume changes
 * that mirror's consistency group setting. After each change the cached group record is read again
 * from the source storage. Replication pairing finds the storage whose name matches the group's
 * auxiliary cluster name and pairs this group with the same-named group there. Provider failures
 * are wrapped in the interface's storage exception types, which carry the storage, the server and
 * the cause's message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupDeleteParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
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
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a cached copy of the provider's group record. Methods that change membership or
 * replication settings replace it with a fresh read, so later calls see the current mirror list,
 * name and auxiliary cluster.
 */
public class IbmSvcStorageRCConsistencyGroup extends IbmSvcStorageObject
    implements StorageConsistencyGroup {
  private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageRCConsistencyGroup.class.getSimpleName());
  /**
   * Cached group record. It is replaced by re-reads in removeVolumes, getReplications,
   * createReplication, addVolume and updateConsistencyGroup. Other methods use whatever was last
   * read.
   */
  private IBMSVCRCConsistGroup rcConsistencyGroup;
  /**
   * Server given at construction. It is returned as the parent, and the storage and client are
   * reached through it.
   */
  private IbmSvcStorageServer ibmServer;

  public IbmSvcStorageRCConsistencyGroup(IbmSvcStorageServer server, IBMSVCRCConsistGroup ibmRCCg) {
    // The key joins the server key and the group's primary key with a colon. For example, server
    // key "s1" and group key "7" give "s1:7", so groups with the same id on different servers get
    // distinct keys.
    super(server.getKey() + ":" + ibmRCCg.getPrimaryKey(),
        ibmRCCg.getPrimaryKey(),
        ibmRCCg.getName());
    rcConsistencyGroup = ibmRCCg;
    ibmServer = server;
  }

  public IbmSvcStorage getIbmStorage() {
    return ibmServer.getStorage();
  }

  @Override
  IbmSvcStorageObject getParent() {
    return ibmServer;
  }

  @Override
  public PluginStorageCatalogConsistencyGroup getCatalogObject() {
    IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + rcConsistencyGroup.getPrimaryKey());
    // The catalog object is built from this wrapper and the cached raw group, so it reflects the
    // last read rather than a new query.
    return StorageCatalogUtil.getConsistencyGroupCatalogObject(this,
        rcConsistencyGroup,
        getStorage(),
        getServer());
  }

  @Override
  public StorageSnapshot getSnapshot(StorageVolume volume) throws StorageConnectionException,
      StorageSnaspshotGetException {
    throw new StorageSnaspshotGetException(getStorage(), getServer(), "Not implemented", null);
  }

  @Override
  public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException {
    IbmSvcStorageUtils.debugLog(logger, "delete: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    IbmSvcStorageServer server = getServer();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();
    IBMSVCRCConsistGroupDeleteParam param = new IBMSVCRCConsistGroupDeleteParam();
    // The force flag is set on the delete parameters. Any exception from the provider, checked or
    // runtime, is rethrown as a delete exception carrying its message.
    param.setForce(true);
    try {
      ibmProv.deleteRCConsistGroup(client,
          rcConsistencyGroup.getPrimaryKey(),
          param,
          null);
    }
    catch (Exception e) {
      throw new StorageConsistencyGroupDeleteException(storage,
          server,
          e.getMessage(),
          e);
    }
  }

  @Override
  public List<StorageVolume> getVolumes() throws StorageConnectionException,
      StorageVolumeGetException {
    IbmSvcStorageUtils.debugLog(logger, "getVolumes: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    IbmSvcStorageServer server = getServer();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();
    List<StorageVolume> volumesInGroup = new ArrayList<>();

    try {
      // Walks the cached mirror list without refreshing it first. Each mirror costs two provider
      // lookups: the mirror by unique id, then its master vdisk by IBM id. Results follow mirror
      // order, an empty mirror list gives an empty list, and any failure discards the partial
      // list.
      for (IBMSVCRCConsistGroup.MirrorInfo mirrorInfo : rcConsistencyGroup.getMirrors()) {
        IBMSVCMirror mirror = ibmProv.getMirror(client,
            mirrorInfo.getUniqueId());
        IBMSVCVolume volume = ibmProv.getVolumeWithIbmId(client,
            mirror.getMasterVdiskId());
        volumesInGroup.add(new IbmSvcStorageVolume(server, volume));
      }

      return volumesInGroup;
    }
    catch (Exception e) {
      throw new StorageVolumeGetException(storage,
          server,
          e.getMessage(),
          e);
    }
  }

  @Override
  public void removeVolumes(List<String> volumeIds) throws StorageConnectionException,
      StorageConsistencyGroupRemoveVolumeException {
    IbmSvcStorageUtils.debugLog(logger, "removeVolumes: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    IbmSvcStorageServer server = getServer();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();

    try {
      // For each mirror in the cached list, every requested volume is compared by its IBM vdisk
      // id, ignoring case, with the mirror's master vdisk. Ids that match no mirror are ignored.
      // The for-each reads getMirrors() once, so the re-read below does not change the list being
      // walked. There are M mirrors times N ids server lookups in total.
      for (IBMSVCRCConsistGroup.MirrorInfo mirrorInfo : rcConsistencyGroup.getMirrors()) {
        IBMSVCMirror mirror = ibmProv.getMirror(client,
            mirrorInfo.getUniqueId());
        for (String volumeId : volumeIds) {
          // The cast needs server.getVolume to return an IbmSvcStorageVolume. A ClassCastException
          // here is caught below and wrapped like any provider failure.
          IbmSvcStorageVolume ibmSvcVolume = (IbmSvcStorageVolume) server.getVolume(volumeId);
          if (ibmSvcVolume.getIbmVolume().getIbmSvcVolumeId()
              .equalsIgnoreCase(mirror.getMasterVdiskId())) {
            IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
            // The no-consistency-group flag detaches this mirror from its group instead of
            // deleting it.
            param.setNoConsistGrp(true);
            ibmProv.changeMirror(client,
                mirror.getPrimaryKey(),
                param);
            // Re-read so the cached record no longer lists the detached mirror.
            rcConsistencyGroup =
                ibmProv.getRCConsistGroup(client,
                    rcConsistencyGroup.getPrimaryKey(),
                    null);
          }
        }
      }
    }
    catch (Exception e) {
      throw new StorageConsistencyGroupRemoveVolumeException(storage,
          server,
          e.getMessage(),
          e);
    }
  }

  @Override
  public List<StorageConsistencyGroupSnapshot> getSnapshots() throws StorageConnectionException,
      StorageSnaspshotGetException {
    return null;
  }

  @Override
  public StorageReplicationGroup[] getReplications(StorageSession session)
      throws StorageConnectionException, StorageReplicationCreateException {
    IbmSvcStorageUtils.debugLog(logger, "getReplications: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    IBMSVCProvider provider = storage.getProvider();
    IBMSVCClient client = storage.getClient();

    try {
      // Refresh first, so the auxiliary cluster name and the group name used below are current.
      rcConsistencyGroup =
          provider.getRCConsistGroup(client, rcConsistencyGroup.getPrimaryKey(), null);

      List<StorageReplicationGroup> srgs = new ArrayList<>();
      // Returns null when no ibmsvc server in the session has a storage named like the auxiliary
      // cluster. In that case the result is an empty array.
      IbmSvcStorage targetStorage = getTargetStorageForRCConsistGroup(session, rcConsistencyGroup);

      if (targetStorage != null) {
        IBMSVCClient targetClient = targetStorage.getClient();
        // The target group is looked up on the target provider by the source group's name, not by
        // its primary key.
        IBMSVCRCConsistGroup targetGroup =
            targetStorage.getProvider().getRCConsistGroup(targetClient, rcConsistencyGroup.getName(),
                null);
        // A fresh source wrapper is built from the refreshed record, paired with a wrapper for the
        // target group on the target storage's server.
        srgs.add(
            new IbmSvcStorageReplicationConsistencyGroup(
                new IbmSvcStorageRCConsistencyGroup(getServer(), rcConsistencyGroup),
                new IbmSvcStorageRCConsistencyGroup(targetStorage.getServer(), targetGroup)));
      }
      // The array holds zero elements or one element.
      return srgs.toArray(new StorageReplicationGroup[srgs.size()]);
    }
    catch (Exception e) {
      throw new StorageReplicationCreateException(storage,
          getServer(),
          e.getMessage(),
          e);
    }
  }

  @Override
  public StorageReplicationGroup createReplication(String name,
      String prefix,
      StoragePool pool,
      StorageReplication.ReplicationParams options) throws StorageConnectionException,
      StorageReplicationCreateException {
    IbmSvcStorageUtils.debugLog(logger, "createReplication: " + rcConsistencyGroup.getPrimaryKey());
    // The pool must be an IbmSvcStoragePool, and the target storage is taken from it. This cast is
    // outside the try, so a ClassCastException is not wrapped.
    IbmSvcStoragePool svcStoragePool = (IbmSvcStoragePool) pool;
    IbmSvcStorage targetStorage = svcStoragePool.getStorage();
    IBMSVCClient targetClient = targetStorage.getClient();
    IBMSVCClient srcClient = getStorage().getClient();
    IBMSVCProvider srcProvider = getStorage().getProvider();

    try {
      IBMSVCRCConsistGroupChangeParam param = new IBMSVCRCConsistGroupChangeParam();
      // Global mode with cycling mode "multi" is always requested. The cycle period is set from
      // the RPO only when one is given, and otherwise it is left out of the change.
      param.setGlobal(Boolean.TRUE);
      param.setCyclingMode("multi");
      if (options.getRpo() != null) {
        param.setCyclePeriodSeconds(options.getRpo());
      }

      // Update the cycle mode parameter
      srcProvider.changeRCConsistGroup(srcClient,
          rcConsistencyGroup.getPrimaryKey(),
          param,
          null);

      // Do synchronization if needed
      if (options.getSyncInitMethod() != null) {
        // Only AUTO issues a start on the group. Every other method, and a null method, goes
        // straight to the re-read.
        switch (options.getSyncInitMethod()) {
          case AUTO: {
            IBMSVCRCConsistGroupStartParam startParam = new IBMSVCRCConsistGroupStartParam();
            // This leads to synchronization
            srcProvider.startRCConsistGroup(srcClient,
                rcConsistencyGroup.getPrimaryKey(),
                startParam,
                null);
            break;
          }
          default:
            break;
        }
      }

      // Re-read the rcConsistencyGroup
      rcConsistencyGroup = srcProvider.getRCConsistGroup(srcClient,
          rcConsistencyGroup.getPrimaryKey(),
          null);

      // Target
      IBMSVCRCConsistGroup[] rcCgs =
          targetStorage.getProvider().getRCConsistGroups(targetClient, null);
      // Scans every group on the target, matches names ignoring case and returns on the first
      // match. If no group on the target has that name, null is returned instead of a pair.
      for (IBMSVCRCConsistGroup rcCg : rcCgs) {
        if (rcCg.getName().equalsIgnoreCase(rcConsistencyGroup.getName())) {
          return new IbmSvcStorageReplicationConsistencyGroup(
              new IbmSvcStorageRCConsistencyGroup(getServer(), rcConsistencyGroup),
              new IbmSvcStorageRCConsistencyGroup(targetStorage.getServer(), rcCg));
        }
      }
      return null;
    }
    catch (Exception e) {
      // Failures from the change, start, re-read or target scan all surface as a
      // replication-create exception against the source storage.
      throw new StorageReplicationCreateException(getStorage(),
          getServer(),
          e.getMessage(),
          e);
    }
  }

  @Override
  public boolean isReplicationTarget() {
    // The group counts as a target when its auxiliary cluster name equals this storage's name,
    // ignoring case. The cached record is used without a refresh.
    if (rcConsistencyGroup.getAuxClusterName().equalsIgnoreCase(getStorage().getName()))
      return true;
    else
      return false;
  }

  @Override
  public void condense(int ageInDays,
      int numInstances,
      List<String> snapshotPrefixes,
      StorageParams params) throws StorageConnectionException, StorageSnapshotCondenseException {
  }

  @Override
  public void addVolume(StorageVolume volume,
      String name,
      StoragePool pool,
      StorageParams params)
          throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {
    IbmSvcStorageUtils.debugLog(logger, "addVolume: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    IbmSvcStorageServer server = getServer();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();
    // The volume must be an IbmSvcStorageVolume. This cast is outside the try, so a mismatch is
    // not wrapped in the add-volume exception.
    IBMSVCVolume svcVolume = ((IbmSvcStorageVolume) volume).getIbmVolume();

    try {
      // Lists every mirror on the system, not just this group's. Each mirror whose master vdisk
      // matches the volume's IBM id, ignoring case, is moved into this group by name. Several
      // matches are all moved.
      IBMSVCMirror[] mirrors = ibmProv.getMirrors(client);
      for (IBMSVCMirror mirror : mirrors) {
        if (mirror.getMasterVdiskId().equalsIgnoreCase(svcVolume.getIbmSvcVolumeId())) {
          IBMSVCMirrorChangeParam param = new IBMSVCMirrorChangeParam();
          param.setConsistGrp(rcConsistencyGroup.getName());
          ibmProv.changeMirror(client,
              mirror.getPrimaryKey(),
              param);

          // Re-read after each move so the cached mirror list includes the new member.
          rcConsistencyGroup =
              ibmProv.getRCConsistGroup(client, rcConsistencyGroup.getPrimaryKey(), null);
        }
      }
    }
    catch (Exception e) {
      throw new StorageConsistencyGroupAddVolumeException(storage,
          server,
          e.getMessage(),
          e);
    }
  }

  public StorageConsistencyGroupSnapshot createSnapshot(String prefix,
      Boolean replicate,
      Boolean isAutoDelete,
      StorageParams params,
      Object o) throws StorageConnectionException, StorageSnaspshotCreateException {
    throw new StorageSnaspshotCreateException(getStorage(), getServer(), "Not implemented", null);
  }

  @Override
  public StorageConsistencyGroupSnapshot createSnapshot(String prefix,
      Boolean replicate,
      Boolean isAutoDelete,
      StorageParams params) throws StorageConnectionException, StorageSnaspshotCreateException {
    throw new StorageSnaspshotCreateException(getStorage(), getServer(), "Not implemented", null);
  }

  @Override
  public void prepareAsyncSnapshot(String prefix,
      Boolean replicate,
      Boolean isAutoDelete,
      StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {
  }

  public void startAsyncSnapshot(Object o)
      throws StorageConnectionException, StorageSnapshotStartException {
    throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
  }

  public void startAsyncSnapshot(StorageParams params)
      throws StorageConnectionException, StorageSnapshotStartException {
  }

  @Override
  public boolean isIncremental() {
    return false;
  }

  /**
   * Returns the cached record as of the last refresh, without querying the provider.
   */
  public IBMSVCRCConsistGroup getIbmConsistencyGroup() {
    return rcConsistencyGroup;
  }

  public IbmSvcStorageRCConsistencyGroup updateConsistencyGroup() throws StorageConnectionException {
    IbmSvcStorageUtils.debugLog(logger,
        "updateConsistencyGroup: " + rcConsistencyGroup.getPrimaryKey());
    IbmSvcStorage storage = getStorage();
    getServer();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();

    // Replaces the cached record with a fresh read and returns this wrapper so calls can be
    // chained.
    rcConsistencyGroup = ibmProv.getRCConsistGroup(client, rcConsistencyGroup.getPrimaryKey(), null);
    return this;
  }

  /**
   * Static, so callers can resolve a target without a wrapper. It checks the session's "ibmsvc"
   * servers in order and returns the storage of the first one whose name equals the group's
   * auxiliary cluster name, ignoring case. It returns null when none matches.
   */
  public static IbmSvcStorage getTargetStorageForRCConsistGroup(StorageSession session,
      IBMSVCRCConsistGroup rcConsistGroup)
      throws StorageConnectionException, StorageGetException {
    IbmSvcStorageUtils.debugLog(logger,
        "getTargetStorageForRCConsistGroup: " + rcConsistGroup.getAuxClusterName());
    for (StorageServer server : session.getStorageServers("ibmsvc")) {
      // Each session server is cast to IbmSvcStorageObject to reach its storage.
      IbmSvcStorage targetStorage = ((IbmSvcStorageObject) server).getStorage();
      String targetName = targetStorage.getName();
      if (targetName.equalsIgnoreCase(rcConsistGroup.getAuxClusterName()))
        return targetStorage;
    }
    return null;
  }

  @Override
  public void destroyAsyncSnapshot(StorageParams params)
      throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException {}

  @Override
  public StorageConsistencyGroupSnapshot getAsyncSnapshot()
      throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
    return null;
  }

  public long getTimeCreated() {
    return 0;
  }

  public Object getConfiguredOffloadTargets() {
    return null;
  }

  public void setOffloadTarget(String offloadTargetName) {

  }

  public StorageConsistencyGroupSnapshot findSnapWithReplicationStatus(String snapshotName,
      String destinationSnapshotId, String destinationServerId)
      throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
    return null;
  }


	@Override
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		// The cast to StorageParams makes null select startAsyncSnapshot(StorageParams) rather
		// than startAsyncSnapshot(Object).
		startAsyncSnapshot((StorageParams) null);
	}
}

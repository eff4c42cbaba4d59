/*
 * Records the catalog entries for one replication or offload copy job: source and destination
 * storage servers, storages, volumes, snapshots, replication relationships and recovery points. A
 * prototype bean is first filled by initalize with one job session's policy, storage-profile,
 * offload and node context, and every later catalog step reads those fields. catalogAll drives the
 * work for one replicated snapshot. It records the snapshot replication result, then catalogs the
 * source objects when the source node needs them, the destination objects and the replica
 * relationship. Each record is written through the ProtectionCatalogProviderContext taken from the
 * job session, keyed by a node name, node id and session id, and look-ups of earlier backups query
 * that same provider.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 
 *  This class (bean) is responsible for cataloging events during 
 *  any of the replication/offload jobs. 
 * 
 */
@Component(value = "copyCatalogHandler")
@Scope(value = "prototype")
public class CopyCatalogBuilderImpl implements CopyCatalogBuilder {
  private static final Logger logger = LoggerFactory.getLogger(CopyCatalogBuilderImpl.class);
  
  /**
   * Injected volume helper factory, used only by getSnapPrefixes when a volume's labels are not
   * yet in its per-call cache.
   */
  @Autowired
  protected StorageVolumeHelperFactory storageVolumeHelperFactory;
  
  /**
   * Job-scoped context copied in by initalize; because the bean is prototype-scoped each instance
   * holds one job's values, and until initalize runs these fields are null.
   */
  private String subPolicyType;
  private String subPolicySubType;
  private String subPolicyLabel;
  private String subPolicyName;
  private String subPolicyId;
  private String policyName;
  private Long   swfId;
  private String swfName;
  private String copySource;
  private String replicationTaskId;
  private TaskContext taskContext;
  private String storageType;
  private String offloadPartnerId;
  private String offloadPartnerType;
  private String offloadProvider;
  private String offloadProviderName;
  private String offloadProviderId;
  private StorageServer srcNode;
  private StorageServer dstNode;
  private StorageCatalogStorage srcStorage;
  private StorageCatalogStorage dstStorage;
  private Long sessionId;
  private ProtectionCatalogProviderContext protectionCatalogProvider;
  private ProtectionJobHelper jobHelper;
  private String recoveryPoint;
  
  /**
   * Copies each value out of the builder info into fields. The task context must carry a job
   * session context, because the session id and the catalog provider are both read from it here;
   * the provider is fetched from the "catalogProvider" property and cast, so any other object
   * stored there raises ClassCastException.
   */
  @Override
  public void initalize(CopyCatalogBuilderInfo copyCatalogBuilderInfo)
  {
    subPolicyLabel         = copyCatalogBuilderInfo.getSubPolicyLabel(); 
    subPolicySubType       = copyCatalogBuilderInfo.getSubPolicySubType();  
    subPolicyType          = copyCatalogBuilderInfo.getSubPolicyType();
    subPolicyName          = copyCatalogBuilderInfo.getSubPolicyName();
    subPolicyId            = copyCatalogBuilderInfo.getSubPolicyId();
    policyName             = copyCatalogBuilderInfo.getPolicyName();
    swfId                  = copyCatalogBuilderInfo.getSwfId();
    swfName                = copyCatalogBuilderInfo.getSwName();
    copySource             = copyCatalogBuilderInfo.getCopySource();
    recoveryPoint          = copyCatalogBuilderInfo.getRecoveryPoint();
    replicationTaskId      = copyCatalogBuilderInfo.getReplicationTaskId();
    taskContext            = copyCatalogBuilderInfo.getTaskContext();
    // Cached session id used by most persist calls; catalogDestNode, catalogReplica and
    // catalogReplicatedSnapshotInfo read taskContext.getSessionId() instead.
    sessionId              = taskContext.getJobsessionContext().getSessionId();
    offloadPartnerId       = copyCatalogBuilderInfo.getOffloadPartnerId();
    offloadPartnerType     = copyCatalogBuilderInfo.getOffloadPartnerType();
    offloadProvider        = copyCatalogBuilderInfo.getOffloadProvider();
    offloadProviderName    = copyCatalogBuilderInfo.getOffloadProviderName();
    srcNode                = copyCatalogBuilderInfo.getSrcNode();
    dstNode                = copyCatalogBuilderInfo.getDstNode();
    srcStorage             = copyCatalogBuilderInfo.getSrcStorage();
    dstStorage             = copyCatalogBuilderInfo.getDstStorage();
    storageType            = copyCatalogBuilderInfo.getStorageType();
    jobHelper              = copyCatalogBuilderInfo.getJobHelper();
    
    protectionCatalogProvider = (ProtectionCatalogProviderContext) (taskContext.getJobsessionContext().
        getProperty("catalogProvider"));

  }
  
  /**
   * This method will catalog all replicate jobsession
   * related data i.e replicated snapshot info, replicated
   * snapshot data, source and destination storages, 
   * source and destination datasystems etc.
   * 
   * @param srcVolume    The volume containing the original source snapshot.
   * @param targetVolume The replica volume.
   * @param dstSnapshot The replica snapshot
   */
  @Override
  public void catalogAll(StorageVolume srcVolume, StorageVolume targetVolume, 
      StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo snapshotInfo, 
      StorageSnapshot dstSnapshot,
      StorageReplication volumeReplication) {
    
    // With isSourceSnap and isOffload both false this yields sub-policy type REPLICATION and
    // original type BACKUP, the protection info attached to the replicated snapshot record.
    ProtectionInfo protectionInfo = getProtectionInfo(false, snapshotInfo, jobHelper, false);
    // Order matters: the snapshot replication result is written first, while storageType still
    // holds the value from initalize, because catalogReplica may later replace a null storageType
    // with "ossm".
    catalogReplicatedSnapshotInfo(protectionInfo, snapshotInfo);
    catalogReplicaSnapVolumeData(srcVolume, targetVolume, volumeReplication, snapshotInfo, dstSnapshot);
    catalogReplica(volumeReplication, snapshotInfo);
  }
  
  /**
   * Builds a fresh ProtectionInfo on each call, so callers can change it freely. The flags pick
   * the type pair: isSourceSnap true gives SNAPSHOT with the sub-policy type as original and
   * ignores isOffload; isSourceSnap false with isOffload true gives the sub-policy type with
   * original BACKUP plus offload details; both false gives REPLICATION with original BACKUP. For
   * example (false, info, helper, true) on a sub-policy of type "OFFLOAD" yields type OFFLOAD,
   * original BACKUP and an OffloadInfo.
   */
  @Override
  public ProtectionInfo getProtectionInfo(boolean isSourceSnap, 
      StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo snapshotInfo, 
      ProtectionJobHelper jobHelper, boolean isOffload) {
    
    ProtectionInfo protectionInfo = new ProtectionInfo();
    protectionInfo.setPolicyName(policyName);
    protectionInfo.setSubPolicyName(subPolicyName);
    if (isSourceSnap) {
      protectionInfo.setSubPolicyType("SNAPSHOT");
      protectionInfo.setOriginalSubPolicyType(subPolicyType);
    } else {
      if (isOffload) {
        protectionInfo.setSubPolicyType(subPolicyType);
        protectionInfo.setOriginalSubPolicyType("BACKUP");  
        ProtectionInfo.OffloadInfo offloadInfo = new ProtectionInfo.OffloadInfo();
        offloadInfo.setOffloadPartnerId(offloadPartnerId);
        offloadInfo.setOffloadProvider(offloadProvider);
        offloadInfo.setOffloadType(offloadPartnerType);
        offloadInfo.setOffloadProviderId(offloadProviderId);
        protectionInfo.setOffloadInfo(offloadInfo);
      } else {
        protectionInfo.setSubPolicyType("REPLICATION");
        protectionInfo.setOriginalSubPolicyType("BACKUP");
      }
    }
    protectionInfo.setSubPolicyLabel(subPolicyLabel);
    protectionInfo.setSubPolicySubType(subPolicySubType);
    protectionInfo.setStorageProfileId(swfId);
    protectionInfo.setStorageProfileName(swfName);
    // snapshotInfo must be non-null here, since its protection time is read unconditionally.
    protectionInfo.setProtectionTime(snapshotInfo.getProtectionTime());
    protectionInfo.setRecoveryPoint(recoveryPoint);
    return protectionInfo;
  }
  
  /**
   * Converts the source node's catalog object into a server record, stamps it with source-snapshot
   * protection info and stores it under the source node.
   */
  private void catalogSrcNode(VolumeSnapshotInfo snapshotInfo) {
    StorageCatalogServer srcNodeSystemInfo =  ObjectMappingUtil
        .convert(srcNode.getCatalogObject(), StorageCatalogServer.class);
    srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(true, snapshotInfo, null, false));
    protectionCatalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), sessionId, srcNodeSystemInfo);
  }

  /**
   * Sets protection info on the srcStorage field object itself before storing it, so the same
   * instance carries that info wherever it is read later.
   */
  private void catalogSrcStorage(VolumeSnapshotInfo snapshotInfo) {
    srcStorage.setProtectionInfo(getProtectionInfo(true, snapshotInfo, null, false));
    protectionCatalogProvider.persistProviderObjects(srcStorage.getName(), String.valueOf(srcStorage.getId()), 
        sessionId, srcStorage);
  }

  /**
   * Stores the destination storage as given, with no protection info added.
   */
  private void catalogDstStorage() {
    protectionCatalogProvider.persistProviderObjects(dstStorage.getName(), String.valueOf(dstStorage.getId()), 
        sessionId, dstStorage);
  }

   /**
    * Builds the recovery point and persists it under the source node with the cached session id,
    * then returns it to the caller.
    */
   @Override
  public RecoveryPoint catalogRecoveryPoint(StorageVolume volume, StorageSnapshot snapshot, VolumeSnapshotInfo snapshotInfo) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException
  {
    RecoveryPoint rp = getRecoveryPoint(volume, snapshot, snapshotInfo);
    protectionCatalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), sessionId, rp);
    return rp; 
  }  

  /**
   * Policy type and id come from the job session's policy snapshot, and name and primary key come
   * from the policy name and snapshotInfo's recovery point.
   */
  private RecoveryPoint getRecoveryPoint(StorageVolume srcVolume, StorageSnapshot snapshot, 
      VolumeSnapshotInfo snapshotInfo) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
    
    RecoveryPoint rp = new RecoveryPoint();
    rp.setPolicyName(policyName);
    rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
    rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
    rp.setSubPolicyName(subPolicyName);
    rp.setSubPolicyLabel(subPolicyLabel);
    
    try {
      StorageSnapshot snap = snapshot;
      // The protection time is only set when the snapshot has a catalog object with a creation
      // time; otherwise it stays unset. Any exception from this check is logged rather than
      // thrown, so a recovery point is still returned.
      if (snap != null && snap.getCatalogObject() != null && snap.getCatalogObject().getCreationTime() != null) {
        rp.setProtectionTime(snapshotInfo.getProtectionTime());
      }
    }
    catch (Exception e) {
      LogUtil.jobLogError(logger, e.getMessage(), e);
    }
    
    rp.setName(policyName);
    rp.setPrimaryKey(snapshotInfo.getRecoveryPoint());
    return rp;
  }

  

  /**
   * Stores the destination node as a server record without protection info, using the task
   * context's session id.
   */
  private void catalogDestNode() {
    StorageCatalogServer node = ObjectMappingUtil.convert(dstNode.getCatalogObject(), StorageCatalogServer.class);
    protectionCatalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), taskContext.getSessionId(), node);
  }

  /**
   * Catalog replica snapshot info (as obtained from storage snapshot replication info, not as 
   * obtained from storage replication info).
   */
  private void catalogReplicaSnapVolumeData(StorageVolume srcVolume, StorageVolume dstVolume,  
      StorageReplication replication, 
      VolumeSnapshotInfo snapshotInfo, 
      StorageSnapshot dstSnapshot) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {

    // Runs the catalog steps in a fixed order. Source node and storage are cataloged only when the
    // source node does not support existing snapshot replication, and the source snapshot,
    // recovery point and source volume only when it also requires a source replication snapshot.
    // The destination node, storage, replica volume and snapshot and the replication link follow.
    // Any exception is logged and rethrown.
    try {
      LogUtil.getMessage(null, LogMessages.CATALOGING);
      String snapshotReplicationID = snapshotInfo.getSnapshotVersionId();
      // Only need to catalog original snapshot and it's volume if the snapshot
      // was used to create a volume replica.
      if (!srcNode.supportsExistingSnapshotReplication()) {
        // Catalog the source data system, adding protection info.
        catalogSrcNode(snapshotInfo);

        // Catalog the source storage, adding protection info.
        catalogSrcStorage(snapshotInfo);

        StorageSnapshot srcSnapshot = null;
        if (srcNode.supportsCompulsorySrcReplicationSnapshot()) {
          // Fetches the original snapshot by the id recorded in snapshotInfo; a failed look-up
          // throws one of the declared storage exceptions.
          srcSnapshot = srcVolume.getSnapshot(snapshotInfo.getSrcSnapshotId());
          logger.info("Cataloging snapshot " + snapshotInfo.getSnapshotName() + " on volume " + dstVolume.getName());
          catalogRecoveryPoint(srcVolume, srcSnapshot, snapshotInfo);
          // A null parent volume makes catalogSnapshotAndVolume treat this pair as primary,
          // recording SNAPSHOT protection info.
          catalogSnapshotAndVolume(srcNode, srcVolume, srcSnapshot, snapshotReplicationID, null, snapshotInfo);
        }
      }
      catalogDestNode();
      catalogDstStorage();
      // recreate relationship in database. (Do this after cataloging original snapshot)
      catalogSnapshotAndVolume(dstNode, dstVolume, dstSnapshot, snapshotReplicationID, srcVolume, snapshotInfo);
      catalogReplica(replication, snapshotInfo);
    } catch (Exception e) {
      logger.error("Unable to catalog data. Error: " + e);
      throw e;
    }
  }

  /**
   * Does nothing for a null replica. Otherwise it converts the replication's catalog object, names
   * both servers, attaches REPLICATION protection info, clears the task id and stores the record
   * under the source node.
   */
  private void catalogReplica(StorageReplication replica, 
      StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo snapshotInfo) {
    
    if (replica == null) {
      return;
    }

    StorageCatalogReplication repInstance = ObjectMappingUtil.convert(replica.getCatalogObject(),
        StorageCatalogReplication.class);
    repInstance.setSourceStoragerServerName(srcNode.getName());
    repInstance.setTargetStorageServerName(dstNode.getName());
    repInstance.setProtectionInfo(getProtectionInfo(false, snapshotInfo, null, false));
    repInstance.setReplicationTaskId(null);
    repInstance.setPartnerId(offloadPartnerId);
    // Replaces a null storageType field with "ossm"; because the field itself changes, any later
    // step in this instance also sees "ossm".
    if (storageType == null)
      storageType = "ossm";
    repInstance.setReplicationType(storageType);

    protectionCatalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), 
        taskContext.getSessionId(), repInstance);
  }

  /**
   * Does nothing for null snapshotInfo. The wrapper is tagged with storage type, offload partner
   * and the source storage id as backup storage. A replicated snapshot is stored as a normal
   * object under the task context's session, and a failed one as an error object without a session
   * id.
   */
  private void catalogReplicatedSnapshotInfo(ProtectionInfo protectionInfo, VolumeSnapshotInfo snapshotInfo) {

    if (snapshotInfo == null) {
      return;
    }

    StorageSnapshotReplication replicatedSnapshotInfo = 
        new StorageSnapshotReplication(snapshotInfo);

    replicatedSnapshotInfo.setProtectionInfo(protectionInfo);
    replicatedSnapshotInfo.getReplicatedSnapshot().setStorageType(storageType);
    replicatedSnapshotInfo.getReplicatedSnapshot().setPartnerId(offloadPartnerId);
    replicatedSnapshotInfo.getReplicatedSnapshot().setBackupStorageId(String.valueOf(srcStorage.getId()));
    if (snapshotInfo.isReplicated()) {
      protectionCatalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), 
        taskContext.getSessionId(), replicatedSnapshotInfo);
    } else {
      protectionCatalogProvider.persistProviderErrorObjects(srcNode.getName(), srcNode.getId(), 
        replicatedSnapshotInfo);
    }
  }

  /**
   * Store catalog information (including snapshot and volume) for snapshot and volume replicas.
   */
  private void catalogSnapshotAndVolume(StorageServer node, 
      StorageVolume storageVol, StorageSnapshot storageSnap, 
      String snapshotReplicationID, StorageVolume volParent,
      VolumeSnapshotInfo snapshotInfo) throws  StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
    
    // Per-call label cache shared by the three getSnapPrefixes calls below, so the volume helper's
    // catalog query runs at most once for this volume; the second and third calls reuse the first
    // result.
    Map<String, Set<String>> snapLabels = new HashMap<>();
    
    // Set isPrimary flag: true for source, false for replicas.
    boolean isPrimary = true;

    StorageCatalogVolume volume = ObjectMappingUtil.convert(storageVol.getCatalogObject(),
        StorageCatalogVolume.class);

    // A non-null parent volume marks this volume as a replica and records the sub-policy that
    // provisioned it.
    if (volParent != null) {
      volume.setAutoProvisionedsubPolicyName(subPolicyName);
      isPrimary = false;
    }

    // Update the protection info
    if (isPrimary) {
      // Primary volumes get SNAPSHOT protection info and replicas get REPLICATION; in both
      // branches a single storage snapshot entry is attached and the labels are resolved against
      // srcNode, even when node is the destination.
      volume.setProtectionInfo(getProtectionInfo(true, snapshotInfo, null, false));
        // Add the storage snapshot info to the volume
        ProtectionInfo.StorageSnapshotInfo snapInfo = new ProtectionInfo.StorageSnapshotInfo();
        snapInfo.setStorageSnapshotId(storageSnap.getId());
        snapInfo.setStorageType(storageSnap.getStorageType());
        snapInfo.setSnapshotReplicationId(snapshotReplicationID);
        volume.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, storageVol, snapLabels));
        volume.getProtectionInfo().setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[]{snapInfo});
    } else {
      volume.setProtectionInfo(getProtectionInfo(false, snapshotInfo, null, false));
      ProtectionInfo.StorageSnapshotInfo snapInfo = new ProtectionInfo.StorageSnapshotInfo();
      snapInfo.setStorageSnapshotId(storageSnap.getId());
      snapInfo.setStorageType(storageSnap.getStorageType());
      snapInfo.setSnapshotReplicationId(snapshotReplicationID);
      volume.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, storageVol, snapLabels));
      volume.getProtectionInfo().setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[]{snapInfo});
    }
    String providerId = offloadProviderId;
    // The volume keeps the raw storageType field, which may be null, while stype below falls back
    // to "ossm" only for the offload check.
    volume.setStorageType(storageType);
    String stype = storageType;
    if (stype == null)
      stype = "ossm";

    // The offload ids are added only for storage types CLOUD or ARCHIVE, compared ignoring case,
    // so "cloud" also matches; "ossm" and other types leave them unset.
    if (stype.equalsIgnoreCase("CLOUD") || 
            stype.equalsIgnoreCase("ARCHIVE")) {
      volume.setOffloadPartnerId(offloadPartnerId);
      volume.setOffloadProviderId(providerId);
    }
    // The volume is stored before its snapshot, under the node passed in, which is the source or
    // destination server.
    protectionCatalogProvider.persistProviderObjects(node.getName(), node.getId(), sessionId, volume);

    StorageCatalogSnapshot snapshot = ObjectMappingUtil
        .convert(storageSnap.getCatalogObject(), StorageCatalogSnapshot.class);
    
    // Links the snapshot to its volume through the volume id as parent key and to the replication
    // through the version id.
    snapshot.setSnapshotVersionId(snapshotReplicationID);
    snapshot.setParentPrimaryKey(storageVol.getId());
    // isPrimary again selects SNAPSHOT or REPLICATION protection info and is also written as the
    // primary flag.
    snapshot.setProtectionInfo(getProtectionInfo(isPrimary, snapshotInfo, null, false));
    snapshot.getProtectionInfo().setPrimary(isPrimary);
    snapshot.getProtectionInfo().setStorageProfileId(swfId);
    snapshot.getProtectionInfo().setStorageProfileName(swfName);
    snapshot.setRecoveryPoint(snapshotInfo.getRecoveryPoint());
    snapshot.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, storageVol, snapLabels));
    snapshot.setSiteId(node.getSiteId());
    // Replicas describe their parent (source) volume as primary volume info, and primaries
    // describe their own volume; with copySource "REPLICATION" that description is resolved
    // through earlier catalog entries.
    if (volParent != null) {
      // Associated Backup transient data info
      ProtectionInfo.VolumeInfo volumeInfo = getBackupVolumeInfo(volParent, copySource);
      snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
    } else if (storageVol != null) {
	// Associated Backup transient data info
      ProtectionInfo.VolumeInfo volumeInfo = getBackupVolumeInfo(storageVol, copySource);
      snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
    }
    snapshot.setStorageType(storageType);
    // Same CLOUD or ARCHIVE rule as for the volume, so snapshot and volume carry matching offload
    // ids.
    if (stype.equalsIgnoreCase("CLOUD") || 
            stype.equalsIgnoreCase("ARCHIVE")) {
      snapshot.setOffloadPartnerId(offloadPartnerId);
      snapshot.setOffloadProviderId(providerId);
    }
    protectionCatalogProvider.persistProviderObjects(node.getName(), node.getId(), sessionId, snapshot);
  }
  
  /**
   * Returns the snapshot label prefixes for a volume. Without a volume or cache it builds the
   * current and legacy prefixes from the policy. With a cache it reuses the set stored under the
   * volume name, or loads the cataloged labels, adds the current prefix and stores them. The
   * result is a new list over the set, so callers cannot change the cached set, and its order
   * follows the HashSet.
   */
  private List<String> getSnapPrefixes(StorageServer node, StorageVolume volume, Map<String, Set<String>> snapLabels) {
    Set<String> prefixes;
    if (volume == null || snapLabels == null) {
      /**
       * No volume or label cache available: build the prefixes from the policy.
       */
      snapLabels = new HashMap<String, Set<String>>();
      prefixes = new HashSet<>();
      prefixes.add(jobHelper.
          getSnapshotPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), replicationTaskId));
      // Add the legacy prefix as well.
      prefixes.add(jobHelper.getLegacySnapshotPrefix(subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId()));
      snapLabels.put(volume.getName(), prefixes);
    } else {
      /**
       * Reuse the labels already collected for this volume, otherwise load the
       * cataloged snapshot labels and add the prefix used by this operation.
       */
      if (snapLabels.containsKey(volume.getName())) {
        prefixes = snapLabels.get(volume.getName());
      } else {
        StorageVolumeHelper volHelper = 
            storageVolumeHelperFactory.getVolumeHelper(node, volume);
        // The helper's label set is added to below, so it must be a modifiable set.
        prefixes = volHelper.getCatalogedSnapshotLabels(taskContext.getJobsessionContext().getJobId(), 
            subPolicyName);
        /**
         * We are to make sure that we have the prefix being used by the protect
         * operation in the snapshot prefix.
         */
        prefixes.add(jobHelper.
            getSnapshotPrefix(subPolicyId, subPolicyName, taskContext.getJobsessionContext().getPolicySnapshot().getId(), replicationTaskId));
        
        // Storing the set means later calls sharing this map skip the catalog query and already
        // include the current prefix.
        snapLabels.put(volume.getName(), prefixes);
      }
    }
    
    return new ArrayList<String>(prefixes);      
  }

  /**
   * For source "REPLICATION" (case-insensitive) it looks up the newest replication targeting this
   * volume, then the newest volume matching that replication's source, and copies name, key, node
   * and site from them. If either look-up returns nothing it logs an error and returns an empty
   * VolumeInfo. Any other source describes volParent directly with the source node's name, id and
   * site. source must be non-null.
   */
  private ProtectionInfo.VolumeInfo getBackupVolumeInfo(StorageVolume volParent, String source) {
    // Associated Backup transient data info
    ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
    if (source.equalsIgnoreCase("REPLICATION")) {
      String jobId = taskContext.getJobsessionContext().getJobId();
      StorageCatalogReplication catalogReplicationInfo = getBackupReplicationInfo(jobId, volParent.getId(), volParent.getStorageId());
      if (catalogReplicationInfo != null) {
         StorageCatalogVolume volumeDTO = getVolumeInfo(jobId, catalogReplicationInfo.getSourceStorageId(), catalogReplicationInfo.getSourceObjectId());
         if (volumeDTO != null) {
           volumeInfo.setName(volumeDTO.getName());
           volumeInfo.setPrimaryKey(volumeDTO.getStorageVolumeId());
           volumeInfo.setNodeName(catalogReplicationInfo.getSourceStorageName());
           volumeInfo.setProviderNodeId(catalogReplicationInfo.getSourceStorageId());
           volumeInfo.setSiteId(volumeDTO.getSiteId());
        } else {
           logger.error("Unable to determine source backup volume for " + volParent.getName());
        }
      } else {
        logger.error("Unable to determine source replication volume for " + volParent.getName());
      }
    } else {
      volumeInfo.setName(volParent.getName());
      volumeInfo.setPrimaryKey(volParent.getId());
      volumeInfo.setNodeName(srcNode.getName());
      volumeInfo.setProviderNodeId(srcNode.getId());
      volumeInfo.setSiteId(srcNode.getSiteId());
    }
    return volumeInfo;
  }

  /**
   * Filters by job id, target storage, target object and a replication type in the backup-capable
   * storage types. The sort on sessionId descending with offset 0 and limit 1 returns the entry
   * from the newest session, or null when nothing matches.
   */
  private StorageCatalogReplication getBackupReplicationInfo(String jobId, String volId, String storageId) {
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    List<String> storageTypes = StorageType.supportsBackup();
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"targetStorageId", "=", storageId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"targetObjectId", "=", volId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"replicationType", "IN", storageTypes);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String,Object>();
    // The quotes are part of the values so the list's toString renders them as quoted strings,
    // such as property="sessionId".
    sort.put("property","\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(new StorageCatalogReplication(), filterString, sortList.toString(), 0, 1 , FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    if (dbs != null && dbs.size() > 0) {
      return dbs.get(0);
    }
    return null;
  }

  /**
   * The parameter named volId is matched against storageId and storageId against storageVolumeId.
   * The caller passes the replication's source storage id first and source object id second, so
   * the query finds the volume whose storageVolumeId is the source object id on the source
   * storage, newest session first, or null.
   */
  private StorageCatalogVolume getVolumeInfo(String jobId, String volId, String storageId) {
    List<ApiFilterUtils.FilterSpec> filterSpecs = null;
    filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"storageVolumeId", "=", storageId);
    filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,"storageId", "=", volId);
    List<Object> sortList = new ArrayList<Object>();
    Map<String, Object> sort = new HashMap<String,Object>();
    sort.put("property","\"sessionId\"");
    sort.put("direction", "\"DESC\"");
    sortList.add(sort);
    String filterString = ApiFilterUtils.getFilterString(filterSpecs);
    List<StorageCatalogVolume> dbs =  protectionCatalogProvider.query(new StorageCatalogVolume(), filterString, sortList.toString(), 0, 1 , FilterCriteria.CollectionCriteria.VERSIONONLY.name());
    if (dbs != null && dbs.size() > 0) {
      return dbs.get(0);
    }
    return null;
  }

}

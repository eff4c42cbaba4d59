/*
 * Removes catalog entries for snapshots that no longer exist on storage, as the catalog-condense
 * step of a protection job. condenseCatalog copies the catalog provider, status updater, job
 * helper and protection info from the job session context into fields. It then walks the
 * protected-volumes map twice: once per storage server to condense consistency-group snapshots,
 * then per volume to compare cataloged flash copies by name against the volume's live snapshots
 * and condense each one that is missing. Because those fields and taskContext are set only by
 * condenseCatalog, it must run before the other instance methods that read them.
 * getSnapshotsNotInStorage is a separate path that checks a caller's cloud snapshot list against
 * the recovery catalog.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup a fresh instance, so per-job fields such as taskContext
 * and subPolicyName start empty for every job that obtains its own bean.
 */
@Component
@Scope("prototype")
public class CatalogCondense {

    private static final Logger logger = LoggerFactory.getLogger(CatalogCondense.class);

    /**
     * Catalog provider taken from the job session under "catalogProvider"; it receives every
     * condense call and lists the cataloged flash copies for each volume.
     */
    private ProtectionCatalogProviderContext catalogProviderContext;
    private ProtectionInfo policyProtectionInfo;
    /**
     * Condenser for per-volume storage snapshots; consistency-group snapshots use a separate local
     * instance created in condenseConsistencyGroupCatalog.
     */
    private com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense = new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();    
    private TaskContext taskContext;
    /**
     * Written by getStorageCatalogSnapshotsNotInStorage for each volume, so it holds the value
     * from the most recently processed volume.
     */
    private String subPolicyName;
    /**
     * Supplies the job's own snapshot prefix in getSnapPrefixes.
     */
    private ProtectionJobHelper jobHelper;
    

    @Autowired
    private StorageVolumeHelperFactory storageVolumeHelperFactory;

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private EnumMessageSource messageSource;

    /**
     * The assignments below must come before condenseCatalogStorage, because it and its helpers
     * read these fields instead of receiving them as arguments.
     */
    public void condenseCatalog(TaskContext taskContext) {

        this.taskContext = taskContext;
        // The cast expects the session property to hold a ProtectionCatalogProviderContext; any
        // other type fails here with a ClassCastException.
        this.catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
                .getJobsessionContext().getProperty("catalogProvider");
        TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext
                .getJobsessionContext().getProperty("STATUS_UPDATER");
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        // The updater is set on messageUtils before the begin message, so progress is reported
        // through this job's updater.
        messageUtils.setStatusUpdater(statusUpdater);
        policyProtectionInfo = (ProtectionInfo) taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");
        messageUtils.condenseCatalogBeginMessage();
        /**
         * Condense Storage Catalog
         */
        condenseCatalogStorage(taskContext);        
        messageUtils.condenseCatalogEndMessage();

    }

    /**
     * Builds the label prefixes for one volume from the labels already cataloged for this job and
     * sub-policy, plus the prefix the job helper derives from the sub-policy id, the sub-policy
     * name and the policy snapshot id.
     */
    private List<String> getSnapPrefixes(StorageServer storageServer, VolumeInfo volume) {
        
        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        
        StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, volume.getStorageVolume());
        Set<String> prefixes = volHelper.getCatalogedSnapshotLabels(taskContext.getJobsessionContext().getJobId(), volume.getSubPolicyName());
        String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(volume.getSubPolicyName());
        // Adding to a Set collapses a duplicate, so if the derived prefix is already cataloged the
        // returned list gains no extra entry.
        prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, volume.getSubPolicyName(), taskContext.getJobsessionContext().getPolicySnapshot().getId()));
        
        return new ArrayList<>(prefixes);
    }

    /**
     * Returns every cloud snapshot the provider lists for the volume and host, copied one by one
     * into a new list without filtering.
     */
    public List<CloudSnapshot> getCatalogedSnapshots(ProtectionCatalogProviderContext vCatProvider, String volumeId,String host) {

        List<CloudSnapshot> snapshots = vCatProvider.getCloudSnapshots(volumeId, host);
        List<CloudSnapshot> matchingSnaps = new ArrayList<>();
         
        for (CloudSnapshot snap : snapshots) {
            matchingSnaps.add(snap);
        }
        return matchingSnaps;
    }
    
    /**
     * Determine which snapshots in the recovery catalog are no longer among the live snapshots.
     * 
     * Live snapshots are the entries of the given list whose description starts with the ECX snapshot prefix.
     * Nothing is returned when there are no live snapshots.
     * 
     * @param snapshotList <code>List</code> of snapshots to take the live snapshots from.
     * @param volumeId The id of the volume in question.
     * @param host The host of the volume.
     * @return List of snapshots no longer in Storage, possibly zero length
     */
     public List<CloudSnapshot> getSnapshotsNotInStorage(List<CloudSnapshot> snapshotList, String volumeId,String host) {
                        
        List<String> liveSnapshotNames = new ArrayList<>();
        
        for (CloudSnapshot snap : snapshotList) {
            // Only snapshots whose description begins with the literal "ECXsnapshot" count as
            // live; the match is case-sensitive, and their ids, not names, are collected.
            if (snap.getDescription().startsWith("ECXsnapshot")){
                liveSnapshotNames.add(snap.getSnapshotId());
            }
        }
        logger.info(LogUtil.getMessage(null, LogMessages.STORAGE, new Object[]{StringUtils.join(liveSnapshotNames.iterator(), ",")}));

        // The variable starts as null, so the check below always passes and a new recovery catalog
        // context is connected on every call.
        ProtectionCatalogProviderContext vCatProvider = null;

        if (vCatProvider == null) {
            vCatProvider = new ProtectionCatalogProviderContext(
                    (RecoveryVmwareCatalogProvider) catalogFactory
                            .getCatalog("recovery", null).connect(null), null,
                    messageSource);
        }
        List<CloudSnapshot> snapshotsNotInStorage = new ArrayList<>();
        List<String> snapshotNames= new ArrayList<>();
        for (CloudSnapshot snap : getCatalogedSnapshots(vCatProvider, volumeId,host)) {
            // Example: live ids [s1, s2] and cataloged ids [s1, s3] yield [s3]; with no live ids
            // the size check rejects every entry.
            if ((liveSnapshotNames.size() > 0) && (!liveSnapshotNames.contains(snap.getSnapshotId()))) {
                snapshotsNotInStorage.add(snap);
                snapshotNames.add(snap.getSnapshotId());
            }
        }
        logger.info(LogUtil.getMessage(null, LogMessages.STORAGE, new Object[]{StringUtils.join(snapshotNames.iterator(), ",")}));
        return snapshotsNotInStorage;     
    }
    
    /**
     * Asks a volume helper, obtained with no volume, for this group's snapshots that match the
     * prefixes, sub-policy and job id but are absent from storage, then condenses each one against
     * the job's catalog provider. Helper exceptions propagate to condenseCatalogConsistencyGroups.
     */
    private void condenseConsistencyGroupCatalog(StorageServer storageServer, List<String> snapPrefixes, StorageConsistencyGroup consistencyGroup,String subPolicyName)
                throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException {
            StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(storageServer, null);
            List<StorageCatalogConsistencyGroupSnapshot> snapshots = volHelper.getConsistencyGroupSnapshotsNotInStorage(consistencyGroup, snapPrefixes,subPolicyName, taskContext.getJobsessionContext().getJobId());
            com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense catCondense = new com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense();

            // The count is logged before condensing, so it appears even when the list is empty.
            logger.info(LogUtil.getMessage(null, LogMessages.NUMBER_CONSISTENCYGROUP_SNAPSHOTS, new Object[]{snapshots.size()}));
            for (StorageCatalogConsistencyGroupSnapshot snapshot : snapshots) {
                catCondense.condenseStorageConsistencyGroupSnapshot(snapshot, catalogProviderContext, true);                
            }
        }
   

    
    /**
     * Consistency groups are condensed first, then each protected volume of each server. The
     * application catalog context is connected before the null check, so it is created even when
     * there are no protected volumes.
     */
    private void condenseCatalogStorage(TaskContext taskContext) {
        
        Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext()
                .getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");        
        List<String> snapshotPrefixes = policyProtectionInfo.getSnapLabels();
        AppCatalogProviderContext appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider) catalogFactory
                .getCatalog("application", null).connect(null), taskContext.getJobsessionContext(), null);
        
        if (protectedVols == null) {
            logger.info(LogUtil.getMessage(null, LogMessages.PROTECTEDVOLS_NULL, new Object[0]));
            return;
        }
        
        condenseCatalogConsistencyGroups(taskContext);
        for (Map.Entry<StorageServer, Set<VolumeInfo>> protectedVolEntry : protectedVols.entrySet()) {
            StorageServer storageServer = protectedVolEntry.getKey();
            Set<VolumeInfo> volumes = protectedVolEntry.getValue();
            
            for (VolumeInfo volume : volumes) {
                // Per-volume prefixes replace the protection-info labels read above for the rest
                // of the loop.
                snapshotPrefixes = getSnapPrefixes(storageServer, volume);
                logger.info(LogUtil.getMessage(null, LogMessages.CONDENSING_CATALOG_STORAGE, new Object[]{volume.getName()}));
                List<StorageCatalogSnapshot> snpahotsToCondense = null;
                
                snpahotsToCondense = getStorageCatalogSnapshotsNotInStorage(storageServer, volume, snapshotPrefixes);
                
                for (StorageCatalogSnapshot storageCatalogSnapshot : snpahotsToCondense) {            
                    logger.info(LogUtil.getMessage(null, LogMessages.CONDENSING_SNAPSHOT, new Object[]{storageCatalogSnapshot.getName()}));
                    // Each missing snapshot is condensed with both the protection and application
                    // catalog contexts, the true flag, the task context and the catalog factory.
                    catCondense.condenseStorageSnapshot(storageCatalogSnapshot, catalogProviderContext, appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
                }
            }
        }
    }

    /**
     * Reads the same protected-volumes property as condenseCatalogStorage, so a null map only logs
     * and returns here too.
     */
    private void condenseCatalogConsistencyGroups(TaskContext taskContext) {
        Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext()
                .getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");        
       
        String subPolicyName = policyProtectionInfo.getSubPolicyName();
        
        if (protectedVols == null) {
            logger.info(LogUtil.getMessage(null, LogMessages.PROTECTEDVOLS_NULL, new Object[0]));
            return;
        }
        for (Map.Entry<StorageServer, Set<VolumeInfo>> volEntry : protectedVols.entrySet()) {
            StorageServer storageServer = volEntry.getKey();
            // Groups are keyed by id per server, so a group shared by several volumes on one
            // server is condensed once; volumes without a group are skipped.
            Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
            Set<VolumeInfo> volumeInfos = volEntry.getValue();
            for (VolumeInfo volumeInfo : volumeInfos) {
                StorageConsistencyGroup storageConsistencyGroup = volumeInfo.getStorageConsistencyGroup();
                if (storageConsistencyGroup != null) {
                    consistencyGroups.put(storageConsistencyGroup.getId(), storageConsistencyGroup);
                }
            }
            // The try wraps the whole group loop, so an exception for one group skips that
            // server's remaining groups, while the outer loop still moves on to the next server.
            try {
                for (StorageConsistencyGroup consistencyGroup : consistencyGroups.values()) {                    
                    List<String> snapPrefixes = policyProtectionInfo.getSnapLabels(); 
                    // Replace _ with - for Pure      
                    if(storageServer.getStorageType().equals("pure")){
                        List<String> purePrefixes = new ArrayList<>();
                        for (String prefix : snapPrefixes) {
                           purePrefixes.add(prefix.replace("_","-"));
                        }
                        snapPrefixes = purePrefixes;
                    }
                    condenseConsistencyGroupCatalog(storageServer, snapPrefixes, consistencyGroup,subPolicyName);
                }
            } catch (StorageConnectionException | StorageConsistencyGroupGetException | StorageSnapshotGetException e) {
                logger.error(LogUtil.getMessage(null, LogMessages.STORAGE_EXCEPTION, new Object[]{e.getMessage()}));
            }
        }
    }     
    
    /**
     * Returns the cataloged flash copies whose names match no live snapshot on the chosen storage
     * volume. It reads taskContext and catalogProviderContext, so condenseCatalog must have run
     * first.
     */
    public List<StorageCatalogSnapshot> getStorageCatalogSnapshotsNotInStorage(StorageServer storageServer, VolumeInfo volume, List<String> snapPrefixes) {
        List<StorageCatalogSnapshot> snapshotsNotInStorage = new ArrayList<StorageCatalogSnapshot>();
        StorageVolume srcStorageVolume = null;
        StorageServer server=storageServer;
        // For a MIRROR sub-policy, matched in any case, the comparison uses the mirror target
        // volume and its server, looked up through a storage session opened as the job's run-as
        // user; a lookup failure logs and returns the empty list.
        if (volume.getSubPolicyType().equalsIgnoreCase("MIRROR")){
            
            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            StorageSession session = storageSessionFactory.getStorageSession(userContext);           
          
            try {
                server=session.getStorageServer(volume.getMirrorTargetVolume().getStorageId(),
                        volume.getMirrorTargetVolume().getStorageServerId());
                srcStorageVolume = server.getVolume(volume.getMirrorTargetVolume().getId(), null);
            } catch (RetrievalFailedException | StorageConnectionException | StorageNotFoundException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
                logger.error(LogUtil.getMessage(null, LogMessages.FAILED_GET_TARGET_VOLUME, new Object[]{volume.getMirrorTargetVolume().getName(), storageServer.getName()}));          
                return snapshotsNotInStorage;
            }
        } else {
            srcStorageVolume = volume.getStorageVolume();
        } 
        
        // Sets the shared subPolicyName field: storage-workflow policies take it from the volume,
        // others from the "subpolicyName" session property.
        if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
            subPolicyName = volume.getSubPolicyName();
         } else subPolicyName = (String) taskContext.getJobsessionContext().getProperty("subpolicyName");
                           
        try {
            StorageSnapshot[] liveSnapshots = null;
            liveSnapshots = srcStorageVolume.getSnapshots();
                   
            // The catalog query uses the chosen volume id and server id, so in the mirror case it
            // reads the target's entries, scoped to this job and sub-policy.
            List<StorageCatalogSnapshot> flashCopiesInCatalog = catalogProviderContext.getStorageCatalogSnapshotCopies(srcStorageVolume.getId(), server.getId(),
                    taskContext.getJobsessionContext().getJobId(),subPolicyName);      
            
            for (StorageCatalogSnapshot flashCopy : flashCopiesInCatalog) {                
                if (!doesStorageCatalogSnapshotInLiveSnapshots(flashCopy, liveSnapshots)) {
                    snapshotsNotInStorage.add(flashCopy);
                }              
            }
        } catch (StorageConnectionException | StorageSnapshotGetException e) {
            // Both caught exceptions come from the two lookups that run before the loop adds
            // anything, so this path returns an empty list; the message names the passed-in server
            // even in the mirror case.
            logger.error(LogUtil.getMessage(null, LogMessages.FAILED_GET_FLASHCOPIES_VOLUME, new Object[]{srcStorageVolume.getName(),storageServer.getName()}));
        }
        return snapshotsNotInStorage;
    }

    /**
     * Linear scan matching by exact, case-sensitive name; for example, catalog "x" against live
     * ["y", "x"] returns true at the second element. A null catalog snapshot or an empty live
     * array yields false.
     */
    private boolean doesStorageCatalogSnapshotInLiveSnapshots(StorageCatalogSnapshot storageCatalogSnapshot, StorageSnapshot[] liveSnapshots) {
        for (StorageSnapshot snapshot : liveSnapshots) {
            if(storageCatalogSnapshot != null){    
                String catFCName = storageCatalogSnapshot.getName();
                String liveFCName = snapshot.getName();
                if(catFCName.equals(liveFCName)){
                    return true;
                }    
            }
        }
        return false;
    }


}

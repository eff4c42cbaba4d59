/*
 * Offloads the storage volumes behind the selected databases' latest recovery points to a cloud
 * bucket as one copy job, then records per-database results and the task's completion status. The
 * public performOffLoad stores the task context, resolves the catalog provider and the source
 * objects, and hands off to a private overload. Its finally block reports and sets
 * TASK_COMPLETION_STATUS whenever source objects exist. The private overload first calls
 * calculateDatabaseStorage, which fills the instance maps of volumes per storage server and
 * snapshots per volume key. It then configures a cloud partner on each volume's storage server and
 * builds one VolumeReplicationInfo per distinct volume id. After the copy handler runs,
 * findReplicatedDBs maps each volume's returned status back onto the databases, and the count
 * helpers turn those flags into the final status and statistics; the instance fields carry state
 * between these steps and nothing here clears them.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.replication;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.LogDownloader;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.cal.StorageCatalogVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandler;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandlerFactory;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CopySpec;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IdentityKey;
import com.syncsort.dp.xsb.serviceprovider.protection.common.OffloadProviderInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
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
 * Prototype scope makes the container build a new instance for each lookup or injection, so the
 * run-state fields below belong to one holder of this bean.
 */
@Component
@Scope("prototype")
public class SppOffLoadHandler {
    /**
     * Log output goes under the ReplicationHandler logger name rather than this class's name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReplicationHandler.class);
    /**
     * Set by the public performOffLoad before any helper runs. Helpers such as getStorageServer
     * and calculateDatabases read the job id and run-as user through it, so calling them before it
     * is set throws NullPointerException.
     */
    private TaskContext taskContext;
    /**
     * Volumes to offload, grouped by their live storage server. Only getStorageVolumesToReplicate
     * fills it, during calculateDatabaseStorage, and the partner loop in the private
     * performOffLoad walks it. If the map is empty at that point, the offload ends before any
     * cloud provider lookup.
     */
    private Map<StorageServer, Set<StorageCatalogVolumeInfo>> storageVolumesToReplicate = new HashMap<>();
    /**
     * Storage volume ids that already have a VolumeReplicationInfo in this run. The partner loop
     * skips any repeated id, so a volume shared by several databases or server groups is
     * configured and copied once.
     */
    private Set<String> replicationVolumeId =  new HashSet<>();
    /**
     * Catalog access taken from, or stored into, the job session's catalogProvider property by
     * getCatalogProtectionProvider. Every catalog query and persist in this class goes through it,
     * so it must be set before calculateDatabaseStorage runs.
     */
    private ProtectionCatalogProviderContext protectionCatalogProvider;

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    @Autowired
    private StorageCopyHandlerFactory storageCopyHandlerFactory;

    /**
     * Taken from the factory at the start of each public performOffLoad call. It is used once,
     * after all volume infos are built, to run the copy job.
     */
    private StorageCopyHandler storageCopyHandler;

    @Autowired
    private SourceObjectsCollector sourceObjectsCollector;

    @Autowired
    private CommonProtectionUtils commonProtectionUtil;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private LogDownloader logDownloader;

    /**
     * Catalog snapshots to offload, keyed by storageId + ".volume." + storageVolumeId; for
     * example, storage "s1" and volume "v7" give "s1.volume.v7". It is filled per database in
     * calculateDatabases and read in the partner loop through each catalog volume's primary key.
     */
    private Map<String, Set<StorageCatalogSnapshot>> volToSetOfCatalogSnapshotToOffload = new HashMap<>();


    /**
     * Entry point for one offload task. If any live job session already has sub-policy type
     * SPPOFFLOAD, it writes only an error to the job log and returns. That return happens before
     * the try, so this call then sets no completion status and no statistics. Otherwise every
     * exception from the steps is logged and swallowed, and the finally block decides the status.
     */
    public void performOffLoad(TaskContext taskContext, EndeavourPolicyDTO policyDTO)   {

        int liveOffloadJobsessionCount = 0;
        for (JobsessionDTO liveJobsession : taskContext.getJobsessionContext().getLiveJobsessions()) {
            if ("SPPOFFLOAD".equals(liveJobsession.getSubPolicyType())) {
                liveOffloadJobsessionCount ++;
            }
        }
        // Any live session of this sub-policy type, counted in the loop above, blocks the run.
        // Even a count of one is enough.
        if (liveOffloadJobsessionCount > 0) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DUPLICATE_POLICY_SUBTYPE.toString(),
                        new Object[]{"SPPOFFLOAD"});
            return;
        }

        // Must be stored before getCatalogProtectionProvider, which reads the job session through
        // this field.
        this.taskContext = taskContext;
        storageCopyHandler = storageCopyHandlerFactory.getCopyHandler();
        SourceObjects sourceObjects = null;
        try {
            // Order matters: the catalog provider must exist before the private overload runs,
            // because its calculateDatabases queries the provider for recovery points.
            getCatalogProtectionProvider();
            sourceObjects = getSourceObjectsToProtect(taskContext);
            printSelectedDatabases(sourceObjects);
            performOffLoad(taskContext, policyDTO, sourceObjects);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PERFORM_REASON.toString(),
                    new Object[]{e.getMessage()});
            logger.info(e.getMessage(), e);
        } finally {
            // If the catalog provider or source collection threw, sourceObjects is still null and
            // the task is simply FAILED. Otherwise the databases' protected, partial and skipped
            // flags drive the reports and the status, whichever stage set them.
            if (sourceObjects != null) {
                printReplicatedDatabaseDetails(sourceObjects);
                printPartiallyReplicatedDatabases(sourceObjects);
                printUnReplicatedDatabaseDetails(sourceObjects);
                // Also appends one database statistics entry to the job session's JOB_STATISTICS
                // list.
                setReplicationTaskStatus(sourceObjects, taskContext);
            } else {
                taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
            }
        }
        return;
    }

    /**
     * Delegates to the shared collector. Later helpers iterate the result's instance and group
     * sets directly.
     */
    private SourceObjects getSourceObjectsToProtect(TaskContext taskContext) {
        return sourceObjectsCollector.getSourceObjectsToProtect(taskContext);
    }

    /**
     * Builds and runs the copy job. It reads the SWF policy info, the SWF helper and the job
     * helper from job-session properties, and computes which volumes to offload. It then resolves
     * the cloud provider, bucket, credentials and endpoint. For each distinct volume it either
     * updates the existing cloud partner on the volume's storage server or adds a new one,
     * persisting a StorageCatalogPartner each time. XSBExceptions thrown here reach the public
     * method's catch; failures of the copy job itself are logged here and not rethrown.
     */
    private void performOffLoad(TaskContext taskContext, EndeavourPolicyDTO policyDTO, SourceObjects sourceObjects) {
        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        Set<StorageCatalogSnapshot> catalogSnapshotOffload = null;
        StorageWorkFlowHelper swfHelper = (StorageWorkFlowHelper) taskContext.getJobsessionContext().getProperty("SWF_HELPER");
        Map<String, String> allSubPolicies = swfHelper.getSubPolicies();
        // After the swap the map is keyed by what getSubPolicies returned as values. The later
        // lookups by "REPLICATION" and "BACKUP" therefore read what were keys.
        allSubPolicies = swapMapEntries(allSubPolicies);
        ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        String sppoffloadSubPolicy = swfPolicyInfo.getSPPOffloadSubPolicyName();
        String sppoffloadSubPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(sppoffloadSubPolicy);
        // The offload sub-policy's copy spec supplies the destination URL and a source value,
        // which is compared below with "backup" and "replication".
        CopySpec copySpec = CommonProtectionUtils.getReplicationSpec(protectionJobHelper,sppoffloadSubPolicy);
        String partnerId = null;
        String partnerType = commonProtectionUtil.getSLAPartnerType(swfPolicyInfo);
        // Must run before the emptiness check below. It fills storageVolumesToReplicate and
        // volToSetOfCatalogSnapshotToOffload, and it attaches the BliBackupInfo that
        // findReplicatedDBs later inspects. A volume lookup failure inside it throws and ends the
        // whole offload.
        calculateDatabaseStorage(sourceObjects, copySpec.getSource());
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
        List<StorageServer> servers = commonProtectionUtil.getAllStorageServersForTypes(StorageType.supportsBackup(), taskContext);
        // The storages, servers and partner map are computed once and passed unchanged to
        // validateReplicationData for every volume.
        Map<String, StorageReplicaPartner[]> serverPartnersMap = commonProtectionUtil.getServerPartnersMap(servers);
        List<Storage> storages;
        // The session is needed only for the storage list and is closed even if getStorages
        // throws.
        try {
            storages = session.getStorages();
        } finally {
            session.close();
        }
        // One map, passed to every validateReplicationData call in the loop so those calls share
        // it.
        Map<String, String> isPartnerMsgMap = new HashMap<>();

        // Nothing was collected to offload. The caller's finally block sets the status.
        if (storageVolumesToReplicate.isEmpty()) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_VOLUMES_FOUND_SKIPPING_OFFLOAD.toString(), new Object[]{});
            return;
        }
        CloudProvider provider = commonProtectionUtil.getCloudProvider(copySpec.getDestinationUrl(), userContext);
        IdentityKey key = commonProtectionUtil.getIdentityKey(provider.getAccesskey().getHref(), userContext);
        String bucketName = null;
        // Archive offloads use the provider's archive bucket and all others use its regular
        // bucket. Either may be unset, and then checkUpdateBucket is asked for one.
        if(swfPolicyInfo.isSppArchiveOffloadBackup()){
        	bucketName = provider.getProperties().getArchiveBucket();
        }else{
        	bucketName = provider.getProperties().getBucket();
        }

        if (bucketName == null || bucketName.isEmpty()) {
            // At this point partnerType is still what getSLAPartnerType returned, possibly null;
            // the "cloud" default is applied only further down.
            bucketName = commonProtectionUtil.checkUpdateBucket(partnerType, copySpec, provider, key, userContext);
        }

        // For COS, a failure of the protection check is logged and ends the offload here, with no
        // copy job. The caller's finally block still reports and sets the status.
        if(provider.getProvider().equalsIgnoreCase("COS")) {
            try {
                // Only for a COS provider, and it runs even when a bucket name was already known.
                commonProtectionUtil.checkUpdateProtection(partnerType, copySpec, provider, key, userContext, taskContext);
            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_DURING_OFFLOAD_REASON.toString(), new Object[]{e.getMessage()});
                return;
            }
        }

        // A bucket is required from here on, since it goes into every partner info and catalog
        // partner record.
        if (bucketName == null || bucketName.isEmpty())
            throw new XSBException("Unable to determine bucket");
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.USING_TARGET_BUCKET.toString(), new Object[]{bucketName});
        if (partnerType == null)
            partnerType = "cloud";
        // An empty string, not null, is passed to the partner info when the provider has no
        // certificate reference.
        String certificate = "";
        if (provider.getProperties().getCertificate() != null)
            certificate = commonProtectionUtil.getCertificate(provider.getProperties().getCertificate().getHref(), userContext);
        // The endpoint computed here is passed unchanged into every StorageCloudPartnerInfo built
        // in the loop.
        String endPoint = commonProtectionUtil.getEndPoint(copySpec, provider, key);
        commonProtectionUtil.hasLifecycleConfigurationRules(provider, key, endPoint);
        List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = new ArrayList<>();
        String backupSubPolicyName = null;
        // When true, every volume takes the new-partner path below with base set to true, even if
        // a replication record exists.
        boolean rebase = false;

        // Reads the latest catalog partner recorded for this job and partner type; if none is
        // recorded, rebase stays false.
        StorageCatalogPartner storagePartner = commonProtectionUtil.getLastestStorageCatalogPartner(protectionCatalogProvider, taskContext.getJobsessionContext().getJobId(), partnerType);
        if(storagePartner != null) {
	        // Both comparisons ignore case. For example, a last container of "b1" with a current
	        // bucket of "b2" forces a rebase, while the same bucket and provider id written in
	        // different case does not.
	        if((!storagePartner.getContainer().equalsIgnoreCase(bucketName)) || (!storagePartner.getProviderId().equalsIgnoreCase(provider.getId()))) {
	        	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.OFFLOAD_TARGET_FORCING_REBASE.toString(), new Object[]{});
	            rebase = true;
	        }
        }

        // Starts as "" so the replication-name block below runs on the first volume. After that it
        // no longer equals "", unless the sub-policy map holds an empty name.
        String replicationSubPolicyName = "";
        // The outer loop walks servers and the inner loop their volumes. HashMap and HashSet order
        // leaves the order of the volume infos unspecified.
        for (Map.Entry<StorageServer, Set<StorageCatalogVolumeInfo>> storageVolumeInfo: storageVolumesToReplicate.entrySet()) {
            List<String> partnerTypes;
            for (StorageCatalogVolumeInfo catalogVolumeInfo : storageVolumeInfo.getValue() ) {
                StorageCatalogVolume volumeInfo = catalogVolumeInfo.getStorageCatalogVolume();
                Set<StorageCatalogSnapshot> storageCatalogSnapshotsToOffload = volToSetOfCatalogSnapshotToOffload.get(volumeInfo.getPrimaryKey());
                // The backup sub-policy name comes from the first volume that carries protection
                // info, unless a replication source overrides it just below.
                if (backupSubPolicyName == null && volumeInfo.getProtectionInfo() != null) {
                    backupSubPolicyName = volumeInfo.getProtectionInfo().getSubPolicyName();
                }
                // For a replication source, both names come from the swapped sub-policy map and
                // replace any name taken from protection info.
                if (copySpec.getSource().equalsIgnoreCase("replication") && "".equals(replicationSubPolicyName)) {
                    replicationSubPolicyName = allSubPolicies.get("REPLICATION");
                    backupSubPolicyName = allSubPolicies.get("BACKUP");
                }
                // A fresh one-element list per volume, holding only the partner type, so the
                // catalog lookup matches relationships of that type only.
                partnerTypes = new ArrayList<>(1);
                partnerTypes.add(partnerType);
                StorageCatalogReplication replicaVolume = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), volumeInfo.getStorageId(), volumeInfo.getStorageServerId(), volumeInfo.getStorageVolumeId(), partnerTypes);
                // The record is checked against the current storages, servers and partners. A null
                // result, like a missing record, sends the volume down the new-partner path.
                replicaVolume = commonProtectionUtil.validateReplicationData(taskContext, replicaVolume, partnerType, copySpec, rebase, storages, servers, serverPartnersMap, isPartnerMsgMap);
                // The duplicate check comes after the lookup and validation, so both still run for
                // a repeated volume id; only the partner setup and the volume info are skipped.
                if (replicationVolumeId.contains(volumeInfo.getStorageVolumeId())) {
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SKIPPING_STORAGE_VOLUME_VOLUME_ALREADY_SET_OFFLOAD, new Object[]{volumeInfo.getName()}));
                    continue;
                }
                StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null;
                // Existing-relationship path: the partner id from the replication record is
                // updated in place, and the volume is marked base false. For example, a record
                // with partner id p1 and no rebase leads to updateCloudPartner with p1.
                if (replicaVolume != null && !rebase) {
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_EXISTING_RELATIONSHIP_RUN_OFFLOAD_VOLUME, new Object[]{volumeInfo.getName()}));

                    // The partner is configured on the server that holds this catalog volume. If
                    // that server cannot be found, no partner can be set, so the whole offload
                    // stops.
                    StorageServer storageServer = findStorageServer(volumeInfo.getStorageServerId());
                    if (storageServer == null) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_FIND_OFFLOAD_TARGET_STORAGE_CONTROLLER.toString(), new Object[]{volumeInfo.getStorageId()});
                        throw new XSBException("Unable to determine offload target");
                    }
                        try {
                            String hostname = provider.getProperties().getHostname();
                            Integer port = provider.getProperties().getPort();
                            // A missing port is sent as 0.
                            if (port == null)
                                port = 0;
                            StorageCloudPartnerInfo partnerInfo = new StorageCloudPartnerInfo(replicaVolume.getPartnerId(), provider.getProvider(), hostname, port, key.getAccess(), key.getSecret(), false, bucketName, certificate, endPoint, null);
                            partnerInfo.setPartner_type(partnerType);
                            // The id returned by updateCloudPartner is the one persisted in the
                            // catalog partner record.
                            partnerId = storageServer.updateCloudPartner(partnerInfo);
                            StorageCatalogPartner storageCatalogPartner = new StorageCatalogPartner(provider.getId(), partnerId, partnerType, bucketName, storageServer.getStorageId(), taskContext.getJobsessionContext().getJobId());
                            // Records the configured partner for this provider, bucket, storage
                            // and job in the catalog, under the partner's name and id.
                            protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(), String.valueOf(storageCatalogPartner.getId()), new StorageCatalogPartner[]{storageCatalogPartner});
                            OffloadProviderInfo providerInfo = new OffloadProviderInfo(provider, replicaVolume.getPartnerId(), partnerType, copySpec.getDestinationUrl());
                            volumeReplicationInfo = createVolumeReplicationInfo(partnerType, storageServer, catalogVolumeInfo, providerInfo, false, volToSetOfCatalogSnapshotToOffload.get(volumeInfo.getPrimaryKey()));
                        } catch (StorageException e) {
                            String msg = e.getMessage();
                            // An empty message is replaced by the cause's text, so the job log and
                            // the thrown XSBException both carry some detail.
                            if (msg == null || msg.isEmpty())
                                msg = e.getCause().toString();
                            LogUtil.jobLogError(logger, LogMessages.PARTNER_UPDATE_FAIL, new Object[]{storageServer.getName(), msg});
                            // Rethrowing ends the loop, so no copy job is created for any volume,
                            // including volumes already configured.
                            throw new XSBException(msg);
                        }
                } else {

                    // New-partner path, taken when there is no usable relationship or a rebase is
                    // forced. The partner info carries an empty partner id, addCloudPartner is
                    // called, and the volume is marked base true.
                    StorageServer storageServer = findStorageServer(volumeInfo.getStorageServerId());
                    if (storageServer == null) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_FIND_OFFLOAD_TARGET_STORAGE_CONTROLLER.toString(), new Object[]{volumeInfo.getStorageId()});
                        throw new XSBException("Unable to determine offload target");
                    }

                    String hostname = provider.getProperties().getHostname();
                    Integer port = provider.getProperties().getPort();
                    if (port == null)
                        port = 0;
                    StorageCloudPartnerInfo partnerInfo = new StorageCloudPartnerInfo("", provider.getProvider(), hostname, port, key.getAccess(), key.getSecret(), false, bucketName, certificate, endPoint, null);
                    partnerInfo.setPartner_type(partnerType);
                    try {
                        // The partner list is only checked for null and logged; the add goes ahead
                        // either way.
                        StorageReplicaPartner[] partners =  storageServer.getReplicaPartners(null);
                        if (partners == null) {
                            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_PARTNERS_SERVER.toString(), new Object[]{storageServer.getName()});
                        }
                        // The id returned by addCloudPartner is used for both the catalog record
                        // and the volume's provider info.
                        partnerId = storageServer.addCloudPartner(partnerInfo);
                        StorageCatalogPartner storageCatalogPartner = new StorageCatalogPartner(provider.getId(), partnerId, partnerType, bucketName, storageServer.getStorageId(), taskContext.getJobsessionContext().getJobId());
                        storageCatalogPartner.setPartnerType(partnerType);
                        protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(), String.valueOf(storageCatalogPartner.getId()), new StorageCatalogPartner[]{storageCatalogPartner});
                    } catch (StorageException e) {
                        String msg = e.getMessage();
                        if (msg == null || msg.isEmpty())
                            msg = e.getCause().toString();

                        LogUtil.jobLogError(logger, LogMessages.PARTNER_UPDATE_FAIL, new Object[]{storageServer.getName(), msg});
                        throw new XSBException(msg);
                    }
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_NEW_RELATIONSHIP_RUN_OFFLOAD_VOLUME, new Object[]{volumeInfo.getName()}));
                    OffloadProviderInfo providerInfo = new OffloadProviderInfo(provider, partnerId, partnerType, copySpec.getDestinationUrl());
                    volumeReplicationInfo = createVolumeReplicationInfo(partnerType, storageServer, catalogVolumeInfo, providerInfo, true, volToSetOfCatalogSnapshotToOffload.get(volumeInfo.getPrimaryKey()));
                }
                // Marks the id as handled so that later entries for the same volume, in this or
                // another server group, are skipped.
                replicationVolumeId.add(volumeInfo.getStorageVolumeId());
                listVolumeReplicationInfo.add(volumeReplicationInfo);
            }
        }
        // One copy job carries every VolumeReplicationInfo built above, together with the backup
        // and replication sub-policy names and the offload sub-policy name and id.
        StorageReplicationJobInfo replicationJobInfo = commonProtectionUtil.createCopyJob(protectionJobHelper, backupSubPolicyName, replicationSubPolicyName, "BACKUP", sppoffloadSubPolicy, sppoffloadSubPolicyId, copySpec, listVolumeReplicationInfo);
        try {
            storageCopyHandler.performReplication(replicationJobInfo, taskContext, policyDTO);
            // Runs only after performReplication returns and reads each VolumeReplicationInfo's
            // status. If the copy throws, the databases keep their earlier flags and the exception
            // is logged here rather than rethrown.
            findReplicatedDBs(sourceObjects, replicationJobInfo);
        } catch (Exception e){
            printError(e);
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_DURING_OFFLOAD_REASON.toString(), new Object[]{e.getMessage()});
        }
    }

    /**
     * Fills one VolumeReplicationInfo from the source catalog volume, the destination storage
     * server and the provider info; the storageType parameter receives the caller's partner type.
     * For example, a catalog volume of type "LUN" gets fsType "ntfs", and any other type, null
     * included, gets "nfs".
     */
    private StorageReplicationJobInfo.VolumeReplicationInfo createVolumeReplicationInfo(String storageType, StorageServer storageServer, StorageCatalogVolumeInfo catalogVolumeInfo, OffloadProviderInfo providerInfo, boolean base, Set<StorageCatalogSnapshot> catalogSnapshotToOffload) {
        StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = new StorageReplicationJobInfo.VolumeReplicationInfo();
        StorageCatalogVolume catalogVolume = catalogVolumeInfo.getStorageCatalogVolume();
        String fsType = "LUN".equals(catalogVolumeInfo.getStorageCatalogVolume().getStorageVolumeType()) ? "ntfs" : "nfs";
        volumeReplicationInfo.setSrcStorageServerId(catalogVolume.getStorageServerId());
        volumeReplicationInfo.setSrcStorageId(catalogVolume.getStorageId());
        volumeReplicationInfo.setDstStorageServerId(storageServer.getStorageServerId());
        volumeReplicationInfo.setDstStorageId(storageServer.getStorageId());
        volumeReplicationInfo.setBackupStorageId(catalogVolumeInfo.getBackupStorageId());
        volumeReplicationInfo.setBackupStorageVolumeId(catalogVolumeInfo.getBackupStorageVolumeId());
        volumeReplicationInfo.setVolumeId(catalogVolume.getStorageVolumeId());
        volumeReplicationInfo.setVolumeName(catalogVolume.getName());
        volumeReplicationInfo.setStorageType(storageType);
        volumeReplicationInfo.setBase(base);
        volumeReplicationInfo.setFsType(fsType);
        // May be null when no snapshots were recorded under this volume's primary key.
        volumeReplicationInfo.setCatalogSnapshotToOffload(catalogSnapshotToOffload);
        // With a null provider info the provider fields stay unset; both callers in this class
        // pass one.
        if (providerInfo != null) {
            volumeReplicationInfo.setProviderId(providerInfo.getProviderId());
            volumeReplicationInfo.setPartnerId(providerInfo.getPartnerId());
            volumeReplicationInfo.setProviderURL(providerInfo.getUrl());
            volumeReplicationInfo.setProviderName(providerInfo.getProvider());
            volumeReplicationInfo.setProviderType(providerInfo.getType());
            volumeReplicationInfo.setProviderLogicalName(providerInfo.getLogicalName());
            volumeReplicationInfo.setProviderBucket(providerInfo.getBucket());
            volumeReplicationInfo.setProviderEndPoint(providerInfo.getEndPoint());
        }
        return volumeReplicationInfo;
    }

    /**
     * Maps each database's data volume to its copy result and sets the database's protected,
     * partial and skipped flags. Databases without BliBackupInfo are left untouched and keep
     * whatever protected flag they had. These are the databases that calculateDatabases passed
     * over for lack of a recovery point, snapshots or destination info.
     */
    private void updateReplicationStatus(Set<SourceDatabaseInfo> databases, StorageReplicationJobInfo replicationJobInfo) {
        for (SourceDatabaseInfo db : databases) {
            String dataVolPk = null;
            boolean isDataVolumeReplicated = true;
            SourceDatabaseInfo.BliBackupInfo bliBackupInfo = db.getBliBackupInfo();

            if (bliBackupInfo == null) {
                continue;
            }

            BliBackupTargetInfo dataVolume = bliBackupInfo.getBliBackupTargetInfo();

            // A database whose target volume lookup failed has BliBackupInfo but no storage
            // volume, and it is counted as not replicated.
            if (dataVolume != null && dataVolume.getStorageVolume() != null) {
                dataVolPk = dataVolume.getStorageVolume().getId();
                // The key is the live volume's getId(), compared with volume ids that
                // createVolumeReplicationInfo set from catalog storage volume ids.
                ReplicationStatus repStatus = getReplicationStatus(dataVolPk, replicationJobInfo.getVolumeReplicationInfo());

                // Example: NOTREPLICATED yields success, partial and skipped. The database becomes
                // protected, skipped and partial, its error message gains "Data backup:" plus the
                // no-snapshots text, and the task is flagged partial. COMPLETED yields success
                // alone and sets no extra flag.
                if (repStatus.isSuccess()) {
                    if (repStatus.isPartial()) {
                        if (repStatus.isSkipped()) {
                            db.setSkipped(true);
                        }
                        db.setReplicationPartial(true);
                        db.appendToLastErrorMessage("Data backup:" + repStatus.getMessage());
                        taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                        String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SNAPSHOTS_TO_REPLICATE_ON_VOLUMES);
                        Utils.addToTaskPartialResonsMessages(taskContext, message);
                    }

                } else {
                    isDataVolumeReplicated = false;
                }
            } else {
                isDataVolumeReplicated = false;
            }

            // Runs for every database that gets this far, so any earlier protected value is
            // overwritten, true or false.
            db.setProtected(isDataVolumeReplicated);

            // Any unreplicated database flags the whole task partial and adds a reason.
            // setReplicationTaskStatus reads this flag only when the counts alone would give
            // COMPLETED.
            if (!isDataVolumeReplicated) {
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_PARTIAL_REPLICATION);
                Utils.addToTaskPartialResonsMessages(taskContext, message);

            }
        }
    }

    /**
     * Writes the full stack trace at info level, so copy-job failures keep their trace in the
     * service log while the job log gets only the message.
     */
    private void printError(Exception e) {
        Writer stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        logger.info(stack.toString());
    }

    /**
     * Runs updateReplicationStatus over instance databases first, then group databases. A null
     * database set is logged as an error and skipped rather than counted as a failure.
     */
    private void findReplicatedDBs(SourceObjects sourceObjects, StorageReplicationJobInfo replicationJobInfo) {
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_REPLICATED_DATABASE_INSTANCES));
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            if (instance.getSourceDatabases() != null) {
                updateReplicationStatus(instance.getSourceDatabases(), replicationJobInfo);
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SOURCE_DATABASES_FOUND_INSTANCE.toString(), new Object[]{instance.getName()});
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_REPLICATED_GROUP_INSTANCES));
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            if (dbGroup.getSourceDatabases() != null) {
                updateReplicationStatus(dbGroup.getSourceDatabases(), replicationJobInfo);
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SOURCE_DATABASES_FOUND_GROUP.toString(), new Object[]{dbGroup.getName()});
            }
        }
    }

    /**
     * Scans the volume infos for entries whose volume id equals volPk, ignoring case. It returns
     * on the first matching entry whose status is null, NOTREPLICATED or COMPLETED. A match in any
     * other status is passed over, so with no later deciding match the result is success false,
     * the same as no match at all.
     */
    private ReplicationStatus getReplicationStatus(String volPk, List<StorageReplicationJobInfo.VolumeReplicationInfo> volumeReplications) {
        ReplicationStatus replicationStatus = new ReplicationStatus();
        for (StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo : volumeReplications) {
            if (volumeReplicationInfo.getVolumeId().equalsIgnoreCase(volPk)) {
                // A null status counts as failure and ends the scan, even if a later entry for the
                // same volume has a status.
                if (volumeReplicationInfo.getStatus() == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_OFFLOAD_STATUS_VOLUME.toString(), new Object[]{volumeReplicationInfo.getVolumeName()});
                    replicationStatus.setSuccess(false);
                    return replicationStatus;
                }
                if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.NOTREPLICATED)) {
                    logger.info("There are no snapshots to replicate on volume " + volumeReplicationInfo.getVolumeName());
                    String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SNAPSHOTS_TO_REPLICATE);
                    replicationStatus.setSuccess(true);
                    replicationStatus.setPartial(true);
                    replicationStatus.setSkipped(true);
                    replicationStatus.setMessage(message);
                    return replicationStatus;
                } else if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.COMPLETED)) {
                    logger.info("Snapshot on volume " + volumeReplicationInfo.getVolumeName() + " was successfully offloaded");
                    replicationStatus.setSuccess(true);
                    return replicationStatus;
                }
            }
        }
        replicationStatus.setSuccess(false);
        return replicationStatus;
    }

    /**
     * Result holder for getReplicationStatus, with every flag starting false and the message null.
     * Three combinations are produced there: failure alone, success alone, and success with
     * partial, skipped and a message.
     */
    public static class ReplicationStatus {
        private boolean success;
        private boolean isPartial;
        private boolean isSkipped;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isPartial() {
            return isPartial;
        }

        public void setPartial(boolean partial) {
            isPartial = partial;
        }

        public boolean isSkipped() {
            return isSkipped;
        }

        public void setSkipped(boolean skipped) {
            isSkipped = skipped;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Decides whether an existing replication record can be reused. The record is returned when
     * the copy type is exactly "cloud" and the source and target servers share a name, or when a
     * target interface address matches a source replica partner. Otherwise, and on any
     * StorageException, null is returned. With rebase and a type equal to "CLOUD" in any case, the
     * old relationship is removed first and the checks still run.
     */
    protected StorageCatalogReplication validateReplicationData(StorageCatalogReplication replicationVolume, String copyType, boolean rebase) {
        if (replicationVolume == null)
            return null;

        if (rebase && copyType.equalsIgnoreCase("CLOUD")) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REBASE_REQUESTED_REMOVING_OLD_RELATIONSHIP_REBASING_VOLUME.toString(), new Object[]{replicationVolume.getName()});
            commonProtectionUtil.removeStorageVolumeRelationship(taskContext, replicationVolume);
        }

        // Both lookups go through getStorageServer, which logs and returns null when a server
        // cannot be retrieved.
        StorageServer srcStorageServer = getStorageServer(replicationVolume.getStorageId());
        StorageServer targetStorageServer = getStorageServer(replicationVolume.getTargetStorageId());
        if (targetStorageServer == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ACCESS_TARGET_STORAGE_SERVER.toString(), new Object[]{replicationVolume.getTargetStorageId()});
            return null;
        }
        try {
            // Partners are read from the source server and matched against the target server's
            // interfaces below.
            StorageReplicaPartner[] partners = srcStorageServer.getReplicaPartners(null);
            if (partners == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_PARTNERS_SERVER.toString(), new Object[]{srcStorageServer.getName()});
                return null;
            }
            // Unlike the rebase check above, this comparison is case-sensitive, so "CLOUD" does
            // not match here.
            if (copyType.equals("cloud") && srcStorageServer.getName().equals(targetStorageServer.getName()) ) {
                return replicationVolume;
            }
            if (isPartner(partners, targetStorageServer)) {
                return replicationVolume;
            }

            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SERVER_OFFLOAD_SERVER, new Object[]{targetStorageServer.getName()}));
            return null;
        } catch (StorageException e) {
            return null;
        }
    }

    /**
     * Derives the task status from the database counts, then lets the TASK_STATUS_PARTIAL flag
     * lower COMPLETED to PARTIAL. Examples: zero databases give PARTIAL; three databases with none
     * protected or skipped give FAILED; three of three protected and none skipped give COMPLETED;
     * two databases where one is protected and one skipped give PARTIAL, because skipped is not
     * zero.
     */
    private void setReplicationTaskStatus(SourceObjects sourceObjects, TaskContext taskContext) {

        // Unchecked cast. The job session must already hold a list under JOB_STATISTICS, because
        // one entry is appended to it below.
        List<JobSessionResourceStatistics> statistics = (List<JobSessionResourceStatistics>) taskContext.getJobsessionContext().getProperty("JOB_STATISTICS");
        int totalDatabases = getSelectedDatabasesCount(sourceObjects);
        int protectedDbs = getProtectedDatabasesCount(sourceObjects);
        int unProtectedDbs = getUnProtectedDatabasesCount(sourceObjects);
        int skippedDbs = (int) Utils.getSkippedDatabasesCount(sourceObjects);
        XSBStatus status;

        if (totalDatabases == 0) {
            status = XSBStatus.PARTIAL;
        } else if (protectedDbs == 0 && skippedDbs == 0) {
            status = XSBStatus.FAILED;
        } else if (unProtectedDbs == 0 && skippedDbs == 0) {
            status = XSBStatus.COMPLETED;
        } else {
            status = XSBStatus.PARTIAL;
        }

        // Only COMPLETED can be lowered; the partial flag never turns FAILED into PARTIAL.
        if (status == XSBStatus.COMPLETED) {
            Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
            if (objStatusPartial != null && objStatusPartial instanceof Boolean) {
                boolean statusPartial = (Boolean) objStatusPartial;
                if (statusPartial) {
                    status = XSBStatus.PARTIAL;
                    Collection<String> reasons = Utils.getPartialResonsMessages(taskContext);
                    if (reasons != null && reasons.size() > 0) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.TASK_STATUS_PARTIAL_REASON.toString(), new Object[]{reasons});
                    }
                }
            }

        }

        // The success count covers only databases that are protected and not marked skipped;
        // failed covers every database whose protected flag is false.
        JobSessionResourceStatistics dbStatistics = new JobSessionResourceStatistics();
        dbStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.database);
        dbStatistics.setSuccess(protectedDbs);
        dbStatistics.setFailed(unProtectedDbs);
        dbStatistics.setSkipped(skippedDbs);
        dbStatistics.setTotal(totalDatabases);
        statistics.add(dbStatistics);

        taskContext.setProperty("TASK_COMPLETION_STATUS", status);
    }


    /**
     * Walks every instance's databases and then every group's databases with the same copy source,
     * building the run's volume and snapshot maps.
     */
    private void calculateDatabaseStorage(SourceObjects sourceObjects, String source) {
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            calculateDatabases(instance.getSourceDatabases(), source);
        }
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            calculateDatabases(dbGroup.getSourceDatabases(), source);
        }
    }

    /**
     * For each database, finds the job's last recovery point, records its offload snapshots per
     * volume, and registers the data volume for offload; for a non-backup source it registers the
     * replication target instead. Each early continue leaves the database differently. No recovery
     * point or no snapshots means no BliBackupInfo, so updateReplicationStatus ignores it. A
     * missing destination info is treated the same, but its snapshots are already recorded. A
     * missing replication target leaves BliBackupInfo without a volume, which counts as not
     * replicated.
     */
    private void calculateDatabases(Set<SourceDatabaseInfo> databases, String source) {
        for (SourceDatabaseInfo db : databases) {
            DatabaseInfo recoveryDBInfo = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new DatabaseInfo(), db.getId(), taskContext.getJobsessionContext().getJobId());

            if (recoveryDBInfo == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.RECOVERY_POINT_SKIPPING_DATABASE_OFFLOAD.toString(), new Object[]{db.getName()});
                db.appendToLastErrorMessage("No recovery point found to offload");
                continue;
            }

            // The lookup takes the recovery point, the job id, a null argument, the policy
            // snapshot's name, the copy source and the catalog provider, in that order.
            List<StorageCatalogSnapshot> dbStorageCatalogSnapshots = commonProtectionUtil.getStorageCatalogSnapshotToOffloadForDBFromSource(recoveryDBInfo, taskContext.getJobsessionContext().getJobId(), null, taskContext.getJobsessionContext().getPolicySnapshot().getName(), source, protectionCatalogProvider);

            if (dbStorageCatalogSnapshots == null || dbStorageCatalogSnapshots.size() == 0) {
                logger.info("No catalog snapshots to include in offload for db [" + db.getName() + "]");
                continue;
            }


            // Snapshots are recorded before the destination check, so they stay in the map even if
            // this database is passed over next.
            setVolToListCatalogSnapshotsToOffloadForDB(dbStorageCatalogSnapshots, volToSetOfCatalogSnapshotToOffload);

            ProtectionInfo.ApplicationBliDestinationInfo destinationInfo = recoveryDBInfo.getProtectionInfo().getApplicationBliDestinationInfo();
            if (destinationInfo == null)
                continue;

            SourceDatabaseInfo.BliBackupInfo dataBackupInfo = new SourceDatabaseInfo.BliBackupInfo();
            BliBackupTargetInfo dbTargetInfo = new BliBackupTargetInfo();
            dataBackupInfo.setBliBackupTargetInfo(dbTargetInfo);
            // BliBackupInfo is attached before the target volume is known, so a later failure
            // marks the database not replicated instead of leaving it ignored.
            db.setBliBackupInfo(dataBackupInfo);
            StorageCatalogVolume dataCatalogVolume = getStorageCatalogVolume(destinationInfo.getDataVolumePk());
            StorageCatalogVolumeInfo catalogVolumeInfo = new StorageCatalogVolumeInfo(dataCatalogVolume);
            // For a "backup" source the data volume itself is offloaded; for any other source its
            // catalog volume is swapped for the latest replication target volume.
            if (!source.equalsIgnoreCase("backup")) {
                getReplicationTargetVolume(catalogVolumeInfo);
                if (catalogVolumeInfo.getStorageCatalogVolume() == null) {
                    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_FIND_REPLICATION_TARGET_VOLUME, new Object[]{db.getName()}));
                    continue;
                }
            }
            // Also records the catalog volume under its live server in storageVolumesToReplicate;
            // a lookup failure there throws out of this whole loop.
            StorageVolume dataVolume = getStorageVolumesToReplicate(catalogVolumeInfo);
            dbTargetInfo.setStorageVolume(dataVolume);
        }
    }

    /**
     * Adds each snapshot to the set for its volume key, storageId + ".volume." + storageVolumeId,
     * creating the set on first use. For example, snapshots on storage s1 volumes v7, v7 and v9
     * give s1.volume.v7 with two entries (one if they are equal) and s1.volume.v9 with one. The
     * empty-map branch and the missing-key branch do the same thing.
     */
    private void setVolToListCatalogSnapshotsToOffloadForDB(List<StorageCatalogSnapshot> dbStorageCatalogSnapshots, Map<String, Set<StorageCatalogSnapshot>> volumeToStorageCatalogSnapshotsToOffload) {
        for (StorageCatalogSnapshot catalogSnapshot : dbStorageCatalogSnapshots) {
            String srcVolPk = catalogSnapshot.getStorageId() + ".volume." + catalogSnapshot.getStorageVolumeId();
            if (volumeToStorageCatalogSnapshotsToOffload == null || volumeToStorageCatalogSnapshotsToOffload.isEmpty()) {
                Set<StorageCatalogSnapshot> setOfSnapsForVol = new HashSet<>();
                setOfSnapsForVol.add(catalogSnapshot);
                volumeToStorageCatalogSnapshotsToOffload.put(srcVolPk, setOfSnapsForVol);
            } else if (volumeToStorageCatalogSnapshotsToOffload.get(srcVolPk) != null) {
                Set<StorageCatalogSnapshot> snapshotsToOffloadForVol = volumeToStorageCatalogSnapshotsToOffload.get(srcVolPk);
                snapshotsToOffloadForVol.add(catalogSnapshot);
            } else {
                Set<StorageCatalogSnapshot> setOfSnapsForVol = new HashSet<>();
                setOfSnapsForVol.add(catalogSnapshot);
                volumeToStorageCatalogSnapshotsToOffload.put(srcVolPk, setOfSnapsForVol);
            }
        }
    }

    /**
     * Replaces the info's catalog volume in place with the latest catalog volume on the
     * replication target. It sets null when no replication record exists for any backup-capable
     * type, or when no target volume is found. The caller reads the info, not the return value.
     */
    private StorageCatalogVolume getReplicationTargetVolume(StorageCatalogVolumeInfo sourceVolumeInfo) {
        StorageCatalogVolume sourceVolume = sourceVolumeInfo.getStorageCatalogVolume();
        StorageCatalogReplication replica = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), sourceVolume.getStorageId(), sourceVolume.getStorageServerId(), sourceVolume.getStorageVolumeId(), StorageType.supportsBackup());
        if (replica == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_OFFLOAD_INFORMATION_VOLUME.toString(), new Object[]{sourceVolume.getName()});
            sourceVolumeInfo.setStorageCatalogVolume(null);
            return null;
        }
        // The target storage, server and object ids from the replication record identify the
        // destination volume.
        StorageCatalogVolume destVolume = getLastestStorageCatalogVolume(taskContext.getJobsessionContext().getJobId(), replica.getTargetStorageId(), replica.getTargetStorageServerId(), replica.getTargetObjectId());
        sourceVolumeInfo.setStorageCatalogVolume(destVolume);
        return destVolume;
    }

    /**
     * Returns the newest catalog volume for the job that matches the storage volume id, server id
     * and storage id, or null if none matches. Results are sorted by sessionId descending, one row
     * is read from offset 0, and only base objects are queried.
     */
    protected StorageCatalogVolume getLastestStorageCatalogVolume(String jobId, String sourceStorageId, String sourceStorageServerId, String volumeId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", volumeId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", sourceStorageServerId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", sourceStorageId);

        List<Object> sortList = new ArrayList<>();
        Map<String, Object> sort = new HashMap<>();
        // The property and direction values carry embedded double quotes, and the sort list is
        // passed in its toString form.
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(new StorageCatalogVolume(), filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        return null;
    }

    /**
     * A null pk gives null without a query; otherwise the result is the job's last recovery-point
     * version of that volume, which may also be null.
     */
    private StorageCatalogVolume getStorageCatalogVolume(String pk) {
        StorageCatalogVolume volume = null;

        if (pk != null) {
            volume = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new StorageCatalogVolume(), pk, taskContext.getJobsessionContext().getJobId());
        }
        return volume;
    }

    /**
     * Reuses the provider stored on the job session, so tasks of one session share it. The first
     * caller connects the "recovery" catalog, wraps it and stores it back on the session.
     */
    private void getCatalogProtectionProvider() {
        protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        if (protectionCatalogProvider == null) {
            protectionCatalogProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), taskContext.getJobsessionContext(), messageSource);
            taskContext.getJobsessionContext().setProperty("catalogProvider", protectionCatalogProvider);
        }
    }

    private void printSelectedDatabases(SourceObjects sourceObjects) {
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();

        // If both sets are empty, only a warning is logged. Otherwise one line is logged per
        // instance or group with its database names, including instances and groups that have no
        // databases.
        if (instances.size() == 0 && dbGroups.size() == 0) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.NO_DATABASES_SELECTED_TO_PROTECT.toString(), new Object[]{});
            return;
        }

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATABASES_SELECTED_FOR_BACKUP.toString(), new Object[]{});

        for (SourceInstanceInfo instance : instances) {
            List<String> dbNames = new ArrayList<>();
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                dbNames.add(db.getName());
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[]{instance.getName(), dbNames});
        }


        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            List<String> dbNames = new ArrayList<>();
            for (SourceDatabaseInfo db : databases) {
                dbNames.add(db.getName());
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[]{dbGroup.getName(), dbNames});
        }

    }

    /**
     * Counts databases that are protected and not skipped, instance databases first and then group
     * ones. A database object listed under both an instance and a group is counted once for each.
     */
    private int getProtectedDatabasesCount(SourceObjects sourceObjects) {
        int protectedDbs = 0;
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected() && !db.isSkipped())
                    protectedDbs++;
            }
        }
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected() && !db.isSkipped())
                    protectedDbs++;
            }
        }
        return protectedDbs;
    }

    /**
     * Counts databases whose protected flag is false, whether or not they are skipped, with the
     * same per-container counting.
     */
    private int getUnProtectedDatabasesCount(SourceObjects sourceObjects) {
        int unProtectedDbs = 0;
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected())
                    unProtectedDbs++;
            }
        }
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected())
                    unProtectedDbs++;
            }
        }
        return unProtectedDbs;
    }

    /**
     * Sums the database set sizes across all instances and groups. This is the total that the
     * protected and unprotected counts are compared with.
     */
    private int getSelectedDatabasesCount(SourceObjects sourceObjects) {
        int totalDbs = 0;
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            totalDbs += databases.size();
        }
        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            totalDbs += databases.size();
        }
        return totalDbs;
    }


    /**
     * Sums free space across the server's pools. If fetching the pools fails it logs and returns
     * 0, and the resulting total is logged in every case.
     */
    protected long getFreespace(StorageServer server) {
        long freespace = 0;
        try {
            StoragePool[] pools = server.getStoragePools();
            for (StoragePool pool : pools) {
                freespace += pool.getFreeSpace();
            }
        }
        catch (StoragePoolGetException | StorageConnectionException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS.toString(), new Object[]{server.getName()});
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SERVER_FREESPACE, new Object[]{server.getName(), freespace}));
        return freespace;
    }

    private boolean isIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            if (ip.endsWith(".")) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Resolves a host name through the JVM resolver. An unresolvable name is logged and yields an
     * empty string, which in isPartner matches no interface unless an interface reports an empty
     * address.
     */
    protected String getIPfromDNS(String dns) {

        try {
            InetAddress inetHost = InetAddress.getByName(dns);
            return inetHost.getHostAddress();
        } catch (UnknownHostException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_IP_ADDRESS.toString(), new Object[]{e.getMessage()});
            logger.info(e.getMessage(), e);
            return "";
        }

    }

    /**
     * Literal IPv4 text is used as given; anything else, IPv6 text included, goes through name
     * resolution.
     */
    protected String getPartnerIP(StorageReplicaPartner partner) {
        String partnerIP;
        if (!isIP(partner.getAddress())) {
            partnerIP = getIPfromDNS(partner.getAddress());

        } else {
            partnerIP = partner.getAddress();
        }
        return partnerIP;
    }

    /**
     * True when any partner's resolved address equals, ignoring case, one of the server's
     * interface addresses; an empty partners array gives false. Interfaces are fetched again for
     * each partner. A failure to fetch them is logged, and that partner is passed over.
     */
    protected boolean isPartner(StorageReplicaPartner[] partners, StorageServer server) {
        for (StorageReplicaPartner partner : partners) {
            String partnerIP = getPartnerIP(partner);
            try {
                for (StorageNetInterface netInterface : server.getNetInterfaces()) {
                    if (partnerIP.equalsIgnoreCase(netInterface.getIpAddress()))
                        return true;
                }

            } catch (StorageConnectionException | StorageNetInterfaceGetException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_INTERFACES.toString(), new Object[]{e.getMessage()});
            }
        }
        return false;
    }


    /**
     * Opens and closes a session around getStorageServer, which manages its own. A null result
     * means the server was not found or could not be retrieved.
     */
    protected StorageServer findStorageServer(String sourceStorageId) {
        StorageServer storageServer = null;

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
        try {
            storageServer = getStorageServer(sourceStorageId);
        } finally {
            session.close();
        }
        return storageServer;
    }


    /**
     * Never returns null: a fetch failure, or a null result, becomes an empty array.
     */
    protected StoragePool[] getStoragePools(StorageServer server) {
        StoragePool[] storagePools = null;
        try {
            storagePools = server.getStoragePools();
        } catch (StoragePoolGetException | StorageConnectionException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS.toString(), new Object[]{server.getName()});
        }

        if (storagePools == null)
            storagePools = new StoragePool[0];
        return storagePools;
    }


    /**
     * True only if every pool's management object has an encryption map whose "enabled" entry is
     * Boolean.TRUE; an empty array gives true. A string "true" under "enabled" gives false, since
     * only a Boolean matches. Each pool must be a CommonStorageManagementPool, or the cast throws
     * ClassCastException.
     */
    protected boolean supportEncryption(StoragePool[] storagePools) {
        for (StoragePool pool : storagePools) {
            CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool) pool;
            StorageManagementPool mgmtPoolObject = (StorageManagementPool) mgmtPool.getManagementPoolObject();
            if (mgmtPoolObject.getEncryption() == null || !Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled")))
                return false;
        }

        return true;
    }

    /**
     * Passes the same id as both arguments to the session's getStorageServer. Retrieval and
     * not-found failures are logged and give null; other exceptions propagate. The session is
     * closed either way.
     */
    protected StorageServer getStorageServer(String sourceStorageId) {
        StorageServer storageServer = null;
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
        try {
            storageServer = session.getStorageServer(sourceStorageId, sourceStorageId);
        } catch (RetrievalFailedException | StorageNotFoundException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), new Object[]{e.getMessage()});
        } finally {
            session.close();
        }
        return storageServer;
    }

    /**
     * The header count excludes skipped databases, but the name lists include every protected one,
     * so a skipped, protected database is listed without being counted. If that count is zero,
     * nothing is printed at all.
     */
    private void printReplicatedDatabaseDetails(SourceObjects sourceObjects) {
        int protectedDbs = getProtectedDatabasesCount(sourceObjects);
        int totalDatabases = getSelectedDatabasesCount(sourceObjects);
        if (protectedDbs == 0)
            return;

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TOTAL_NUMBER_DATABASES_OFFLOADED.toString(), new Object[]{protectedDbs, totalDatabases});
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.OFFLOADED_DATABASES.toString(), new Object[]{});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            List<String> protectedDbNames = new ArrayList<>();
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected()) {
                    protectedDbNames.add(db.getName());
                }
            }

            if (protectedDbNames.size() == 0) {
                continue;
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[]{instance.getName(), protectedDbNames});
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            List<String> protectedDbNames = new ArrayList<>();
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isProtected()) {
                    protectedDbNames.add(db.getName());
                }
            }

            if (protectedDbNames.size() == 0) {
                continue;
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), new Object[]{dbGroup.getName(), protectedDbNames});

        }


    }

    /**
     * Warns once per database flagged partial, naming its instance or group and including its
     * accumulated error message.
     */
    private void printPartiallyReplicatedDatabases(SourceObjects sourceObjects) {
        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isReplicationPartial()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DATABASE_PARTIALLY_REPLICATED.toString(), new Object[]{instance.getName(), db.getName(), db.getLastErrorMessage()});

                }
            }
        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            for (SourceDatabaseInfo db : databases) {
                if (db.isReplicationPartial()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DATABASE_PARTIALLY_REPLICATED.toString(), new Object[]{dbGroup.getName(), db.getName(), db.getLastErrorMessage()});
                }
            }
        }

    }

    /**
     * Reports, as errors, the databases whose protected flag is false, following the same layout
     * as the replicated report; if there are none, nothing is printed.
     */
    private void printUnReplicatedDatabaseDetails(SourceObjects sourceObjects) {
        int unProtectedDbs = getUnProtectedDatabasesCount(sourceObjects);
        int totalDatabases = getSelectedDatabasesCount(sourceObjects);
        if (unProtectedDbs == 0)
            return;

        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.TOTAL_NUMBER_DATABASES_NOT_OFFLOADED.toString(), new Object[]{unProtectedDbs, totalDatabases});
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NOT_OFFLOADED_DATABASES.toString(), new Object[]{});

        Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
        for (SourceInstanceInfo instance : instances) {
            Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
            List<String> unProtectedDbNames = new ArrayList<>();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected()) {
                    unProtectedDbNames.add(db.getName());
                }
            }

            if (unProtectedDbNames.size() == 0) {
                continue;
            }
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(), new Object[]{instance.getName(), unProtectedDbNames});

        }

        Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
        for (SourceDbGroupInfo dbGroup : dbGroups) {
            Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
            List<String> unProtectedDbNames = new ArrayList<>();
            for (SourceDatabaseInfo db : databases) {
                if (!db.isProtected()) {
                    unProtectedDbNames.add(db.getName());
                }
            }

            if (unProtectedDbNames.size() == 0) {
                continue;
            }
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(), new Object[]{dbGroup.getName(), unProtectedDbNames});

        }

    }

    /**
     * Looks up the live server and volume for a catalog volume and records the catalog volume
     * under that server in storageVolumesToReplicate. A null catalog volume gives null with no
     * lookup. Grouping depends on StorageServer's equals and hashCode. The server's set is created
     * before the volume lookup, so a failed lookup can leave an empty set in the map.
     */
    private StorageVolume getStorageVolumesToReplicate(StorageCatalogVolumeInfo catalogVolumeInfo){
        StorageCatalogVolume catalogVolume = catalogVolumeInfo.getStorageCatalogVolume();
        if (catalogVolume == null) {
            return null;
        }

        StorageVolume volume = null;
        StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
        try {
            StorageServer server = storageSession.getStorageServer(catalogVolume.getStorageId(), null);
            Set<StorageCatalogVolumeInfo> volumes = storageVolumesToReplicate.get(server);
            if (volumes == null) {
                volumes = new HashSet<>();
                storageVolumesToReplicate.put(server, volumes);
            }

            volume = server.getVolume(catalogVolume.getStorageVolumeId(), null);
            // The info is added only after getVolume succeeds.
            volumes.add(catalogVolumeInfo);
        }
        catch (StorageConnectionException | RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
            // Any lookup failure becomes an XSBException, which ends calculateDatabases and the
            // whole offload, not just this database.
            throw new XSBException(e.getMessage());
        } finally {
            storageSession.close();
        }
        return volume;
    }

    /**
     * Returns the newest volume replication record for this job whose source storage, server and
     * object ids match and whose type is in replicationTypes, or null if none. Results are sorted
     * by sessionId descending, one row is read, and only version objects are queried.
     */
    protected StorageCatalogReplication getLastestStorageCatalogReplication(String jobId, String sourceStorageId, String sourceStorageServerId, String sourceObjectId, List<String> replicationTypes) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");

        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStorageId", "=", sourceStorageId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStoragerServerId", "=", sourceStorageServerId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceObjectId", "=", sourceObjectId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "IN", replicationTypes);

        List<Object> sortList = new ArrayList<>();
        Map<String, Object> sort = new HashMap<>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(new StorageCatalogReplication(), filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        return null;
    }

    /**
     * Returns the newest catalog partner for the job id alone, sorted by sessionId descending, or
     * null when none is recorded.
     */
    protected StorageCatalogPartner getLastestStorageCatalogPartner(String jobId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);

        List<Object> sortList = new ArrayList<>();
        Map<String, Object> sort = new HashMap<>();
        sort.put("property", "\"sessionId\"");
        sort.put("direction", "\"DESC\"");
        sortList.add(sort);

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogPartner> dbs = protectionCatalogProvider.query(new StorageCatalogPartner(), filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        return null;
    }

    // Returns a new map with keys and values exchanged
    private <T> Map<T, T> swapMapEntries(Map<T, T> input) {
        Map<T, T> map = new HashMap<>();
        for (Map.Entry<T, T> entry : input.entrySet()) {
            // Duplicate values collapse into one key, and which entry survives depends on HashMap
            // iteration order. For example, {a→BACKUP, b→BACKUP} becomes a single entry, BACKUP→a
            // or BACKUP→b.
            map.put(entry.getValue(), entry.getKey());
        }
        return map;
    }

    /**
     * Plain mutable holder for a copy destination, its options and its retention, with every field
     * starting null.
     */
    public static class ReplicationSpec {
        private String destinationUrl;
        private String destinationResourceType;
        private String destinationResourceId;
        private Map<String, Object> destinationOptions;
        private RetentionInfo retentionInfo;

        public String getDestinationUrl() {
            return destinationUrl;
        }

        public void setDestinationUrl(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }

        public String getDestinationResourceType() {
            return destinationResourceType;
        }

        public void setDestinationResourceType(String destinationResourceType) {
            this.destinationResourceType = destinationResourceType;
        }

        public String getDestinationResourceId() {
            return destinationResourceId;
        }

        public void setDestinationResourceId(String destinationResourceId) {
            this.destinationResourceId = destinationResourceId;
        }

        public Map<String, Object> getDestinationOptions() {
            return destinationOptions;
        }

        public void setDestinationOptions(Map<String, Object> destinationOptions) {
            this.destinationOptions = destinationOptions;
        }

        public RetentionInfo getRetentionInfo() {
            return retentionInfo;
        }

        public void setRetentionInfo(RetentionInfo retentionInfo) {
            this.retentionInfo = retentionInfo;
        }
    }

    /**
     * Immutable pair of a retention type and a count, both fixed at construction.
     */
    public static class RetentionInfo {
        private final RetentionType retentionType;
        private final int retentionCount;

        public RetentionInfo(RetentionType type, int count) {
            retentionType = type;
            retentionCount = count;
        }

        public RetentionType getRetentionType() {
            return retentionType;
        }

        public int getRetentionCount() {
            return retentionCount;
        }
    }

    /**
     * toString returns the lower-case label, not the constant name: NUMBER_OF_DAYS prints as
     * "days", while name() still gives "NUMBER_OF_DAYS".
     */
    public enum RetentionType {
        NUMBER_OF_SNAPSHOTS("instances"),
        NUMBER_OF_DAYS("days");

        RetentionType(String type) {
            this.type = type;
        }

        private final String type;

        @Override
        public String toString() {
            return type;
        }
    }

}

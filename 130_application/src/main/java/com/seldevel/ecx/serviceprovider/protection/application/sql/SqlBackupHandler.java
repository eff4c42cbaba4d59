/*
 * Runs the SQL Server part of an application backup job as a Spring prototype bean, so each
 * instance holds one job's state in its fields. performBackup drives the flow. performSqlBackup
 * loads policy data from the job session context, collects and discovers the selected databases,
 * and splits them into physical and virtual servers. It then configures log backup and log
 * destinations, publishes VM snapshot options, protects physical servers and snapshots
 * log-destination CIFS volumes. Cataloging and the global mirror or replication labels follow, and
 * most results reach later tasks as job session context properties. getNextTaskParameter and the
 * label helpers read swfPolicyInfo, policyDTO and the server maps that performBackup fills, so
 * performBackup must run first on the same instance.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.BackupHandlerUtils;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.SnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SqlBackupHandler implements ApplicationBackupHandler {

    /**
     * Set by performSqlBackup or setTaskContext; every step reads and writes job session
     * properties through it.
     */
    private TaskContext taskContext;
    private EndeavourPolicyDTO policyDTO;
    private SWFPolicyInfo swfPolicyInfo;
    private ProtectionJobHelper protectionJobHelper;
    /**
     * Server-to-databases selection from the source collector; performDiscovery replaces it with
     * the discovery handler's result, and setInfoForCataloging publishes whatever it holds at the
     * end.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
    /**
     * Filled by getPhysicalAndVirtualDatabases with physical servers plus virtual servers whose
     * selected databases all sit on pRDMs; it drives physical protection and replication group
     * ids.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> physicalAppServerAndDatabases = new HashMap<ApplicationServerInfo, Set<DatabaseInfo>>();
    /**
     * The remaining virtual servers, passed to the log destination lookup and to findVmsToProtect.
     */
    private Map<ApplicationServerInfo, Set<DatabaseInfo>> virtualAppServerAndDatabases = new HashMap<ApplicationServerInfo, Set<DatabaseInfo>>();

    private TaskStatusUpdater statusUpdater;
    private static final Logger logger = LoggerFactory
            .getLogger(SqlBackupHandler.class);

    /**
     * These strings are regex source, so each backslash is doubled twice: DOUBLE_SLASH matches two
     * literal backslashes, SINGLE_SLASH matches one, and STRING_WITHOUT_SLASH matches a run of one
     * or more non-backslash characters.
     */
    private static String DOUBLE_SLASH = "\\\\\\\\";
    private static String SINGLE_SLASH = "\\\\";
    private static String STRING_WITHOUT_SLASH = "[^\\\\]+";
    private static String SQL_INSTANCE_SEPARATOR = "("
            + DOUBLE_SLASH + "|"
            + SINGLE_SLASH + ")";
    /**
     * The full pattern is a name, optionally followed by one separator and a second name:
     * "HOST\INST" and "HOST\\INST" both match with group 1 "HOST", "HOST" alone matches with group
     * 1 "HOST", and "A\B\C" does not match at all.
     */
    private static String SQL_INSTANCE_PATTERN = "("
            + STRING_WITHOUT_SLASH
            + ")("
            + SQL_INSTANCE_SEPARATOR
            + STRING_WITHOUT_SLASH
            + ")?";

    /**
     * Per-database volume map passed to discovery and published by setInfoForCataloging, even when
     * the backup fails or is cancelled.
     */
    private Map<String, Set<Volumes.Volume>> databasesVolumesToProtect = new HashMap<String, Set<Volumes.Volume>>();
    /**
     * Null until findLogDestinations runs; a null or empty result skips the log destination
     * snapshot step in performSqlBackup.
     */
    private Map<DatabaseInfo, StorageCifsShare> dbInfoToCifsShares = null;

    /**
     * Gains both the current and the backward-compatible snapshot prefix on each
     * performVolumeSnapshots call, so it grows across calls on this instance.
     */
    private List<String> snapLabels = new ArrayList<String>();
    /**
     * Holds the info from the last performVolumeSnapshots call; a non-null value is what lets
     * performVolumeSnapshotsCondense proceed.
     */
    private VolumeSnapshotHandler.VolumeSnapshotsInfo volSnapshotInfo;

    /**
     * Joined with the sub-policy id to form the mirror label; setmirrorLabelPrefix can replace the
     * injected value.
     */
    @Value("${protection.application.mirrorLabelPrefix}")
    private String mirrorLabelPrefix;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SourceObjectsCollector sourceObjectsCollector;

    @Autowired
    private SqlDatabaseDiscoverHandler databaseDiscoverHandler;

    @Autowired
    private SqlLogBackupHandler logBackupHandler;

    @Autowired
    private LogDestinationResolver logDestServerFinder;

    @Autowired
    private SqlCatalogProtectionData sqlCatalogProtectionData;

    @Autowired
    private PhysicalProtectionHandler physicalProtectionHandler;

    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;

    @Autowired
    private SqlPreAndPostSnapshotHandler preAndPostSnapshotHandler;

    @Autowired
    private VolumeSnapshotHandler volumeSnapshotHandler;

    /**
     * Storage controller and volume pairs for virtual-server log destinations; passed to the log
     * destination resolver, then grouped by storage server in performLogDestinationVolumeSnapshot.
     */
    private HashSet<DatabaseInfo.StorageControllerAndVolume> cifsVolumeInfo = new HashSet<DatabaseInfo.StorageControllerAndVolume>();

    /**
     * Each step reads fields filled by the steps before it, so the order is fixed. A cancel
     * request is checked between stages and simply returns without changing the task status. Any
     * exception sets the task to FAILED and is logged, not rethrown, so performBackup still runs
     * its later steps.
     */
    private void performSqlBackup(
            TaskContext taskContext,
            SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

        // Stored first because every helper below reads this field rather than a parameter.
        this.taskContext = taskContext;

        try {
            // Must precede everything else: later steps dereference swfPolicyInfo, policyDTO and
            // protectionJobHelper.
            getPolicyInformation();

            setStatusUpdater();

            // A null or empty selection is only logged here; the run goes on.
            findSelectedDatabasesToProtect();

            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                return;
            }

            statusUpdater.setPercentDone(10);

            // Discovery replaces databasesToProtect, so the split below works on the discovered
            // set.
            performDiscovery();

            // separate databases by server type
            getPhysicalAndVirtualDatabases();

            statusUpdater.setPercentDone(20);

            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                return;
            }

            // If it is IBM provider then storage system must support IBM safeguarded
            if (swfPolicyInfo != null && swfPolicyInfo.isIbmSafeGuardBackup() && !isIBMvendor()) {
                // Caught below, which marks the task FAILED.
                throw new Exception("Storage does not support Safeguarded Copy");
            }

            enableLogBackup();

            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                return;
            }

            findLogDestinations();

            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                return;
            }

            setVmSnapshotOptions();
            findVmsToProtect();
            findVolumesToProtect();

            // A throw here also skips the CIFS log destination snapshot below.
            performPhysicalProtection();
            
            // Only log destinations found for virtual servers lead here; the returned map,
            // possibly empty, is stored so later tasks know which storage volumes were
            // snapshotted.
            if (dbInfoToCifsShares != null && !dbInfoToCifsShares.isEmpty()) {
                Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> protectedVols = performLogDestinationVolumeSnapshot(
                        snapshotTaskProgressCollector);
                // Store the protected volumes in job context
                taskContext.getJobsessionContext().setProperty(
                        "JOB_CONTEXT_STORAGE_PROTECTED_VOLS",
                        protectedVols);
            }

        } catch (Exception e) {

            // The status goes on the task context, not on the job session context.
            taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);

            LogUtil.jobLogError(logger,
                    "Failed to protect sql database(s). ", e);

        } finally {
            // Runs on success, failure and cancel alike, so cataloging data reflects whatever
            // databasesToProtect and the volume map held at that moment.
            setInfoForCataloging();
        }
    }

    /**
     * Groups the CIFS pairs by storage server and snapshots them as a primary "SNAPSHOT"
     * sub-policy; for example, pairs (S1,v1), (S1,v2) and (S2,v3) give {S1:{v1,v2}, S2:{v3}}.
     * Returns that grouping for the caller to publish.
     */
    private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> performLogDestinationVolumeSnapshot(
            SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
        Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<DatabaseInfo.VolumeInfo>>();
        // No pairs means no snapshot at all; the caller still stores the empty map.
        if (cifsVolumeInfo.size() == 0) {
            logger.error("There exists no CIFS volume info");
            return volumesToSnapshot;
        }

        DatabaseInfo.StorageControllerAndVolume sctrlAndVolumes[] = cifsVolumeInfo
                .toArray(new DatabaseInfo.StorageControllerAndVolume[cifsVolumeInfo
                        .size()]);
        for (DatabaseInfo.StorageControllerAndVolume ctrlAndVolume : sctrlAndVolumes) {
            StorageServer storageServer = ctrlAndVolume.getStorageServer();
            DatabaseInfo.VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();
            Set<DatabaseInfo.VolumeInfo> volumes = volumesToSnapshot
                    .get(storageServer);
            // The per-server set is created on first sight of that server.
            if (volumes == null) {
                volumes = new HashSet<DatabaseInfo.VolumeInfo>();
                volumesToSnapshot.put(storageServer, volumes);
            }
            volumes.add(volumeInfo);
        }
        // The primary snapshot sub-policy name drives the labels, the prefix and, when no task
        // parameter gives one, the sub-policy id.
        String subPolicyName = swfPolicyInfo
                .getStoragePrimarySnapshotSubPolicyName();

        // Perform storage controller volume snapshots, this time for the
        // log destination volumes.
        performVolumeSnapshots(volumesToSnapshot, true, subPolicyName,
                "SNAPSHOT",
                snapshotTaskProgressCollector);
        return volumesToSnapshot;
    }

    /**
     * Builds one VolumeSnapshotsInfo from the grouped volumes, policy identity, labels and
     * prefixes, hands it to the volume snapshot handler, and keeps it for later condensing.
     */
    private void performVolumeSnapshots(
            Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot,
            boolean primary, String subPolicyName, String subPolicyType,
            SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
        // A subpolicyId task parameter wins; the lookup by name runs only when it is absent.
        String subPolicyId = (String) taskContext
                .getParameters().getParameter("subpolicyId");
        if (subPolicyId == null) {
            subPolicyId = protectionJobHelper.getSubPoilicyId(subPolicyName);
        }

        VolumeSnapshotHandler.VolumeSnapshotsInfo volSnapshotInfo = new VolumeSnapshotHandler.VolumeSnapshotsInfo();
        volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
        volSnapshotInfo.setPrimary(primary);
        volSnapshotInfo.setPolicyName(policyDTO.getName());
        volSnapshotInfo.setSubPolicyName(subPolicyName);
        volSnapshotInfo.setSubPolicyType(subPolicyType);

        String snapshotLabel = getSnapshotLabel(subPolicyName);
        // For example, a prefix "pfx_" and sub-policy id "7" give the mirror label "pfx_7".
        String mirrorLabel = mirrorLabelPrefix + subPolicyId;
        volSnapshotInfo.setMirrorLabel(mirrorLabel);
        volSnapshotInfo.setSnapshotLabel(snapshotLabel);

        // Replaces JOB_CONTEXT_SNAPSHOT_LABELS with this single label; setInfoForGlobalMirror and
        // setInfoForReplication later overwrite the same key.
        ArrayList<String> snapshotLabels = new ArrayList<String>();
        snapshotLabels.add(snapshotLabel);
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SNAPSHOT_LABELS", snapshotLabels);

        volSnapshotInfo.setPolicyId(policyDTO.getId());
        String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
        volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);

        // Both the current prefix and the backward-compatible one go into snapLabels.
        String snapPrefixBackwardCompT = getBackwardSnapshotPrefix(subPolicyName);
        snapLabels.add(snapshotPrefix);
        snapLabels.add(snapPrefixBackwardCompT);

        // Every storage server snapshotted here is also listed for cataloging.
        List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>(
                volumesToSnapshot.keySet());
        volSnapshotInfo.setStorageServersToCatalog(storageServersToCatalog);
        volSnapshotInfo.setSubPolicyId(subPolicyId);

        volumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo,
                taskContext, snapshotTaskProgressCollector);
        // Assigned only after performVolumeSnapshots returns normally, so a throw leaves the
        // previous value in place.
        this.volSnapshotInfo = volSnapshotInfo;
    }

    /**
     * Same as getSnapshotPrefix but with no sub-policy id, giving the backward-compatible prefix
     * form.
     */
    private String getBackwardSnapshotPrefix(String subPolicyName) {
        return ProtectionServiceProviderUtils.getBackwardSnapshotPrefix(null,
                getSnapshotLabel(subPolicyName), policyDTO.getId());

    }

    /**
     * True only for primary snapshot or safeguarded copy policies with no VM protection involved;
     * otherwise this class catalogs only through setSubTypeAndCatalogProtectionData.
     */
    private boolean catalogingRequired() {
        return (swfPolicyInfo.isPrimarySnapshotBackup() || swfPolicyInfo
                .isIbmSafeGuardBackup())
                && !ApplicationProtectionUtils.vmProtectionInvolved(taskContext);
    }

    private void findSelectedDatabasesToProtect() {
        databasesToProtect = sourceObjectsCollector
                .getDatabasesToProtect(taskContext);
        if (databasesToProtect == null || databasesToProtect.size() == 0) {
            logger.error("Failed to find any databases to protect");
        }
        logger.info("Databases to protect:" + databasesToProtect);
    }

    private void getPolicyInformation() {
        policyDTO = taskContext.getJobsessionContext()
                .getPolicySnapshot();
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        protectionJobHelper = (ProtectionJobHelper) taskContext
                .getJobsessionContext()
                .getProperty("JOB_HELPER");

        // The skip-IA-mounts option is read for any one sub-policy name and published as
        // SKIPIAVOLUME.
        boolean skipIaMap = protectionJobHelper
                .isSkipIAMountsPolicyOption(swfPolicyInfo
                        .getAnySubPolicyName());
        taskContext.getJobsessionContext().setProperty("SKIPIAVOLUME",
                skipIaMap);        
    }

    /**
     * Public because setTaskContext also uses it; every collaborator gets the same updater
     * instance from the job session, so their progress and messages land on one task status.
     */
    public void setStatusUpdater() {
        statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_STATUS_UPDATER");
        // set status updater for each object which needs it
        messageUtils.setStatusUpdater(statusUpdater);
        sourceObjectsCollector.setStatusUpdater(statusUpdater);
        databaseDiscoverHandler.setStatusUpdater(statusUpdater);
        databaseDiscoverHandler.setStatusUpdater(statusUpdater);
        logBackupHandler.setStatusUpdater(statusUpdater);
        logDestServerFinder.setStatusUpdater(statusUpdater);
        sqlCatalogProtectionData.setStatusUpdater(statusUpdater);
        physicalProtectionHandler.setStatusUpdater(statusUpdater);
    }

    /**
     * Physical servers are handled in place. The virtual lookup receives cifsVolumeInfo and
     * returns dbInfoToCifsShares, whose emptiness decides whether
     * performLogDestinationVolumeSnapshot runs.
     */
    private void findLogDestinations() {

        // for physical servers, find log destination servers
        logDestServerFinder.findLogDestinationsPhysicalServers(
                physicalAppServerAndDatabases, taskContext);

        // for virtual servers, find log destination servers
        dbInfoToCifsShares = logDestServerFinder
                .findLogDestinationsVirtulSerevers(cifsVolumeInfo,
                        virtualAppServerAndDatabases, taskContext);
    }

    private void performDiscovery() {

        // do base type discovery
        databaseDiscoverHandler.discoverDatabases(databasesToProtect,
                databasesVolumesToProtect, taskContext);
        // From here on, every step sees the post-discovery selection rather than the collector's
        // original one.
        databasesToProtect = databaseDiscoverHandler
                .getDatabasesToProtectAfterDiscovery();
    }

    /**
     * For each virtual server with at least one discovered database, adds the server's active URL
     * and marks all its databases, discovered or not, as protectable by VMware; log destination VM
     * hrefs of discovered databases are added too. A VM with three databases and none discovered
     * is skipped entirely, hrefs included.
     */
    private void findVmsToProtect() {
        Set<String> vmsToProtect = new HashSet<String>();

        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> vmAndDbsEntry : virtualAppServerAndDatabases
                .entrySet()) {
            ApplicationServerInfo appServerInfo = vmAndDbsEntry.getKey();
            Set<DatabaseInfo> databases = vmAndDbsEntry.getValue();

            int dbsDiscovered = 0;
            for (DatabaseInfo database : databases) {
                if (database.isDiscovered()) {
                    dbsDiscovered++;

                    // add log destinations to protect
                    DatabaseInfo.RemoteLogDestintionDetails logDestDetails = database
                            .getRemoteLogDestinationDetails();
                    if (logDestDetails != null) {
                        String vmHref = logDestDetails
                                .getLogDestinationVmHref();
                        if (vmHref != null) {
                            vmsToProtect.add(vmHref);
                        }
                    }
                }
            }

            // if none of the database discovered for this VM, then skip adding
            // it to protection list
            if (dbsDiscovered == 0) {
                continue;
            }

            // An empty URL skips only this server; log destination hrefs already gathered for it
            // stay in the set.
            String vmToProtect = appServerInfo.getActiveServerUrl();
            if (vmToProtect == null || vmToProtect.length() == 0) {
                logger.error("No vms found for the database");
                continue;
            }

            // else add this vm to the list. Also mark all the database
            // servers to be protectable using vmware
            vmsToProtect.add(vmToProtect);
            for (DatabaseInfo database : databases) {
                database.setProtectableByVMware(true);
            }
        }

        // The property is written only when at least one URL or href was found; otherwise the key
        // is left unset.
        if (vmsToProtect.size() != 0) {
            taskContext
                    .getJobsessionContext()
                    .setProperty(
                            "JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY",
                            vmsToProtect);
        }
    }

    private void findVolumesToProtect() {
    }

    /**
     * Returns early when no physical server holds selected databases. Otherwise it registers the
     * physical handler and resolves storage and volumes before either protection branch. A policy
     * that is both primary snapshot and safeguarded runs both branches in turn.
     */
    private void performPhysicalProtection() throws Exception {

        if (physicalAppServerAndDatabases.size() == 0) {
            return; // there are no physical servers having selected databases to protect
        }
        // We will perform backup on physical server
        taskContext
                .getJobsessionContext()
                .setProperty(
                        "JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER",
                        physicalProtectionHandler);

        // Re-read from the job session context, replacing the field's value.
        protectionJobHelper = (ProtectionJobHelper) taskContext
                .getJobsessionContext()
                .getProperty("JOB_HELPER");

        physicalProtectionHandler.resolveDatabaseStorageAndVolumes(
                physicalAppServerAndDatabases, taskContext);

        if (swfPolicyInfo.isPrimarySnapshotBackup()) {
            physicalProtectionHandler.protectDatabases(
                    physicalAppServerAndDatabases, taskContext);
        }

        // For safeguarded copy, the destination volume group is verified under the run-as user
        // before any database is protected.
        if (swfPolicyInfo.isIbmSafeGuardBackup()) {
            UserContext userId = taskContext
                    .getJobsessionContext().getRunAsUserContext();
            String subPolicyName = swfPolicyInfo.getIbmSvcSafeGuardSubPolicyname();
            physicalProtectionHandler.verifyDestVolumeGroup(subPolicyName,userId);
            physicalProtectionHandler.protectIbmSafeGuardedDatabases(
                    physicalAppServerAndDatabases, taskContext);
        }
    }

    private void enableLogBackup() {
        logBackupHandler.configureLogBackup(databasesToProtect, taskContext);
    }

    /**
     * Builds the VM snapshot option map: take a snapshot, per-host concurrency from the policy,
     * memory excluded, consistency on, empty consistency and script VM lists, and no application
     * log truncation.
     */
    private void setVmSnapshotOptions() {
        Map<String, Object> vmSnaphotOptions = new HashMap<String, Object>();
        vmSnaphotOptions.put("takesnapshot", true);

        int concurrentSnapshots = PolicyUtils
                .getConcurrentSnapshotsOnHost(protectionJobHelper,
                        swfPolicyInfo.getAnySubPolicyName());
        vmSnaphotOptions.put("concurrentsnapshotsonesx", concurrentSnapshots);

        vmSnaphotOptions.put("includememory", false);
        vmSnaphotOptions.put("consistency", true);
        vmSnaphotOptions.put("consistencyvms", Collections.EMPTY_LIST);
        vmSnaphotOptions.put("truncateapplicationlogs", false);
        vmSnaphotOptions.put("scriptvms", Collections.EMPTY_LIST);
        taskContext
                .getJobsessionContext()
                .setProperty(
                        "JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY",
                        vmSnaphotOptions);
    }

    /**
     * Both keys are written even when discovery never ran, in which case they carry the
     * collector's map or null.
     */
    private void setInfoForCataloging() {
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);

        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SOURCE_DATABASE_VOLUMES",
                databasesVolumesToProtect);
    }

    /**
     * performSqlBackup swallows its own failures, so the steps after it always run. Cataloging
     * follows when catalogingRequired holds, and the physical handler is republished
     * unconditionally, unlike performPhysicalProtection, which skips it when no physical server
     * exists. If both global mirror and replication flags are set, replication runs last and its
     * labels win.
     */
    @Override
    public void performBackup(TaskContext taskContext,
            SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
        performSqlBackup(taskContext, snapshotTaskProgressCollector);
        if (catalogingRequired()) {
            performPostBackupProcessing(taskContext);
        }

        taskContext
                .getJobsessionContext()
                .setProperty(
                        "JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER",
                        physicalProtectionHandler);

        if (swfPolicyInfo.isIbmGlobalMirrorBackup()) {
            setInfoForGlobalMirror();
        }
        if (swfPolicyInfo.isCommonStorageReplicationBackup()) {
            setInfoForReplication();
        }
    }

    /**
     * Reads the updater and policy info from the given context, not from the fields, so it also
     * works when reached through setSubTypeAndCatalogProtectionData with another context. For
     * safeguarded copy, a security scan the SLA asks for is only warned about, never run.
     */
    @Override
    public void performPostBackupProcessing(TaskContext taskContext) {
        // Get statusUpdater and pass the same to sqlCatalogProtectionData
        TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext
                .getJobsessionContext().getProperty(
                        "JOB_CONTEXT_STATUS_UPDATER");
        sqlCatalogProtectionData.setStatusUpdater(statusUpdater);
        // The session may be the one stored by setSubTypeAndCatalogProtectionData instead of the
        // job's own.
        long sessionIdToCatalog = getSessionIdForCataloging(taskContext);

        sqlCatalogProtectionData.catalogProtectionData(taskContext,
                sessionIdToCatalog);

        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty(
                "JOB_CONTEXT_SWF_POLICY_INFO");
        if(swfPolicyInfo.isIbmSafeGuardBackup()) {
            protectionJobHelper = (ProtectionJobHelper) taskContext
                .getJobsessionContext()
                .getProperty("JOB_HELPER");

            PolicyUtils.SecurityScanOption scanOption = PolicyUtils
                .getSecurityScanOption(protectionJobHelper, swfPolicyInfo
                        .getIbmSvcSafeGuardSubPolicyname());
            if(scanOption!=null && scanOption.isNeedSecurityScan()) {
               LogUtil.jobLogWarn(logger, MessageFormat.format("SLA {0} indicates that a security scan should be performed during backup but it is not supported for the current backup type. Skipping security scan.", 
                  taskContext.getJobsessionContext().getPolicySnapshot().getPolicyName()));
            }
         }
      }

    /**
     * Prefers the session id stored under the VMware protection key when it is a Long, so 42L
     * returns 42; an absent value or any other type falls back to the job session id.
     */
    private long getSessionIdForCataloging(TaskContext context) {
        Object objSessionId = context
                .getJobsessionContext()
                .getProperty(
                        "JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID");
        if (objSessionId != null && objSessionId instanceof Long) {
            long newSessionId = (Long) objSessionId;
            return newSessionId;
        } else {
            return context.getJobsessionContext().getSessionId();
        }
    }

    /**
     * Picks one follow-on task family by precedence: VM protection, then IBM global mirror, then
     * NetApp, then common replication; no match gives an empty list. Both replication branches
     * first tag physical servers and volumes with group ids, and all branches except VM rely on
     * swfPolicyInfo set by an earlier performBackup.
     */
    @Override
    public List<JobTaskParameters> getNextTaskParameter(TaskContext taskContext) {
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
        if (ApplicationProtectionUtils.vmProtectionInvolved(taskContext)) {
            jobParams = BackupHandlerUtils
                    .getVMwareProtectionJobParameters(taskContext);
        } else if (swfPolicyInfo.isIbmGlobalMirrorBackup()) {
            updateReplicationGroupIds();
            jobParams = BackupHandlerUtils.getIbmReplicationJobTaskParameters(
                    taskContext, this);
        } else if (swfPolicyInfo.isNetAppBackup(swfPolicyInfo
                .getAnySubPolicyType())) {
            jobParams = BackupHandlerUtils.getNetappReplicationJobTaskParameters(
                    taskContext, this);
        } else if (swfPolicyInfo.isCommonStorageReplicationBackup()) {
            updateReplicationGroupIds();
            jobParams = BackupHandlerUtils.getCommonReplicationJobTaskParameters(
                    taskContext, this);
        }
        return jobParams;
    }

    @Override
    public SnapshotHandler getSnapshotHandler(boolean bPre) {
        return preAndPostSnapshotHandler;
    }

    /**
     * Only physical servers are tagged. Databases without disks and disks without a storage
     * controller and volume are skipped, and a server gets ids only if at least one volume was
     * tagged. Since the id hashes the part before the separator, "SRV1\A" and "SRV1\B" share one
     * id.
     */
    private void updateReplicationGroupIds() {
        // For each server, add all the replication group ids. Also set the
        // replication group id on each database volume.
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsEntry : physicalAppServerAndDatabases
                .entrySet()) {
            ApplicationServerInfo appServerInfo = dbsEntry.getKey();
            Set<DatabaseInfo> databases = dbsEntry.getValue();
            Set<String> replicationGroupIds = new HashSet<String>();
            for (DatabaseInfo database : databases) {
                String instance = database.getInstance();
                // We base our replication group names on SQL instance name.
                // First, find replication group id from SQL instance name.
                String groupId = getGroupIdFromInstance(instance);
                Set<DatabaseInfo.DBDiskInfo> disks = database.getDisks();
                if (disks == null) {
                    continue;
                }
                for (DatabaseInfo.DBDiskInfo disk : disks) {
                    DatabaseInfo.StorageControllerAndVolume storageAndVolumes = disk
                            .getStorageControllerAndVolume();
                    if (storageAndVolumes == null) {
                        continue;
                    }
                    DatabaseInfo.VolumeInfo volumeInfo = storageAndVolumes.getVolumeInfo();
                    volumeInfo.setReplicationGroupId(groupId);
                    replicationGroupIds.add(groupId);
                }
            }

            if (replicationGroupIds.size() > 0) {
                if (replicationGroupIds.size() > 1) {
                    logger.info("There are more than one replication group ids for the same server.");
                }
                // Pass this info To application server here
                for (String id : replicationGroupIds) {
                    logger.info("Adding replication group id: " + id);
                    appServerInfo.addReplicationGroupId(id);
                }
            }
        }
    }

    /**
     * Hashes the part before the separator, or the whole name when it does not match; "A\B\C"
     * fails the match, is logged, and is hashed as written. String.hashCode is fixed by the
     * language, so one name always gives the same id, and toHexString treats negative codes as
     * unsigned, giving one to eight hex digits. The instance must be non-null, or Pattern.matcher
     * throws.
     */
    private String getGroupIdFromInstance(String instance) {
        Pattern pattern = Pattern.compile(SQL_INSTANCE_PATTERN);
        Matcher matcher = pattern.matcher(instance);
        String defInstanceName = instance;

        if (!matcher.matches()) {
            logger.error("Instance name " + instance
                    + " does not match match pattern");
        } else {
            defInstanceName = matcher.group(1);
        }

        String hash = Integer.toHexString(defInstanceName.hashCode());
        logger.info("Using " + defInstanceName
                + " to create replication group id " + hash);
        return hash;
    }

    /**
     * Looks up each server's AppServer under the run-as user. Physical servers go to the physical
     * map, virtual ones whose selected databases are all on pRDMs go there too with their server
     * type rewritten, and the rest go to the virtual map.
     */
    private void getPhysicalAndVirtualDatabases() {
        UserContext userContext = taskContext
                .getJobsessionContext().getRunAsUserContext();
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> dbsEntry : databasesToProtect
                .entrySet()) {
            ApplicationServerInfo appServerInfo = dbsEntry.getKey();
            Set<DatabaseInfo> databases = dbsEntry.getValue();
            AppServer appServer = appProtectionUtils.getAppServer(
                    appServerInfo.getAppServerUrl(), userContext);
            if (ApplicationProtectionUtils.isAppServerPhysical(appServer)) {
                physicalAppServerAndDatabases.put(appServerInfo, databases);
            } else {
                // if all the selected databases in VM are located on pRDMs then
                // treat them as physical protection.
                if (appProtectionUtils.isVirtualWithAllpRdms(appServer,
                        databases)) {
                    LogUtil.jobLog(logger, "All selected databases on application server "
                            + appServer.getName()
                            + " are located on pRDMs. It will be protected using physical server protection method");
                    physicalAppServerAndDatabases.put(appServerInfo, databases);
                    updateServerTypeOfAllDatabases(databases);
                } else {
                    virtualAppServerAndDatabases
                            .put(appServerInfo, databases);
                }
            }
        }
    }

    /**
     * Databases without discovery info are left unchanged.
     */
    private void updateServerTypeOfAllDatabases(Set<DatabaseInfo> databases) {
        // Change the servertype to physical, if all the selected database are
        // located on pRDMs.
        for (DatabaseInfo database : databases) {
            DiscoverResult.InstanceInfo.DatabaseInfo discoverDbInfo = database.getDiscoverDbInfo();
            if (discoverDbInfo != null) {
                discoverDbInfo
                        .setServertype("physical");
            }
        }

    }

    /**
     * Global mirror uses the FlashCopy label for its prefix. It publishes a one-element list under
     * both the mirror and snapshot label keys, replacing the label stored by
     * performVolumeSnapshots, and republishes databasesToProtect.
     */
    private void setInfoForGlobalMirror() {
        List<String> mirrorLabels = new ArrayList<String>();
        // Only one subPolicy is used for global mirror.
        String subPolicyName = swfPolicyInfo.getIbmSvcGlobalMirrorSubPolicyName();
        String subPolicyId = swfPolicyInfo
                .getSubPolicyIdFromSubPolicyName(subPolicyName);
        String snapshotPrefix = getFlashCopyPrefix(subPolicyId, subPolicyName);
        mirrorLabels.add(snapshotPrefix);
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);

        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);

        // Set snapshot labels also.
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SNAPSHOT_LABELS", mirrorLabels);
    }

    /**
     * Same as setInfoForGlobalMirror, but for the common replication sub-policy, with the prefix
     * built from its snapshot label.
     */
    private void setInfoForReplication() {
        List<String> mirrorLabels = new ArrayList<String>();
        String subPolicyName = swfPolicyInfo.getCommonStorageReplicationSubPolicyName();
        String subPolicyId = swfPolicyInfo
                .getSubPolicyIdFromSubPolicyName(subPolicyName);
        String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
        mirrorLabels.add(snapshotPrefix);
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);

        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);

        // Set snapshot labels also.
        taskContext.getJobsessionContext().setProperty(
                "JOB_CONTEXT_SNAPSHOT_LABELS", mirrorLabels);
    }

    private String getFlashCopyPrefix(String subPolicyId, String subPolicyName) {
        return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
                getFlashCopyLabel(subPolicyName), policyDTO.getId());

    }

    private String getSnapshotPrefix(String subPolicyId, String subPolicyName) {
        return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
                getSnapshotLabel(subPolicyName), policyDTO.getId());
    }

    private String getSnapshotLabel(String subPolicyName) {
        return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
    }

    private String getFlashCopyLabel(String subPolicyName) {
        return PolicyUtils
                .getFlashCopyLabel(protectionJobHelper, subPolicyName);
    }

    /**
     * Stores sessionId under the key getSessionIdForCataloging prefers, then catalogs, so the data
     * is cataloged into that session; the key stays set on the context for later calls.
     */
    @Override
    public void setSubTypeAndCatalogProtectionData(String subPolicyName,
            String subPolicyType, TaskContext context, long sessionId) {
        context.getJobsessionContext().setProperty(
                "JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID",
                sessionId);
        performPostBackupProcessing(context);
    }


   @Override
   public void postMirrorProcessing(TaskContext taskContext) {
   }

    @Override
    public void postReplicationProcessing(TaskContext taskContext) {

    }

    /**
     * Sets the context and redistributes the status updater, but loads no policy info;
     * policy-dependent methods still need performBackup's fields.
     */
    @Override
    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
        setStatusUpdater();
    }

    /**
     * Does nothing unless this instance completed at least one performVolumeSnapshots call.
     */
    @Override
    public void performVolumeSnapshotsCondense() {
        if (volSnapshotInfo != null) {
            volumeSnapshotHandler.performVolumeSnapshotsCondense();
        }
    }
    
    @Override
    public void performCatalogCondense() {
    }

    /**
     * Replaces the injected prefix; takes effect for later performVolumeSnapshots calls.
     */
    public void setmirrorLabelPrefix(String s){
        mirrorLabelPrefix = s;
    }

    public String getmirrorLabelPrefix(){
        return mirrorLabelPrefix;
    }

    /**
     * Inspects only one disk: an arbitrary disk of an arbitrary database on the first server in
     * map iteration order. Returns true when that disk's vendor, trimmed and compared without
     * case, is "IBM" or "VMware". An empty map, empty sets, no disks or a null vendor give false.
     */
    private boolean isIBMvendor() {
       if (databasesToProtect != null && !databasesToProtect.isEmpty()) {
          Set<DatabaseInfo> databaseInfos = databasesToProtect.entrySet().iterator().next().getValue();
          if (databaseInfos != null && !databaseInfos.isEmpty()) {
             Optional<DatabaseInfo> databaseInfo = databaseInfos.stream().findAny();
             if (databaseInfo.isPresent()) {
                Set<DatabaseInfo.DBDiskInfo> disks = databaseInfo.get().getDisks();
                if (disks != null && !disks.isEmpty()) {
                   Optional<DatabaseInfo.DBDiskInfo> disk = disks.stream().findAny();
                   if (disk.isPresent()) {
                      String vendor = disk.get().getVendor();
                      if (vendor != null && (vendor.trim().equalsIgnoreCase("IBM") || vendor.trim().equalsIgnoreCase("VMware"))) {
                         return true;
                      }
                   }
                }
             }
          }
       }
       return false;
    }
}

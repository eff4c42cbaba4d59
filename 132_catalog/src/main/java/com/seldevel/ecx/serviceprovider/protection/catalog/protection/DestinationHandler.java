/*
 * Picks a storage server and volume for a catalog backup, shares the volume over NFS to this
 * host's IPv4 addresses, then snapshots it and prunes old snapshots. getPathForSnapshotOperation
 * runs the first phase. It reads the job's previous backup record and reuses that record's server
 * and volume when the site still matches; otherwise it picks the server with the most free space
 * and creates a uniquely named volume. It then enables password-less SSH and returns the share
 * path. performPostSnapshotOperation needs the volume and policy info that phase leaves in fields,
 * so it must follow on the same instance. getCatalogBackupInfo builds the record the next run
 * reads back.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.SourceCatalogObject;
import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.NetworkUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every injection or lookup its own instance. This matters because a backup
 * run keeps its server, volume, names and thresholds in instance fields between calls.
 */
@Component
@Scope("prototype")
public class DestinationHandler {

    /**
     * External script run by getPathForSnapshotOperation; it receives the server password, the job
     * session id and the user@host target as command-line arguments.
     */
    private static final String ENABLE_PASSWORDLESS_SSH_SCRIPT = "/opt/ECX/tools/scripts/enable-passwordless-ssh";

    private static final Logger logger = LoggerFactory.getLogger(DestinationHandler.class);

    /**
     * Each storage lookup opens a fresh session from this factory and closes it in a finally
     * block, so no session is held across method calls.
     */
    @Autowired
    private StorageSessionFactory storageSessionFactory;

    /**
     * Set by getSiteIdFromJob and getDestinationOptionsFromJob from the job context.
     * performPostSnapshotOperation reads its copy sub-policy name for retention, so it is null
     * until getPathForSnapshotOperation has run.
     */
    private SWFPolicyInfo swfPolicyInfo;
    private ProtectionJobHelper jobHelper;
    private TaskContext taskContext;

    protected Storage storage;
    /**
     * Holds only the most recently opened session; each lookup method closes it before returning.
     */
    protected StorageSession session;
    /**
     * Chosen server for this run. Once getInfoFromJob returns, this is non-null, because that
     * method throws when no server is found.
     */
    protected StorageServer storageServer;

    /**
     * Built by createSnapshotName just before the snapshot is created.
     */
    private String snapshotName;
    private StorageVolume volume;
    private StorageSnapshot storageSnapshot;

    private String siteId;
    /**
     * Server name excluded by findStorageServer; if it was the only site match, the job log
     * reports that protection is not supported on it.
     */
    private static String LOCAL_VSNAP = "localhost";

    /**
     * Becomes true only after createVolume succeeds. rollbackVolume destroys the volume only when
     * this is set, so a reused volume is never removed; init does not clear it.
     */
    private boolean isNewlyCreatedVolume = false;

    /**
     * Volume name from the previous catalog backup record, if any. A null value makes
     * getExistingStorageVolume skip the search, so a new volume is created.
     */
    private String existVolumeName;

    /**
     * Cached volume name: once set, createVolumeName returns it unchanged, so the repeated calls
     * for logging and for creation all see the same name. It is set to existVolumeName when that
     * volume is reused.
     */
    private String catalogBackupVolumeName;
    /**
     * Lazily filled list of the server's volumes, used both to find the previous volume and to
     * test new names for clashes; it stays null if listing fails.
     */
    private StorageVolume[] volumes;

    /**
     * First storage workflow key of the job, or the session id when there is none; it is embedded
     * in every generated volume name.
     */
    private String workFlow;
    /**
     * Thresholds loaded from preferences by init; checkStorageQuotas compares the server's free
     * bytes and free percentage against them.
     */
    protected int minimumRequiredFreeSpaceGB;
    protected int freeSpaceWarnPercentage;
    protected int freeSpaceErrorPercentage;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * @param preferenceServiceFactory the preferenceServiceFactory to set
     */
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Resets per-run state so a reused instance does not carry over a previous server, volume list
     * or name cache. Thresholds are reloaded from preferences each time. If a preference is
     * missing, the field keeps its current value, which is 0 before the first successful load.
     */
    private void init() {
        volume = null;
        storageServer = null;
        existVolumeName = null;
        catalogBackupVolumeName = null;
        volumes = null;
        workFlow = null;
        minimumRequiredFreeSpaceGB = getTargetFreeSpaceErrorGB();
        freeSpaceWarnPercentage = getTargetFreeSpaceWarningPercentage();
        freeSpaceErrorPercentage = getTargetFreeSpaceErrorPercentage();
    }

    /**
     * Deterministic key shared by the writer (getCatalogBackupInfo) and the reader
     * (queryBackupInfo); e.g. job id "42" gives "SystemCatalog_42". Changing the format would stop
     * the next run from finding earlier backups.
     */
    public static String getCatalogBackupInfoPk(String jobid) {
        return "SystemCatalog_" + jobid;
    }

    /**
     * Only valid after getPathForSnapshotOperation has set volume and storageServer.
     * getInfoFromJob uses the site id, node id and volume name stored here on the next run to
     * reuse the same server and volume. Long.valueOf throws NumberFormatException if the storage
     * id is not a decimal number.
     */
    public CatalogBackupInfo getCatalogBackupInfo() {
        CatalogBackupInfo backupInfo = new CatalogBackupInfo();
        backupInfo.setSessionId(taskContext.getSessionId());
        backupInfo.setPrimaryKey(getCatalogBackupInfoPk(taskContext.getJobsessionContext().getJobId()));
        backupInfo.setJobId(taskContext.getJobsessionContext().getJobId());
        backupInfo.setVolumeName(volume.getName());
        backupInfo.setVolumeId(volume.getId());
        backupInfo.setVolumePk(volume.getKey());
        backupInfo.setNode(storageServer.getName());
        backupInfo.setNodeId(Long.valueOf(storageServer.getStorageId()));
        backupInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
        backupInfo.setSiteId(siteId);
        return backupInfo;
    }

    private List<? extends DTOBase> queryBackupInfo() {
        ProtectionCatalogProviderContext recoveryCatalogProviderContext =
                (ProtectionCatalogProviderContext)taskContext.getJobsessionContext()
                .getProperty("RECOVERY_CATALOG_PROVIDER");

        // One equality filter on the primary key. The values are pre-quoted because the filter is
        // passed as the toString of this list of maps, e.g. [{property="pk",
        // value="SystemCatalog_42", op="="}], with key order following HashMap iteration.
        List<Object> filter = new ArrayList<>();

        String pk = getCatalogBackupInfoPk(taskContext.getJobsessionContext().getJobId());
        Map<String, Object> filterObj = new HashMap<>();
        filterObj.put("property", "\"pk\"");
        filterObj.put("value", "\"" + pk + "\"");
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);

        List<? extends DTOBase> catalogBkupInfo = recoveryCatalogProviderContext.query(new CatalogBackupInfo(),
                filter.toString(),
                null,
                0,
                1,
                FilterCriteria.CollectionCriteria.BASEONLY.toString());

        // Returning an empty list instead of null lets callers test the size without a null check;
        // getInfoFromJob only ever looks at the first element.
        if ((catalogBkupInfo == null) || (catalogBkupInfo.size() == 0)) {
            logger.info("No previous backup metadata found for catalog backup ");
            return new ArrayList<>();
        }
        return catalogBkupInfo;
    }

    /**
     * Main entry; returns the NFS share path, or null when SSH setup or sharing fails. The order
     * matters: init and the task context come first, and the previous record and total size feed
     * server selection. A volume is then reused or created, tagged, SSH is enabled and the share
     * is exported. Throws XSBException when no server is found or volume creation fails.
     */
    public String getPathForSnapshotOperation(TaskContext taskContext, List<SourceCatalogObject> sourceObjects) {
        this.init();
        this.taskContext = taskContext;
        List backupInfoList = queryBackupInfo();
        long lSize = getBackupSize(sourceObjects);
        LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, "catalog_Backup_001",
                new Object[]{ProtectionServiceProviderUtils.formatBytes(lSize)});

        // Sets siteId, existVolumeName, storageServer and storage, or throws XSBException when no
        // server fits.
        getInfoFromJob(lSize, backupInfoList);
        if (storageServer != null) {
            this.volume = getExistingStorageVolume(taskContext);
            if (this.volume == null) {
                // The pool is chosen by free space alone. If none qualifies, spool is null, the
                // getId call below fails inside the try, and the failure is reported as a
                // volume-creation error.
                StoragePool spool = getStoragePoolHavingSpace(storageServer, lSize);
                try {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "catalog.backup|002|testvolname", new Object[0]);
                    // createVolumeName caches its result, so this log line and the create call
                    // below use the same generated name.
                    LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, "catalog_Backup_002",
                            new Object[]{createVolumeName(taskContext), storageServer.getName()});
                    // Marking the volume as new is what lets rollbackVolume destroy it if SSH
                    // setup or sharing fails later.
                    this.volume = storageServer.createVolume(createVolumeName(taskContext),0L, new String[]{spool.getId()});
                    this.isNewlyCreatedVolume = true;
                } catch (Exception e) {
                    // Any failure in this block is job-logged and rethrown as XSBException,
                    // including a failure to generate a unique name.
                    String message = "Failed to create target volume: " + e.getLocalizedMessage();
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, message, new Object[0]);
                    throw new XSBException(message, e);
                }
            }
            // Disabling synchronous writes and tagging are best effort: a failure only logs a
            // warning, and the backup continues.
            StorageVolumeUpdateParam volumeUpdateParams = new StorageVolumeUpdateParam();
            volumeUpdateParams.setSyncwrite(Boolean.valueOf(false));
            List<String> taglist = new ArrayList();
            taglist.add("spp_catalog_backup");
            volumeUpdateParams.setTags_list(taglist);
            try {
               this.volume.updateVolume(volumeUpdateParams);
            } catch (Exception e) {
                logger.info(e.getMessage(), e);
                LogUtil.jobLogWarn(logger, LogMessages.FAILED_TO_SET_SYNC_WRITE_FLAG, new Object[]{volume.getName()});
            }
        }
        // For a reused volume, createVolumeName returns the cached existing name, so this message
        // names the volume actually in use.
        LogUtil.jobLog(logger, LogUtil.LogType.SUMMARY, null, "catalog_Backup_003",
                new Object[]{createVolumeName(taskContext), storageServer.getName()});

        // Stored as REMOTE_HOST in the task context in the form user@host.
        String remoteHost = storageServer.getUserName() + "@" + storageServer.getHostAddress();
        taskContext.setProperty("REMOTE_HOST", remoteHost);

        String[] command = enablePasswordlessSshCommand(taskContext, storageServer.getPassCode(), remoteHost);

        ShellUtility.ShellCommandResult result = CommandUtils.runShellCommand(command);
        // On a non-zero exit, a volume created by this run is destroyed before null is returned; a
        // reused volume is kept.
        if (result.getExitCode() != 0) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Failed to enable password-less ssh to vsnap server",
                    new Object[] {remoteHost, result.getExitCode(), result.getError()});
            logger.info("Failed to enable password-less ssh to vsnap server (error code: " + result.getExitCode() +
                        ", output: " + result.getOutput() +
                        ", error: " + result.getError() + ")");
            rollbackVolume();
            return null;
        }

        return getMountPath();
    }

    /**
     * The script receives its arguments in this order: -p with the password, -j with the session
     * id, then the user@host target.
     */
    private static String[] enablePasswordlessSshCommand(TaskContext taskContext,
                                                         String password,
                                                         String remoteHost) {
        return new String[] {ENABLE_PASSWORDLESS_SSH_SCRIPT,
                             "-p",
                             password,
                             "-j",
                             String.valueOf(taskContext.getJobsessionContext().getSessionId()),
                             remoteHost};
    }

    /**
     * Only a volume created by this instance is removed, and repeated calls do nothing once the
     * volume is marked destroyed. Destroy failures are logged and not rethrown.
     */
    public void rollbackVolume() {
        if ((this.isNewlyCreatedVolume) && (!this.volume.isDestroyed())) {
            try {
                this.volume.destroy(false, false);
                this.volume.setDestroyed(true);
            } catch (Exception e) {
                logger.info("Failed to rollback newly created volume " + e);
            }
        }
    }

    /**
     * Looks up the previous run's volume by exact name in the server's volume list. Returns null
     * when there was no earlier record, the listing failed or the volume no longer exists, which
     * makes the caller create a new one.
     */
    private StorageVolume getExistingStorageVolume(TaskContext taskContext) {
        if (existVolumeName == null) {
            return null;
        }

        this.getVolumes();

        if (this.volumes != null) {
            for (StorageVolume vol : this.volumes) {
                // Caching the matched name here means later calls to createVolumeName return it
                // instead of generating a new one.
                if (vol.getName().equals(existVolumeName)) {
                    catalogBackupVolumeName = existVolumeName;
                    return vol;
                }
            }
        }

        return null;
    }

    /**
     * Lists volumes once per run. A failed listing leaves the cache null, so a later call tries
     * again, and volumeExists meanwhile treats every name as free.
     */
    private void getVolumes() {
        try {
            if (volumes == null) {
                volumes = storageServer.getVolumes(null);
            }
        } catch (Exception e) {
            logger.info("Failed to get volumes", e);
        }
    }

    /**
     * Must follow getPathForSnapshotOperation on the same instance, since it uses the volume and
     * swfPolicyInfo set there. A snapshot is taken only when status is true, but pruning runs
     * either way. Errors from snapshot creation and condensing are logged and swallowed.
     */
    public void performPostSnapshotOperation(TaskContext taskContext, List<SourceCatalogObject> sourceObjects, boolean status) {
        ProtectionJobHelper protectionJobHelper = ( ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        if (status) {
            try {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Create_Snapshot_Of_Volume", new Object[]{this.volume.getName()});
                createSnapshotName(taskContext);
                this.storageSnapshot = this.volume.createSnapshot(this.snapshotName, null, null, null, null);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Create_Snapshot_On_Volume", new Object[]{this.storageSnapshot.getName(),this.volume.getName()});
            } catch (Exception e) {
                logger.info(e.getMessage(), e);
            }
        }
        PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(protectionJobHelper, swfPolicyInfo.getVMCopySubPolicyName());
        int ageInDays = 0;
        int numInstances = 0;
        // Retention is either a snapshot count or an age, and the other value stays 0. E.g.
        // NUMBER_OF_SNAPSHOTS with count 7 calls condenseSnapshots(0, 7, ...), while any other
        // type with count 30 calls condenseSnapshots(30, 0, ...).
        if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
            numInstances = retentionInfo.getRetentionCount();
        } else {
            ageInDays = retentionInfo.getRetentionCount();
        }
        List<String> snapshotPrefixes = new ArrayList();
        // condenseSnapshots receives only this prefix, so the pruning is limited to snapshots
        // named with it.
        snapshotPrefixes.add("SPP_");
        try {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Condense_Snapshot_On_Volume", new Object[]{this.volume.getName()});
            this.volume.condenseSnapshots(ageInDays, numInstances, snapshotPrefixes);
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * Exports the volume over NFS and returns the mounted share path. Any exception rolls back a
     * newly created volume and yields null.
     */
    private String getMountPath() {
        try {
            StorageVolumeMounter mounter = this.volume.getVolumeMounter(volume, "nfs");

            // An existing volume is not mounted again here; only its share's host list is updated.
            if (this.isNewlyCreatedVolume) {
                mounter.mount();
            }

            // Restricts the share to this host's IPv4 addresses. An empty list is logged as an
            // error but is still passed to updateShare.
            List<String> allowedHosts = NetworkUtils.getLocalInet4Ips();
            if (allowedHosts.isEmpty()) {
                LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,"server_NetAd_Not_Found",new Object[0]);
            }
            mounter.updateShare(allowedHosts, null, null);
            java.lang.String sharePath = mounter.getMountedPath();
            return sharePath;
        } catch (Exception e) {
            rollbackVolume();
            logger.error("", e);
        }
        return null;
    }

    /**
     * Per-session local directory name, e.g. session 9001 gives /tmp/spp_9001_catalog_backup;
     * requires taskContext to be set.
     */
    public String getLocalMountPath() {
        return "/tmp/spp_" + taskContext.getSessionId() + "_catalog_backup";
    }

    /**
     * Returns the cached name if set. Otherwise it tries a name built from this host's MAC
     * address, then up to 100 random ones, and takes the first that does not clash with a listed
     * volume. It throws XSBException if all clash, and caches the chosen name in
     * catalogBackupVolumeName.
     */
    private String createVolumeName(TaskContext taskContext) {
        if (catalogBackupVolumeName != null) {
            return catalogBackupVolumeName;
        }

        this.getVolumes();
        // workFlow must be set before any name is built, because it is part of every name.
        getWorkFlow(taskContext);

        catalogBackupVolumeName = createVolumeNameWithMac();
        if (catalogBackupVolumeName != null && !volumeExists()) {
            return catalogBackupVolumeName;
        }

        for (int i = 0; i < 100; ++i) {
            catalogBackupVolumeName = createVolumeNameWithRandom();
            if (!volumeExists()) {
                return catalogBackupVolumeName;
            }
        }

        throw new XSBException("Failed to create a unique name for catalog backup volume");
    }

    /**
     * Exact, case-sensitive comparison of catalogBackupVolumeName against the cached list; a null
     * list counts as no clash.
     */
    private boolean volumeExists() {
        if (this.volumes == null) {
            return false;
        }

        for (StorageVolume vol : this.volumes) {
            if (vol.getName().equals(catalogBackupVolumeName)) {
                logger.info("Volume " + catalogBackupVolumeName + " already exists.");
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the first key in the workflow map's iteration order; with an empty map the session id
     * is used instead.
     */
    private void getWorkFlow(TaskContext taskContext) {
        StorageWorkFlowHelper swfHelper = (StorageWorkFlowHelper)taskContext.getJobsessionContext().getProperty("SWF_HELPER");
        Map<String, String> stWorkFlows = swfHelper.getStorageWorkFlows();
        Iterator iterator = stWorkFlows.keySet().iterator();
        if (iterator.hasNext()) {
            String workFlow = (String)iterator.next();
            this.workFlow = workFlow;
            return;
        }
        this.workFlow = taskContext.getSessionId().toString();
    }

    /**
     * Returns null when no usable interface exists or the address packs to 0, which sends
     * createVolumeName to the random fallback.
     */
    private String createVolumeNameWithMac() {
        byte[] mac = getMacAddress();
        if (mac == null) {
            return null;
        }

        long macValue = getMacAsLong(mac);
        if (macValue == 0) {
            return null;
        }

        return createVolumeName(macValue);
    }

    /**
     * Picks the first interface that is up, is not loopback and reports a hardware address. A
     * SocketException from the enumeration or the checks results in null.
     */
    private byte[] getMacAddress() {
        try {
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while (networks.hasMoreElements()) {
                NetworkInterface network = networks.nextElement();
                if (network.isLoopback() || !network.isUp()) {
                    continue;
                }

                byte[] mac = network.getHardwareAddress();
                if (mac != null) {
                    return mac;
                }
            }
        } catch (SocketException ex) {
            // do nothing
        }

        return null;
    }

    /**
     * Packs the bytes big-endian into a long, e.g. {0x01, 0x02} gives 0x0102 = 258. Masking with
     * 0xFF stops negative bytes from sign-extending, and a six-byte address fits in the low 48
     * bits.
     */
    private long getMacAsLong(byte[] mac) {
        long result = 0;
        for (byte b : mac) {
            result <<= 8;
            result += b & 0xFF;
        }
        return result;
    }

    /**
     * Masks to the low 48 bits, the same range as a six-byte address value, so the result is never
     * negative.
     */
    private String createVolumeNameWithRandom() {
        return createVolumeName(new Random().nextLong() & 0xFFFFFFFFFFFFL);
    }

    /**
     * e.g. workFlow "1005" and value 258 give "spp_1005_258_catalog_backup".
     */
    private String createVolumeName(long param) {
        return "spp_" + workFlow + "_" + param + "_catalog_backup";
    }

    /**
     * Uses the first workflow key as the sub-policy id and its mapped value as the name, or empty
     * strings when the map is empty. The volume id passed along ties the snapshot name to the
     * volume being snapshotted.
     */
    private void createSnapshotName(TaskContext taskContext) {
        StorageWorkFlowHelper swfHelper = (StorageWorkFlowHelper)taskContext.getJobsessionContext().getProperty("SWF_HELPER");
        Map<String, String> stWorkFlows = swfHelper.getStorageWorkFlows();
        String subPolicyId = "";String subPolicyName = "";
        Iterator iterator = stWorkFlows.keySet().iterator();
        if (iterator.hasNext()) {
            String workFlow = (String)iterator.next();
            subPolicyId = workFlow;
            subPolicyName = stWorkFlows.get(subPolicyId);
        }
        String volumeId = this.volume.getId();
        this.snapshotName = ProtectionServiceProviderUtils.getCatalogBackupSnapshotName("SPP", taskContext.getSessionId(), subPolicyId, volumeId, subPolicyName);
    }

    /**
     * Has no effect.
     */
    public void doneSnapshotOperation() {
    }

    /**
     * Sums the reported sizes, counting null as 0, so an empty list gives 0. The total is logged
     * and passed on to server and pool selection.
     */
    private long getBackupSize(List<SourceCatalogObject> sourceObjects) {
        long lSize = 0L;
        for (SourceCatalogObject src : sourceObjects) {
            lSize += (src.getSize() != null ? src.getSize().longValue() : 0L);
        }
        return lSize;
    }

    /**
     * Same summing as getBackupSize, but over maximum sizes.
     */
    private long getBackupMaxSize(List<SourceCatalogObject> sourceObjects) {
        long lSize = 0L;
        for (SourceCatalogObject src : sourceObjects) {
            lSize += (src.getMaxSize() != null ? src.getMaxSize().longValue() : 0L);
        }
        return lSize;
    }

    /**
     * Also stores jobHelper and swfPolicyInfo in fields as a side effect. The site id is the
     * resource id of the copy sub-policy's destination target.
     */
    private String getSiteIdFromJob() {
        jobHelper = ((ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER"));

        swfPolicyInfo = (SWFPolicyInfo)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        String subPolicyType = "VMCOPY";

        Map<String, Object> destinationTarget = this.jobHelper.getDestinationTarget(subPolicyName);
        return this.jobHelper.getResourceId(destinationTarget);
    }

    /**
     * Reloads the same job helper and policy info, then returns the copy sub-policy's destination
     * options, which may carry a useEncryption flag.
     */
    private Map<String, Object> getDestinationOptionsFromJob() {
        jobHelper = ((ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER"));

        swfPolicyInfo = (SWFPolicyInfo)this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        String subPolicyType = "VMCOPY";
        return this.jobHelper.getDestinationOptions(subPolicyName);
    }

    /**
     * The previous server is reused only when the stored site id matches the current one
     * case-insensitively. The previous volume name is kept either way, so after a site change
     * getExistingStorageVolume looks for it on the newly chosen server.
     */
    private void getInfoFromJob(long lSize, List backupInfoList) {

        siteId = getSiteIdFromJob();

        Map<String, Object> destinationOptions =  getDestinationOptionsFromJob();

        if ((backupInfoList != null) && (backupInfoList.size() > 0))
        {
            CatalogBackupInfo backupInfo = (CatalogBackupInfo)backupInfoList.get(0);
            String siteIdFromCatalog = backupInfo.getSiteId();
            if (siteId.equalsIgnoreCase(siteIdFromCatalog)) {
                storageServer = getMatchingStorageServer(siteId, String.valueOf(backupInfo.getNodeId()));
            }

            this.existVolumeName = backupInfo.getVolumeName();
            logger.info("Volume name from previous catalog backup: " + this.existVolumeName);
        }
        // With no reusable server, a fresh one is picked. A useEncryption value of true limits the
        // search to servers whose pools all have encryption enabled.
        if (storageServer == null) {
            boolean useEncryption = false;
            if ((destinationOptions != null) && (destinationOptions.get("useEncryption") != null)) {
                useEncryption = ((Boolean)destinationOptions.get("useEncryption")).booleanValue();
            }
            storageServer = findStorageServer(siteId, useEncryption, lSize);
        }
        else {
             // storage is loaded here only for a reused server, because findStorageServer sets it
             // itself for a new one.
             storage = getStorageForid(storageServer.getStorageId());
        }
        if (storageServer != null) {
            storageServer.getName();
            logger.info("found storage Server  :" + storageServer.getName() + " ::" + storageServer.getId());
        }
        else {
            logger.info("Failed to find storage server for site  :" + siteId);
            throw new XSBException("Failed to find storage server for site  :" + siteId);
        }

    }

    /**
     * Picks the pool with the most free space among those where isValidSppPool is true; on a tie
     * the earlier pool is kept. Returns null when no pool qualifies or the pool list cannot be
     * read. sizeReq does not affect the choice.
     */
    protected StoragePool getStoragePoolHavingSpace(StorageServer server, long sizeReq)
    {
        StoragePool selectedPool = null;
        try {
            StoragePool[] sgPools = server.getStoragePools();
            for (StoragePool  sg : sgPools) {
                if (sg.isValidSppPool()) {
                    double currFreeSpace = sg.getFreeSpace();
                    if (selectedPool == null) {
                        selectedPool = sg;
                    }
                    else {
                        double selectedOne = selectedPool.getFreeSpace();
                        if (selectedOne < currFreeSpace) {
                            selectedPool = sg;
                        }
                    }
                }
            }
        } catch (StorageConnectionException e) {
            logger.info(e.getMessage(), e);
        } catch (StoragePoolGetException e) {
            logger.info(e.getMessage(), e);
        }
        return selectedPool;
    }

    /**
     * Returns the first server of the fixed storage type whose site id and storage id both match
     * case-insensitively. Otherwise it logs a load failure and returns null; the session is closed
     * in every case.
     */
    protected StorageServer getMatchingStorageServer(String siteId, String storageId)
    {
        String subPolicySubType="Vsnap";

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        this.session = this.storageSessionFactory.getStorageSession(userContext);

        logger.info("Previous backup was run using   storageserver  "+ storageId  + " associated with  site "+siteId);

        try
        {
            List<StorageServer> servers = this.session.getServersByStorageType(subPolicySubType);
            for (StorageServer server : servers)
            {
                if (!server.getSiteId().equalsIgnoreCase(siteId)) {
                    logger.info("Ignoring server " + server.getStorageId());
                    continue;
                }
                if (!server.getStorageId().equalsIgnoreCase(storageId)) {
                    logger.info("Ignoring server " + server.getStorageId());
                    continue;
                }

                    return server;
            }
        }
        catch (RetrievalFailedException e)
        {
            // Retrieval failures are job-logged here, then the load-failure message below is
            // logged as well before null is returned.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "storage_Exception", new Object[] { e.getMessage() });
        }
        finally
        {
            this.session.close();
        }
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "storage_Server_Load_Fail", new Object[] { storageId, siteId });

        return null;
    }

    /**
     * Fetches the storage object by id with a short-lived session; lookup failures are job-logged
     * and give null.
     */
    protected Storage getStorageForid(String storageid)
    {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        this.session = this.storageSessionFactory.getStorageSession(userContext);
        try
        {
            return this.session.getStorage(storageid);
        }
        catch (RetrievalFailedException|StorageNotFoundException e)
        {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "storage_Exception", new Object[] { e.getMessage() });
        }
        finally
        {
            this.session.close();
        }
        return null;
    }

    /**
     * Scans servers of the fixed storage type on the site, skipping the one named localhost and,
     * when ignoreUnencrypted is true, any with an unencrypted pool. It keeps the server with the
     * greatest summed free space. The comparison is strict and starts at 0, so a server reporting
     * 0 free bytes is never chosen, and on a tie the first wins. It sets storageServer and storage
     * as side effects and returns the field, which keeps its earlier value if nothing matched.
     */
    protected StorageServer findStorageServer(String site, boolean ignoreUnencrypted, long sizeReq)
    {
        String subPolicySubType="Vsnap";
        long maxfreespace = 0L;
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        this.session = this.storageSessionFactory.getStorageSession(userContext);

        logger.info("Finding storageserver of type " + subPolicySubType + " for site " + site);

        boolean skippedLocalVSnap = false;
        try
        {
            List<StorageServer> servers = this.session.getServersByStorageType(subPolicySubType);
            String storageId = null;
            for (StorageServer server : servers)
            {
                if (!server.getSiteId().equalsIgnoreCase(site)) {
                    logger.info("Ignoring server " + server.getStorageId());
                    continue;
                }
                if (server.getName().equalsIgnoreCase(LOCAL_VSNAP)) {
                    logger.info("Ignoring server " + server.getName());
                    skippedLocalVSnap = true;
                    continue;
                }
                if (ignoreUnencrypted)
                {
                    StoragePool[] storagePools = getStoragePools(server);
                    if (!supportEncryption(storagePools)) {
                        logger.info("Ignoring server " + server.getStorageId() + ", unencrypted");
                        continue;
                    }
                }
                logger.info("Getting freespace for  server " + server.getStorageId());
                long freespace = getFreespace(server);
                if (freespace > maxfreespace) {
                    maxfreespace = freespace;
                    storageId = server.getStorageId();
                    this.storageServer = server;
                    logger.info("Setting server to " + server.getStorageId());
                }
            }
            // Logs one of three outcomes: a chosen server, only localhost found on the site, or no
            // match at all.
            if (storageId != null)
            {
                storage = this.session.getStorage(storageId);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "protection_Storage_Server", new Object[] { storage.getName() });
            }
            else if (skippedLocalVSnap)
            {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "protection_Not_Supported", new Object[] { LOCAL_VSNAP });
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "storage_Server_Match_Fail", new Object[0]);
            }
        } catch (RetrievalFailedException|StorageNotFoundException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "storage_Exception", new Object[] { e.getMessage() });
        } finally {
            this.session.close();
        }
        return this.storageServer;
    }

    /**
     * Never returns null: a failed read is logged and replaced by an empty array, which
     * supportEncryption treats as encrypted.
     */
    protected StoragePool[] getStoragePools(StorageServer server)
    {
        StoragePool[] storagePools = null;
        try
        {
            storagePools = server.getStoragePools();
        } catch (StoragePoolGetException|StorageConnectionException e) {
            logger.error("Unable to get storagePools for " + server.getName());
        }
        if (storagePools == null) {
            storagePools = new StoragePool[0];
        }
        return storagePools;
    }

    /**
     * True only if every pool has encryption enabled. An empty array returns true. A missing
     * "enabled" counts as unencrypted, and each pool must be a CommonStorageManagementPool.
     */
    protected boolean supportEncryption(StoragePool[] storagePools)
    {
        for (StoragePool pool : storagePools)
        {
            CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool)pool;
            StorageManagementPool mgmtPoolObject = (StorageManagementPool)mgmtPool.getManagementPoolObject();
            // Boolean.TRUE.equals admits only an actual Boolean true, so a string "true" fails
            // this check.
            if ((mgmtPoolObject.getEncryption() == null) || (!Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled")))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the free space of all pools, whether isValidSppPool is true or not. On a read error,
     * the partial total gathered so far is returned.
     */
    protected long getFreespace(StorageServer server)
    {
        long freespace = 0L;
        try
        {
            for (StoragePool pool : server.getStoragePools())
            {
                freespace += pool.getFreeSpace();
            }
        } catch (StoragePoolGetException|StorageConnectionException e) {
            logger.error("Unable to get storagePools for " + server.getName());
        }
        return freespace;
    }

    /**
     * Unlike getFreespace, counts only pools where isValidSppPool is true, so the two totals can
     * cover different pools.
     */
    protected long getTotalSize(StorageServer server)
    {
        long totalspace = 0L;
        try
        {
            for (StoragePool pool : server.getStoragePools())
            {
                if (pool.isValidSppPool()) {
                    totalspace += pool.getSize();
                }
            }
        } catch (StoragePoolGetException|StorageConnectionException e) {
            logger.error("Unable to get storagePools for " + server.getName());
        }
        return totalspace;
    }

    /**
     * True when any single qualifying pool has strictly more free space than requiredSize. Space
     * is not summed across pools, and a read error gives false.
     */
    protected boolean isFreeSpaceAvailable(StorageServer server, long requiredSize) {
        try
        {
            for (StoragePool pool : server.getStoragePools())
            {
                if ((pool.isValidSppPool()) && (pool.getFreeSpace() > requiredSize)) {
                    return true;
                }
            }
            return false;
        } catch (StoragePoolGetException|StorageConnectionException e) {
            logger.error("Unable to get storagePools for " + server.getName());
        }
        return false;
    }

    /**
     * Checks the storageServer field. When free bytes fall below the GB minimum or the free
     * percentage falls below the error level, it clears storageServer and throws
     * StorageQuotaExceeded. If both limits are crossed, the percentage message is used. A
     * percentage below the warning level only logs a warning.
     */
    protected void checkStorageQuotas(StorageServer server)
    {
        String serverName = storageServer.getName();
        long freeSpace = getFreespace(storageServer);
        long totalSize = getTotalSize(storageServer);

        // The long literals make the product 64-bit, e.g. a 10 GB minimum becomes 10737418240
        // bytes without int overflow.
        long minFreeSpaceGB = minimumRequiredFreeSpaceGB * 1024L * 1024L * 1024L;

        // e.g. 50 GB free of 200 GB gives 25. If totalSize is 0, the division yields NaN or
        // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int percentFree = (int)((double) freeSpace / totalSize * 100.0D);

        if ((freeSpace < minFreeSpaceGB) || (percentFree < freeSpaceErrorPercentage)) {
            this.storageServer = null;
            if (percentFree < freeSpaceErrorPercentage) {
                throw new StorageQuotaExceeded("Storage Controller " + serverName + " - Space quota exceeded. Free space " +
                        percentFree + "% < " + freeSpaceErrorPercentage + "%");
            }

            throw new StorageQuotaExceeded("Storage Controller " + serverName +
                    " - Space quota exceeded. Free space " +
                    ByteConversionUtil.byteToSize(freeSpace, 0) + " < " +
                    minimumRequiredFreeSpaceGB + "GB.");
        }

        if (percentFree < freeSpaceWarnPercentage) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "STORAGE_CONTROLLER_FREE_SPACE_LESS_RECOMMENDED",
                    new Object[] { storageServer.getName(),
                                   percentFree,
                                   freeSpaceWarnPercentage });
        }
    }

    public Storage getStorage() {
        return storage;
    }

    public StorageServer getStorageServer() {
        return storageServer;
    }

    public StorageVolume getVolume() {
        return volume;
    }

    public StorageSnapshot getStorageSnapshot() {
        return storageSnapshot;
    }

    /**
     * Reads the GB error threshold preference. A failed read or non-Integer value is logged, and
     * when no value results, the field's current value is returned, 0 on a fresh instance.
     */
    private Integer getTargetFreeSpaceErrorGB() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                         .getValue("pref.protection.protectionprovider.targetfreespaceerrorgb");
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        if (value != null) {
            return value;
        }

        return minimumRequiredFreeSpaceGB;
    }

    /**
     * Same fallback as getTargetFreeSpaceErrorGB, for the warning percentage that
     * checkStorageQuotas only logs against.
     */
    private Integer getTargetFreeSpaceWarningPercentage() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                         .getValue("pref.protection.protectionprovider.targetfreespacewarnpercentage");
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        if (value != null) {
            return value;
        }

        return freeSpaceWarnPercentage;
    }

    /**
     * Same fallback again, for the error percentage that checkStorageQuotas treats as a hard
     * limit.
     */
    private Integer getTargetFreeSpaceErrorPercentage() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                         .getValue("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        if (value != null) {
            return value;
        }

        return freeSpaceErrorPercentage;
    }
}

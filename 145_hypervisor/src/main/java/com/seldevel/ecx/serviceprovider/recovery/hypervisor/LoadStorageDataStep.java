/*
 * Resolves, for a hypervisor recovery job, the storage objects each recovery snapshot depends on
 * and records them in the shared StorageContext and on the snapshot targets. run binds the job
 * contexts and then calls four loaders in a fixed order: storage systems and servers per target,
 * then volume and snapshot per unmounted snapshot, then protocol network interfaces and iSCSI
 * targets per server, and finally clone volumes of mounted snapshots. A problem with one snapshot
 * usually marks that snapshot dependency-failed on the HypervisorJobContext so other snapshots
 * continue. Connection or lookup failures for a server's interfaces or storage hosts throw
 * HypervisorJobException instead. Two instance maps cache cloud partner ids and provider info so a
 * partner is added to a server once per provider and partner type during the step.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTargetGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.CloudProviderUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean its own instance, so hjc, sc, stepLogger and the
 * two cloud caches set or filled during run belong to a single step run.
 */
@Component("RECOVERY_HYPERVISOR_loadNetAppDataStep")
@Scope("prototype")
public class LoadStorageDataStep extends HypervisorJobStep
{
    private static final Logger logger = LoggerFactory.getLogger(LoadStorageDataStep.class);
    @Autowired
    private StorageSessionFactory storageSessionFactory;
    @Autowired
    private JobObserverHandler jobObserverHandler;
    @Autowired
    protected AuthService authService;
    @Autowired
    private CloudProviderUtil cloudProviderUtil;
    /**
     * Assigned at the start of run; every helper except the static getStorageHostForHost reads it,
     * so helpers must not be called before run sets it.
     */
    protected HypervisorJobContext hjc;
    /**
     * StorageContext of the job session, shared with later steps; everything loaded here is
     * registered in it by key.
     */
    protected StorageContext sc;
    private StepLogger stepLogger;
    /**
     * Nested cache: storage server key, then cloud provider id, then cloud partner type, mapping
     * to the partner id returned by server.addCloudPartner.
     */
    private final Map<String, Map<String, Map<String, String>>> serverCloudProviderTypeCloudPartner = new HashMap();
    /**
     * Cloud provider id, then partner type, mapping to the provider info fetched in
     * addOrUpdateCloudPartner; read only for detail logging in getSnapshotCopies, and not keyed by
     * server.
     */
    private final Map<String, Map<String, CloudProviderUtil.CloudProviderInfo>> cloudProviderTypeInfo = new HashMap<>();

    /**
     * Property recovery.connecttostoragebyhostname, default false; when true every network
     * interface found is wrapped in ConnectByHostStorageNetInterface together with the snapshot
     * target's storage.
     */
    @Autowired
    @Value("${recovery.connecttostoragebyhostname:false}")
    private Boolean connectToStorageByHostname;

    /**
     * Step id handed to the StepLoggerFactory in run when the step logger is created.
     */
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_LOADNETAPPDATA;
    }

    /**
     * Loads the storage system and storage server of one target, registers both in sc and attaches
     * them to the target. Returns true on success; returns false after logging for
     * RetrievalFailedException, StorageConnectionException and StorageNotFoundException, while any
     * other exception propagates to the caller. Needs sc to already hold the session set by
     * getStorage().
     */
    protected boolean getStorage(RecoveryPoint.Snapshot.Target target, RecoveryPoint.Snapshot.Type snapshotType) {
        String storageName = null;
        try
        {
            StorageSession storageSession = this.sc.getStorageSession();
            String storageId = target.getStorageId();
            // Set to the id first so that if storageSession.getStorage fails, the error messages
            // still name the storage by its id.
            storageName = storageId;
            Storage storage = storageSession.getStorage(storageId);
            storageName = storage.getName();
            this.sc.addStorage(storage);
            String identityUrl = Util.getStorageIdentityUrl(this.hjc, this.authService, storageId);

            String sshIdentityUrl = null;
            // The SSH identity URL is optional: any exception from the lookup is ignored and the
            // value stays null.
            try {
                sshIdentityUrl = Util.getStorageSshIdentityUrlForCifs(this.hjc, this.authService, storageId);
            }
            catch (Exception ex)
            {
            }
            // Only the first identity URL seen for a storage key is kept; later targets on the
            // same storage do not replace it.
            if (this.sc.getStorageIdentityUrl(storage.getKey()) == null) {
                this.sc.addStorageIdentityUrl(storage.getKey(), identityUrl);
            }
            if (this.sc.getStorageSshIdentityUrl(storage.getKey()) == null) {
                this.sc.addStorageSshIdentityUrl(storage.getKey(), sshIdentityUrl);
            }
            String serverId = target.getStorageServerId();
            StorageServer server = storageSession.getStorageServer(storageId, serverId);
            this.sc.addStorageServer(server);
            // VMFS snapshots need the iSCSI service and NFS snapshots need the NFS service unless
            // the server's storage type is "sp"; other snapshot types pass with no service check.
            // The NFS error is built with null storage and server, unlike the VMFS one.
            if (snapshotType == RecoveryPoint.Snapshot.Type.VMFS) {
                if (!server.isIscsiServiceEnabled())
                    throw new StorageNotFoundException(storage, server, "iSCSI service is not started for server " + server.getName(), null);
            }
            else if ((snapshotType == RecoveryPoint.Snapshot.Type.NFS) && (!server.isNfsServiceEnabled()) && (!server.getStorageType().equals("sp"))) {
                throw new StorageNotFoundException(null, null, "NFS service is not started for server " + server.getName(), null);
            }

            // The target only gets its storage and server after the service checks pass, but sc
            // already holds both, so a rejected target still leaves its storage and server
            // registered.
            target.setStorage(storage);
            target.setStorageServer(server);
            String targetServerId = target.getTargetStorageServerId();
            // The optional target storage server is looked up under the same storage id as the
            // source server and is registered the same way.
            if (targetServerId != null) {
                StorageServer targetServer = storageSession.getStorageServer(storageId, targetServerId);
                this.sc.addStorageServer(targetServer);
                target.setTargetStorageServer(targetServer);
            }
            return true;
        }
        catch (RetrievalFailedException e) {
            // RetrievalFailedException is only logged; the other two handlers also copy the error
            // into every VM's resource summary through catchErrorMessageDuringCleanup.
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { storageName, e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { storageName }).error().exception(e).toLog();
        }
        catch (StorageConnectionException e) {
            catchErrorMessageDuringCleanup(e);
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { storageName, e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { storageName }).error().exception(e).toLog();
        }
        catch (StorageNotFoundException e) {
            catchErrorMessageDuringCleanup(e);
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { storageName, e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETNETAPP, new Object[] { storageName }).error().exception(e).toLog();
        }
        return false;
    }

    /**
     * Writes the exception text into the resource summary of every VM of the job. When the cause
     * has a message the text becomes, for example, "Error = read failed CAUSED BY timeout";
     * otherwise it is "Error = read failed".
     */
    private void catchErrorMessageDuringCleanup(Exception e)
    {
        for (VM vm : this.hjc.getVMs())
            initializeObserverAndSetProperty(Long.toString(this.hjc.getSessionId()), this.hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, "Error = " + (e.getCause() != null && e.getCause().getLocalizedMessage() != null ? e.getLocalizedMessage() + " CAUSED BY " + e.getCause().getLocalizedMessage() : e.getLocalizedMessage()));
    }

    /**
     * Opens the storage session for the job's user and stores it in sc first, because
     * getStorage(target, type) reads the session from sc. A snapshot missing either its target or
     * its mount has all possible targets checked; a snapshot that has both only has its chosen
     * target checked.
     */
    private void getStorage()
    {
        this.stepLogger.getMessage(LogMessages.INFO_LOADING_NA_SERVERS, new Object[0]).toLog().toStatus();
        StorageSession storageSession = this.storageSessionFactory.getStorageSession(this.hjc.getUserId());
        this.sc.setStorageSession(storageSession);
        for (RecoveryPoint.Snapshot snapshot : this.hjc.getSnapshots())
            if ((snapshot.getTarget() == null) || (snapshot.getMounted() == null))
            {
                // Replaces the snapshot's possible targets with the ones whose storage loaded, so
                // getSnapshotCopy later tries only those. Example: three candidates with the
                // second failing leaves a list of two in the original order.
                List possibleTargets = new ArrayList();

                for (RecoveryPoint.Snapshot.Target target : snapshot.getPossibleTargets()) {
                    if (getStorage(target, snapshot.getType()))
                        possibleTargets.add(target);
                }
                snapshot.setPossibleTargets(possibleTargets);

                // No usable candidate marks the snapshot dependency-failed; the loop goes on with
                // the other snapshots.
                if (possibleTargets.isEmpty()) {
                    LogUtil.jobLogError(logger, LogMessages.ERROR_NO_POSSIBLE_SNAPSHOT, new Object[] { snapshot.getVolumeName() });
                    this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException());
                }
            }
            else
            {
                // Already targeted and mounted: a failure here also marks the snapshot
                // dependency-failed rather than trying other targets.
                RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
                if (!getStorage(target, snapshot.getType())) {
                    LogUtil.jobLogError(logger, LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT, new Object[] { target.getName(), snapshot.getVolumeName() });
                    this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException());
                }
            }
    }

    /**
     * Walks snapshots grouped by storage server key, fetches the server's interfaces once and
     * registers each under every protocol it reports, so one interface can land in several lists.
     * Then checks that NFS snapshots have an NFS interface and VMFS snapshots an iSCSI or FC one,
     * marking failures dependency-failed, and finally loads the server's iSCSI targets. Relies on
     * targets having storage and volumes loaded by the earlier loaders.
     */
    private void getNetworkInterfaces()
    {
        this.stepLogger.getMessage(LogMessages.INFO_LOADING_NA_NETWORKS, new Object[0]).toLog().toStatus();
        Map<String, List<RecoveryPoint.Snapshot>> snapshots = this.hjc.getStorageServerSnapshots();
        for (Map.Entry<String, List<RecoveryPoint.Snapshot>> serverSnapshots : snapshots.entrySet()) {
            StorageServer server = this.sc.getStorageServer(serverSnapshots.getKey());
            StorageNetInterface[] nis = getNetInterfaces(server);
            for (RecoveryPoint.Snapshot snapshot : serverSnapshots.getValue()) {
                RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
                // The server's interfaces are added again for every snapshot on that server, each
                // time wrapped with that snapshot's storage when hostname mode is on.
                for (StorageNetInterface storageNetInterface : nis) {
                    StorageNetInterface ni = storageNetInterface;

                    if (connectToStorageByHostname)
                        ni = new ConnectByHostStorageNetInterface(target.getStorage(this.sc), ni);
                    if (ni.isNfs())
                        this.sc.addStorageNfsNetInterface(server.getKey(), ni);
                    if (ni.isIscsi())
                        this.sc.addStorageIscsiNetInterface(server.getKey(), ni);
                    if (ni.isFc())
                        this.sc.addStorageFcNetInterface(server.getKey(), ni);
                    if (ni.isCifs())
                        this.sc.addStorageCifsNetInterface(server.getKey(), ni);
                }
                // The lookup goes through the target, so the check uses the interfaces just
                // registered for the target's server.
                if ((snapshot.isNfs()) && (target.getStorageNfsNetInterfaces(this.sc).isEmpty())) {
                    Storage storage = target.getStorage(this.sc);
                    StorageVolume volume = target.getStorageVolume(this.sc);
                    LogUtil.jobLogError(logger, LogMessages.ERROR_NO_NFS_INTERFACE, new Object[] { storage.getName(), server.getName(), volume.getName(), target.getName() });
                    this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException());
                }
                // Skips the iSCSI check for non-VMFS snapshots and for VMFS snapshots that have
                // either an iSCSI or an FC interface; FC alone is enough.
                if ((!snapshot.isVmfs()) || (target.getStorageIscsiNetInterface(this.sc) != null) || (target.getStorageFcNetInterface(this.sc) != null)) continue;
                Storage storage = target.getStorage(this.sc);
                StorageVolume volume = target.getStorageVolume(this.sc);
                LogUtil.jobLogError(logger, LogMessages.ERROR_NO_ISCSI_INTERFACE, new Object[] { storage.getName(), server.getName(), volume.getName(), target.getName() });
                this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException());
            }

            // iSCSI targets are loaded once per server, after all its snapshots have been checked.
            getIscsiTargets(server);
        }
    }

    /**
     * Unlike the per-snapshot loaders, failures here are fatal: both handlers log and throw
     * HypervisorJobException, which ends getNetworkInterfaces and, unless best-effort cleanup is
     * on, the step.
     */
    private StorageNetInterface[] getNetInterfaces(StorageServer server)
    {
        String netappName = server != null ? server.getName() : "Unknown";
        try {
            return server.getNetInterfaces();
        }
        catch (StorageConnectionException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { netappName, e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        }
        catch (StorageNetInterfaceGetException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { netappName, e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETNETINTERFACES, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        }
    }

    /**
     * Registers the server's iSCSI targets in sc under the server key. A null array adds nothing,
     * and connection or lookup failures are only logged as warnings, so the step continues without
     * iSCSI targets for that server.
     */
    private void getIscsiTargets(StorageServer server)
    {
        try
        {
            StorageIscsiTarget[] targets = server.getIscsiTargets();
            if (targets == null) {
                return;
            }
            for (StorageIscsiTarget target : targets) {
                this.sc.addIscsiTarget(server.getKey(), target);
            }
        }
        catch (StorageConnectionException e)
        {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { server.getName(), e.getClass().getSimpleName() }).warning().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { e.getStorageName() }).warning().exception(e).toLog();
        }
        catch (StorageTargetGetException e)
        {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { server.getName(), e.getClass().getSimpleName() }).warning().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETNETINTERFACES, new Object[] { e.getStorageName() }).warning().exception(e).toLog();
        }
    }

    /**
     * Loads a snapshot copy for each unmounted snapshot that is not already dependency-failed and
     * returns how many snapshots were loaded, counted per recovery point. Returns 0 without
     * logging when the job is ending or there are no unmounted snapshots. Example: one loaded
     * snapshot key appearing in two recovery points adds 2, because the count grows for every
     * matching snapshot in every recovery point.
     */
    private int getSnapshotCopies()
    {
        int volumes = 0;
        List snapshots = this.hjc.getUnmountedSnapshots();
        if ((this.hjc.isEnding()) || (snapshots.isEmpty())) {
            return volumes;
        }
        this.stepLogger.getMessage(LogMessages.INFO_LOADING_NA_SNAP_COPY, new Object[0]).toLog().toStatus();
        // Holds the keys of snapshots whose copy loaded; the logging pass below matches recovery
        // point snapshots against it by key.
        Set loadedSnapshots = new HashSet();
        for (RecoveryPoint.Snapshot snapshot : this.hjc.getUnmountedSnapshots()) {
            if (this.hjc.isDependencyFailed(snapshot))
                continue;
            if (getSnapshotCopy(snapshot))
            {
                loadedSnapshots.add(snapshot.getKey());
            }

        }

        for (RecoveryPoint rp : this.hjc.getRecoveryPoints())
        {
            boolean isLoaded = false;
            // First pass only decides whether this recovery point has any loaded snapshot, so its
            // header is logged once and only when needed.
            for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
                if (loadedSnapshots.contains(snapshot.getKey()))
                {
                    isLoaded = true;
                    break;
                }
            if (isLoaded)
            {
                if (rp.getProtectionTime() != null)
                {
                    // The protection time is an epoch value converted to text by Util; recovery
                    // points without one get the header without a time.
                    LogUtil.jobLogDetail(logger, LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS_TIME, new Object[] { rp.getUuid(), Util.getEpochTimeToString(rp.getProtectionTime().longValue()) });
                }
                else
                {
                    LogUtil.jobLogDetail(logger, LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS, new Object[] { rp.getUuid() });
                }
                for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
                    if (loadedSnapshots.contains(snapshot.getKey()))
                    {
                        RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
                        // Null when the target has no cloud provider or addOrUpdateCloudPartner
                        // returned early because the job was ending; then the cloud detail line is
                        // skipped.
                        Map cloudTypeInfo = this.cloudProviderTypeInfo.get(target.getCloudProviderId());
                        CloudProviderUtil.CloudProviderInfo cloudInfo = cloudTypeInfo != null ? (CloudProviderUtil.CloudProviderInfo)cloudTypeInfo.get(target.getCloudPartnerType()) : null;
                        Storage storage = target.getStorage(this.sc);
                        LogUtil.jobLogDetail(logger, LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS_DETAIL_MSG, new Object[] { target.getName(), target.getVolumeName(), target.getCopyTypeStr(), storage.getName(), target.getStorageId() });
                        if (cloudInfo != null) {
                            LogUtil.jobLogDetail(logger, LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS_DETAIL_CLOUD, new Object[] { cloudInfo.getName(), cloudInfo.getStorageCloudPartnerInfo().getBucket(), cloudInfo.getId(), cloudInfo.getStorageCloudPartnerInfo().getPartner_type() });
                        }
                        ++volumes;
                    }
            }
        }

        return volumes;
    }

    /**
     * Tries the possible targets in order and stops at the first whose copy loads; that target
     * becomes the snapshot's target. If none loads, the error is logged and the snapshot is marked
     * dependency-failed only while the job is not ending.
     */
    private boolean getSnapshotCopy(RecoveryPoint.Snapshot snapshot)
    {
        for (RecoveryPoint.Snapshot.Target target : snapshot.getPossibleTargets())
        {
            if (getSnapshotCopy(target))
            {
                StorageSnapshot storageSnapshot = target.getStorageSnapshot(this.sc);
                // A creation time already on the snapshot is kept; it is filled from the storage
                // snapshot only when missing and when a storage snapshot was loaded.
                if ((snapshot.getCreationTime() == null) && (storageSnapshot != null)) {
                    snapshot.setCreationTime(storageSnapshot.getCreationTime().getTime());
                }
                snapshot.setTarget(target);
                return true;
            }
        }
        LogUtil.jobLogError(logger, LogMessages.ERROR_NO_POSSIBLE_SNAPSHOT, new Object[] { snapshot.getVolumeName() });
        if (!this.hjc.isEnding()) {
            this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException());
        }
        return false;
    }

    /**
     * Loads the volume and snapshot named by one target and registers them in sc and on the
     * target. Returns false at once when a non-temporary target has neither a prefix nor a
     * snapshot id, for example prefix null and id "". On success connectStorage is set true; on
     * failure it is set false only for connection errors.
     */
    private boolean getSnapshotCopy(RecoveryPoint.Snapshot.Target target)
    {
        String volumeName = target.getVolumeName();
        String snapshotId = target.getSnapshotId();
        String type = target.getCopyTypeStr();
        // Stays true for every failure except StorageConnectionException, so only a connection
        // problem marks the target as not connectable.
        boolean isConnectStorage = true;
        try {
            String snapPrefix = target.getPrefix();
            if ((!target.isTemporary()) && (snapPrefix == null) && ((snapshotId == null) || (snapshotId.isEmpty())))
            {
                return false;
            }
            // Must run before the volume parameters are built, because it replaces the target's
            // cloud partner id with the id registered on the server, which is read right below.
            addOrUpdateCloudPartner(target);

            StorageServer server = target.getStorageServer(this.sc);

            StorageServer targetServer = target.getTargetStorageServer(this.sc);

            StorageVolumeParams param = new StorageVolumeParams();
            param.setVolumeType(target.getStorageVolumeType());
            param.setCloudPartnerId(target.getCloudPartnerId());
            param.setPartnerType(target.getCloudPartnerType());

            StorageVolume volume = null;
            try
            {
                // When this lookup fails and a target server exists, the exception is dropped and
                // volume stays null, which sends control to the target-server branch below.
                volume = server.getVolume(target.getVolumeId(), param);
            }
            catch (Exception e)
            {
                // Without a target server there is no other place to look the snapshot up
                if (targetServer == null) {
                    throw e;
                }
            }
            StorageSnapshot snapshot = null;
            if (volume != null) {
                volumeName = volume.getName();
                if (snapPrefix != null)
                {
                    snapshot = findSnapshotForPrefix(target, volume);
                    // A prefix search that finds nothing fails the target only when there is no
                    // snapshot id; with an id, the id lookup below decides.
                    if ((snapshotId == null) && (snapshot == null)) {
                        return false;
                    }
                    if (snapshot != null) {
                        target.setStorageSnapshotKey(snapshot.getKey());
                    }
                }

                // An id lookup replaces any prefix result; checkStatus can throw, and that is
                // handled by the storage handlers below.
                if ((snapshotId != null) && (!snapshotId.isEmpty())) {
                    snapshot = volume.getSnapshot(snapshotId);
                    snapshot.checkStatus();
                }

                // The volume is registered, and the target's volume name updated, only when the
                // volume was found on the source server.
                this.sc.addStorageVolume(volume);
                target.setStorageVolume(volume);
                target.setVolumeName(volume.getName());
            }
            else
            {
                // Fallback when the source server gave no volume: the snapshot is taken from the
                // target server by id alone, with no volume registered.
                snapshot = targetServer.getSnapshot(snapshotId, null);
                snapshot.checkStatus();
            }
            // Snapshot can be null here, for example a temporary target with no prefix and no id;
            // the target still counts as loaded with only its volume.
            if (snapshot != null) {
                this.sc.addStorageSnapshot(snapshot);
                target.setName(snapshot.getName());
                target.setStorageSnapshot(snapshot);
            }
            target.setConnectStorage(true);
            return true;
        }
        catch (StorageConnectionException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            isConnectStorage = false;
        }
        catch (StorageVolumeGetException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETVOLUME, new Object[] { e.getStorageName() }).error().exception(e).toLog();
        }
        catch (StorageVolumeNotFoundException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETVOLUME, new Object[] { volumeName }).error().exception(e).toLog();
        }
        catch (StorageSnapshotGetException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETSNAPSHOTID, new Object[] { snapshotId, volumeName, type }).error().exception(e).toLog();
        }
        catch (StorageSnapshotNotFoundException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_FINDSNAPSHOTID, new Object[] { snapshotId, volumeName, type }).error().exception(e).toLog();
        }
        catch (StorageException e) {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETSNAPSHOTID, new Object[] { snapshotId, volumeName, type }).error().exception(e).toLog();
        }

        // Reached only from the handlers above; every handled failure returns false.
        target.setConnectStorage(isConnectStorage);
        return false;
    }

    /**
     * Returns null here, so a target with a prefix and no snapshot id always fails in
     * getSnapshotCopy; being protected, it can be overridden to search a volume by prefix.
     */
    protected StorageSnapshot findSnapshotForPrefix(RecoveryPoint.Snapshot.Target target, StorageVolume volume)
    {
        return null;
    }

    /**
     * Returns true when a temporary target already has its storage snapshot in sc and otherwise
     * reloads it through getSnapshotCopy(target). Returns false for dependency-failed snapshots,
     * missing targets, non-temporary targets and targets without a storage snapshot key.
     */
    private boolean getTemporarySnapshot(RecoveryPoint.Snapshot snapshot) {
        if (this.hjc.isDependencyFailed(snapshot))
            return false;
        RecoveryPoint.Snapshot.Target target = snapshot.getTarget();

        if ((target == null) || (!target.isTemporary()) || (target.getStorageSnapshotKey() == null)) {
            return false;
        }

        StorageSnapshot storageSnapshot = target.getStorageSnapshot(this.sc);
        if (storageSnapshot != null) {
            return true;
        }
        return getSnapshotCopy(target);
    }

    /**
     * Counts mounted snapshots whose clone volume is available, then re-checks temporary
     * snapshots. Only the clone pass adds to the returned count.
     */
    private int getVolumeClones()
    {
        this.stepLogger.getMessage(LogMessages.INFO_LOADING_NA_SNAP_CLONE, new Object[0]).toLog().toStatus();
        int volumes = 0;
        for (RecoveryPoint.Snapshot snapshot : this.hjc.getMountedSnapshots()) {
            if (getVolumeClone(snapshot)) {
                ++volumes;
            }
        }
        // Result ignored: this pass runs only for the side effect of reloading temporary snapshots
        // into sc and onto their targets.
        for (RecoveryPoint.Snapshot snapshot : this.hjc.getSnapshots())
            if (getTemporarySnapshot(snapshot))
            {
            }
        return volumes;
    }

    /**
     * Maps one hypervisor host to a storage host on the given server. Hosts with no iSCSI and no
     * FC initiators are skipped. The found host is registered in sc and on the host, and the
     * initiator the server chose is recorded per server key. Connection and host lookup failures
     * are logged and rethrown as HypervisorJobException.
     */
    private static void getStorageHostForHost(JobsessionContext jc, HypervisorJobContext vnajc, StepLogger stepLogger, Host host, StorageServer server, String serverGroupKey)
    {
        String hostType = host.getType(jc, vnajc);
        String hostName = host.getName();
        try
        {
            String[] iScsiInitiators = host.getIscsiInitiators();
            String[] fcInitiators = host.getFcInitiators();
            if (((iScsiInitiators == null) || (iScsiInitiators.length == 0))
                    && ((fcInitiators == null) || (fcInitiators.length == 0))) {
                return;
            }
            String iScsiInitiatorList = (iScsiInitiators != null) ? Util.createCommaSeperatedList(iScsiInitiators) : "";
            String fcInitiatorList = Util.createCommaSeperatedList(fcInitiators);
            stepLogger.getMessage(StorageMessage.get(LogMessages.INFO_STORAGE_GET_HOST2, server), new Object[] { hostName, server.getName(), iScsiInitiatorList, fcInitiatorList, hostType }).toLog().toStatus();

            // FC is preferred when the job context sets the FC priority flag, otherwise iSCSI.
            StorageServer.ProtocolPriority protocol = vnajc.isFcProtoclPriority() ? StorageServer.ProtocolPriority.FC : StorageServer.ProtocolPriority.ISCSI;

            // Name offered to the server for the host, built from the host name and the first
            // initiator, iSCSI before FC. Example: host "esx1" with iSCSI initiators ["iqn.a",
            // "iqn.b"] gives "SPP_esx1_iqn.a".
            String newName = "SPP_" + hostName;
            if ((iScsiInitiators != null) && (iScsiInitiators.length > 0))
                newName = newName + "_" + iScsiInitiators[0];
            else if (fcInitiators.length > 0)
                newName = newName + "_" + fcInitiators[0];
            StorageServer.GetHostResult ghr = server.getHost(protocol, fcInitiators, iScsiInitiators, serverGroupKey, newName);
            StorageHost storageHost = ghr.getHost();
            StorageContext.get(jc).addStorageHost(storageHost);
            host.addStorageHost(storageHost);
            // Only one initiator is recorded: FC if the result is FC, otherwise iSCSI if it is
            // iSCSI, and none when it is neither.
            if (ghr.isFc()) {
                host.setUsedFcInitiator(server.getKey(), ghr.getInitiator());
            }
            else if (ghr.isIscsi()) {
                host.setUsedIscsiInitiator(server.getKey(), ghr.getInitiator());
            }
            stepLogger.getMessage(StorageMessage.get(LogMessages.INFO_STORAGE_FOUND_STORAGE_HOST2, server), new Object[] { storageHost.getName(), hostName, ghr.getInitiator(), hostType }).toLog().toStatus();
        }
        catch (StorageConnectionException e)
        {
            stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        }
        catch (StorageHostGetException e)
        {
            stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(StorageMessage.get(LogMessages.ERROR_STORAGE_GET_STORAGE_HOST2, server), new Object[] { hostName, e.getStorageName(), hostType }).error().exception(e).toLog();
            throw new HypervisorJobException(e);
        }
    }

    /**
     * Ensures the host, and each of its cluster hosts, has a storage host on the server of the
     * snapshot's target. The server group key comes from the mounted clone volume if loaded, else
     * from the target volume, else "". Nothing is done when the host already has a storage host
     * for that server key and group key.
     */
    public static void getStorageHostForHost(JobsessionContext jc, HypervisorJobContext vnajc, StepLogger stepLogger, Host host, RecoveryPoint.Snapshot snapshot)
    {
        StorageContext sc = StorageContext.get(jc);
        StorageVolume volume = null;
        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
        if (mounted != null) {
            volume = mounted.getVolumeClone(sc);
        }
        if (volume == null) {
            volume = target.getStorageVolume(sc);
        }
        String serverGroupKey = volume != null ? volume.getServerGroupKey() : "";
        StorageHost storageHost = host.getStorageHost(sc, target.getStorageServerKey(), serverGroupKey);
        if (storageHost != null) {
            return;
        }
        StorageServer server = target.getStorageServer(sc);
        getStorageHostForHost(jc, vnajc, stepLogger, host, server, serverGroupKey);
        // Cluster hosts use the same server and group key; a failure on any of them throws and
        // stops the remaining ones.
        for (Host clusterHost : host.getClusterHosts(vnajc))
            getStorageHostForHost(jc, vnajc, stepLogger, clusterHost, server, serverGroupKey);
    }

    /**
     * Ensures the clone volume of a mounted snapshot is in sc: a cached clone returns true at
     * once, otherwise it is fetched by clone id using the mount's volume type and the target's
     * cloud partner, then its key stored on the mount. Expects the snapshot to have a mount.
     * Failures mark the snapshot dependency-failed; not-found is exempt while the job is ending.
     */
    private boolean getVolumeClone(RecoveryPoint.Snapshot snapshot)
    {
        String volumeName = "";
        try
        {
            RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
            RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();

            StorageVolume clone = mounted.getVolumeClone(this.sc);
            if (clone == null)
            {
                StorageServer server = target.getStorageServer(this.sc);
                // Only used to name the volume in the not-found message below.
                volumeName = mounted.getVolumeClone();
                StorageVolumeParams param = new StorageVolumeParams();
                param.setVolumeType(mounted.getStorageVolumeType());
                param.setCloudPartnerId(target.getCloudPartnerId());
                param.setPartnerType(target.getCloudPartnerType());
                clone = server.getVolume(mounted.getVolumeCloneId(), param);
                mounted.setVolumeCloneKey(clone.getKey());
                this.sc.addStorageVolume(clone);
            }
            return true;
        }
        catch (StorageConnectionException e)
        {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException(e));
        }
        catch (StorageVolumeGetException e)
        {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETVOLUME, new Object[] { e.getStorageName() }).error().exception(e).toLog();
            this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException(e));
        }
        catch (StorageVolumeNotFoundException e)
        {
            this.stepLogger.getMessage(LogMessages.ERROR_LOADNETAPPDATA, new Object[] { e.getStorageName(), e.getClass().getSimpleName() }).error().toLog().toStatusSeeLogForDetails();
            this.stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETVOLUME, new Object[] { volumeName }).error().exception(e).toLog();

            if (!this.hjc.isEnding()) {
                this.hjc.setDependencyFailed(this.stepLogger, snapshot, new HypervisorJobException(e));
            }
        }
        return false;
    }

    /**
     * Registers the target's cloud partner on its storage server once per server, provider id and
     * partner type, caching the returned id, and sets it as the target's partner id. Example: two
     * targets on one server with provider P and type T lead to one addCloudPartner call, and both
     * get the same id. Returns without change when the job is ending or the target has no
     * provider.
     */
    private void addOrUpdateCloudPartner(RecoveryPoint.Snapshot.Target target) throws StorageException
    {
        if (this.hjc.isEnding()) {
            return;
        }
        if (target.getCloudProviderId() == null) {
            return;
        }
        StorageServer server = target.getStorageServer(this.sc);
        Map providerTypePartner = (Map)this.serverCloudProviderTypeCloudPartner.get(server.getKey());
        if (providerTypePartner == null)
        {
            providerTypePartner = new HashMap();
            this.serverCloudProviderTypeCloudPartner.put(server.getKey(), providerTypePartner);
        }

        Map typePartner = (Map)providerTypePartner.get(target.getCloudProviderId());
        if (typePartner == null)
        {
            typePartner = new HashMap();
            providerTypePartner.put(target.getCloudProviderId(), typePartner);
        }

        String partnerId = (String)typePartner.get(target.getCloudPartnerType());
        if (partnerId == null)
        {
            // Uses the target's current partner id as input; a few lines below, the id returned by
            // the server replaces it on the target.
            CloudProviderUtil.CloudProviderInfo info = this.cloudProviderUtil.getCloudProviderInfo(this.hjc.getUserContext(), target.getCloudProviderId(), target.getCloudPartnerId(), target.getCloudPartnerType());

            // Missing certificate data is only a warning; the partner is still added.
            if (info.getStorageCloudPartnerInfo().getCertData() == null) {
                this.stepLogger.getMessage(LogMessages.ERROR_LOADING_CERT_INFO, new Object[0]).warning().toLog();
            }

            info.getStorageCloudPartnerInfo().setImportMetadata(false);

            info.getStorageCloudPartnerInfo().setPartner_type(target.getCloudPartnerType());

            // This cache is not keyed by server, so a later server with the same provider and
            // partner type overwrites the stored info.
            Map cloudTypeInfo = (Map)this.cloudProviderTypeInfo.get(target.getCloudProviderId());
            if (cloudTypeInfo == null)
            {
                cloudTypeInfo = new HashMap();
                this.cloudProviderTypeInfo.put(target.getCloudProviderId(), cloudTypeInfo);
            }

            cloudTypeInfo.put(target.getCloudPartnerType(), info);

            partnerId = server.addCloudPartner(info.getStorageCloudPartnerInfo());

            typePartner.put(target.getCloudPartnerType(), partnerId);
        }

        target.setCloudPartnerId(partnerId);
    }

    /**
     * Takes the storage type of the first snapshot, or "vsnap" when there are none; run uses it
     * only to pick the start message.
     */
    public String getStorageType()
    {
        List snapshots = this.hjc.getSnapshots();
        if (snapshots.isEmpty()) {
            return "vsnap";
        }
        return ((RecoveryPoint.Snapshot)snapshots.get(0)).getStorageType();
    }

    /**
     * Sets one property on a resource's entry in the job's resource summary, registering the job
     * and the resource first when needed and seeding the resource key and a PENDING status when
     * unset. Any exception is caught: its message goes into the resource's message property if the
     * observer was obtained, and it is logged at info level.
     */
    public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk, String propertyName, Object propertyValue)
    {
        // Example: a job that is ending with best-effort cleanup gives "force cleanup"; ending
        // without it gives "cleanup"; otherwise "restore".
        String typeOfTask = !this.hjc.isEnding() ? "restore" : this.hjc.isBestEffortCleanup() ? "force cleanup" : "cleanup";

        ResourceSummaryObserver vmSummaryObserver = null;
        try {
            String jobKey = this.jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);

            if (!this.jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
                this.jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
            }
            vmSummaryObserver = this.jobObserverHandler.getResourcesSummaryByJobId(jobKey);

            if (!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
                vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
            }
            if (vmSummaryObserver != null) {
                if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK, resourcePk);
                }

                if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus() == null) {
                    vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
                }

                // Only message properties get the task prefix, for example "Task: cleanup.
                // Message: Error = ...".
                if (propertyName.equalsIgnoreCase(JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE)) {
                    propertyValue = "Task: " + typeOfTask + ". Message: " + propertyValue;
                }
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, propertyName, propertyValue);
            }
        }
        catch (Exception e)
        {
            if (vmSummaryObserver != null) {
                vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getLocalizedMessage());
            }
            logger.info("fail to initialize resource summary observer and set property. error=", e);
        }
    }

    /**
     * Runs the loaders in dependency order: storage and servers first, snapshot copies next since
     * they need the target servers, then network interfaces, which read target storage and
     * volumes, then clones. The volume count passed to the logger is copies plus clones. With
     * best-effort cleanup any exception is swallowed; otherwise it is rethrown.
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf)
    {
        // Fields are set before any loader runs because every loader reads them.
        this.hjc = hjc;
        this.sc = StorageContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID(), new Object[0]);
        int volumes = 0;
        try {
            this.stepLogger.begin();
            String storageType = getStorageType();
            this.stepLogger.getMessage(StorageMessage.get(LogMessages.INFO_STORAGE_DATA_START, storageType), new Object[0]).info().toLog();

            getStorage();
            volumes += getSnapshotCopies();

            getNetworkInterfaces();
            volumes += getVolumeClones();
            // end is reached only when every loader returned normally, while exit in the finally
            // block runs on every path with the count reached so far.
            this.stepLogger.end(volumes);
        }
        catch (Exception e)
        {
            if (!hjc.isBestEffortCleanup())
                throw e;
        } finally {
            this.stepLogger.exit(volumes);
        }
    }
}

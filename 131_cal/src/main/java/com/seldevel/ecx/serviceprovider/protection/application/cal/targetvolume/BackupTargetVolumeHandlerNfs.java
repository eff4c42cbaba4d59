/*
 * Prepares a storage volume as an NFS backup destination and mounts it on application servers.
 * setupTargetVolume picks a new or reused destination through base-class helpers; when createShare
 * is true it then exports the volume over NFS, grants the target's allowed IPs access, and stores
 * the export path and NFS addresses in fields. mountTargetVolume builds its agent mount request
 * from those fields, so setup must run first. Mounts are counted per app server and job session
 * through the base-class mount results: unMountTargetVolume only unmounts when the last session
 * leaves, and cleanupTargetVolume only revokes client access when no server still has the volume
 * mounted. The state-changing entry points are synchronized because they read and write these
 * shared fields.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.OsAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.UnmountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BackupTargetVolumeHandlerNfs extends BackupTargetVolumeHandlerBase implements BackupTargetVolumeHandler {
    /**
     * IP of the first NFS-capable interface of the storage server, set by getNfsHostAndPathInfo;
     * null until that has run.
     */
    private String nfsRemoteHost;

    /**
     * Every NFS interface address plus the registration address, in insertion order with
     * duplicates collapsed; it is never cleared, so repeated refreshes only add to it.
     */
    private Set<String> nfsRemoteHostAddressses = new LinkedHashSet<String>();

    /**
     * Export path reported by the NFS mounter of the destination volume, used as the share name
     * for clients.
     */
    private String nfsDestinationPath;

    private static final Logger logger = LoggerFactory.getLogger(BackupTargetVolumeHandlerNfs.class);

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private OsAndVolumeUtils osAndVolumeUtils;

    @Autowired
    private ApplicationUtils applicationHelperUtils;

    @Override
    public void init(TaskContext taskContext) {
        this.taskContext = taskContext;
        super.init();

    }

    @Override
    public boolean isNewDestinationRequired(VolumeInfo prevBackupInfo) {
        return super.isNewDestinationRequired(prevBackupInfo);
    }

    @Override
    public StorageServer getTargetVolumeStorageServer(TargetOptions targetOptions, TaskContext taskContext) {
        // Like the other entry points, this replaces taskContext with the caller's, so the private
        // helpers log and build job info against the most recent caller.
        this.taskContext = taskContext;
        // Get the volume info for the instance's volume key
        StorageServer stgServer = null;
        // getting previous backed information
        VolumeInfo volumeInfo = getBackupTargetVolumeInfoForInstance(targetOptions.getVolumeKey());
        // Storage server for the current backup
        stgServer = getStorageServerForExistingVolume(volumeInfo, targetOptions);

        return stgServer;

    }

    @Override
    public synchronized void setupTargetVolume(TargetOptions targetOptions, TaskContext taskContext) {
        // The default form always exports the volume and grants client access.
        setupTargetVolume(targetOptions, taskContext, true);
    }

    @Override
    public synchronized void setupTargetVolume(TargetOptions targetOptions, TaskContext taskContext, boolean createShare) {
        this.taskContext = taskContext;
        if (createShare) {
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.BACKUP_TARGET_VOLUME_TYPE.toString(), "nfs");
        }
        // The flag is only set after a run with createShare true, so later calls just re-record
        // the current volume info; a run without the share never sets it, and the next call
        // repeats volume selection.
        if (setupComplted) {
            logger.info("Target volume handle for {} is already setup", targetOptions.getVolumeKey());
            updateApplicationBackupInfoForInstance(currentVolumeInfo);
            return;
        }
        logger.info("Initializing target volume for {}", targetOptions.getVolumeKey());
        currentVolumeInfo = getBackupTargetVolumeInfoForInstance(targetOptions.getVolumeKey());
        // Discarding the previous volume info forces the fresh-backup path below when the base
        // class decides a new destination is needed.
        if (isNewDestinationRequired(currentVolumeInfo)) {
            currentVolumeInfo = null;
        }

        if (currentVolumeInfo == null) {
            // fresh backup
            logger.info("Using load balance strategy to determine backup target volume");
            createDestinationStorageVolume(targetOptions);

        }
        else {
            logger.info("Using existing backup target volume");
            // continue backup
            createSessionForExistingVolume(currentVolumeInfo, targetOptions);
        }

        // Order matters: the export must exist before access is granted to it, and the mounted
        // path read by getNfsHostAndPathInfo only exists after the export.
        if (createShare) {
            createNfsShare();
            provideNfsClientAccess(targetOptions);
            getNfsHostAndPathInfo();
        }

        // Refreshes the info from the chosen destination and tags it with the volume key before it
        // is stored for the instance.
        currentVolumeInfo = getBackupTargetVolumeInfo(currentVolumeInfo);
        currentVolumeInfo.setPrimaryKey(targetOptions.getVolumeKey());
        updateApplicationBackupInfoForInstance(currentVolumeInfo);
        if (createShare) {
            setupComplted = true;
        }

    }

    @Override
    public synchronized BliBackupTargetInfo mountTargetVolume(AppServerInfo appServer, MountOptions mountOptions,
            TaskContext taskContext) {
        this.taskContext = taskContext;
        // If this app server already has a mount result, the current session joins it and the
        // cached target info is returned without mounting again.
        MountResult mountResult = getMountResultsAndAddSession(appServer.getId(), taskContext.getJobsessionContext()
                .getSessionId().toString());
        if (mountResult != null) {
            logger.info("The volume " + dstVolume.getName() + " is already mounted on appserver " + appServer.getName());
            return mountResult.getBliBackupTargetInfo();
        }

        logger.info("Mounting destination volume " + dstVolume.getName() + " on application server " + appServer.getName());

        // A failed mount throws from mountNfsShares, so nothing is recorded for this server or
        // session in that case.
        MountVolumeOutput mountVolumeOutput = mountNfsShares(appServer, mountOptions);
        BliBackupTargetInfo backupTargetInfo = getBackupTargetInfo(mountVolumeOutput);
        addToMountResults(appServer.getId(), taskContext.getJobsessionContext().getSessionId().toString(), backupTargetInfo);
        updateVolumeMountPointInfo(appServer.getId(), backupTargetInfo);
        return backupTargetInfo;
    }

    @Override
    public synchronized void unMountTargetVolume(AppServerInfo appServer, BliBackupTargetInfo targetInfo, TaskContext taskContext) {
        this.taskContext = taskContext;
        // Target info built without mount output (as from getBliBackupTargetInfo) carries no mount
        // metadata, so there is nothing to unmount.
        if (targetInfo.getMountMetadata() == null) {
            return;
        }
        String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
        // Drops only this session's reference; while other sessions still use the mount it stays
        // in place.
        MountResult mountResult = getMountResultsAndRemoveSession(appServer.getId(), sessionId);
        if (mountResult.anySessionsRemaining()) {
            logger.info("Not unmounting volume " + dstVolume.getName() + " from appserver " + appServer.getName()
                    + " bacause it is used by the sessions " + mountResult.getBackupSessions());
            return;
        }
        logger.info("Unmounting volume " + dstVolume.getName() + " from appserver " + appServer.getName());
        removeMountResults(appServer.getId(), sessionId);
        unmountNfsShares(appServer, targetInfo);
    }

    @Override
    public synchronized void cleanupTargetVolume(TaskContext taskContext) {
        // Revokes export access only when no app server still has the volume mounted; it does not
        // unmount anything itself.
        if (!mountedOnAnyServer()) {
            logger.info("Romoving nfs client access for {}", dstVolume.getName());
            removeNfsClientAccess();
        }

    }

    @Override
    public BliBackupTargetInfo getBliBackupTargetInfo() {
        // Builds target info without mount data, so it has no mounted path or mount metadata.
        return getBackupTargetInfo(null);
    }

    @Override
    String getTargetVolumeType() {
        return "FS";
    }

    @Override
    String getTargetVolumeFileSystemType() {
        return "nfs";
    }

    @Override
    long getTargetVolumeSize() {
        return 0;
    }

    @Override
    long getBlockSize() {
        return 0;
    }

    /**
     * An unmount failure does not throw: the error is logged, the task is marked partial and a
     * localized reason is added, so the rest of the task can finish.
     */
    private void unmountNfsShares(AppServerInfo appServer, BliBackupTargetInfo targetInfo) {
        Object mountMetaData = targetInfo.getMountMetadata();
        if (mountMetaData != null) {
            UnmountVolumeInput unmountVolumeInput = new UnmountVolumeInput();
            JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext()
                    .getPolicySnapshot().getName(), "backup", taskContext.getJobsessionContext().getSessionId().toString());
            unmountVolumeInput.setMountMetadata(mountMetaData);
            unmountVolumeInput.setJobInfo(jobInfo);
            LogUtil.jobLog(logger, LogType.DETAIL, null,
                    LogMessages.UNMOUNTING_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(), targetInfo.getStorageVolume()
                            .getName(), appServer.getName());
            CommandOutput unmountVolumeOutput = osAndVolumeUtils.unmountVolume(appServer.getAppServer(), unmountVolumeInput,
                    taskContext);
            if (!unmountVolumeOutput.isIssuccess()) {
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_UNMOUNT_BACKUP_DESTINATION.toString(),
                        unmountVolumeOutput.getMessage());
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.STATUS_PARTAIL_REASON_UNMOUNT_VOLUME);
                Utils.addToTaskPartialResonsMessages(taskContext, message);
            }
        }

    }

    /**
     * Combines the base-class destination fields with the NFS host, addresses and export path;
     * mount metadata and the mounted path are added only when a mount output is given.
     */
    private BliBackupTargetInfo getBackupTargetInfo(MountVolumeOutput mountVolumeOutput) {
        BliBackupTargetInfo backupDestinationInfo = new BliBackupTargetInfo();

        // assigning destination information for all handlers
        super.assignDestinationInfo(backupDestinationInfo);

        backupDestinationInfo.setStorageVolume(dstVolume);

        backupDestinationInfo.setStorageServer(storageServer);
        backupDestinationInfo.setStorage(storage);
        backupDestinationInfo.setRemoteHost(nfsRemoteHost);
        backupDestinationInfo.setRemoteHostAddresses(nfsRemoteHostAddressses);
        backupDestinationInfo.setShareName(nfsDestinationPath);

        if (mountVolumeOutput != null) {
            backupDestinationInfo.setMountMetadata(mountVolumeOutput.getMountMetadata());
            // Takes the first new mount point of the first share; mountNfsShares has already
            // checked that this share exists and succeeded.
            String backupDestinationMountPoint = mountVolumeOutput.getShares().get(0).getNewMountPoints().get(0);
            backupDestinationInfo.setMountedPath(backupDestinationMountPoint);
        }

        backupDestinationInfo.setVolumeType("nfs");
        return backupDestinationInfo;
    }

    /**
     * Builds an agent mount request with exactly one NFS share and no block volumes or targets,
     * sends it to the app server, and throws if the first share is missing or failed.
     */
    private MountVolumeOutput mountNfsShares(AppServerInfo appServer, MountOptions mountOptions) {
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.MOUNTING_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(),
                dstVolume.getName(), appServer.getName());
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext()
                .getPolicySnapshot().getName(), "backup", taskContext.getJobsessionContext().getSessionId().toString());
        MountVolumeInput mountVolumeInput = new MountVolumeInput();
        List<MountVolumeInput.ShareMountInputInfo> shares = new ArrayList<>();
        MountVolumeInput.ShareMountInputInfo shareMountInputInfo = new MountVolumeInput.ShareMountInputInfo();
        // Copying the ordered set to a list keeps the first NFS interface address at the front.
        List<String> nfsRemoteHostAddresssesList = new ArrayList<String>(nfsRemoteHostAddressses);
        shareMountInputInfo.setRemoteHostAddresses(nfsRemoteHostAddresssesList);
        shareMountInputInfo.setShareName(nfsDestinationPath);
        shareMountInputInfo.setShareType("nfs");
        // For a continuing backup the earlier mount points are reused so the data lands at the
        // same path: this server's own mount points are preferred, falling back to the volume-wide
        // list. With no current volume info no mount points are requested.
        if (currentVolumeInfo != null) {
            List<String> mountPoints = null;
            Map<String, VolumeInfo.MountInfo> allMountInfos = currentVolumeInfo.getAppServerMountInfos();
            if (allMountInfos != null) {
                VolumeInfo.MountInfo appServerMountInfo = allMountInfos.get(appServer.getId());
                if (appServerMountInfo != null) {
                    mountPoints = appServerMountInfo.getMountPoints();
                }
            }
            if (mountPoints == null) {
                mountPoints = currentVolumeInfo.getMountPoints();

            }
            shareMountInputInfo.setNewMountPoints(mountPoints);
        }
        shareMountInputInfo.setSshCredential(null);
        shares.add(shareMountInputInfo);
        mountVolumeInput.setShares(shares);
        List<MountVolumeInput.VolumeMountInputInfo> volumes = Collections.emptyList();
        mountVolumeInput.setVolumes(volumes);
        List<MountVolumeInput.TargetInfo> targets = Collections.emptyList();
        mountVolumeInput.setTargets(targets);
        mountVolumeInput.setJobInfo(jobInfo);
        MountVolumeInput.ApplicationOptions applicationOptions = new MountVolumeInput.ApplicationOptions();

        // With null mount options the application options are sent with their defaults.
        if (mountOptions != null) {
            applicationOptions.setPersistentMount(mountOptions.isPersistentMount());
            applicationOptions.setMountedPathOptions(mountOptions.getMountedPathOptions());
        }
        mountVolumeInput.setApplicationOptions(applicationOptions);
        MountVolumeOutput mountVolumeOutput = osAndVolumeUtils.mountVolume(appServer.getAppServer(), mountVolumeInput,
                taskContext);
        // An empty share list and a failed first share both raise the same error.
        if (mountVolumeOutput.getShares().size() == 0) {
            throw new XSBException("Failed to mount backup destination");
        }
        MountVolumeOutput.ShareOutputInfo shareOutputInfo = mountVolumeOutput.getShares().get(0);
        if (!shareOutputInfo.getIsSuccess()) {
            throw new XSBException("Failed to mount backup destination");
        }
        return mountVolumeOutput;
    }

    // create nfs sharing on destination volume for clients to mount
    private void createNfsShare() {

        // A non-empty mounted path means the volume is already exported, so mounting again is
        // skipped and only logged. Storage errors are rethrown as an XSBException carrying the
        // localized client-access failure message.
        try {
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
            String mountedPath = mounter.getMountedPath();
            if ((mountedPath != null) && (mountedPath.length() > 0)) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.NFS_MOUNT_ALREADY_EXISTS_VOLUME, mountedPath, dstVolume.getName()));
            }
            else {
                mounter.mount();
            }
        }
        catch (StorageConnectionException | StorageVolumeMountException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_GIVE_CLIENT_ACCESS_TARGET_VOLUME);
            throw new XSBException(message, e);
        }

    }

    /**
     * Failures are logged, not thrown, so cleanup continues even when access cannot be revoked.
     */
    private void removeNfsClientAccess() {

        try {
            dstVolume.removeClientAcess();
        }
        catch (StorageConnectionException | StorageLunUnmapException | StorageVolumeUnmountException e) {
            LogUtil.jobLog(logger, LogType.ERROR, null,
                    LogMessages.FAILED_REMOVE_NFS_CLIENT_ACCESS_STORAGE_VOLUME.toString(), dstVolume.getName());
            logger.info(e.getMessage(), e);
        }
    }

    private void provideNfsClientAccess(TargetOptions targetOptions) {
        try {
            // Replaces the export's client list with the target's allowed IPs; storage errors
            // become an XSBException with the localized client-access failure message.
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
            Collection<String> allowedIps = targetOptions.getAllowedIps();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROVIDING_NFS_ACCESS, allowedIps));
            mounter.updateShare(new ArrayList<String>(allowedIps), null, null);

        }
        catch (StorageConnectionException | StorageVolumeMountException | StorageVolumeGetException
                | StorageVolumeNotFoundException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_GIVE_CLIENT_ACCESS_TARGET_VOLUME);
            throw new XSBException(message, e);
        }

    }

    /**
     * Reads the export path, then scans the storage server's interfaces twice: the first NFS
     * interface becomes the remote host, and every NFS interface plus the registration address
     * goes into the address set. For interfaces a (NFS), b (not NFS), c (NFS): host is a and the
     * set is [a, c, registration]. With no NFS interface the host keeps its previous value and the
     * set holds only the registration address.
     */
    private void getNfsHostAndPathInfo() {
        try {
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
            nfsDestinationPath = mounter.getMountedPath();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NFS, nfsDestinationPath));
            StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
            for (StorageNetInterface netInterface : interfaces) {
                if (netInterface.isNfs()) {
                    nfsRemoteHost = netInterface.getIpAddress();
                    break;
                }
            }
            for (StorageNetInterface netInterface : interfaces) {
                if (netInterface.isNfs()) {
                    nfsRemoteHostAddressses.add(netInterface.getIpAddress());
                }
            }
            nfsRemoteHostAddressses.add(getRegistrationAddress());
        }
        catch (StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_GIVE_CLIENT_ACCESS_TARGET_VOLUME);
            throw new XSBException(message, e);
        }

    }

    /**
     * Refreshes the NFS fields from storage, then copies the same share fields that
     * getBackupTargetInfo sets into the given target info.
     */
    @Override
    protected void addMountOrShareInformation(BliBackupTargetInfo backupTargetInfo) {
        getNfsHostAndPathInfo();
        backupTargetInfo.setRemoteHost(nfsRemoteHost);
        backupTargetInfo.setRemoteHostAddresses(nfsRemoteHostAddressses);
        backupTargetInfo.setShareName(nfsDestinationPath);
        backupTargetInfo.setVolumeType("nfs");
    }
}

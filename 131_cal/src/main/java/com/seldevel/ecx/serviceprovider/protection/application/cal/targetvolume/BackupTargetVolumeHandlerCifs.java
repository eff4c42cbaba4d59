/*
 * Sets up a CIFS share on a storage volume as a backup destination and mounts it on Linux or AIX
 * application servers. setupTargetVolume picks an existing or new destination volume, creates the
 * share, grants client access and fills the share path and remote host fields. mountTargetVolume
 * then reads those fields to build the mount request sent to the application server. Mounts are
 * recorded per application server and session, so a second session reuses an existing mount, and
 * unMountTargetVolume unmounts only once no session remains. The public setup, mount and unmount
 * methods are synchronized on the handler because they share these fields, and setup with share
 * creation is what fills the fields that mounting reads.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.MountVolumeOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.OsAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.UnmountVolumeInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.IdentityCredential;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.VersionUtils;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each Spring lookup its own handler, so the CIFS host, address and path
 * fields below are not shared between handlers.
 */
@Component
@Scope("prototype")
public class BackupTargetVolumeHandlerCifs extends BackupTargetVolumeHandlerBase
        implements BackupTargetVolumeHandler {
    private static final Logger logger = LoggerFactory
            .getLogger(BackupTargetVolumeHandlerCifs.class);

    /**
     * Primary address of the first CIFS-capable storage interface; it stays null until
     * getCifsHostAndPathInfo runs.
     */
    private String cifsRemoteHost;
    /**
     * Insertion order is kept and duplicates are dropped: addresses of CIFS interfaces come first
     * and the registration address last, and repeated lookups add to the same set without
     * repeating entries.
     */
    private Set<String> cifsRemoteHostAddresses = new LinkedHashSet<String>();
    /**
     * Share path reported by the storage volume mounter, passed as the share name in mount
     * requests.
     */
    private String cifsSharePath;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private RestApiUtils restApiUtils;
    
    @Autowired
    private OsAndVolumeUtils osAndVolumeUtils;
    
    @Autowired
    private ApplicationUtils applicationHelperUtils;

    public BackupTargetVolumeHandlerCifs() {

    }

    public void init(TaskContext taskContext) {
        this.taskContext = taskContext;
        super.init();
    }

    /**
     * Mount a CIFS configured with backup host
     */
    private MountVolumeOutput mountCifsShares(AppServerInfo appServer, BackupTargetVolumeHandler.MountOptions mountOptions) {
        // Mount destination storage volume
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.MOUNTING_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(),
                dstVolume.getName(), appServer.getName());

        // JobInfo tags the agent mount request with the job id, policy name, the operation
        // "backup" and the session id; unmountCifsShares builds the same tuple.
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext
                .getJobsessionContext().getPolicySnapshot().getName(), "backup", taskContext
                .getJobsessionContext().getSessionId().toString());

        logger.info("Preparing and mounting CIFS...");

        /**
         * Select the proper credential based on the storage type.
         * For vsnap >= 10.1.14 with an ssh user, use the storage ssh user.
         * Otherwise use the storage default user.
         */
        long userId = 0;
        if (storage.getStorageType()!=null &&
                storage.getStorageType().equalsIgnoreCase("vsnap")){
            if(VersionUtils.vsnapVerCmpr(storage.getVersion(), "10.1.14") >= 0 && storage.hasSshUser()){
                logger.info("mountCifsShares(): Use the ssh user");
                // Long.parseLong throws NumberFormatException if the stored id is not numeric,
                // which aborts the mount.
                userId = Long.parseLong(storage.getSshUserId());
            } else {
                // The warning is only logged; the mount still proceeds with the default storage
                // user.
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "WARNING_CIFS_VSNAP10114_REQUIRED");
                userId = Long.parseLong(storage.getUserId());
            }
        } else {
            logger.info("mountCifsShares(): Storage is not vsnap, use the storage default user");
            userId = Long.parseLong(storage.getUserId());
        }
        // Parsing and re-stringifying normalizes the id, e.g. a stored "007" yields the href for
        // user "7".
        String userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));


        //get Credential from Identity Service
        int accessCount = 100;
        // Credentials for the application server are fetched from the identity service, with 100
        // passed as the access count, and travel inside the share mount request.
        ApplicationCredentials.Credentials credentials = applicationHelperUtils.getCredentialsFromHrefFQDN(userIdHref, appServer.getAppServer(), taskContext,accessCount);

        MountVolumeInput mountVolumeInput = new MountVolumeInput();
        List<MountVolumeInput.ShareMountInputInfo> shares = new ArrayList<MountVolumeInput.ShareMountInputInfo>();

        MountVolumeInput.ShareMountInputInfo shareMountInputInfo = new MountVolumeInput.ShareMountInputInfo();

        // The set is copied into a list in its insertion order, so CIFS interface addresses
        // precede the registration address in the request.
        List<String> cifsRemoteHostAddressesList = new ArrayList<>(cifsRemoteHostAddresses);
        shareMountInputInfo.setRemoteHostAddresses(cifsRemoteHostAddressesList);
        shareMountInputInfo.setShareName(cifsSharePath);
        shareMountInputInfo.setShareType("cifs");

        //current volume info will be null if there is no existing instance mapped to
        //primary key
        if (currentVolumeInfo != null) {
            // A mount point recorded for this particular application server takes precedence, and
            // the volume-wide mount points are used only when none is found; with no current
            // volume info, no mount points are requested at all.
            List<String> mountPoints = null;
            // check if any mount info specific to this app server is available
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

        shareMountInputInfo.setCredential(credentials);

        shares.add(shareMountInputInfo);
        mountVolumeInput.setShares(shares);
        // Only one share is mounted, so the block volume and target lists are left empty and
        // immutable.
        List<MountVolumeInput.VolumeMountInputInfo> volumes = Collections.emptyList();
        mountVolumeInput.setVolumes(volumes);

        List<MountVolumeInput.TargetInfo> targets = Collections.emptyList();
        mountVolumeInput.setTargets(targets);

        mountVolumeInput.setJobInfo(jobInfo);
        MountVolumeInput.ApplicationOptions applicationOptions = new MountVolumeInput.ApplicationOptions();
        // With null mount options, the application options keep their defaults.
        if (mountOptions != null) {
            applicationOptions.setPersistentMount(mountOptions.isPersistentMount());
            applicationOptions.setMountedPathOptions(mountOptions.getMountedPathOptions());
        }
        mountVolumeInput.setApplicationOptions(applicationOptions);
        MountVolumeOutput mountVolumeOutput = osAndVolumeUtils.mountVolume(appServer.getAppServer(),
                mountVolumeInput, taskContext);

        // Either an empty share list or a failed first share aborts the mount with an
        // XSBException; only the first entry is checked because exactly one share was requested.
        if (mountVolumeOutput.getShares().size() == 0) {
            throw new XSBException("Failed to mount cifs backup destination");
        }

        MountVolumeOutput.ShareOutputInfo shareOutputInfo = mountVolumeOutput.getShares().get(0);
        if (!shareOutputInfo.getIsSuccess()) {
            throw new XSBException("Failed to mount cifs backup destination");
        }

        // The returned output always holds a successful first share, which getBackupTargetInfo
        // relies on when it reads that share's first new mount point.
        return mountVolumeOutput;
    }

    /**
     * Null mount metadata means no mount was recorded for this target, so nothing is sent to the
     * agent.
     */
    private void unmountCifsShares(AppServerInfo appServer, BliBackupTargetInfo targetInfo) {
        Object mountMetaData = targetInfo.getMountMetadata();
        if(mountMetaData==null) {
            return;
        }

        UnmountVolumeInput unmountVolumeInput = new UnmountVolumeInput();
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(), taskContext
                .getJobsessionContext().getPolicySnapshot().getName(),
                "backup", taskContext.getJobsessionContext()
                .getSessionId().toString());

        unmountVolumeInput.setMountMetadata(mountMetaData);
        unmountVolumeInput.setJobInfo(jobInfo);

        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                LogMessages.UNMOUNTING_BACKUP_TARGET_VOLUME_APPLICATION_SERVER.toString(),
                targetInfo.getStorageVolume().getName(), appServer.getName());

        CommandOutput unmountVolumeOutput = osAndVolumeUtils.unmountVolume(appServer.getAppServer(), unmountVolumeInput,
                taskContext);

        // An unmount failure does not throw: the task is flagged TASK_STATUS_PARTIAL and a
        // localized reason is appended, so the job continues while recording the partial status.
        if(!unmountVolumeOutput.isIssuccess()) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_UNMOUNT_BACKUP_DESTINATION.toString(), unmountVolumeOutput.getMessage());
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            String message = messageSource.getMessage( XSBEnv.getLogLocale(),
                    LogMessages.STATUS_PARTAIL_REASON_UNMOUNT_VOLUME);
            Utils.addToTaskPartialResonsMessages(taskContext, message);
        }
    }

    /**
     * Resolves the storage server for the destination volume recorded under the given volume key;
     * it does no setup and only stores the task context for later calls.
     */
    @Override
    public StorageServer getTargetVolumeStorageServer(
            BackupTargetVolumeHandler.TargetOptions targetOptions,
            TaskContext taskContext) {
        this.taskContext = taskContext;
        StorageServer stgServer = null;
        VolumeInfo volumeInfo = getBackupTargetVolumeInfoForInstance(targetOptions.getVolumeKey());
        stgServer = getStorageServerForExistingVolume(volumeInfo, targetOptions);
        return stgServer;
    }

    @Override
    synchronized public void setupTargetVolume(BackupTargetVolumeHandler.TargetOptions targetOptions,
            TaskContext taskContext) {
        // Defaults to creating the share and granting client access.
        setupTargetVolume(targetOptions, taskContext, true);
    }
    
    @Override
    synchronized public void setupTargetVolume(BackupTargetVolumeHandler.TargetOptions targetOptions,
            TaskContext taskContext, boolean createShare) {
        this.taskContext = taskContext;
        // With createShare false, the volume is chosen or created, but no share, client access or
        // host lookup is done and setupComplted stays false, so a later call with true still runs
        // the full setup.
        if (createShare) {
            LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
                LogMessages.BACKUP_TARGET_VOLUME_TYPE.toString(),
                "cifs");
        }
        // A completed setup is not redone, but the current volume info is still published again
        // for this instance.
        if (setupComplted) {
            logger.info("Target volume handle for {} is already setup",
                    targetOptions.getVolumeKey());
            //still we need to pass the backup target info
            updateApplicationBackupInfoForInstance(currentVolumeInfo);
            return;
        }

        currentVolumeInfo = getBackupTargetVolumeInfoForInstance(targetOptions.getVolumeKey());

        // When the base rules demand a new destination, discarding the previous info sends control
        // down the create path.
        if (isNewDestinationRequired(currentVolumeInfo)) {
            // force a new destination volume to be created
            currentVolumeInfo = null;
        }

        if (currentVolumeInfo == null) {
            logger.info("Using load balance strategy to determine backup target volume");

            // A new volume is chosen by the load-balance strategy, and its share must exist before
            // access is granted below.
            createDestinationStorageVolume(targetOptions);

            if (createShare) {
                createCifsShareOnTargetVolume();
            }
        } else {
            logger.info("Using existing backup target volume");

            // Reusing a volume only opens a session on it, since its share was created when the
            // volume was first set up.
            createSessionForExistingVolume(currentVolumeInfo, targetOptions);
        }

        // Access is granted before the host and path are read, and both steps come before any
        // mount, which uses cifsRemoteHostAddresses and cifsSharePath.
        if (createShare) {
            // grant or give access to target volume to the appservers
            provideCifsShareClientAccess(targetOptions);
            // get cifs remote host and
            // share path configured
            getCifsHostAndPathInfo();   
        }
        // Volume info is rebuilt from the current destination and keyed by the same volume key
        // that was used to look it up at the start of setup, then published.
        currentVolumeInfo = getBackupTargetVolumeInfo(currentVolumeInfo);
        currentVolumeInfo.setPrimaryKey(targetOptions.getVolumeKey());
        updateApplicationBackupInfoForInstance(currentVolumeInfo);

        if (createShare) {
            setupComplted = true;
        }
    }

    /**
     * Mounts the share on an application server once and reuses that mount across sessions on the
     * same server.
     */
    @Override
    synchronized public BliBackupTargetInfo mountTargetVolume(AppServerInfo appServer,
            BackupTargetVolumeHandler.MountOptions mountOptions, TaskContext taskContext) {
        this.taskContext = taskContext;
        BliBackupTargetInfo backupTargetInfo = null;

        boolean bPerformMount = false;

        /*
         * Don't do mount for appservers other than Linux and AIX.
         */
        if (appServer.getAppServer() != null
                && appServer.getAppServer().getOsType() != null
                && (appServer.getAppServer().getOsType()
                .equalsIgnoreCase("linux")
                || appServer.getAppServer().getOsType()
                .equalsIgnoreCase("aix"))) {

            bPerformMount = true;
        }

        // Only Linux and AIX servers, matched case-insensitively, get a real mount; other servers
        // receive target info with no mount metadata and no mounted path.
        if (bPerformMount) {
            // If this server already has a mount, the current session is registered against it and
            // the recorded target info is returned without mounting again.
            MountResult mountResult = getMountResultsAndAddSession(appServer.getId(),
                    taskContext.getJobsessionContext().getSessionId().toString());
            if (mountResult != null) {
                logger.info("The volume " + dstVolume.getName() + " is already mounted on appserver "
                        + appServer.getName());
                return mountResult.getBliBackupTargetInfo();
            }

            logger.info("Mounting destination volume " + dstVolume.getName() + " on application server "
                    + appServer.getName());
            MountVolumeOutput mountVolumeOutput = mountCifsShares(appServer, mountOptions);
            // The target info carries the mount metadata and mounted path that unMountTargetVolume
            // needs later; it is recorded against the server and session so that other sessions on
            // the same server reuse it.
            backupTargetInfo = getBackupTargetInfo(mountVolumeOutput);
            // record the mount result
            addToMountResults(appServer.getId(),
                    taskContext.getJobsessionContext().getSessionId().toString(), backupTargetInfo);
            updateVolumeMountPointInfo(appServer.getId(), backupTargetInfo);
        } else {
            backupTargetInfo=getBackupTargetInfo(null);
        }

        return backupTargetInfo;
    }

    @Override
    synchronized public void unMountTargetVolume(AppServerInfo appServer, BliBackupTargetInfo targetInfo,
            TaskContext taskContext) {
        boolean bPerformUnmount = false;
        /*
         * Don't do unmount for appservers other than Linux and AIX.
         */
        if (appServer.getAppServer() != null
                && appServer.getAppServer().getOsType() != null
                && (appServer.getAppServer().getOsType()
                        .equalsIgnoreCase("linux") || appServer.getAppServer()
                        .getOsType().equalsIgnoreCase("aix"))) {
            bPerformUnmount = true;
        }

        // Non-Linux/AIX servers return before the context is stored, matching mountTargetVolume,
        // which never mounts on them.
        if (!bPerformUnmount) {
            return;
        }
        this.taskContext = taskContext;

        // Target info without mount metadata never came from a real mount, so there is nothing to
        // release.
        if (targetInfo.getMountMetadata() == null) {
            return;
        }

        String sessionId = taskContext.getJobsessionContext().getSessionId().toString();
        MountResult mountResult = getMountResultsAndRemoveSession(appServer.getId(),
                sessionId);

        // The mount stays while another session on the same server uses it: with sessions A and B
        // mounted, A's unmount returns here because B remains, and B's unmount finds none left and
        // unmounts.
        if (mountResult.anySessionsRemaining()) {
            logger.info("Not unmounting CIFS volume " + dstVolume.getName() + " from appserver " + appServer.getName()
                    + " bacause it is used by the sessions " + mountResult.getBackupSessions());
            return;
        }

        logger.info("Unmounting CIFS volume " + dstVolume.getName() + "from appserver " + appServer.getName());

        // remove the mount results
        removeMountResults(appServer.getId(), sessionId);
        // The mount record for this server is dropped just before the agent unmount, so even a
        // failed unmount, which only marks the task partial, leaves no record behind.
        unmountCifsShares(appServer, targetInfo);
    }

    /**
     * No cleanup is done for CIFS targets; unmounting happens per server in unMountTargetVolume.
     */
    @Override
    synchronized public void cleanupTargetVolume(TaskContext taskContext) {
    }

    @Override
    public boolean isNewDestinationRequired(VolumeInfo prevBackupInfo) {
        return super.isNewDestinationRequired(prevBackupInfo);
    }

    @Override
    String getTargetVolumeType() {
        return "FS";
    }

    @Override
    String getTargetVolumeFileSystemType() {
        return "cifs";
    }

    /**
     * CIFS file-system volumes report zero for both size and block size.
     */
    @Override
    long getTargetVolumeSize() {
        return 0;
    }

    @Override
    long getBlockSize() {
        return 0;
    }

    /**
     * Gets {@link BliBackupTargetInfo} represents backup instance inside a snapshot,
     * without mount information.
     *
     * @return {@link BliBackupTargetInfo} backup information.
     */
    @Override
    public BliBackupTargetInfo getBliBackupTargetInfo() {
        return getBackupTargetInfo(null);
    }

    /**
     * Builds target info from the current destination, share host, addresses and path; with a
     * mount output it also adds the mount metadata and the first new mount point of the first
     * share, e.g. new mount points [p1, p2] give a mounted path of p1.
     */
    private BliBackupTargetInfo getBackupTargetInfo(MountVolumeOutput mountVolumeOutput) {
        BliBackupTargetInfo backupDestinationInfo = new BliBackupTargetInfo();
        super.assignDestinationInfo(backupDestinationInfo);

        backupDestinationInfo.setStorageVolume(dstVolume);
        backupDestinationInfo.setStorageServer(storageServer);
        backupDestinationInfo.setStorage(storage);

        backupDestinationInfo.setRemoteHost(cifsRemoteHost);
        backupDestinationInfo.setRemoteHostAddresses(cifsRemoteHostAddresses);
        backupDestinationInfo.setShareName(cifsSharePath);

        if (mountVolumeOutput != null) {
            backupDestinationInfo.setMountMetadata(mountVolumeOutput.getMountMetadata());
            String backupDestinationMountPoint = mountVolumeOutput.getShares().get(0)
                    .getNewMountPoints().get(0);
            backupDestinationInfo.setMountedPath(backupDestinationMountPoint);
        }

        backupDestinationInfo.setVolumeType("cifs");
        return backupDestinationInfo;
    }

    /**
     * Creates the CIFS share on the storage side through the volume's mounter; connection or mount
     * failures become an XSBException that names the volume.
     */
    private void createCifsShareOnTargetVolume() {
        // create cifs share on storage volume
        try {
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "cifs");
            mounter.mount();
        } catch (StorageConnectionException | StorageVolumeMountException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_CREATE_CIFS_SHARE_VOLUME, dstVolume.getName());
            throw new XSBException(message, e);
        }
    }

    /**
     * Grants the share to the allowed IPs and to whatever getAllowedUsers returns; any storage or
     * lookup failure becomes an XSBException.
     */
    private void provideCifsShareClientAccess(BackupTargetVolumeHandler.TargetOptions targetOptions) {
        try {
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume, "cifs");
            Collection<String> allowedIps = targetOptions.getAllowedIps();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.PROVIDING_CIFS_ACCESS, allowedIps, mounter.getMountedCifsShare()));

            List<String> allowedUsers = getAllowedUsers(targetOptions);
            mounter.updateShare(new ArrayList<String>(allowedIps), allowedUsers, null);
        } catch (StorageConnectionException | StorageVolumeMountException | StorageVolumeGetException
                | StorageVolumeNotFoundException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_GIVE_CLIENT_ACCESS_TARGET_VOLUME);
            throw new XSBException(message, e);
        }
    }

    /**
     * Returns null when there are no AD user names, when any name yields no directory name, when
     * the names span more than one directory, or when the storage is not a member of that
     * directory; otherwise it returns the AD user names plus the storage identity user name. For
     * example, users in two domains give two directory names and therefore null.
     */
    private List<String> getAllowedUsers(BackupTargetVolumeHandler.TargetOptions targetOptions) {
        Set<String> activeDirectoryUserNames = targetOptions.getActiveDirectoryUserNames();
        if (activeDirectoryUserNames == null) {
            return null;
        }

        // iterate through activeDirectoryNames and get unique set of ActiveDirectoryDomain names, if there are
        // more than one directory then don't update allowed users for cifs share
        Set<String> activeDirectoryNames = new HashSet<String>();
        for (String activeDirectoryUserName : activeDirectoryUserNames) {
            String activeDirectoryName = Utils.getActiveDirectoryNameFromServiceAccount(activeDirectoryUserName);
            if (activeDirectoryName == null) {
                return null;
            }
            activeDirectoryNames.add(activeDirectoryName);
        }

        /* We are interested in adding storage identities only if there are one directory association, If there is
        more than one AD domain then it is not clear which storage identity should be added to the cifs share*/
        if (activeDirectoryNames.size() > 1) {
            logger.info("More than one active directory");
            return null;
        }

        // The set holds exactly one element here, so the loop just takes it.
        String activeDirectoryName = null;
        for (String name : activeDirectoryNames) {
            activeDirectoryName = name;
        }

        // if the storage is not a member of active directory don't update allowed users
        // for cifs share
        boolean isStorageInAd = Utils.isStorageMemberOfActiveDirectory(storageServer, activeDirectoryName);
        if (!isStorageInAd) {
            return null;
        }

        // add the storage identity user to allowed users
        List<String> allowedUsers = new ArrayList<String>();
        allowedUsers.addAll(activeDirectoryUserNames);

        // Unlike mounting, this always uses the default storage user, even for a vsnap that has an
        // ssh user.
        long userId = Long.parseLong(storage.getUserId());
        String userIdHref = Utils.getStorageIdentityUserUrl(Long.toString(userId));
        IdentityCredential identityCredential = restApiUtils.getIdentityCredential(userIdHref,
                taskContext.getJobsessionContext().getRunAsUserContext());
        allowedUsers.add(identityCredential.getUsername());

        return allowedUsers;
    }

    /**
     * Reads the share path from the mounter and the client-facing addresses from the storage
     * server's network interfaces into the CIFS fields that mountCifsShares and
     * getBackupTargetInfo read.
     */
    private void getCifsHostAndPathInfo() {
        try {
            StorageVolumeMounter mounter = dstVolume.getVolumeMounter(dstVolume,
                    "cifs");
            cifsSharePath = mounter.getMountedPath();
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CIFS_SHARE, cifsSharePath));

            // get IP address which will be used by clients for CIFS share
            StorageNetInterface[] interfaces = storageServer.getNetInterfaces();
            // The first CIFS-capable interface supplies the single remote host address, and later
            // interfaces are ignored for it.
            for (StorageNetInterface netInterface : interfaces) {
                if (netInterface.isCifs()) {
                    cifsRemoteHost = netInterface.getIpAddress();
                    break;
                }
            }

            // Without a CIFS-capable interface, clients have no address for the share, so the
            // lookup fails.
            if (cifsRemoteHost == null) {
                String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                        LogMessages.FAILED_FIND_NETWORK_INTERFACE_SUPPORTS_CIFS);
                throw new XSBException(message);
            }

            // get all the ip addresses on CIFS network interfaces
            for (StorageNetInterface netInterface : interfaces) {
                // Every address of every CIFS interface is collected, and the storage registration
                // address is then added last.
                if (netInterface.isCifs()) {
                    cifsRemoteHostAddresses.addAll(netInterface.getAllIpAddresses());
                }
            }

            // add storage host name/registration address to list of remote host addresses
            cifsRemoteHostAddresses.add(getRegistrationAddress());
        } catch (StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException e) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.FAILED_GET_CIFS_HOST_PATH_INFORMATION_VOLUME, dstVolume.getName());
            throw new XSBException(message, e);
        }
    }

    /**
     * Any failure here, including a missing CIFS interface, is only logged; since the lookup
     * throws before the setters run, the target info is left without any CIFS fields.
     */
    @Override
    protected void addMountOrShareInformation(BliBackupTargetInfo backupTargetInfo) {
        try {
            getCifsHostAndPathInfo();
            backupTargetInfo.setRemoteHost(cifsRemoteHost);
            backupTargetInfo.setRemoteHostAddresses(cifsRemoteHostAddresses);
            backupTargetInfo.setShareName(cifsSharePath);
            backupTargetInfo.setVolumeType("cifs");
        } catch (Exception e) {
            logger.info("Error getting cifs share information");
        }
    }

}

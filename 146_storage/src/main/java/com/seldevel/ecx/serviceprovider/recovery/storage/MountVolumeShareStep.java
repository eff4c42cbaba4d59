/*
 * Shares the cloned volume of each volume's mounted snapshot over NFS, CIFS or both, following
 * that volume's target settings. The resulting NFS path and CIFS share are written back into the
 * snapshot. For each volume, mount builds a progress message, configures a StorageVolumeMounter
 * with paths, client access and share options, mounts it, and reads back the mounted path, any
 * unmounted clients and the mounted share. Unmounted clients and mount errors set the shared
 * isPartial flag. A mount error ends the loop unless continue-on-error is on. After the loop, run
 * turns a set flag into a PARTIAL StorageJobException.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("mountVolumeShareStep")
@Scope("prototype")
public class MountVolumeShareStep extends StorageJobStep {
    private static final Logger logger = LoggerFactory.getLogger(MountVolumeShareStep.class);

    private StorageRecoveryRepositories srr;
    private StorageContext              sc;
    private RecoveryStepStatusMsgMgr    recoveryStepStatusMsgMgr;
    private boolean                     isPartial = false;
    private EnumMessageSource messageSource;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MOUNTVOLUMESHARE;
    }

    /**
     * Reads srr, sc, messageSource and recoveryStepStatusMsgMgr, so it is only valid after run has
     * set them.
     */
    private void mount(Volume vol, RecoveryPoint.Snapshot.Mounted snapshot) {
        String nfsPath = null;
        String CIFSpath = null;
        String cifsShare = null;
        String Status = "";

        StorageVolume volume = snapshot.getVolumeClone(sc);
        // The NFS path and CIFS share name come from the clone's name and the all-to-one storage
        // option.
        nfsPath = vol.getTargetNFSpath(volume.getName(), srr.getStorageOptions().isAll2one());
        cifsShare = vol.getTargetCIFSsharename(volume.getName(), srr.getStorageOptions().isAll2one());

        // A protocol counts as requested only when its flag is set and its target is non-null. For
        // example, an NFS path with the NFS flag but the CIFS flag unset picks the NFS-only
        // message.
        if ((nfsPath != null) && vol.isNfsSpecificied() && (cifsShare != null) && vol.isCIFSSpecificied()) {
            Status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNTING_VOL_NFS_CIFS,new Object[]{volume.getName(), nfsPath, cifsShare});
        } else if ((nfsPath != null) && vol.isNfsSpecificied()) {
            Status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNTING_VOL_NFS,new Object[]{volume.getName(), nfsPath});
        } else if ((cifsShare != null) && vol.isCIFSSpecificied()) {
            Status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNTING_VOL_CIFS, new Object[]{volume.getName(), cifsShare});
        } else {
            Status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNTING_VOL_NONE,new Object[]{volume.getName()});
        }

        this.recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);

        try {
            // A vSnap shares the clone by the share type asked for (NFS unless only CIFS is given).
            StorageVolumeMounter volumeMounter = volume.getVolumeMounter(volume, vol.isCIFSSpecificied() && !vol.isNfsSpecificied() ? "cifs" : "nfs");
            // The same path-and-flag test as the message decides whether any NFS settings reach
            // the mounter.
            if ((nfsPath != null) && vol.isNfsSpecificied()) {
                volumeMounter.setNfsPath(nfsPath);
                String defaultAccess = vol.getTargetNFS().getDefaultAccess();
                // The default access is added with a null client address, ahead of the per-client
                // permission entries.
                if (defaultAccess != null) {
                    volumeMounter.addNfsClientAccess(null, getStorageVolumeNfsAccess(defaultAccess));
                }
                List<PolicySpec.Subpolicy.Destination.Permission> permissions = vol.getTargetNFS().getPermissions();
                if (permissions != null) {
                    // Each permission's access string is translated by getStorageVolumeNfsAccess,
                    // so unrecognised strings become DEFAULT.
                    for (PolicySpec.Subpolicy.Destination.Permission permission : permissions) {
                        volumeMounter.addNfsClientAccess(permission.getClientAddress(), getStorageVolumeNfsAccess(permission.getAccess()));
                    }
                }
            }
			/** add CIFS mount options **/
            if ((cifsShare != null) && vol.isCIFSSpecificied()) {
                // The share name and description are always set for a requested CIFS share; the
                // five share options are applied only when an options object is present.
                volumeMounter.setCifsShareName(cifsShare);
                volumeMounter.setCifsDescription(vol.getTargetCIFS().getDestinationCIFSShare().getDescription());
                PolicySpec.Subpolicy.Destination.DestinationCIFSShare.Option option = vol.getTargetCIFS().getDestinationCIFSShare().getOptions();
                if (option != null) {
                    volumeMounter.setCifsAccessBasedEnumeraion(option.getAccessBasedEnumeration());
                    volumeMounter.setCifsBranchCacheEnabled(option.getBranchCacheEnabled());
                    volumeMounter.setCifsContinousAvailbility(option.getContinousAvailability());
                    volumeMounter.setCifsProtocolEncryption(option.getProtocolEncryption());
                    volumeMounter.setCifsOfflineAvailability(option.CifsgetOfflineAvailability());

                }

            }
            // Mounts once, after every NFS and CIFS setting is in place.
            volumeMounter.mount();
            String mountedPath = volumeMounter.getMountedPath();
            // When no path comes back, the snapshot's NFS path is left as it was.
            if (mountedPath != null) {
                snapshot.setNFSPath(mountedPath);
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNT_VOL_NFS_PATH, new Object[]{volume.getName(), volume.getStorageName(), mountedPath}));
            }
            String[] unmountedClients = volumeMounter.getUnmountedClients();
            // Some clients were not mounted: the step is marked partial, but the volume's mount
            // still counts. A mounter that does not tell (vSnap) gives null.
            if (unmountedClients != null && unmountedClients.length > 0) {
                isPartial =true;
                LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_MOUNT_VOL_NFS_UNMOUNTED, new Object[]{Arrays.toString(unmountedClients)}));
            }
            String mountedCifsShare = volumeMounter.getMountedCifsShare();
            // Like the NFS path, the snapshot's CIFS path is updated only when the mounter reports
            // a share.
            if (mountedCifsShare != null) {
                snapshot.setCIFSPath(mountedCifsShare);
                LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MOUNT_VOL_CIFS_PATH, new Object[]{volume.getName(), volume.getStorageName(), mountedCifsShare}));
            }
        } catch (StorageConnectionException e) {
            // Both catches mark the step partial before deciding. With continue-on-error the
            // method returns normally and the next volume is tried; otherwise the wrapped
            // exception stops run's loop.
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            isPartial = true;
            if (!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        } catch (StorageVolumeMountException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MOUNT_VOLUME, volume.getName());
            isPartial = true;
            if (!srr.getRecoveryOptions().isContinueOnError()) {
                throw new StorageJobException(e);
            }
        }
    }

    @Override
    public void run(JobsessionContext jc,
                    StorageRecoveryRepositories srr, EnumMessageSource messageSource,
                    RecoveryStatusUpdater statusUpdater) {
        this.srr = srr;
        this.messageSource=messageSource;
        this.sc = StorageContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, this.messageSource);
        int volumes = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            for (Volume vol : srr.getVolumes()) {
                // The mounted snapshot is taken straight from the volume's snapshot, with no null
                // check here.
                mount(vol, vol.getSnapshot(this.srr,messageSource).getMounted());
                // Counts volumes attempted, not volumes mounted. With continue-on-error and a
                // failure on the second of 3 volumes, the count is 3 and PARTIAL is still thrown.
                ++volumes;
            }
            // The PARTIAL check comes before the end message, so on a partial result only the
            // finally message reports the count.
            if (isPartial) {
                throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
        }

    }

    /**
     * Matches without regard to case, so "READONLY" gives READ_ONLY. A null or unrecognised value
     * falls through to DEFAULT, the same result as "useDefault".
     */
    public static StorageVolumeMounter.NfsAccess getStorageVolumeNfsAccess(String access) {
        if ("readOnly".equalsIgnoreCase(access)) {
            return StorageVolumeMounter.NfsAccess.READ_ONLY;
        } else if ("readWrite".equalsIgnoreCase(access)) {
            return StorageVolumeMounter.NfsAccess.READ_WRITE;
        } else if ("readWriteRoot".equalsIgnoreCase(access)) {
            return StorageVolumeMounter.NfsAccess.READ_WRITE_ROOT;
        } else if ("noAccess".equalsIgnoreCase(access)) {
            return StorageVolumeMounter.NfsAccess.NONE;
        } else if ("useDefault".equalsIgnoreCase(access)) {
            return StorageVolumeMounter.NfsAccess.DEFAULT;
        }
        return StorageVolumeMounter.NfsAccess.DEFAULT;
    }
}

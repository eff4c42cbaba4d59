/*
 * Mounts cloned storage volumes over CIFS for recovery snapshots that have no share path yet,
 * working through them host by host. run stores the job context, storage context and step logger
 * in fields that mount then reads, so run must set them before mount is called. For each host's
 * volume list, run skips volumes whose dependency already failed and mounts the clone of each
 * snapshot that is not yet mounted. mount grants access to the IP addresses of the host and of its
 * cluster hosts, then records the mounted path on the snapshot. A connection or mount failure is
 * logged and recorded as a failed dependency, and the loop carries on with the next snapshot.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_mountCifsVolumeStep")
@Scope(value = "prototype")
public class MountCifsVolumeStep extends HypervisorJobStep {
    private static final Logger logger = LoggerFactory.getLogger(MountCifsVolumeStep.class);

    /**
     * These fields are set at the start of each run call; with prototype scope, each lookup of the
     * bean gets its own instance and so its own copy of these fields.
     */
    private HypervisorJobContext hjc;
    private StorageContext sc; 
    private StepLogger stepLogger;

    public MountCifsVolumeStep() {
        super();
    }

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MOUNTCIFSVOLUME;
    }

    /**
     * Returns true only after the mount succeeds and its path is stored on the snapshot. Returns
     * false after a storage connection or mount exception has been logged and recorded; any other
     * exception propagates to run.
     */
    private boolean mount(Host host, RecoveryPoint.Snapshot snapshot) {
        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        StorageVolume volume = mounted.getVolumeClone(sc);
        try {
            StorageVolumeMounter mounter = volume.getVolumeMounter(volume, "cifs");
            // A set, so an address listed by both the host and one of its cluster hosts is granted
            // access only once.
            Set<String> addresses = new HashSet<String>();
            if (host.getIpAddresses() != null) {
                addresses.addAll(host.getIpAddresses());
            }

            for (Host clusterHost : host.getClusterHosts(hjc)) {
                if (clusterHost.getIpAddresses() != null) {
                    addresses.addAll(clusterHost.getIpAddresses());
                }
            }

            // With no known addresses, the volume is still mounted, just without any added client
            // access entries.
            if (!addresses.isEmpty()) {
                for (String address : addresses) {
                    mounter.addNfsClientAccess(address, StorageVolumeMounter.NfsAccess.READ_WRITE_ROOT);
                }
            }
            
            mounter.mount();
            String path = mounter.getMountedPath();
            stepLogger.getMessage(LogMessages.INFO_MOUNTED_VOLUME_CIFS, volume.getName(), path).toLog().toStatus();
            // Storing the path matters because run only mounts snapshots whose share path is null,
            // so a later run skips this one.
            mounted.setSharePath(path);
            return true;
        } catch (StorageConnectionException e) {
            stepLogger.getMessage(LogMessages.ERROR_MOUNTCIFSVOLUME, volume.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error().exception(e).toLog();
            // The failure is recorded on the snapshot in the job context instead of being thrown,
            // so the remaining snapshots are still processed.
            hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
        } catch (StorageVolumeMountException e) {
            stepLogger.getMessage(LogMessages.ERROR_MOUNTCIFSVOLUME, volume.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_NETAPP_MOUNT_VOLUME, volume.getName()).error().exception(e).toLog(); 
            hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
        }
        return false;
    }
    
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        sc = StorageContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        int volumes = 0;

        Map<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeLists = hjc.getCifsVolumeListsByHost();
        // begin, end and exit are only logged when there is at least one host with CIFS volumes.
        if (!hostVolumeLists.isEmpty()) {
            try {
                stepLogger.begin();

                for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
                    final Host host = hjc.getHost(hostVolumeList.getKey());
                    for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
                        if (hjc.isDependencyFailed(volume)) {
                            continue;
                        }

                        for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(hjc).values()) {
                            // A snapshot that already has a share path counts as mounted; it is
                            // neither remounted nor counted.
                            if (snapshot.getMounted().getSharePath() == null) {
                                if (mount(host, snapshot)) {
                                    volumes++;
                                }
                            }
                        }
                    }
                }
                // Reports only the successful mounts; exit in the finally block runs even if an
                // exception escapes the loop.
                stepLogger.end(volumes);
            } finally {
                stepLogger.exit(volumes);
            }
        }
    }
}

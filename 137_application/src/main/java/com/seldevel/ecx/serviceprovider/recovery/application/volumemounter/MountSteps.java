/*
 * Prepares a mount of application-server volumes from snapshots. A caller supplies the per-server
 * volume list and an optional clone prefix. initialize pushes the prefix into the shared job
 * context, and addSteps names the steps that load NetApp and VMware data, load OS volume data and
 * then run the chunk executor. Afterwards getApplicationServerVolumeMapsList reads the same job
 * context to pair each requested volume with the clone that was mounted for it.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_MountSteps")
@Scope("prototype")
public class MountSteps extends AppHostBaseSteps {
    /**
     * Set by setApplicationServerVolumes and iterated directly by
     * getApplicationServerVolumeMapsList, so it must be set before that call.
     */
    private List<ApplicationServerVolumes> appServerVolumesList;
    /**
     * Copied into the job context only by initialize, so setClonePrefix has to run before
     * initialize to take effect.
     */
    private String clonePrefix;

    @Override
    public void initialize() {
        super.initialize();
        HypervisorJobContext hjc = getRecoveryJobContext();
        // A null or empty prefix leaves whatever prefix the job context already holds.
        if (clonePrefix != null && !clonePrefix.isEmpty()) {
            hjc.setClonePrefix(clonePrefix);
        }
    }

    /**
     * Step bean names run in list order: the two data loads and the OS volume load come first, and
     * the chunk executor's own run steps are appended last.
     */
    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        steps.add("RECOVERY_APPLICATION_OsVolumeLoadDataStep");
        steps.addAll(IARecoveryChunkExecutor.getRunSteps());

        return steps;
    }

    /**
     * No cleanup steps; a new empty list is returned on each call.
     */
    public List<String> addCleanupSteps() {
        return new ArrayList<String>();
    }

    public void setApplicationServerVolumes(List<ApplicationServerVolumes> appServerVolumesList) {
        this.appServerVolumesList = appServerVolumesList;
    }

    @Override
    public List<ApplicationServerVolumeMaps> getApplicationServerVolumeMapsList() {
        HypervisorJobContext hjc = getRecoveryJobContext();
        StorageContext sc = StorageContext.get(getPrivateJobsessionContext());
        List<ApplicationServerVolumeMaps> appServerVolumeMapList = new ArrayList<ApplicationServerVolumeMaps>();
        for (ApplicationServerVolumes appServerVolumes : appServerVolumesList) {
            ApplicationServerVolumeMaps appServerVolumeMaps = new ApplicationServerVolumeMaps();
            String appServerUrl = appServerVolumes.getAppServerUrl();
            appServerVolumeMaps.setAppServerUrl(appServerUrl);

            List<VolumeMap> volumeMaps = new ArrayList<VolumeMap>();
            for (Volume volume : appServerVolumes.getVolumes()) {
                // The raw volume is looked up by a key built from both the server URL and the
                // volume, so the same volume listed under two servers is looked up separately.
                RawVolume rawVolume = hjc.getRawVolume(getVolumeKey(appServerUrl, volume));
                RecoveryPoint.Snapshot.Mounted mounted = null;
                if (rawVolume != null) {
                    Map<String, RecoveryPoint.Snapshot> snapshots = rawVolume.getSnapshots(hjc);
                    mounted = snapshots.values().iterator().next().getMounted(); // we pick one Snapshot
                }

                Volume clone = null;
                StorageVolume svClone = null;
                if (mounted != null) {
                    // The clone takes its id and name from the mounted clone, but copies storage
                    // vendor, snapshot, storage location, server and type from the source volume.
                    clone = new Volume();
                    clone.setId(mounted.getVolumeCloneId());
                    clone.setName(mounted.getVolumeClone());
                    clone.setStorageVendor(volume.getStorageVendor());
                    clone.setSnapshotId(volume.getSnapshotId());
                    clone.setSnapshotName(volume.getSnapshotName());
                    clone.setStorageIdOrUrl(volume.getStorageIdOrUrl());
                    clone.setStorageServerId(volume.getStorageServerId());
                    clone.setStorageType(volume.getStorageType());
                    // Only the first LUN id of the mounted clone becomes the disk id.
                    clone.setDiskId(mounted.getLunIds().iterator().next());
                    // Resolved through the storage context of this job session.
                    svClone = mounted.getVolumeClone(sc);
                }

                VolumeMap volumeMap = new VolumeMap();
                volumeMap.setSource(volume);
                volumeMap.setClone(clone);
                volumeMap.setSvClone(svClone);

                volumeMaps.add(volumeMap);
            }
            appServerVolumeMaps.setVolumeMaps(volumeMaps);

            appServerVolumeMapList.add(appServerVolumeMaps);
        }
        return appServerVolumeMapList;
    }

    public void setClonePrefix(String clonePrefix) {
        this.clonePrefix = clonePrefix;
    }

    @Override
    public boolean isVolumeSource() {
        return true;
    }
}

/*
 * Prepares a VMDK mount driven by a VmdkMountSpec, which must be set before initialize because
 * initialize reads it. initialize tunes the shared job context: VM disk ids, cluster host loading
 * and an optional clone prefix. addSteps lists the NetApp and VMware data loads and the chunk
 * executor run steps. After those run, getVmdkMountInfo reads the job, storage and hypervisor
 * contexts to report which disks and datastore clones were mounted. The remaining getters derive
 * the VMs, the vSphere node and unmounted skeleton maps from the spec alone.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.VDiskMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVmdks;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountInfo;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_VmdkMountSteps")
@Scope("prototype")
public class VmdkMountSteps extends VmdkBaseSteps {
    /**
     * The single input every method here reads from, including initialize and all the getters.
     */
    private VmdkMountSpec vmdkMountSpec;

    @Override
    public void initialize() {
        super.initialize();
        HypervisorJobContext hjc = getRecoveryJobContext();
        hjc.setGetVmDiskId(true);
        // Cluster host loading follows the spec's useCluster flag, unlike VmdkUnmountSteps, which
        // always enables it.
        hjc.setLoadEsxClusterHosts(vmdkMountSpec.isUseCluster());

        String clonePrefix = vmdkMountSpec.getClonePrefix();
        // As in MountSteps, a null or empty prefix leaves the job context's prefix unchanged.
        if (clonePrefix != null && !clonePrefix.isEmpty()) {
            hjc.setClonePrefix(clonePrefix);
        }
    }

    /**
     * Same sequence as MountSteps without the OS volume load step.
     */
    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        steps.addAll(IARecoveryChunkExecutor.getRunSteps());

        return steps;
    }

    public List<String> addCleanupSteps() {
        return new ArrayList<String>();
    }

    public void setVmdkMountSpec(VmdkMountSpec vmdkMountSpec) {
        this.vmdkMountSpec = vmdkMountSpec;
    }

    /**
     * Builds the result in two independent passes, each keeping the spec's order. The first makes
     * per-VM disk maps from getVmVmdksList. The second makes per-datastore volume maps from
     * getDatastoreVolumesList.
     */
    public VmdkMountInfo getVmdkMountInfo() {
        HypervisorJobContext hjc = getRecoveryJobContext();
        StorageContext sc = StorageContext.get(getPrivateJobsessionContext());
        HypervisorContext hc = HypervisorContext.get(getPrivateJobsessionContext());

        List<VmVDiskMaps> vmVDiskMapsList = new ArrayList<VmVDiskMaps>();
        for (VmVmdks vmVmdks : vmdkMountSpec.getVmVmdksList()) {
            List<VDiskMap> vDiskMaps = new ArrayList<VDiskMap>();
            for (VsphereVDisk vsphereVDisk : vmVmdks.getVsphereVDisks()) {
                VirtualDiskFlatVer2BackingInfo backing = getVmdkBacking(vsphereVDisk);
                // The job context is searched by the disk's backing file name, so a disk is
                // matched to recovery state by its file path.
                VDisk vmdk = hjc.getVmdkBySourceFilePath(backing.getFileName());

                com.seldevel.ecx.serviceprovider.volumemounter.VDisk vdisk = null;
                // A disk that is unknown or not mounted still gets a VDiskMap, with a null vdisk.
                if (vmdk != null && vmdk.isMounted()) {
                    String vmMor = vmVmdks.getVsphereVM().getMor();
                    // Controller address, unit number, UUID and serial number are all read for
                    // this VM's MOR, since each mounted-disk accessor takes a VM MOR.
                    vdisk = new com.seldevel.ecx.serviceprovider.volumemounter.VDisk(vmdk.getMountedControllerAddress(vmMor),
                            vmdk.getMountedUnitNumber(vmMor),
                            vmdk.getMountedUuid(vmMor),
                            vmdk.getMountedSerialNumber(vmMor));
                }
                vDiskMaps.add(new VDiskMap(vsphereVDisk, vdisk));
            }

            vmVDiskMapsList.add(new VmVDiskMaps(vmVmdks.getVsphereVM(), vDiskMaps));
        }

        List<DatastoreVolumeMaps> datastoreVolumeMapsList = new ArrayList<DatastoreVolumeMaps>();
        for (DatastoreVolumes datastoreVolumes : vmdkMountSpec.getDatastoreVolumesList()) {
            VsphereDatastore sourceDs = datastoreVolumes.getVsphereDatastore();
            VsphereDatastore destSourceDs = datastoreVolumes.getDestVsphereDatastore();

            // A destination datastore in the spec selects the COPY protection method for the
            // lookup; without one it is PRIMARY.
            Datastore datastore = hjc.getDatastore(datastoreVolumes.getVsphereDatastore().getMor(), null,
                    destSourceDs != null ? HypervisorJobContext.Source.ProtectionMethod.COPY
                    : HypervisorJobContext.Source.ProtectionMethod.PRIMARY);
            VsphereDatastore cloneDs = null;
            // A clone datastore is reported only when the datastore is mounted and its hypervisor
            // volume is a VMwareVolume; otherwise cloneDs stays null.
            if (datastore.getMounted() != null) {
                HypervisorVolume cloneVolume = datastore.getMounted().getHypervisorVolume(hc);
                if (cloneVolume instanceof VMwareVolume) {
                    // The summary built here carries only the clone's name and MOR.
                    DatastoreSummary summary = new DatastoreSummary();
                    summary.setName(cloneVolume.getName());
                    summary.setDatastore(((VMwareVolume) cloneVolume).getMor());
                    cloneDs = new VsphereDatastore();
                    cloneDs.setName(cloneVolume.getName());
                    cloneDs.setSummary(summary);
                }
            }

            List<VolumeMap> volumeMaps = new ArrayList<VolumeMap>();
            // Every snapshot is compared with every requested volume. A pair matches only when
            // both the snapshot id and the storage volume id agree, ignoring case. With 2
            // snapshots and 3 volumes there are 6 comparisons. A volume that matches no snapshot
            // gets no VolumeMap at all, unlike in MountSteps, and a volume matching several
            // snapshots gets one map per match.
            for (RecoveryPoint.Snapshot snapshot : datastore.getSnapshots(hjc).values()) {
                for (Volume volume : datastoreVolumes.getVolumes()) {
                    if (snapshot.getTarget().getSnapshotId().equalsIgnoreCase(volume.getSnapshotId())
                            && snapshot.getTarget().getstorageVolumeId(sc).equalsIgnoreCase(volume.getId())) {
                        Volume clone = null;
                        StorageVolume svClone = null;
                        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
                        if (mounted != null) {
                            // Assembled as in MountSteps: identity from the mounted clone, storage
                            // details from the source volume, and disk id from the first LUN.
                            clone = new Volume();
                            clone.setId(mounted.getVolumeCloneId());
                            clone.setName(mounted.getVolumeClone());
                            clone.setStorageVendor(volume.getStorageVendor());
                            clone.setSnapshotId(volume.getSnapshotId());
                            clone.setSnapshotName(volume.getSnapshotName());
                            clone.setStorageIdOrUrl(volume.getStorageIdOrUrl());
                            clone.setStorageServerId(volume.getStorageServerId());
                            clone.setStorageType(volume.getStorageType());
                            clone.setDiskId(mounted.getLunIds().iterator().next());
                            svClone = mounted.getVolumeClone(sc);
                        }

                        VolumeMap volumeMap = new VolumeMap();
                        volumeMap.setSource(volume);
                        volumeMap.setClone(clone);
                        volumeMap.setSvClone(svClone);

                        volumeMaps.add(volumeMap);
                    }
                }
            }

            // Source, destination and clone datastores are kept together with the matched volume
            // maps.
            datastoreVolumeMapsList.add(new DatastoreVolumeMaps(sourceDs, destSourceDs, cloneDs, volumeMaps));
        }
        return new VmdkMountInfo(datastoreVolumeMapsList, vmVDiskMapsList);
    }

    @Override
    public VSphereNode getVSphereNode() {
        return vmdkMountSpec.getvSphereNode();
    }

    @Override
    public List<VsphereVM> getVsphereVMs() {
        List<VmVmdks> vmVmdksList = vmdkMountSpec.getVmVmdksList();
        List<VsphereVM> vsphereVMs = new ArrayList<VsphereVM>(vmVmdksList.size());
        for (VmVmdks vmVmdks : vmVmdksList) {
            vsphereVMs.add(vmVmdks.getVsphereVM());
        }
        return vsphereVMs;
    }

    @Override
    public List<DatastoreVolumeMaps> getDatastoreVolumeMapsList() {
        List<DatastoreVolumeMaps> datastoreVolumeMapsList = new ArrayList<DatastoreVolumeMaps>();
        for (DatastoreVolumes datastoreVolumes : vmdkMountSpec.getDatastoreVolumesList()) {
            List<VolumeMap> volumeMaps = new ArrayList<VolumeMap>();
            for (Volume volume : datastoreVolumes.getVolumes()) {
                VolumeMap volumeMap = new VolumeMap();
                volumeMap.setSource(volume);
                volumeMaps.add(volumeMap);
            }

            datastoreVolumeMapsList.add(new DatastoreVolumeMaps(datastoreVolumes.getVsphereDatastore(),
                    datastoreVolumes.getDestVsphereDatastore(), null, volumeMaps));
        }
        return datastoreVolumeMapsList;
    }

    @Override
    public List<VmVDiskMaps> getVmVDiskMapsList() {
        List<VmVDiskMaps> vmVDiskMapsList = new ArrayList<VmVDiskMaps>();
        for (VmVmdks vmVmdks : vmdkMountSpec.getVmVmdksList()) {
            List<VDiskMap> vDiskMaps = new ArrayList<VDiskMap>();
            for (VsphereVDisk vsphereVDisk : vmVmdks.getVsphereVDisks()) {
                vDiskMaps.add(new VDiskMap(vsphereVDisk, null));
            }
            vmVDiskMapsList.add(new VmVDiskMaps(vmVmdks.getVsphereVM(), vDiskMaps));
        }
        return vmVDiskMapsList;
    }

    @Override
    public boolean isVolumeSource() {
        return false;
    }
}

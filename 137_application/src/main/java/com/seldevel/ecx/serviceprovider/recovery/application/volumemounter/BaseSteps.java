/*
 * Turns the volume and VM descriptions supplied by subclasses into a populated hypervisor recovery
 * job context that the standalone step executor then runs. initialize configures the context and
 * fills it in a fixed order: management server, VMs, datastores, virtual disks, raw volumes, one
 * recovery point with its snapshots, and finally the subclass targets. Each stage adds entities to
 * the context and, except for the management server, to a shared dependents list, which
 * DependencyGraph then links. Raw volumes, VMDKs and the recovery point all use the job session id
 * as their recovery point URI, and the static key helpers let subclasses rebuild the same volume
 * keys.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeType;
import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext;
import com.seldevel.ecx.serviceprovider.recovery.common.StandaloneStepExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.ManagementServer;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VDiskMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseSteps extends StandaloneStepExecutor<HypervisorJobContext> {

    /**
     * Stays null until setResourceLocker is called. initialize copies it onto the job context, so
     * the setter must run before initialize.
     */
    private ResourceLocker resourceLocker;

    public abstract VSphereNode getVSphereNode();

    public abstract List<VsphereVM> getVsphereVMs();

    public abstract List<DatastoreVolumeMaps> getDatastoreVolumeMapsList();

    public abstract List<VmVDiskMaps> getVmVDiskMapsList();

    public abstract Map<String, List<VolumeMap>> getVolumeMaps();

    public abstract void setTargets(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents);

    /**
     * The value returned here is written to the source flag of every raw volume in setRawVolumes.
     */
    public abstract boolean isVolumeSource();

    public void setResourceLocker(ResourceLocker resourceLocker) {
        this.resourceLocker = resourceLocker;
    }

    @Override
    public HypervisorJobContext getNewRecoveryJobContext() {
       return new HypervisorJobContext();
    }

    /**
     * Fixes the context to IA type in TEST mode, with auto cleanup and continue-on-error enabled,
     * IR off, and protection-style status reporting.
     */
    public void initialize() {
        getRecoveryJobContext().setResourceLocker(resourceLocker);
        HypervisorJobContext hjc = getRecoveryJobContext();
        hjc.setType(HypervisorJobContext.Type.IA);
        hjc.setMode(HypervisorJobContext.Mode.TEST);
        hjc.setAutoCleanup(true);
        hjc.setContinueOnError(true);
        hjc.setIR(false);
        hjc.setStatusStyle(RecoveryJobContext.Style.PROTECTION);

        // failedDependents is only handed to DependencyGraph.setDependencies and is not read again
        // here.
        List<DependencyGraph.Dependent<HypervisorJobContext>> dependents = new ArrayList();
        List<DependencyGraph.Dependent<HypervisorJobContext>> failedDependents = new ArrayList();
        // Holds the keys of raw volumes already created, so the same volume on the same server
        // becomes a single RawVolume.
        Set<String> volumeKeys = new HashSet();
        Map<String, List<VolumeMap>> volumeMaps = getVolumeMaps();
        // A null map from the subclass is treated as empty. The raw-volume and snapshot stages
        // then add nothing, but setRecoveryPoints still adds a recovery point with no snapshots.
        if (volumeMaps == null) {
            volumeMaps = new HashMap();
        }
        setVSphere(dependents, getVSphereNode());
        setVMs(dependents, getVsphereVMs());
        setDatastores(dependents, volumeKeys, getDatastoreVolumeMapsList());
        setVDisks(dependents, getVmVDiskMapsList());
        // Raw volumes must exist before setTargets, which in AppHostBaseSteps looks them up by key
        // to attach host URIs.
        setRawVolumes(dependents, volumeKeys, volumeMaps);
        setRecoveryPoints(dependents, volumeMaps);
        setTargets(dependents);
        // Every entity is added to the context before dependencies are resolved, and only after
        // that is the catalog marked as loaded.
        DependencyGraph.setDependencies(null, hjc, dependents, failedDependents);
        hjc.setCatalogLoaded(true);
    }

    private void setVSphere(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, VSphereNode vSphereNode) {
        if (vSphereNode == null) {
            return;
        }
        HypervisorJobContext hjc = getRecoveryJobContext();
        // The management server is registered on the context only; it is not added to dependents.
        ManagementServer ms = new ManagementServer(vSphereNode.getName());
        ms.setName(vSphereNode.getName());
        ms.setHypervisorManagementServerKey(vSphereNode.getId());
        hjc.addManagementServer(ms);
    }

    private void setVMs(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, List<VsphereVM> vsphereVMs) {
        if (vsphereVMs == null || vsphereVMs.isEmpty()) {
            return;
        }
        HypervisorJobContext hjc = getRecoveryJobContext();
        for(VsphereVM vsphereVM: vsphereVMs) {
            // Each VM is keyed by its managed object reference.
            VM vm = new VM(vsphereVM.getMor());
            dependents.add(vm);
            hjc.addVM(vm);
        }
    }

    private void setDatastores(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, Set<String> volumeKeys,
            List<DatastoreVolumeMaps> datastoreVolumeMaps) {
        if (datastoreVolumeMaps == null || datastoreVolumeMaps.isEmpty()) {
            return;
        }
        HypervisorJobContext hjc = getRecoveryJobContext();
        for(DatastoreVolumeMaps datastoreVolumeMap: datastoreVolumeMaps) {
            VsphereDatastore sourceDatastore = datastoreVolumeMap.getSource();
            VsphereDatastore destSourceDatastore = datastoreVolumeMap.getDestSource();
            VsphereDatastore storageVsphereDatastore;
            Datastore ds = new Datastore(sourceDatastore.getMor());
            // A destination copy datastore marks the entry as COPY, and without one it is PRIMARY.
            // In both cases the Datastore is keyed by the source datastore's reference.
            if (destSourceDatastore != null) {
                ds.setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod.COPY);
                storageVsphereDatastore = destSourceDatastore;
            } else {
                ds.setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod.PRIMARY);
                storageVsphereDatastore = sourceDatastore;
            }
            dependents.add(ds);
            hjc.addDatastore(ds);
        }
    }

    private void setVDisks(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, List<VmVDiskMaps> vmVDiskMapsList) {
        if (vmVDiskMapsList == null || vmVDiskMapsList.isEmpty()) {
            return;
        }
        HypervisorJobContext hjc = getRecoveryJobContext();
        for(VmVDiskMaps vmVDiskMaps: vmVDiskMapsList) {
            VsphereVM vsphereVM = vmVDiskMaps.getVsphereVM();
            for (VDiskMap vDiskMap: vmVDiskMaps.getVDiskMaps()) {
                VsphereVDisk source = vDiskMap.getSource();
                source.getInfo();
                vsphereVM.getProtectionInfo();
                // Only disks with flat version-2 backing are registered. Any other backing yields
                // null, and that disk is skipped.
                VirtualDiskFlatVer2BackingInfo backing = getVmdkBacking(source);
                if (backing == null) {
                    continue;
                }
                // The VMDK is keyed by its backing file name and linked to its datastore's managed
                // object value and to this session's recovery point. Its source and copies URIs
                // are set to null.
                VDisk vmdk = new VDisk(backing.getFileName());
                vmdk.setSourceUri(null);
                vmdk.setCopiesUri(null);
                vmdk.setDatastoreUri(backing.getDatastore().getVal());
                vmdk.setRecoveryPointUri(getRecoveryPointId(hjc));
                dependents.add(vmdk);
                hjc.addVmdk(vmdk);                
            }
        }
    }

    private void setRawVolumes(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, Set<String> volumeKeys, Map<String, List<VolumeMap>> volumeMaps) {
        HypervisorJobContext hjc = getRecoveryJobContext();
        for(Map.Entry<String, List<VolumeMap>> entry: volumeMaps.entrySet()) {
            for(VolumeMap volumeMap: entry.getValue()) {
                Volume source = volumeMap.getSource();
                String key = getVolumeKey(entry.getKey(), source);
                if (volumeKeys.contains(key)) {
                    continue;
                }
                volumeKeys.add(key);
                String name = source.getName();
                // Every raw volume is built as a BLOCK volume with the ANY storage volume type,
                // using the source's name, storage type, storage id or URL, and id.
                com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume.Type type = com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume.Type.BLOCK;
                String storageId = source.getStorageIdOrUrl();
                String storageType = source.getStorageType();
                String storageVolumeId = source.getId();
                String storageVolumeType = StorageVolumeType.ANY;
                com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume jobVolume = new com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume(name, type, storageType,
                        storageId, null, storageVolumeType, storageVolumeId, null);
                RawVolume rawVolume = new RawVolume(key);
                rawVolume.setSource(isVolumeSource());
                rawVolume.setRecoveryPointUri(getRecoveryPointId(hjc));
                rawVolume.setVolume(jobVolume);
                hjc.addRawVolume(rawVolume);
                dependents.add(rawVolume);
            }
        }
    }

    private void setRecoveryPoints(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents, Map<String, List<VolumeMap>> volumeMaps) {
        HypervisorJobContext hjc = getRecoveryJobContext();
        Set<String> snapshotKeys = new HashSet();
        List<RecoveryPoint.Snapshot> snapshots = new ArrayList();
        for(Map.Entry<String, List<VolumeMap>> entry: volumeMaps.entrySet()) {
            for(VolumeMap volumeMap: entry.getValue()) {
                Volume source = volumeMap.getSource();
                Volume clone = volumeMap.getClone();
                // Snapshots are deduplicated on server URL + volume id + snapshot id. If two maps
                // share that key, only the first map's clone is recorded.
                String key = getSnapshotKey(entry.getKey(), source);
                if (snapshotKeys.contains(key)) {
                    continue;
                }
                snapshotKeys.add(key);
                RecoveryPoint.Snapshot snapshot = new RecoveryPoint.Snapshot(key);
                snapshot.setVolumeName(source.getName());
                snapshot.setVolumeId(source.getId());
                snapshot.setStorageType(source.getStorageType());
                snapshot.setStorageVolumeType(StorageVolumeType.ANY);
                snapshot.setStorageId(source.getStorageIdOrUrl());
                snapshot.setStorageServerId(source.getStorageServerId());
                snapshot.setType(RecoveryPoint.Snapshot.Type.VMFS);
                // The target copies the volume and storage fields from the snapshot and names the
                // storage snapshot by the source's snapshot name and snapshot id.
                RecoveryPoint.Snapshot.Target target = new RecoveryPoint.Snapshot.Target();
                target.setName(source.getSnapshotName());
                target.setVersionId(source.getSnapshotId());
                target.setVolumeName(snapshot.getVolumeName());
                target.setVolumeId(snapshot.getVolumeId());
                target.setStorageId(snapshot.getStorageId());
                target.setStorageServerId(snapshot.getStorageServerId());
                target.setCopyType("SNAPSHOT", 0);
                target.setStorageType(snapshot.getStorageType());
                target.setStorageVolumeType(snapshot.getStorageVolumeType());
                // With a clone, the target becomes the snapshot's chosen target and a Mounted
                // record describes the clone. Without one, the target is only offered as a
                // possible target.
                if (clone != null) {
                    snapshot.setTarget(target);
                } else {                
                    snapshot.addPossibleTarget(target);
                }
                if (clone != null) {
                    RecoveryPoint.Snapshot.Mounted mounted = new RecoveryPoint.Snapshot.Mounted();
                    mounted.setVolumeClone(clone.getName());
                    mounted.setVolumeCloneId(clone.getId());
                    mounted.setStorageVolumeType(StorageVolumeType.ANY);
                    if (clone.getDiskId() != null) {
                        // The clone's disk id is stored as a map key with a null value.
                        Map<String, String> lunIds = new HashMap();
                        lunIds.put(clone.getDiskId(), null);
                        mounted.setLunIdDiskKeys(lunIds);
                    }
                    snapshot.setMounted(mounted);
                }
                snapshots.add(snapshot);
            }
        }
        // There is one recovery point per job, with the session id as its URI and a UUID equal to
        // that URI. It is added even when there are no snapshots, and only the snapshots go into
        // dependents.
        RecoveryPoint rp = new RecoveryPoint(getRecoveryPointId(hjc));
        rp.setUuid(rp.getUri());
        rp.setSnapshots(snapshots);
        hjc.addRecoveryPoint(rp);
        dependents.addAll(snapshots);
    }

    /**
     * Returns the session id as a decimal string; for example, 4711 gives "4711". Raw volumes,
     * VMDKs and the recovery point all share this value.
     */
    public static String getRecoveryPointId(HypervisorJobContext hjc) {
        return Long.toString(hjc.getSessionId());
    }

    /**
     * Plain concatenation with no separator. AppHostBaseSteps.setTargets calls this same method,
     * so its lookups match the keys stored here.
     */
    public static String getVolumeKey(String appServerUrl, Volume volume) {
        return appServerUrl + volume.getStorageIdOrUrl() + volume.getId();
    }

    public static String getSnapshotKey(String appServerUrl, Volume volume) {
        return appServerUrl + volume.getId() + volume.getSnapshotId();
    }

    /**
     * Returns null for any backing that is not VirtualDiskFlatVer2BackingInfo.
     */
    public static VirtualDiskFlatVer2BackingInfo getVmdkBacking(VsphereVDisk vsphereVDisk) {
        VirtualDeviceBackingInfo backing = vsphereVDisk.getInfo().getBacking();
        if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
            return (VirtualDiskFlatVer2BackingInfo) backing;
        }
        return null;
    }
}

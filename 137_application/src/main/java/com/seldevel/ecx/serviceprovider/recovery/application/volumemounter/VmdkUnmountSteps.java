/*
 * Tears down a VMDK mount described by a VmdkUnmountSpec, which must be set before initialize.
 * initialize flags the shared job context as ending, sets clone preservation from the spec and
 * always loads ESX cluster hosts; addSteps lists the data loads and the end chunk executor's
 * steps. The VMs, datastore maps and disk maps all come from the spec's VmdkMountInfo, the same
 * type that VmdkMountSteps.getVmdkMountInfo returns, so the unmount works from what a mount
 * reported.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkUnmountSpec;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_VmdkUnmountSteps")
@Scope("prototype")
public class VmdkUnmountSteps extends VmdkBaseSteps {
    private VmdkUnmountSpec vmdkUnmountSpec;

    @Override
    public void initialize() {
        super.initialize();
        HypervisorJobContext hjc = getRecoveryJobContext();
        hjc.setEnding(true);
        // Clones are kept unless the spec asks to remove them.
        hjc.setPreserveClones(!vmdkUnmountSpec.isRemoveClones());
        // Always enabled here, whatever setting the mount used.
        hjc.setLoadEsxClusterHosts(true);
    }

    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        steps.addAll(IAEndChunkExecutor.getRunSteps());

        return steps;
    }

    public List<String> addCleanupSteps() {
        return new ArrayList<String>();
    }

    public void setVmdkUnmountSpec(VmdkUnmountSpec vmdkUnmountSpec) {
        this.vmdkUnmountSpec = vmdkUnmountSpec;
    }

    @Override
    public VSphereNode getVSphereNode() {
        return vmdkUnmountSpec.getvSphereNode();
    }

    @Override
    public List<VsphereVM> getVsphereVMs() {
        // VMs are taken from the recorded disk maps, one per entry and in their order, rather than
        // from a separate VM list.
        List<VmVDiskMaps> VmVDiskMapsList = vmdkUnmountSpec.getVmdkMountInfo().getVmVDiskMapsList();
        List<VsphereVM> vsphereVMs = new ArrayList<VsphereVM>(VmVDiskMapsList.size());
        for (VmVDiskMaps vmVDiskMaps : VmVDiskMapsList) {
            vsphereVMs.add(vmVDiskMaps.getVsphereVM());
        }
        return vsphereVMs;
    }

    @Override
    public List<DatastoreVolumeMaps> getDatastoreVolumeMapsList() {
        // Overrides the base getter, so VmdkBaseSteps.getVolumeMaps falls back to the recorded
        // mount info when no list was set.
        return vmdkUnmountSpec.getVmdkMountInfo().getDatastoreVolumeMaps();
    }

    @Override
    public List<VmVDiskMaps> getVmVDiskMapsList() {
        return vmdkUnmountSpec.getVmdkMountInfo().getVmVDiskMapsList();
    }

    @Override
    public boolean isVolumeSource() {
        return false;
    }
}

/*
 * Input for a virtual-disk mount: a connection node, the disks per VM, the volumes per datastore,
 * a cluster flag and a clone prefix string, all fixed in the constructor. Its lists use the
 * unpaired types VmVmdks and DatastoreVolumes, while VmdkMountInfo holds the paired forms that
 * include clones.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;

import java.util.List;

public class VmdkMountSpec {
    private VSphereNode vSphereNode;
    private List<VmVmdks> vmVmdksList;
    private List<DatastoreVolumes> datastoreVolumesList;
    /**
     * A primitive boolean, so it can never be left unset; the constructor always supplies a value.
     */
    private boolean useCluster;
    private String clonePrefix;

    public VmdkMountSpec(final VSphereNode vSphereNode, final List<VmVmdks> vmVmdksList,
                         final List<DatastoreVolumes> datastoreVolumesList, final boolean useCluster, final String clonePrefix) {
        this.vSphereNode = vSphereNode;
        this.vmVmdksList = vmVmdksList;
        this.datastoreVolumesList = datastoreVolumesList;
        this.useCluster = useCluster;
        this.clonePrefix = clonePrefix;
    }

    public VSphereNode getvSphereNode() {
        return vSphereNode;
    }

    public List<VmVmdks> getVmVmdksList() {
        return vmVmdksList;
    }

    public List<DatastoreVolumes> getDatastoreVolumesList() {
        return datastoreVolumesList;
    }

    public boolean isUseCluster() {
        return useCluster;
    }

    public String getClonePrefix() {
        return clonePrefix;
    }
}

/*
 * Input for undoing a virtual-disk mount: the connection node, the VmdkMountInfo holding the
 * source-to-clone pairs, and a flag telling whether the clones should be removed. The class only
 * carries these values and acts on none of them.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;

public class VmdkUnmountSpec {
    private VSphereNode vSphereNode;
    private VmdkMountInfo vmdkMountInfo;
    private boolean removeClones;

    public VmdkUnmountSpec(final VSphereNode vSphereNode, final VmdkMountInfo vmdkMountInfo, final boolean removeClones) {
        this.vSphereNode = vSphereNode;
        this.vmdkMountInfo = vmdkMountInfo;
        this.removeClones = removeClones;
    }

    public VSphereNode getvSphereNode() {
        return vSphereNode;
    }

    public VmdkMountInfo getVmdkMountInfo() {
        return vmdkMountInfo;
    }

    public boolean isRemoveClones() {
        return removeClones;
    }
}

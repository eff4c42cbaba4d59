/*
 * Input for VmMounter.unmount: the result an earlier mount returned, and a flag saying whether the
 * clones it made should be removed.
 */
package com.seldevel.ecx.serviceprovider.vmmounter;

public class VmUnmountSpec {

    private final VmMountResult vmMountResult;
    private final boolean removeClones;

    public VmUnmountSpec(VmMountResult vmMountResult, boolean removeClones) {
        this.vmMountResult = vmMountResult;
        this.removeClones = removeClones;
    }

    public VmMountResult getVmMountResult() {
        return vmMountResult;
    }

    public boolean isRemoveClones() {
        return removeClones;
    }

}

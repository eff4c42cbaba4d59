/*
 * Collects the per-VM outcomes of one mount; VmUnmountSpec carries it back for unmounting.
 */
package com.seldevel.ecx.serviceprovider.vmmounter;

import java.util.List;

public interface VmMountResult {

    public List<VmMountInfo> getVmMountInfo();

}

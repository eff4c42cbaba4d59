/*
 * Groups the source-to-clone disk pairs for one virtual machine. The VM and the list are stored as
 * given in the constructor, and getVDiskMaps returns that same list, not a copy.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.List;

public class VmVDiskMaps {
    private VsphereVM vsphereVM;
    private List<VDiskMap> vDiskMaps;

    public VmVDiskMaps(final VsphereVM vsphereVM, final List<VDiskMap> vDiskMaps) {
        this.vsphereVM = vsphereVM;
        this.vDiskMaps = vDiskMaps;
    }

    public VsphereVM getVsphereVM() {
        return vsphereVM;
    }

    public List<VDiskMap> getVDiskMaps() {
        return vDiskMaps;
    }
}

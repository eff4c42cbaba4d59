/*
 * Associates one virtual machine with a list of its source virtual disks, both stored by reference
 * at construction. VmdkMountSpec holds a list of these, and VmVDiskMaps has the same VM-plus-list
 * shape but pairs each source disk with a clone VDisk.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.List;

public class VmVmdks {
    private VsphereVM vsphereVM;
    private List<VsphereVDisk> vsphereVDisks;

    public VmVmdks(final VsphereVM vsphereVM, final List<VsphereVDisk> vsphereVDisks) {
        this.vsphereVM = vsphereVM;
        this.vsphereVDisks = vsphereVDisks;
    }

    public VsphereVM getVsphereVM() {
        return vsphereVM;
    }

    public List<VsphereVDisk> getVsphereVDisks() {
        return vsphereVDisks;
    }
}

/*
 * Pairs a source virtual disk with the VDisk that describes its clone. Both references are fixed
 * by the constructor and may be null if passed that way.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;

public class VDiskMap {
    private VsphereVDisk source;
    private VDisk clone;

    public VDiskMap(VsphereVDisk source, VDisk clone) {
        this.source = source;
        this.clone = clone;
    }

    public VsphereVDisk getSource() {
        return source;
    }

    public VDisk getClone() {
        return clone;
    }
}

/*
 * Bundles the per-datastore volume maps and the per-VM disk maps into one object, which
 * VmdkUnmountSpec carries. Both lists are stored exactly as passed.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.List;

public class VmdkMountInfo {
    private List<DatastoreVolumeMaps> datastoreVolumeMapsList;
    private List<VmVDiskMaps> vmVDiskMapsList;

    public VmdkMountInfo(final List<DatastoreVolumeMaps> datastoreVolumeMapsList, final List<VmVDiskMaps> vmVDiskMapsList) {
        this.datastoreVolumeMapsList = datastoreVolumeMapsList;
        this.vmVDiskMapsList = vmVDiskMapsList;
    }

    /**
     * The getter name drops the List suffix used by the field and by getVmVDiskMapsList, but it
     * still returns the stored list itself.
     */
    public List<DatastoreVolumeMaps> getDatastoreVolumeMaps() {
        return datastoreVolumeMapsList;
    }

    public List<VmVDiskMaps> getVmVDiskMapsList() {
        return vmVDiskMapsList;
    }
}

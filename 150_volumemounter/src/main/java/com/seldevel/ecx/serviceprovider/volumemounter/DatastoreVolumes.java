/*
 * Groups a datastore and a destination datastore with the Volume list tied to them. The values are
 * set once in the constructor and read through getters, with no setters.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;

import java.util.List;

public class DatastoreVolumes {
    private VsphereDatastore vsphereDatastore;
    private VsphereDatastore destVsphereDatastore;
    private List<Volume> volumes;

    /**
     * Stores each argument by reference, null included. The volume list is shared with the caller
     * rather than copied.
     */
    public DatastoreVolumes(VsphereDatastore vsphereDatastore, VsphereDatastore destVsphereDatastore, List<Volume> volumes) {
        this.vsphereDatastore = vsphereDatastore;
        this.destVsphereDatastore = destVsphereDatastore;
        this.volumes = volumes;
    }

    public VsphereDatastore getVsphereDatastore() {
        return vsphereDatastore;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public VsphereDatastore getDestVsphereDatastore() {
        return destVsphereDatastore;
    }
}

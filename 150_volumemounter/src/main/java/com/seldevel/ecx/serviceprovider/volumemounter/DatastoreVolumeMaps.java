/*
 * Groups three datastore objects (a source, a destination source and a clone) with the VolumeMap
 * entries that belong to them. All four fields are set only in the constructor and there are no
 * setters.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;

import java.util.List;

public class DatastoreVolumeMaps {
    private VsphereDatastore source;
    private VsphereDatastore destSource;
    private VsphereDatastore clone;
    private List<VolumeMap> volumeMaps;

    /**
     * Stores each argument by reference, null included. The volume-map list is kept as passed, not
     * copied, so later edits by the caller show through getVolumeMaps.
     */
    public DatastoreVolumeMaps(final VsphereDatastore source, final VsphereDatastore destSource,
                               final VsphereDatastore clone, final List<VolumeMap> volumeMaps) {
        this.source = source;
        this.destSource = destSource;
        this.clone = clone;
        this.volumeMaps = volumeMaps;
    }

    public VsphereDatastore getSource() {
        return source;
    }

    public VsphereDatastore getDestSource() {
        return destSource;
    }

    public VsphereDatastore getClone() {
        return clone;
    }

    public List<VolumeMap> getVolumeMaps() {
        return volumeMaps;
    }
}

/*
 * Shared base for the VMDK mount and unmount step sets. It ignores dependency targets and turns a
 * list of datastore volume maps into a map keyed by source datastore MOR.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VmdkBaseSteps extends BaseSteps {
    /**
     * Stays null unless the setter is called; getVolumeMaps then fills it on first use.
     */
    private List<DatastoreVolumeMaps> datastoreVolumeMapsList;

    @Override
    public void setTargets(List<DependencyGraph.Dependent<HypervisorJobContext>> targets) {
        // This method is a NOOP for VMDK mounts
    }

    public void setDatastoreVolumeMapsList(List<DatastoreVolumeMaps> datastoreVolumeMapsList) {
        this.datastoreVolumeMapsList = datastoreVolumeMapsList;
    }

    @Override
    public List<DatastoreVolumeMaps> getDatastoreVolumeMapsList() {
        return datastoreVolumeMapsList;
    }

    @Override
    public Map<String, List<VolumeMap>> getVolumeMaps() {
        Map<String, List<VolumeMap>> map = new HashMap<String, List<VolumeMap>>();
        // When unset, the call dispatches to a subclass override of getDatastoreVolumeMapsList.
        // The result is kept in the field, so later calls reuse it.
        if (datastoreVolumeMapsList == null) {
            datastoreVolumeMapsList = getDatastoreVolumeMapsList();
        }

        for (DatastoreVolumeMaps datastoreVolumeMaps : datastoreVolumeMapsList) {
            // Keys are source datastore MORs; if two entries share a MOR, the later one replaces
            // the earlier.
            map.put(datastoreVolumeMaps.getSource().getMor(), datastoreVolumeMaps.getVolumeMaps());
        }
        return map;
    }

}

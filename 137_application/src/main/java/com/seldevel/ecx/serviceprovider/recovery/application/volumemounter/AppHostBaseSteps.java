/*
 * Supplies BaseSteps with volume data for application-server recovery steps. It exposes the mapped
 * volumes of each application server and returns null for every vSphere input, so
 * BaseSteps.initialize skips the management-server, VM, datastore and virtual-disk stages. After
 * the raw volumes are registered, setTargets creates one host per server and points each of that
 * server's raw volumes at it. Subclasses build their step lists through createSteps.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationBeanPlugin;
import com.seldevel.ecx.serviceprovider.recovery.application.GenericAppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AppHostBaseSteps extends BaseSteps {

    /**
     * Holds one entry per application server, each carrying its volume maps. setTargets reads this
     * field directly, and getVolumeMaps fills it first when it is still null.
     */
    private List<ApplicationServerVolumeMaps> appServerVolumeMapsList;
    @Autowired
    private ApplicationBeanPlugin applicationBeanPlugin;

    public void setApplicationServerVolumeMaps(List<ApplicationServerVolumeMaps> appServerVolumeMapsList) {
        this.appServerVolumeMapsList = appServerVolumeMapsList;
    }

    public List<ApplicationServerVolumeMaps> getApplicationServerVolumeMapsList() {
        return appServerVolumeMapsList;
    }

    @Override
    public VSphereNode getVSphereNode() {
        return null;
    }

    @Override
    public List<VsphereVM> getVsphereVMs() {
        return null;
    }

    @Override
    public List<DatastoreVolumeMaps> getDatastoreVolumeMapsList() {
        return null;
    }

    @Override
    public List<VmVDiskMaps> getVmVDiskMapsList() {
        return null;
    }

    @Override
    public Map<String, List<VolumeMap>> getVolumeMaps() {
        // The map is keyed by application server URL. If two entries share a URL, the later one
        // replaces the earlier.
        Map<String, List<VolumeMap>> map = new HashMap();
        // When no list was set, the getter is asked, and a subclass can override it. The result is
        // stored, so setTargets, which runs later in initialize, iterates the same list.
        if (appServerVolumeMapsList == null) {
            appServerVolumeMapsList = getApplicationServerVolumeMapsList();
        }
        for(ApplicationServerVolumeMaps appServerVolumeMaps: appServerVolumeMapsList) {
            map.put(appServerVolumeMaps.getAppServerUrl(), appServerVolumeMaps.getVolumeMaps());
        }
        return map;
    }

    @Override
    public void setTargets(List<DependencyGraph.Dependent<HypervisorJobContext>> dependents) {
        HypervisorJobContext hjc = getRecoveryJobContext();
        // This runs after setRawVolumes in BaseSteps.initialize, so each raw volume looked up
        // below already exists in the context.
        for(ApplicationServerVolumeMaps appServerVolumeMaps: appServerVolumeMapsList) {
            String appServerUrl = appServerVolumeMaps.getAppServerUrl();
            AppHost appHost = new GenericAppHost();
            appHost.setUri(appServerUrl);
            hjc.addOtherHost(appHost);
            dependents.add(appHost);
            for(VolumeMap volumeMap: appServerVolumeMaps.getVolumeMaps()) {
                // The key is built the same way as in setRawVolumes (URL + storage id + volume
                // id), so the lookup finds the volume created for this server.
                String key = getVolumeKey(appServerUrl, volumeMap.getSource());
                RawVolume rawVolume = hjc.getRawVolume(key);
                rawVolume.setHostUri(appHost.getUri());
            }
        }
    }

    /**
     * Each step bean is resolved by name, and the returned steps keep the order of the names
     * passed in.
     */
    protected List<RecoveryJobStep<HypervisorJobContext>> createSteps(List<String> names) {
        List<RecoveryJobStep<HypervisorJobContext>> steps = new ArrayList();
        for (String name : names) {
            steps.add(applicationBeanPlugin.getBean(name, RecoveryJobStep.class));
        }
        return steps;
    }
}

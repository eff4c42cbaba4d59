/*
 * Makes sure every clustered ESX host can see the VMFS datastores already mounted for its primary
 * host, and triggers a storage rescan on any host that cannot. run drops datastores whose
 * dependency failed and regroups the mounted ones by cluster host, but only for hosts that support
 * delayed cluster rescan. It then asks each hypervisor volume which hosts have it mounted and
 * caches the answer in datastoreEsxHosts. find compares that cache with each cluster host. Hosts
 * missing any datastore are rescanned in parallel, one thread each. Errors along the way mark the
 * task partial, and a failed cluster host is removed from its primary host, instead of aborting
 * the step.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_MountVmfsDatastoreClusterStep")
@Scope(value = "prototype")
public class MountHypervisorVolumeClusterStep extends HypervisorJobStep {
    private static final Logger logger = LoggerFactory.getLogger(MountHypervisorVolumeClusterStep.class);

    private HypervisorJobContext hjc;
    private HypervisorContext hc; 
    private StepLogger stepLogger;
    /**
     * Maps a hypervisor volume key to the keys of the hosts that have it mounted; filled by
     * getVolumeMountedHosts and read by find. A volume whose lookup failed or was never reached
     * has no entry.
     */
    private Map<String, Set<String>> datastoreEsxHosts = new HashMap<String, Set<String>>();

    public MountHypervisorVolumeClusterStep() {
        super();
    }

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MOUNTVMFSDATASTORE_CLUSTER;
    }
    
    /**
     * With a non-null host, removes it from the cluster host list of its primary host, if one is
     * found. With null, it only sets the task status, which is set to PARTIAL in both cases.
     */
    private void setEsxHostFailed(Hypervisor esxHost) {
        if (esxHost != null) {
            Hypervisor primaryHost = hjc.getEsxHostbyClusterEsxHost(esxHost);
            if (primaryHost != null) {
                // remove clustered host from list of good hosts
                primaryHost.removeClusterHost(esxHost);
            }
        }

        hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
    }

    /**
     * Turns a map of ESX host to datastores into a map of cluster host URI to datastores. Only
     * datastores with mount information are kept, and hosts without delayed cluster rescan support
     * are skipped. Example: host A has mounted datastores d1 and d2 and cluster hosts B and C,
     * which gives B->[d1,d2] and C->[d1,d2]. If B is also in another host's cluster, that host's
     * datastores are appended to B's list.
     */
    private Map<String, List<Datastore>> getVmfsDatastoreListsByClusterEsxHost(Map<String, List<Datastore>> esxDsLists) {
        Map<String, List<Datastore>> clusterDsLists = new HashMap<String, List<Datastore>>();
        for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
            List<Datastore> filteredDatastores = new ArrayList<Datastore>();
            for (Datastore ds : esxDsList.getValue()) {
                if (ds.getMounted() != null) {
                    filteredDatastores.add(ds);
                }
            }
            
            if (filteredDatastores.isEmpty()) {
                continue;
            }

            Hypervisor esxhost = hjc.getEsxHost(esxDsList.getKey());
            if (!esxhost.getHypervisorHost(hc).supportsDelayedClusterRescan()) {
                continue;
            }
            
            for (String clusterHostUri : esxhost.getClusterHostUris()) {
                List<Datastore> datastores = clusterDsLists.get(clusterHostUri);
                if (datastores == null) {
                    datastores = new ArrayList<Datastore>();
                    clusterDsLists.put(clusterHostUri, datastores);
                }
                
                datastores.addAll(filteredDatastores);
            }
        }
        
        return clusterDsLists;
    }
    
    /**
     * Returns true once the volume's host keys are cached. On a connection or other hypervisor
     * error it logs, marks the task partial and returns false, leaving the volume without a cache
     * entry.
     */
    private boolean getVolumeMountedHosts(HypervisorVolume volume) {
        try {
            Collection<HypervisorHost> hosts = volume.getHosts();
            Set<String> hostKeys = new HashSet<String>();
            for (HypervisorHost host : hosts) {
                hostKeys.add(host.getKey());
            }
            
            datastoreEsxHosts.put(volume.getKey(), hostKeys);
            return true;
        } catch (HypervisorConnectionException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORECLUSTER_GETMOUNTEDDATASTORES, volume), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, volume), e.getServerName()).error().exception(e).toLog();
            setEsxHostFailed(null);
        } catch (HypervisorException e) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORECLUSTER_GETMOUNTEDDATASTORES, volume), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_GETDATASTORE_MOUNTED_HOST, volume)).error().exception(e).toLog();
            setEsxHostFailed(null);
        }
        
        return false;
    }

    private void getVolumeMountedHosts(Map<String, List<Datastore>> esxDsLists) {
        // A HashSet, so a volume backing datastores listed under several cluster hosts is queried
        // once, as far as HypervisorVolume equality allows.
        Set<HypervisorVolume> volumes = new HashSet<HypervisorVolume>();
        for (List<Datastore> datastores : esxDsLists.values()) {
            for (Datastore datastore : datastores) {
                HypervisorVolume hypVol = datastore.getMounted().getHypervisorVolume(hc);
                volumes.add(hypVol);
            }
        }
        
        for (HypervisorVolume volume : volumes) {
            if (!getVolumeMountedHosts(volume)) {
                // Stops at the first failed lookup. Volumes not yet queried then have no cache
                // entry, so find reports any host using them as not found, and that host is
                // rescanned.
                break;
            }
        }
    }

    /**
     * Returns true only when every datastore's volume key has a cached host set that contains this
     * host's key. A missing cache entry counts as not found, and an empty list returns true.
     */
    private boolean find(Hypervisor esxHost, List<Datastore> datastores) {
        HypervisorHost hypervisorHost = esxHost.getHypervisorHost(hc);
        String hostKey = hypervisorHost.getKey();

        for (Datastore datastore : datastores) {
            Datastore.Mounted mounted = datastore.getMounted();
            String volumeKey = mounted.getHypervisorVolumeKey();
            Set<String> esxHosts = datastoreEsxHosts.get(volumeKey);
            if (esxHosts == null) {
                return false;
            }
            if (!esxHosts.contains(hostKey)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates one AsyncRescanEsxHost per host, starts each on its own thread and joins them all.
     * Only then does it call throwException on each rescan, so errors are logged per host in list
     * order. The returned size of the input list is not used by run.
     */
    private int rescanEsxClusterHosts(List<Hypervisor> esxHosts) {
        List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();

        stepLogger.getMessage(LogMessages.INFO_LOCATESTORAGE_RESCANNING).toLog().toStatus();
        for (Hypervisor esxhost : esxHosts) {
            HypervisorHost host = esxhost.getHypervisorHost(hc);
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_LOCATESTORAGE_RESCANNING_HOST, host), esxhost.getName()).toLog().toStatus();
            
            AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost, host, true, true);
            rescans.add(rescan);            
        }
        
        List<Thread> threads = new ArrayList<Thread>(rescans.size());
        for (AsyncRescanEsxHost rescan : rescans) {
            Thread thread = new Thread(rescan);
            thread.start();
            threads.add(thread);
        }
        
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and marks the task partial, then returns without
                // joining the remaining threads or reporting any rescan errors.
                Thread.currentThread().interrupt();
                setEsxHostFailed(null);
                return esxHosts.size();
            }
        }
        
        // Declared outside the try so the catch blocks log the name of the rescan that threw.
        String esxName = null;
        for (AsyncRescanEsxHost rescan : rescans) {
            try {
                esxName = rescan.getName();
                rescan.throwException();
            } catch (HypervisorConnectionException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, rescan.getHypervisorHost()), e.getServerName()).error().exception(e).toLog();
                setEsxHostFailed(rescan.getEsxHost());
            } catch (HypervisorException e) {
                stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_RESCANSTORAGE, rescan.getHypervisorHost()), esxName).error().exception(e).toLog();
                setEsxHostFailed(rescan.getEsxHost());
            }
        }

        return esxHosts.size();
    }
   
    /**
     * Keeps every job datastore whose dependency has not failed, whether or not it is mounted; run
     * uses this list to return early and to set the reported count.
     */
    private List<Datastore> getNotFailedVmfsDatastores() {
        List<Datastore> vmfsDatastores = new ArrayList<Datastore>();

        for (Datastore vmfsDatastore : hjc.getDatastores()) {
            if (!hjc.isDependencyFailed(vmfsDatastore)) {
                vmfsDatastores.add(vmfsDatastore);
            }
        }
        
        return vmfsDatastores;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        hc = HypervisorContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        int datastoreCount = 0;
        
        try {                  
            // Each early return here still passes through finally, so exit is called with 0 even
            // though begin was never logged.
            if (hjc.getManagementServers().isEmpty()) {
                // no ESX or VCenter servers to deal with 
                return;
            }

            List<Datastore> vmfsDatastores = getNotFailedVmfsDatastores();
            if (vmfsDatastores.isEmpty()) {
                return;
            }
            
            Map<String, List<Datastore>> esxDsLists = hjc.getVmfsDatastoreListsByEsxHost(null, true, hjc.isLDIV());
            esxDsLists = getVmfsDatastoreListsByClusterEsxHost(esxDsLists);
            if (esxDsLists.isEmpty()) {
                return;
            }
                
            stepLogger.begin();
            getVolumeMountedHosts(esxDsLists);
            List<Hypervisor> rescanHosts = new ArrayList<Hypervisor>();
            
            for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
                Hypervisor esxHost = hjc.getEsxHost(esxDsList.getKey());
                // This running sum over cluster hosts is overwritten below by the number of
                // non-failed datastores, which is the value passed to end and exit.
                datastoreCount = datastoreCount + esxDsList.getValue().size();
                if (!find(esxHost, esxDsList.getValue())) {
                    rescanHosts.add(esxHost);
                }
            }
    
            datastoreCount = vmfsDatastores.size();
            // Only hosts that find reported as missing a datastore are rescanned. For example, if
            // B sees d1 but not d2, B is rescanned.
            rescanEsxClusterHosts(rescanHosts);
            stepLogger.end(datastoreCount);
        } finally {
            stepLogger.exit(datastoreCount);
        }
    }
}

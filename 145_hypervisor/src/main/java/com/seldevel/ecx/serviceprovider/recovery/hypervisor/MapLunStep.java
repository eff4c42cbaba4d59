/*
 * Maps the LUNs of cloned snapshot volumes to the hosts of one VMFS group per run. For that group,
 * run fetches the LUN-backed volumes for each host and first locks their datastores on each ESX
 * host and its cluster hosts. For each snapshot, it brings the LUNs online, maps them to the host
 * and to its cluster hosts, and records them on the mounted snapshot. Each successful host mapping
 * adds to two maps that catalog() writes out in run's finally block. A storage failure marks that
 * snapshot's dependency as failed in the job context, so later steps can skip it, and the loop
 * goes on with the other snapshots.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A hypervisor job step to map LUNs to hosts in the job context. It should map the LUNs associated with
 * the ESX LUN volumes to the given host.
 *
 */

@Component("RECOVERY_HYPERVISOR_mapLunStep")
@Scope("prototype")
public class MapLunStep extends HypervisorJobStep {

	static private final Logger logger = LoggerFactory.getLogger(MapLunStep.class);

	/**
	 * These four fields are set by run. isProxy and both mapLun helpers dereference hjc or sc, so
	 * calling them before run throws a NullPointerException.
	 */
	private HypervisorJobContext hjc;
    private JobsessionContext jc;
    private StorageContext sc;
    private StepLogger stepLogger;
    
    @Autowired
    private CatalogFactory catalogFactory;

    /**
     * A host that is mapped more than once overwrites its earlier entry under the same primary
     * key.
     */
    private Map<String,StorageCatalogHost> catalogHosts;    // key = HostPK

    {
    	// This block runs at construction in text order with the field declarations.
    	// catalogMappings, declared below, has no initializer of its own, so the map assigned here
    	// is kept.
    	catalogHosts = new HashMap<String,StorageCatalogHost>();
    	catalogMappings = new HashMap<String, List<String>>();
    }
    
	/**
	 * The host-key list is not deduplicated, so a host mapped twice for one volume appears twice.
	 */
	private Map<String,List<String>> catalogMappings;   // key = VolumeId, List<HostPK>

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MAPLUN;
	}

	public boolean isProxy() {
		return hjc.isLDIV();
	}
	
	/**
	 * Builds the protocol label for the mapping log. A host with both FC and iSCSI gives the two
	 * localized names in that order, and a host with neither adds no entries.
	 */
	public String getProtocols(StorageHost storageHost) {
		List<String> protocols = new ArrayList<String>();
		if ( storageHost.isFc() ) {
			protocols.add(LogUtil.getMessage(null, LogMessages.INFO_FC));
		}
		if ( storageHost.isIcsi() ) {
			protocols.add(LogUtil.getMessage(null, LogMessages.INFO_ISSCI));
		}
		return Util.createCommaSeperatedList(protocols);
	}

	/**
	 * Returns false, and touches no LUN, when the host has no storage host for the volume's
	 * storage server and server group. Otherwise each LUN is brought online before it is mapped.
	 * An exception stops at the failing LUN: earlier LUNs stay mapped and nothing is recorded for
	 * the catalog.
	 */
	private boolean mapLun(Host host, RecoveryPoint.Snapshot.Mounted snapshot, StorageVolume volume, StorageLun[] luns) throws StorageConnectionException,
		StorageLunOnlineException,                                                                                       
		StorageHostLunMapException {                                                                                       
																																
		StorageHost storageHost = host.getStorageHost(sc, volume.getStorageServerKey(), volume.getServerGroupKey());                             
		if ( storageHost == null )                                                                                       
			return false;                                                                                                
                                                                                                                         
		for ( StorageLun lun : luns ) {                                                                                  
			lun.online();                                                                                                
			stepLogger.getMessage(StorageMessage.get(LogMessages.INFO_STORAGE_MAPPING_LUN, lun), 
					lun.getName(), 
					volume.getName(),
					storageHost.getName(),
					getProtocols(storageHost),
					host.getType(jc, hjc),
					host.getName())
				.toLog().toStatus();
			storageHost.mapLun(lun, null);                                                                               
			// Snapshot is null once an earlier host in the cluster loop has already added these
			// LUNs, so each LUN is added to the mounted snapshot once.
			if ( snapshot != null ) {                                                                                    
				snapshot.addLun(lun);                                                                                    
			}                                                                                                            
		}			

		// The host is recorded for the catalog only after every LUN mapped without an exception.
		StorageCatalogHost catalogHost = ObjectMappingUtil.convert(storageHost.getCatalogObject(), StorageCatalogHost.class);
		catalogHosts.put(catalogHost.getPrimaryKey(), catalogHost);
		List<String> hostPks = catalogMappings.get(volume.getId());
		if ( hostPks == null ) {
			hostPks = new ArrayList<String>();
			catalogMappings.put(volume.getId(), hostPks);
		}
		hostPks.add(catalogHost.getPrimaryKey());
		
		return true;                                                                                                     
	}                                                                                                                    
	    

    /**
     * Returns luns.length if the host or any of its cluster hosts had a matching storage host, and
     * 0 otherwise. Example: with 3 LUNs, no storage host on the main host and one on a cluster
     * host, the LUNs are mapped and added there, and the result is 3.
     */
    private int mapLun(Host host, RecoveryPoint.Snapshot snapshot) {
    	// Snapshots whose dependencies already failed, or that have no mounted volume, have
    	// nothing to map and count as 0.
    	if ( hjc.isDependencyFailed(snapshot) )
    		return 0;

    	RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
    	if ( mounted == null )
    		return 0;

    	StorageVolume volume = mounted.getVolumeClone(sc);


    	try {
    		StorageLun[] luns = volume.getLuns();
    		boolean isMapped = false;

    		if ( mapLun(host, mounted, volume, luns) )
    			isMapped = true;

    		// The same LUNs go to every cluster host. The mounted snapshot is passed only until
    		// the first successful mapping.
    		for ( Host clusterHost : host.getClusterHosts(hjc) ) {
    			if ( mapLun(clusterHost, isMapped ? null : mounted, volume, luns) )
    				isMapped = true;
    		}

    		// The count is per snapshot, not per host: 2 LUNs mapped to 3 hosts counts 2.
    		return isMapped ? luns.length : 0;

    	} catch (StorageConnectionException e) {
    		stepLogger.getMessage(LogMessages.ERROR_MAPLUN, 
    				volume.getName(), 
    				e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
    		stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error().exception(e).toLog();
    		hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
    	} catch (StorageLunGetException e) {
        	stepLogger.getMessage(LogMessages.ERROR_MAPLUN, 
        			volume.getName(), 
    				e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
    		stepLogger.getMessage(LogMessages.ERROR_NETAPP_GETLUN, 
    				volume.getName()).error().exception(e).toLog();
    		hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
    	} catch (StorageHostLunMapException e) {
        	stepLogger.getMessage(LogMessages.ERROR_MAPLUN, 
        			volume.getName(), 
    				e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
    		stepLogger.getMessage(LogMessages.ERROR_NETAPP_MAPLUN, 
    				e.getLunName(),
    				e.getHostName()).error().exception(e).toLog();
    		hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
    	} catch (StorageLunOnlineException e) {
        	stepLogger.getMessage(LogMessages.ERROR_MAPLUN, 
        			volume.getName(), 
    				e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
        	stepLogger.getMessage(LogMessages.ERROR_NETAPP_ONLINELUN, 
        			e.getLunName()).error().exception(e).toLog();
    		hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
    	}

    	return 0;
    }

    /**
     * One lock per datastore on the given ESX host. The locks are handed to the VMFS group and are
     * not released by this step.
     */
    private void lockDatastores(VmfsGroup vmfsGroup, Hypervisor esxhost, List<Datastore> datastores) {
    	for ( Datastore datastore : datastores ) {
    		ResourceLock lock = hjc.getResourceLocker().mountHypervisorVolume(esxhost.getHypervisorHostKey(), datastore.getUniqueId())
    			.lock();
    		vmfsGroup.addLock(lock);
    	}
    }

    private void lockDatastores(VmfsGroup vmfsGroup) {
		// Datastore lists keyed by ESX host. The lock message is logged once, and only when there
		// is something to lock.
		Map<String, List<Datastore>> esxhostDsLists = hjc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, isProxy());
		if ( ! esxhostDsLists.isEmpty() )
			LogUtil.jobLogDetail(logger, LogMessages.INFO_LOCK_VMFSDS);

		for ( Map.Entry<String, List<Datastore>> esxhostDsList : esxhostDsLists.entrySet() ) {
			Hypervisor esxhost = hjc.getEsxHost(esxhostDsList.getKey());
			lockDatastores(vmfsGroup, esxhost, esxhostDsList.getValue());
			// The same datastores are locked on every cluster host, matching the cluster-wide LUN
			// mapping in mapLun.
			for ( String clusterHostUri : esxhost.getClusterHostUris() ) {
				Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);
				lockDatastores(vmfsGroup, clusterHost, esxhostDsList.getValue());
			}
    	}
	}
    
    /**
     * Does nothing when cataloging is off or no mapping succeeded. Any exception is logged and
     * swallowed, so catalog trouble never fails the step.
     */
    private void catalog() {
    	if ( ! hjc.isCatalog() )
    		return;
    	
    	if ( catalogMappings.isEmpty() )
    		return;
    	
    	try {
    		
    		// The whole loop shares one try, so an exception on one volume skips the updates for
    		// the volumes after it.
    		RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);

    		for ( Map.Entry<String, List<String>> catalogMapping : catalogMappings.entrySet() ) {
    			// The catalog volume carries only its primary key, the volume id, with the list of
    			// mapped host keys.
    			StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
    			catalogVolume.setPrimaryKey(catalogMapping.getKey());
    			rc.updateMappedHostPks(catalogVolume, catalogMapping.getValue());
    		}
    		
    	} catch(Exception e) {
    		logger.error("Failed to update mapped hosts in the catalog for volumes " + catalogMappings.keySet(), e);
    	}
    }
    
    
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {

        this.hjc = hjc;
        this.jc = jc;

        this.sc = StorageContext.get(jc);

        // Uses the group-numbered logger when there is more than one group and the step is either
        // not a proxy or the job is LDIV. Example: the proxy subclass in a non-LDIV job with 3
        // groups logs under its plain step ID.
        if ((hjc.getVmfsGroupCount() > 1) && (!isProxy() || hjc.isLDIV())) {
            stepLogger = slf.createStepLogger(logger, LogMessages.INFO_STEP_MAPLUN_GROUP, hjc.getNextUnmountedVmfsGroupIndex());
        } else {
            stepLogger = slf.createStepLogger(logger, getStepID());
        }

        int nLuns = 0;

        try {

            VmfsGroup vmfsGroup = hjc.getNextUnmountedVmfsGroup();
            // With no group left, the finally block still runs catalog() and calls exit with 0.
            if (vmfsGroup == null) {
                return;
            }

            // Map host to list of LUN-backed volumes.
            Map<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeLists =
                    hjc.getLunVolumeListsByHost(vmfsGroup, isProxy());

            // begin and end are logged only when there is work, while exit always runs.
            if (!hostVolumeLists.isEmpty()) {
                stepLogger.begin();

                // Datastores are locked before any LUN is mapped.
                lockDatastores(vmfsGroup);

                for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
                    Host host = hjc.getHost(hostVolumeList.getKey());
                    for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
                        for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(hjc).values())
                            nLuns += mapLun(host, snapshot);
                    }
                }

                stepLogger.end(nLuns);
            }
        } finally {
        	// Kept in finally so that mappings made before an exception escapes the loop are still
        	// written to the catalog.
        	catalog();
        	
            stepLogger.exit(nLuns);
        }
    }

}

/*
 * Resolves a SAN destination volume for each source hypervisor volume in a CBT copy. It either
 * reuses the storage volume named by an earlier mapping or provisions a new one in an
 * automatically picked pool. The storage LUNs are mapped to the VM's host, or to every node of its
 * cluster, through initiators. Adapters are then rescanned until a matching SCSI disk appears, and
 * a hypervisor volume is found or created on it and mounted. getTargetVolume drives this under a
 * class-wide lock, passing state to the helpers through fields such as sourceVolume, dstVolume,
 * lunForVolume, selectedInitiator and hostId. init must run first to fill cbtVolumeMappings.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostStorageException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorClusterUtil;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer.GetHostResult;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ActiveVolumeResourceManager;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ActiveVolumeResourceManager.ActiveVolumeResource;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.HypervisorVolumeDestination;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.StorageProviderType;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class handles logic to retrieve valid target volume information for
 * the CBT operation.
 */
public abstract class CbtTargetVolumeHandlerSan extends CbtTargetVolumeHandlerBase {
    
    @Autowired
    private EnumMessageSource messageSource;
    
    @Autowired
    private HypervisorProviderUtils utils;
    
    @Autowired
    private StorageDAO storageDAO;
    
    /**
     * Source of the recovery catalog that existsInCatalog queries when a mapped storage volume
     * cannot be found on its storage server.
     */
    @Autowired
    private CatalogFactory catalogFactory;
    
    /**
     * Used by isVolumeAlreadyCreated to decide whether an unreachable storage controller is still
     * registered for the destination site.
     */
    @Autowired
    protected CommonProtectionUtils commonProtectionUtil;
    
    /**
     * Loader handed to HypervisorClientLoaderUtils at the start of getTargetVolume to obtain the
     * hypervisorClient that every later host, disk and VM lookup goes through.
     */
    @Autowired
    private JobHypervisorClientLoader jobHypervisorClientLoader;

    /**
     * Tracks destination volumes in use, keyed by storage volume key and tagged with a session id;
     * getTargetVolume consults it before mapping an existing storage volume again and registers
     * each use in it.
     */
    @Autowired
    private ActiveVolumeResourceManager activeVolumeResourceManager;
    
    /**
     * Storage volume found by isVolumeAlreadyCreated on its site path; getTargetVolume reads its
     * key right after that method returns true.
     */
    private StorageVolume existingStorageVolume;
    
    
    
    
    /**
     * Returns the destination for sourceVolume: the one already attached to it, an entry in
     * activeVolumeResourceManager for the same storage volume, a hypervisor volume rebuilt from an
     * existing mapping, or a newly provisioned one. Every route except the first stamps hostId,
     * the VM's current host key, as host mor and mounted host, and sets the storage provider.
     * Failures propagate as exceptions and leave the source volume marked as failed.
     */
    @Override
    public HypervisorVolumeInfo getTargetVolume(HypervisorVmInfo sourceVm,
            HypervisorVolumeInfo sourceVolume) {
    	
        // The lock is on the class object, so calls from every handler instance in the JVM run one
        // at a time; the lookup in activeVolumeResourceManager and the registration that follows
        // cannot interleave between callers, and the field-based hand-off between helpers stays
        // intact within each call.
        synchronized ( CbtTargetVolumeHandlerSan.class ) {
        	
            this.sourceVm     = sourceVm;
            this.sourceVolume = sourceVolume;
            
            // Cleared so the rollback in createDestinationStorageAndHypervisorVolume, which acts
            // only when dstVolume is set, never destroys a storage volume left from an earlier
            // call.
            dstVolume = null;
            
            HypervisorVirtualMachine vm = sourceVm.getHypervisorVM();
            logger.info(LogUtil.getMessage(null, "Handler hashcode {0} - getting target volume for VM: {1}", 
                                            hashCode(), sourceVm.getName()));

            logger.info(LogUtil.getMessage(null, "HypervisorInfo CSVF support {0}", 
                    sourceVm.getHypervisorInfo().getSupportsCSVF()));


            // make sure the client is initialized.
            hypervisorClient = 
                HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader, 
                                                                sourceVm.getHypervisorInfo(), 
                                                                taskContext);

            //
            // check if the source volume already has a destination volume
            //
            HypervisorVolumeInfo destVolumeInfo = sourceVolume.getDestinationHypervisorVolume();
            // A destination was already resolved for this source volume; only the VM's current
            // host is added to its mounted host list so cleanup covers it, and no storage is
            // touched.
            if ( destVolumeInfo != null ) {
                // update the mounted host mor list to know if it needs to be cleaned up.
                destVolumeInfo.addToMountedHostMors(hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid()).getHost().getKey());
                
                // Returns before the failure flag is checked, so an attached destination is reused
                // even if a later mapping attempt for it had failed.
                return destVolumeInfo;
            }
            
            // fail if a previous attempt to map this source volume has failed
            if ( sourceVolume.isCbtMappingFailed() )
            	throw new XSBException(LogUtil.getMessage(null, LogMessages.DESTINATION_VOLUME_CREATION_FAILED_SOURCE_VOLUME, 
            	                        sourceVolume.getVolumeName()));
                    
            // get the host key.
            hostId = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid()).getHost().getKey();
            // hostId is read later by mapVolumeToHost, rescanHbas and createHypervisorVolume,
            // which all act on this one host.
            logger.info(LogUtil.getMessage(null, "host id for {0} : {1}", sourceVm.getName(), hostId));
                    
            // set the flag before attempting anything
            sourceVolume.setCbtMappingFailed(true);

            // The failure flag set above stays true if anything below throws, so a later call for
            // the same source volume fails at the earlier check instead of provisioning again; it
            // is cleared only once a destination has been obtained.
            if (isVolumeAlreadyCreated()) {
                // Looked up by storage volume key; when any entry exists, the first entry's volume
                // info is reused as is, and no LUN is mapped or rescanned again.
                List<ActiveVolumeResource> activeVols = activeVolumeResourceManager.getResourcesForVolumeId(existingStorageVolume.getKey());
                if (activeVols.size() > 0) {
                    logger.info("Found existing volume mapping for " + existingStorageVolume.getKey() + " in activeVolumeResourceManager");
                    destVolumeInfo = activeVols.get(0).getVolumeInfo();
                }else {
                    destVolumeInfo = createHypervisorVolumeFromExistingStorageVolume(vm, sourceVolume, sourceVm.getVmGroupSize());
                }
                // Registered on both branches, so a reused volume gains one more entry tagged with
                // this session's id.
                ActiveVolumeResource activeVol = new ActiveVolumeResource(existingStorageVolume.getKey(), taskContext.getSessionId(), destVolumeInfo);
                activeVolumeResourceManager.addVolumeTargetResource(activeVol);
                logger.info("Added volume " + existingStorageVolume.getKey() + " to activeVolumeResourceManager");
            }else {
                // No usable mapping, including the rebase cases where isVolumeAlreadyCreated set
                // siteChanged, so a new storage volume and hypervisor volume are built.
                destVolumeInfo = createDestinationStorageAndHypervisorVolume(vm, sourceVolume, sourceVm.getVmGroupSize());
            }
            sourceVolume.setCbtMappingFailed(false);
                        
            destVolumeInfo.addToMountedHostMors(hostId);
            destVolumeInfo.setHostMor(hostId);
            // The provider type comes from the abstract getStorageProvider, chosen by the
            // destination resource type.
            destVolumeInfo.setStorageProvider(getStorageProvider(destinationResourceType));
            
            return destVolumeInfo;
        }
    }

    /**
     * Prepares per-run state from the job session: policy names, the job helper, the volume name
     * prefix, and cbtVolumeMappings built from cbtVolumes. It must run before getTargetVolume,
     * whose lookups read that map.
     */
    @Override
    void init () {
        
        isSingleTarget = false;
        
        // Both session properties must be present with these types: swfPolicyInfo is dereferenced
        // on the next line and jobHelper a few lines later, and a value of another type fails the
        // cast.
        swfPolicyInfo        = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        subPolicyName        =  swfPolicyInfo.getVMCopySubPolicyName();
        subPolicyId          = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
        
        jobHelper            = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");

        Long policyId        = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        // The prefix feeds getTargetStorageVolumeName; when it is null, that method puts a fixed
        // marker in its place.
        vmCopyVolumePrefix   = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);
        
        // Single target is the default only when there are no earlier mappings and
        // useSingleTargetVolume is on; otherwise it starts false and the mappings decide.
        if ( cbtVolumes.isEmpty() && useSingleTargetVolume ) {
            isSingleTarget = true;    
        }
        /*
         * reset this, the state from the previous calls might have been set.
         */
         
        dstVolume   = null;
        // Cleared so autoProvisionStorage picks a pool again rather than reusing the one chosen
        // for a previous datastore.
        dstSGPool   = null;
        

        // Each mapping's own non-null flag overwrites isSingleTarget, so the last one wins and
        // also fixes the key used for that mapping. Example: mapping A with true, then B with
        // false: A is stored under its host pk, B under its source volume pk, and isSingleTarget
        // ends false, so later lookups key by source volume.
        for ( HypervisorVolumeDestination ds : cbtVolumes ) {
            if ( ds.getIsSingleTarget() != null )
                isSingleTarget = ds.getIsSingleTarget();
            
            if ( isSingleTarget ) {
                // on single target, use the node pk so this applies to all volumes of this node
                cbtVolumeMappings.put(ds.getHypervisorHostPk(), ds);
            } else {
                // In the per-volume case the key is the source volume pk, which the lookups
                // compare with the source hypervisor volume's key.
                cbtVolumeMappings.put(ds.getHypervisorSrcVolumePk(), ds);
            }
        }
        
        return;
    }

    @Override
    public Set<HypervisorVolumeDestination> getVolumeMapping() {
        // Returns the field's set itself, not a copy, so changes made through it are seen by this
        // handler.
        return cbtVolumes;
    }


    @Override
    public Map<String, Object> getDestinationTarget() {
        return destinationTarget;
    }
    
    @Override
    public List<Object> getDestinationResource() {
        return destinationResource;
    }
    
    
    /**
     * Builds a clustered hypervisor volume on the new storage volume: maps its LUNs to every node,
     * rescans the cluster so lunForVolume is the disk on the source VM's host, records that disk's
     * serial in diskSerials, and asks the cluster of the source volume's first host to create the
     * volume. Any failure, including a null result, is rethrown as an XSBException carrying only
     * the message.
     */
    private HypervisorVolume getClusteredHypervisorVolume (boolean create, List <String> diskSerials) {
        
        HypervisorVolume targetVolume = null;
        try {
            HypervisorVolume srcVolume = sourceVolume.getHypervisorVolume();

            mapVolumeToCluster();
            rescanClusterHbas();

            HypervisorScsiDisk scsiDisk = null;
            scsiDisk = lunForVolume;

            // rescanClusterHbas throws when no disk is found on the source VM's host, so
            // lunForVolume is set by this point.
            diskSerials.add(scsiDisk.getSerial());

            HypervisorHost hypervisorHostServer = null;
            Collection<HypervisorHost> hypervisorHostServers = srcVolume.getHosts();
            // Only the first host of the source volume is taken; its cluster is where the volume
            // gets created.
            for (Iterator iterator = hypervisorHostServers.iterator(); iterator.hasNext();) {
                HypervisorHost host = (HypervisorHost) iterator.next();
                hypervisorHostServer = host;
                break;
            }

            if (hypervisorHostServer != null) {
                HypervisorCluster cluster = hypervisorHostServer.getCluster();
                logger.info(LogUtil.getMessage(null, LogMessages.CREATING_NEW_CLUSTER_VOLUME_USING_HOST, targetHypervisorVolumeName, sourceVm.getHostName()));
                targetVolume = 
                        cluster.createVolume(scsiDisk, targetHypervisorVolumeName, 65536);
                
                if (targetVolume == null)
                    throw new XSBException(LogUtil.getMessage(null, LogMessages.TARGET_VOLUME_RETURNED_CLUSTER_CREATE_VOLUME));
                                
                logger.info(LogUtil.getMessage(null, LogMessages.CREATED_CLUSTER_VOLUME, targetVolume.getName()));
            }
            
            return targetVolume;
        }
        catch (Exception e) {
            // The stack trace is logged here because the XSBException thrown next carries only the
            // message, not the cause.
            logger.info("Error", e);
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_HYPERVISOR_CLUSTERED, e.getMessage()));
        }
    }
    
    /**
     * Allocates the storage for the hypervisor volume. Called only if the
     * target volume does not exist.
     * 
     * @param vm The source virtual machine.
     * @param sourceVolumeInfo The source volume information.
     * @param groupSize The size of the VM group.
     * @return The destination volume information.
     */
    @Override
    public HypervisorVolumeInfo createDestinationStorageAndHypervisorVolume ( HypervisorVirtualMachine vm,
                                                                              HypervisorVolumeInfo sourceVolumeInfo,
                                                                              Long groupSize ) {
    	
        // Steps run in a fixed order: destination information, storage session, quota check and
        // pool info, then the storage volume itself, and only after that the LUN mapping and
        // hypervisor volume. Any exception raised after autoProvisionStorage has set dstVolume is
        // rolled back below.
        try {

            HypervisorVolume hypervisorDestVolume = null;
            List<String>     diskSerials = new ArrayList<String>();
            
            if (vmGroupHandler.getVmGroups().get(sourceVm.getVmGroupId()) != null) {
                Long vmCount = Long.valueOf((vmGroupHandler.getVmGroups().get(sourceVm.getVmGroupId())).size());
            }
            getDestinationInformation(vm, null, sourceVolumeInfo.getHypervisorVolume().getSize(), groupSize);
            
            // open the storage session
            createStorageSession ();
            
            // check for storage quota
            checkStorageQuotasSize(0);
            
            // get the storage server information.
            getTargetStoragePoolInfo();
            
            // Sets dstVolume and targetHypervisorVolumeName, which every mapping and creation step
            // below reads.
            autoProvisionStorage(sourceVolumeInfo, vm);
                        
            HypervisorVolume srcVolume = sourceVolume.getHypervisorVolume();
            // Null support information counts as no CSVF support.
            boolean supportsCSVF = false;
            if(sourceVm.getHypervisorInfo().getSupportsCSVF() != null) {
                supportsCSVF = sourceVm.getHypervisorInfo().getSupportsCSVF();
            }
            // The clustered path is taken when the source volume spans more than one host on
            // CSVFS, or whenever the hypervisor reports CSVF support. Example: two hosts on CSVFS
            // take the clustered path; one host with support reported as null takes the per-host
            // path.
            if ((srcVolume.getHosts().size() > 1 && HypervisorVolume.FileSystem.CSVFS.equals(srcVolume.getFileSystem())) || supportsCSVF) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_HYPERVISOR_VOLUME.toString(),
                    HypervisorVolume.FileSystem.CSVFS.toString(), targetHypervisorVolumeName );
                HypervisorVolume clusterVolume = getClusteredHypervisorVolume(true, diskSerials);
                if (clusterVolume != null)  {
                    hypervisorDestVolume = clusterVolume;
                    // Each mount point is appended with a leading space, so an empty string means
                    // the volume reported none.
                    String mountPoints = "";
                    for( String mountPnt: clusterVolume.getMountPoints()) {
                        mountPoints = mountPoints + " " + mountPnt;
                    }
                    
                    if(mountPoints.isEmpty()) {
                        logger.info(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_MOUNTPOINT_CLUSTER, clusterVolume.getName()));
                    } else {
                        logger.info(LogUtil.getMessage(null, LogMessages.VOLUME_MOUNTED, targetHypervisorVolumeName, mountPoints));
                    }
                }
            } else {                        
                // Per-host path: map the LUNs to this host's initiators, rescan until the disk
                // appears (rescanHbas throws otherwise), then create the volume on that disk.
                mapVolumeToHost();
                rescanHbas(true);
            
                hypervisorDestVolume = createHypervisorVolume();
                // Serials of every disk under the new volume are stored on the destination mapping
                // below.
                for ( HypervisorScsiDisk disk : hypervisorDestVolume.getDisks() ) {
                    diskSerials.add(disk.getSerial());
                }
            
                Collection<HypervisorHost> hosts = hypervisorDestVolume.getHosts();
                // Mounted on each host the new volume reports, with each mount point written to
                // the job log.
                for (HypervisorHost host : hosts) {
                    String mntPoint = host.mountVolume(hypervisorDestVolume.getKey());
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VOLUME_MOUNTED, targetHypervisorVolumeName, mntPoint);
                }
            }
            setCbtVolume();
            HypervisorVolumeInfo destVolumeInfo  = getDestinationStorageMapInfo(hypervisorDestVolume);
            // The initiators, disk serials and hypervisor volume key are written to
            // vadpDestinationVolume; createHypervisorVolumeFromExistingStorageVolume reads the
            // mapped host and volume key back from such a mapping when reusing it.
            vadpDestinationVolume.setMappedHost(selectedInitiator);
            vadpDestinationVolume.setHypervisorScsiDiskSerials(diskSerials);
            vadpDestinationVolume.setHypervisorDstVolumePk(hypervisorDestVolume.getKey());
            
            // siteChanged is set by isVolumeAlreadyCreated when a previous mapping pointed at
            // another site, another controller or a volume that is gone, so this first copy is
            // forced to be a base.
            if ( siteChanged )
                destVolumeInfo.setForceBase(true);
            
            // Marks the destination as newly created; the reuse path never sets this.
            destVolumeInfo.setFirstUse(true);
            
            return destVolumeInfo;
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2, e.getMessage());
            logger.info("Error with target new volume", e);
            // Rollback happens only when a storage volume was created in this call: its LUNs are
            // unmapped from the initiators in selectedInitiator and the volume is destroyed by its
            // id. When dstVolume is null nothing was created, so nothing is undone.
            if ( dstVolume != null ) {
                logger.info(LogUtil.getMessage(null, LogMessages.ROLLBACK_VOLUME, dstVolume.getId()));
                unMapVolumeFromHost ( );
                removeTargetVolume(dstVolume.getId());
            } else 
                logger.info(LogUtil.getMessage(null, LogMessages.SKIPPING_ROLLBACK_TARGET_VOLUME_CREATED));
            // The original exception is kept as the cause.
            throw new XSBException(e.getLocalizedMessage(), e);
        }
        
    }

    /**
     * Builds the storage volume name from the prefix and an underscore, a fixed marker when there
     * is no prefix, the per-type unique id, a random number from 0 to 99 and the storage type,
     * plus the VM name for type sp. Example: prefix P, unique id U, random 7 and type T give
     * P__U_7_T. The result is cut to 128 characters.
     */
    private String getTargetStorageVolumeName(HypervisorVolumeInfo sourceVolumeInfo, String vmName) {
        StringBuilder sb = new StringBuilder();

        String prefix = (vmCopyVolumePrefix == null) ? "" : vmCopyVolumePrefix;

        // A new Random on each call; nextInt(100) yields 0 to 99, so the suffix varies between
        // names but can repeat.
        Random r = new Random();
        int randomInt = r.nextInt(100);

        if (vmCopyVolumePrefix == null) {
            sb.append(prefix).append("_").append("spp").append("_");
        } else {
            sb.append(prefix).append("_").append("").append("_");
        }

        // Enum valueOf throws IllegalArgumentException when the storage type is not a constant of
        // StorageTypeForUniquetId, so an unrecognised type fails here before any volume is
        // created.
        String targetVolumeUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId.valueOf(storageServer.getStorageType()));
        String sourceVolumeType = storageServer.getStorageType();
        sb.append(targetVolumeUniqueId).append("_");
        sb.append(Integer.toString(randomInt)).append("_");
        sb.append(sourceVolumeType);

        if (storageServer != null && storageServer.getStorageType().equalsIgnoreCase("sp")) {
            String formattedVmName = removeAllNonAlphaNumeric(vmName);
            logger.info("SP server Vm Name" + vmName + " for Volume" + "formatted Vm Name" + formattedVmName);
            sb.append(formattedVmName);
        }

        String s = sb.toString();

        // Limit the name to 128 chars
        return s.substring(0, Math.min(s.length(), 128));
    }
    
    /**
     * Builds the hypervisor volume name from sppb_, the per-type datastore unique id, an
     * underscore and the storage type, cut to 32 characters; it has no random part. Example:
     * unique id U and type T give sppb_U_T.
     */
    private String getTargetHypervisorVolumeName(HypervisorVolumeInfo sourceVolume) {
        StringBuilder sb = new StringBuilder();

        sb.append("sppb_");

        String targetHypervisorVolumeNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId
                .valueOf(storageServer.getStorageType()));
        sb.append(targetHypervisorVolumeNameUniqueId);
        sb.append("_");
        sb.append(storageServer.getStorageType());

        // Limit the name to 32 chars
        String s = sb.toString();
        return s.substring(0, Math.min(s.length(), 32));
    }
    
    /**
     * This method creates the target storage volume, only when
     * a new target volume needs to be created.
     * @throws XSBException 
     */
    @Override
    void autoProvisionStorage(HypervisorVolumeInfo sourceVolumeInfo, 
    		                            HypervisorVirtualMachine vm) {
        
        // The name is computed before the pool is picked, and the pool choice does not change it.
        String dstVolName =  getTargetStorageVolumeName(sourceVolume, vm.getName());
        // we need to detect or select the storage pool! 
        // Do it here and use only for volume for this datastore.
        //
        if (dstSGPool == null) {
            // autopick storage group. Do it here to provide a new pool per datastore.
            try {
                // A pick failure is only logged; the null check below turns it, and a pick that
                // finds nothing, into AggregateFreeSpaceError.
                autoPickTargetSGPool();
            }
            catch (StorageConnectionException | StoragePoolGetException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_AUTO_PICK_TARGET_STORAGE_POOL);
            }
            if (dstSGPool == null) {
                // The error reports the size that getTargetVolumeSize gives for the source volume.
                long srcVolumeSize = getTargetVolumeSize(sourceVolume);
                String msg = "No resouce pools found with enough free space of " + srcVolumeSize;
                throw new AggregateFreeSpaceError (msg);
            }
        }
        
        
        // create destination (target) volume for the backup
        // target volumes are named in a specific way to distinguish them later
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                        LogMessages.CREATING_TARGET_VOLUME_BACKUPS_CONTROLLER.toString(),
                        dstVolName, storageServer.getName());
        // From here dstVolume is set, so a later failure in
        // createDestinationStorageAndHypervisorVolume unmaps and destroys this volume.
        dstVolume = createTargetVolume (dstVolName);
        // mark not yet formatted
        sourceVolumeInfo.sethasNewlyCreatedDestVolume(true);
        
        // The hypervisor volume will be named differently than the storage volume 
        targetHypervisorVolumeName = getTargetHypervisorVolumeName(sourceVolume);
        
        return;
    }
    
    /**
     * Reuse path. It finds the mapping for this VM's host, cluster or source volume, restores the
     * stored hypervisor volume name, key and initiators, opens the storage session and reads the
     * existing storage volume. If a hypervisor volume on its disks is already visible, that volume
     * is used. Otherwise the LUNs are mapped, the disk is brought online, the volume is located
     * and mounted, and it may be grown. Failures unmap the LUNs but do not destroy the storage
     * volume.
     */
    @Override
    public HypervisorVolumeInfo createHypervisorVolumeFromExistingStorageVolume( HypervisorVirtualMachine vm,
                                                                                 HypervisorVolumeInfo sourceVolumeInfo, Long groupSize ) {

        HypervisorVolume destHypervisorVolume = null;

        try {

            boolean isAutogrow = false;

            // A caller may pass null; the VM is then fetched by UUID from the hypervisor server.
            if (vm == null) {
                vm = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
            }

            // get the mapping key.
            String volumeKey;
            // Key selection matches isVolumeAlreadyCreated, so both find the same mapping.
            // Example: single target on a clustered host uses the cluster key, on a standalone
            // host the host key, and otherwise the source volume's key.
            if ( isSingleTarget ) {
                if (vm.getHost().getCluster() != null)
                    volumeKey = vm.getHost().getCluster().getKey();
                else
                    volumeKey = vm.getHost().getKey();
            } else
                volumeKey= sourceVolume.getHypervisorVolume().getKey();

            /*
             * Get the mapping for the source key
             */
            vadpDestinationVolume = cbtVolumeMappings.get(volumeKey);
            // No mapping under this key ends the reuse attempt with an XSBException.
            if (vadpDestinationVolume == null) {
                throw new XSBException (LogUtil.getMessage(null, LogMessages.MAPPING_FOUND));
            }

            getDestinationInformation(vm, cbtVolumeMappings.get(volumeKey), sourceVolumeInfo.getHypervisorVolume().getSize(), groupSize);

            // Values from the earlier run are restored so that mapping, lookup and unmapping act
            // on the same names and initiators as before.
            targetHypervisorVolumeName = vadpDestinationVolume.getHypervisorVolumeName();
            targetHypervisorVolumePk = vadpDestinationVolume.getHypervisorDstVolumePk();
            selectedInitiator = vadpDestinationVolume.getMappedHost();

            // A non-null result means the volume is already present on the hypervisor, so no
            // mapping or rescan is needed.
            destHypervisorVolume = getHypervisorVolumeByDiskIfExists(vadpDestinationVolume);

            // open the storage session
            createStorageSession();

            // check for storage quota
            checkStorageQuotasSize(0);

            // get the target storage volume.
            getTargetVolume(vadpDestinationVolume.getStorageVolumePrimaryKey());

            List<String> diskSerials = new ArrayList<String>();

            // Already present: diskSerials stays empty, so the mapping's serial list is replaced
            // with an empty list below.
            if (destHypervisorVolume != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                                                LogMessages.TARGET_VOLUME_ALREADY_EXISTS_USING_TARGET.toString(), 
                                                targetHypervisorVolumePk, sourceVm.getHostName());
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                        LogMessages.USING_HYPERVISOR_VOLUME_STORAGE_VOLUME_CONTROLLER.toString(),
                        targetHypervisorVolumeName, dstVolume.getName(), storageServer.getName());
                // Runs before mapping; its result decides whether checkAndAutoGrow runs once the
                // volume is mounted.
                isAutogrow = checkAndResizeDestinationVolume();
                    
                HypervisorVolume srcVolume = sourceVolume.getHypervisorVolume();
                // use a clustered volume if there is more than 1 host or CSVF is supported

                if ((srcVolume.getHosts().size() <= 1) && (!Boolean.TRUE.equals(sourceVm.getHypervisorInfo().getSupportsCSVF()))) {
                    // Single-host path: the LUNs go to this host's initiators, rescanHbas waits
                    // for the disk, and onlineDisk brings that disk online before the volume on it
                    // is looked up.
                    mapVolumeToHost();
                    rescanHbas(true);
                    onlineDisk();

                    logger.info(LogUtil.getMessage(null, LogMessages.GETTING_DESTINATION, vadpDestinationVolume.getHypervisorVolumeName()));
                    // Located by matching disks to the storage LUN ids, not by the stored key,
                    // which getDestinationVolume uses only in its error message.
                    destHypervisorVolume = getDestinationVolume(vadpDestinationVolume.getHypervisorDstVolumePk());

                    for (HypervisorScsiDisk disk : destHypervisorVolume.getDisks()) {
                        // Serial for the new volume
                        diskSerials.add(disk.getSerial());
                    }

                    Collection<HypervisorHost> hosts = destHypervisorVolume.getHosts();
                    logger.info(LogUtil.getMessage(null, LogMessages.MOUNTING_HOSTS, targetHypervisorVolumeName, hosts.size()));

                    // A mount failure saying the access path is already in use is only logged; any
                    // other host storage error is rethrown, and hosts after the failing one are
                    // not tried.
                    try {
                        for (HypervisorHost host : hosts) {
                            String mntPoint = host.mountVolume(destHypervisorVolume.getKey());
                            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VOLUME_MOUNTED_HOST.toString(), targetHypervisorVolumeName,
                                    mntPoint, host.getName());
                        }
                    } catch (HypervisorHostStorageException e) {
                        if (e.getMessage().contains("The requested access path is already in use"))
                            logger.info(LogUtil.getMessage(null, LogMessages.VOLUME_MOUNTPOINT_ALREADY));
                        else
                            throw e;
                    }
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                    LogMessages.CREATING_HYPERVISOR_VOLUME.toString(),HypervisorVolume.FileSystem.CSVFS.toString(), targetHypervisorVolumeName );
                    // The clustered helper maps the LUNs to every node, rescans, and creates the
                    // cluster volume on the disk found on the source VM's host.
                    HypervisorVolume clusterVolume = getClusteredHypervisorVolume(false, diskSerials);
                    if (clusterVolume != null) {
                        destHypervisorVolume = clusterVolume; 
                        String mountPoints = "";
                        for( String mountPnt: clusterVolume.getMountPoints()) {
                            mountPoints = mountPoints + " " + mountPnt;
                        }
                        
                        if(mountPoints.isEmpty()) {
                            logger.info(LogUtil.getMessage(null, LogMessages.UNABLE_DETERMINE_MOUNTPOINT_CLUSTER, clusterVolume.getName()));
                        }
                        logger.info(LogUtil.getMessage(null, LogMessages.VOLUME_MOUNTED, targetHypervisorVolumeName, mountPoints));
                    }
                }
                // Grows the volume only when checkAndResizeDestinationVolume reported it, and only
                // after the volume is mounted.
                if ( isAutogrow ) {
                    checkAndAutoGrow(sourceVolume, destHypervisorVolume);
                }

            }

            HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(destHypervisorVolume);
            vadpDestinationVolume.setHypervisorScsiDiskSerials(diskSerials);
            vadpDestinationVolume.setMappedHost(selectedInitiator);
            // The stored hypervisor key is replaced by the key of the volume actually found, which
            // may differ from the one restored above.
            vadpDestinationVolume.setHypervisorDstVolumePk(destHypervisorVolume.getKey());

            return destVolumeInfo;
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2, e.getMessage());
            logger.info("Error with target existing volume", e);
            // Unlike the new-volume path, only the LUN mappings are removed; the existing storage
            // volume is kept.
            if (dstVolume != null) {
                unMapVolumeFromHost();
            }
            // Rethrown unchanged, so callers see the original exception type.
            throw e;
        }
    }

    /**
     * Removes the target volume.
     */
    private StorageVolume removeTargetVolume ( String dstVolName ) {
        
        // Looks the volume up by the given key and destroys it with both flags false; storage
        // errors are rewrapped as XSBException, and other exceptions propagate.
        StorageVolume volume = null;
        
        try {
            logger.info(LogUtil.getMessage(null, LogMessages.DESTROYING_TARGET_VOLUME, dstVolName) );
            volume = storageServer.getVolume(dstVolName, null);
            volume.destroy(false, false);
            return volume;
        }
        catch (StorageConnectionException | StorageVolumeGetException | 
               StorageVolumeNotFoundException | StorageVolumeDestroyException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_DELETE, e.getLocalizedMessage()));
        }
    }
    

    
    
    /**
     * Maps every LUN of dstVolume to the storage-side host that getHost returns for this host's
     * initiators and the source VM's host name, records the chosen storage initiator in
     * selectedInitiator, and registers it through addTarget. Storage errors keep their message in
     * the XSBException; any other failure, including one from getHost or addTarget, becomes a
     * generic one.
     */
    void mapVolumeToHost() {
        
        // gather the iscsi initiators from the hypervisor host
        Collection<HypervisorInitiator> initiators = getInitiators();
        // Fails before selectedInitiator is reset, so a rollback after this error still sees
        // whatever initiators an earlier call left.
        if (initiators == null || initiators.isEmpty()) {  
            String msg = "There are no iscsi initiators configured or running on server " + 
                        hypervisorClient.getHypervisor().getName();
            logger.error(msg);
            throw new XSBException(msg);
        }
        
        // A fresh set on each call; unMapVolumeFromHost unmaps exactly these initiators.
        selectedInitiator = new HashSet<String>();
        
        String storageControllerInitiator = null;
        try {
            String hypervisorHost = sourceVm.getHostkey();
            logger.info(LogUtil.getMessage(null, LogMessages.SOURCE_VM_HOST_KEY, sourceVm.getHostkey()));
            
            // Only the part before the first dot is kept. Example: host key hostA.b gives hostA.
            int iEnd = hypervisorHost.indexOf ( "." );
            if ( iEnd != -1 ) 
                hypervisorHost =  hypervisorHost.substring(0 , iEnd);
            
            Set<String> initiatorList = new HashSet<>();
            for(HypervisorInitiator initiator : initiators) {
                initiatorList.add(initiator.getInitiator());
            }
            logger.info(LogUtil.getMessage(null, LogMessages.MAPPING_INITIATORS, initiatorList.toString(),
                                                                                        sourceVm.getHostName(), hypervisorHost));
            // Last digits can be used to distinguish if multiple ESX exist with same host name.
            // Note if storage array has a switch between ESX and array, then it will be treated as separate hosts, while in reality 
            // they may be one host if something goes wrong on switch.
            long epoch = System.currentTimeMillis()/1000;
            // Example: hostA becomes hostA-N, where N is the current number of seconds since the
            // epoch; two calls within the same second produce the same name.
            hypervisorHost = hypervisorHost + "-" + epoch;
            
            GetHostResult hostResult = getHost(initiators, hypervisorHost);
            StorageHost host = hostResult.getHost();
            
            
            // All LUNs of dstVolume go to the single storage host that getHost returned.
            StorageLun[] luns = dstVolume.getLuns();
            for (StorageLun lun : luns) {
                logger.info(LogUtil.getMessage(null, LogMessages.MAP_LUN, lun.getName(), host.getName()));
                host.mapLun(lun, null);
            }
            storageControllerInitiator = hostResult.getInitiator();
            selectedInitiator.add(storageControllerInitiator);
            // Registered under hostId, the VM's host key, with the initiator that getHost picked.
            addTarget(hostId, storageControllerInitiator);
        }
        catch (StorageConnectionException | StorageHostLunMapException | StorageLunGetException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_MAP_LUN, e.getLocalizedMessage()));
        }
        catch (Exception e ) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_MAP_LUN_HOST));
        }
    }
    
    
    /**
     * Cluster form of mapVolumeToHost. For every node in the cluster of the source volume's first
     * host, it fetches that node's initiators, builds a storage host from the node key, maps all
     * LUNs and registers the node with addTarget. selectedInitiator collects one initiator per
     * node, so a rollback unmaps from all of them. A node without initiators aborts the loop, and
     * nodes mapped before it stay mapped.
     */
    void mapVolumeToCluster() {

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.MAPPING_TARGET_VOLUME_NODES_CLUSTER.toString());
        HypervisorVolume srcVolume = sourceVolume.getHypervisorVolume();
        
        selectedInitiator = new HashSet<String>();
            
        HypervisorHost hypervisorVolumeHost = null;
        Collection<HypervisorHost> hypervisorHostServers = srcVolume.getHosts();
            for (Iterator iterator = hypervisorHostServers.iterator(); iterator.hasNext();) {
                HypervisorHost host = (HypervisorHost)iterator.next();
                hypervisorVolumeHost = host;
                break;
            }

            HypervisorCluster cluster = hypervisorVolumeHost.getCluster();

            Collection<HypervisorHost> hosts = cluster.getHosts();
            for ( HypervisorHost hypervisorHostServer : hosts ) {
            // gather the iscsi initiators from the hypervisor host
            Collection<HypervisorInitiator> initiators = hypervisorClient.getServer().getHost(hypervisorHostServer.getKey()).getInitiators();
            if (initiators == null || initiators.isEmpty()) {  
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.INITIATORS);
                throw new XSBException(LogUtil.getMessage(null, LogMessages.INITIATORS));
            }

            String storageControllerInitiator = null;
            try {
            // Uses the node's own key, not the source VM's host key, so each node gets its own
            // storage host name.
            String hypervisorHost = hypervisorHostServer.getKey();
            int iEnd = hypervisorHost.indexOf ( "." );
            if ( iEnd != -1 ) 
                hypervisorHost =  hypervisorHost.substring(0 , iEnd);

            Set<String> initiatorList = new HashSet<>();
            for(HypervisorInitiator initiator : initiators) {
                initiatorList.add(initiator.getInitiator());
            }
            logger.info(LogUtil.getMessage(null, LogMessages.MAPPING_INITIATORS, initiatorList.toString(), hypervisorHostServer.getName(), hypervisorHost));
            // Last digits can be used to distinguish if multiple ESX exist with same host name.
            // Note if storage array has a switch between ESX and array, then it will be treated as separate hosts, while in reality 
            // they may be one host if something goes wrong on switch.
            long epoch = System.currentTimeMillis()/1000;
            hypervisorHost = hypervisorHost + "-" + epoch;

            GetHostResult hostResult = getHost(initiators, hypervisorHost);
            StorageHost host = hostResult.getHost();

            StorageLun[] luns = dstVolume.getLuns();
            for (StorageLun lun : luns) {
                host.mapLun(lun, null);
            }

            storageControllerInitiator = hostResult.getInitiator();
            selectedInitiator.add(storageControllerInitiator);
                    // Registered under the node key, unlike mapVolumeToHost, which uses hostId.
                    addTarget(hypervisorHostServer.getKey(), storageControllerInitiator);
            }
            catch (StorageConnectionException | StorageHostLunMapException | StorageLunGetException e) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_MAP_LUN, e.getLocalizedMessage()));
            }
            catch (Exception e ) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_MAP_LUN_HOST));
            }
        }
    }

    
    /**
     * Unmap the volume from host.  
     */
    void unMapVolumeFromHost ( ) {
        // Used as a rollback step. It does nothing when selectedInitiator was never set. Otherwise
        // it unmaps every LUN of dstVolume from every recorded initiator and, when a disk had been
        // found, rescans the host without searching. All errors are logged and swallowed so the
        // caller's rollback and rethrow still run.
        logger.info ( LogUtil.getMessage(null, LogMessages.UNMAPPING_STORAGE_VOLUME_LUN_HOST));
            
        if ( selectedInitiator == null ) { 
            return;
        }
        try {
            StorageLun[] luns = dstVolume.getLuns();
            if ( luns == null )
                return;
            
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UNMAPPING_MAPPED_LUNS.toString());
            
            for ( String initiator : selectedInitiator ) {
                for (StorageLun lun : luns) {
                    lun.unmap(initiator);
                }
            }
            
            // Guarded by lunForVolume because rescanHbas throws at its end when lunForVolume is
            // null.
            if ( lunForVolume != null ) 
                rescanHbas (false);
        } catch (Exception e) {
            //ignore
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
                    LogMessages.FAILED_UNMAP_LUNS_HOST);
        }
    }
    

    /**
     * Returns the first SCSI disk on the host that matches any LUN of dstVolume, or null when none
     * does or the LUNs cannot be read. For SERIAL LUN ids the id must equal the disk serial; for
     * other id types it only needs to be contained in the disk's unique id. Example: LUN id ABC of
     * another type matches unique id x-ABC-y. Errors from listing the host's disks are not caught.
     */
    private HypervisorScsiDisk getScsiLunForNewVolume(String host) {

        HypervisorScsiDisk newLun = null;

        Collection<HypervisorScsiDisk> scsiDisks = hypervisorClient.getServer().getHost(host).getScsiDisks();
        try {
            StorageLun[] luns = dstVolume.getLuns();
            for (StorageLun lun : luns) {
                logger.info(LogUtil.getMessage(null, LogMessages.SEARCHING_NEW_LUN_MATCHING_ID, lun.getLunId()));
            }

            for (HypervisorScsiDisk scsiLun : scsiDisks) {
                String uniqueId = scsiLun.getUniqueId();
                String serial = scsiLun.getSerial();
                logger.info(LogUtil.getMessage(null, LogMessages.HYPERVISOR_SCSIDISK_ID_SERIAL, uniqueId, serial));

                boolean isMatch = false;
                for (StorageLun lun : luns) {
                    String id = lun.getLunId();

                    switch (lun.getLunIdType()) {
                    case SERIAL:
                        isMatch = id.equals(serial);
                        if (isMatch) {
                            logger.info(LogUtil.getMessage(null, LogMessages.MATCHED_SERIALNUMBER, serial));
                        }
                        break;
                    default:
                        isMatch = (uniqueId != null) ? uniqueId.contains(id) : false;
                        if (isMatch) {
                            logger.info(LogUtil.getMessage(null, LogMessages.MATCHED_UNIQUEID, uniqueId));
                        }
                        break;
                    }
                    // Stops at the first LUN that matches, so isMatch carries the result out of
                    // the inner loop.
                    if (isMatch)
                        break;
                }
                if (isMatch) {
                    newLun = scsiLun;
                    break;
                }
            }
        } catch (StorageConnectionException | StorageLunGetException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION, e.getMessage());
            // ignore if device is not present.
        }

        return newLun;
    }

    /**
     * Runs up to three rounds, each rescanning hostId's storage and logging rescan errors instead
     * of throwing. With checkNewVolume false it stops after one rescan. Otherwise it searches for
     * the new disk and, once found, waits ten seconds and stops. Example: a disk visible on the
     * second round gives two rescans and one wait. It throws if lunForVolume is still null at the
     * end, which with false means no disk from an earlier search.
     */
    private void rescanHbas(boolean checkNewVolume) {
        
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RESCANNING_HBAS_HYPERVISOR_HOST.toString(), sourceVm.getHostName() );
        for ( int i = 0 ; i < 3; i++ ) {
            logger.info(LogUtil.getMessage(null, LogMessages.ATTEMPT_RESCANNING_HBAS_HYPERVISOR_HOST, i, sourceVm.getHostName()));
            try {
                hypervisorClient.getServer().getHost(hostId).rescanStorage();
            }
            catch (Exception e) {
                String message = e.getLocalizedMessage();
                if (message == null || message.isEmpty())
                    message = "Please refer hypervisor logs for details";
                LogUtil.jobLogError(logger, LogUtil.getMessage(null, LogMessages.FAILED_RESCAN, message));
            }
            if ( !checkNewVolume )
                break;

            /*
             * Get the new disk for this volume.
             */
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SEARCHING_NEWLY_MOUNTED_VOLUMES.toString(),
                    sourceVm.getHostName());
            lunForVolume = getScsiLunForNewVolume(hostId);
            if ( lunForVolume == null ) 
                continue;
            // wait after the LUN has been found before using it
            try {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                        LogMessages.FOUND_TARGET_LUN_SERIAL_VOLUME.toString(),
                        lunForVolume.getSerial(), dstVolume.getName() );
                // The pause is taken once, after the disk is found, before callers create a volume
                // on it or bring it online.
                Thread.sleep(10000);
            }
            catch (InterruptedException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_SLEEP_THREAD, e.getMessage());
            }
            break;
        }
        if (lunForVolume == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.LUN_FOUND_NEWLY_CREATED));
        }

    }
    
    /**
     * Rescans the whole cluster of the source volume's first host, then looks for the new disk on
     * each node, trying up to three times per node with a host rescan and a one-second wait
     * between tries. A disk found on the node whose key equals the source VM's host key, ignoring
     * case, becomes lunForVolume; disks on other nodes are set offline. It throws if that node
     * never showed the disk.
     */
    private void rescanClusterHbas() {

        HypervisorVolume srcVolume = sourceVolume.getHypervisorVolume();

        HypervisorHost hypervisorVolumeHost = null;
        Collection<HypervisorHost> hypervisorHostServers = srcVolume.getHosts();
        for (Iterator iterator = hypervisorHostServers.iterator(); iterator.hasNext();) {
            HypervisorHost host = (HypervisorHost)iterator.next();
            hypervisorVolumeHost = host;
            break;
        }

        HypervisorCluster cluster = hypervisorVolumeHost.getCluster();
        HypervisorClusterUtil clusterUtil = new HypervisorClusterUtil(cluster.getHosts(), false);
        try { 
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RESCANNING_HBAS_CLUSTER.toString());
            clusterUtil.rescan(true, false, false);
        } catch (Exception e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_RESCAN_HBAS, e.getMessage()));
        }
        /*
         * Get the new disk for this volume on each host of the cluster.
         */
        lunForVolume = null;
        HypervisorScsiDisk scsiDiskonActiveNode = null; 
        String activeHost = null;
        for ( HypervisorHost hypervisorHostServer : cluster.getHosts() ) {
            HypervisorScsiDisk scsiDisk = null;
            for ( int i = 0 ; i < 3; i++ ) {
                logger.info(LogUtil.getMessage(null, LogMessages.ATTEMPT_CHECKING_HOST_NEW_VOLUME, i, hypervisorHostServer.getName()));
                scsiDisk = getScsiLunForNewVolume (hypervisorHostServer.getKey());
                if ( scsiDisk == null ) {
                    try {
                        hypervisorHostServer.rescanStorage ();
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException  e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_SLEEP_THREAD, e.getMessage());
                    }
                    continue;
                }

                /*
                 * we found the disk that we will use to create the new hypervisor volume.
                 * We need to enable only this disk, and disable all other disks.
                 * 
                 * We set the disk on the SOURCE HOST online at the end of the processing.
                 */
                try {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
                            LogMessages.FOUND_TARGET_LUN_SERIAL_VOLUME_HOST.toString(),
                            scsiDisk.getSerial(), dstVolume.getName(), hypervisorHostServer.getName() );
                    Thread.sleep(1000);

                    if ( sourceVm.getHostkey().equalsIgnoreCase(hypervisorHostServer.getKey()) ) {
                        lunForVolume = scsiDisk;
                        scsiDiskonActiveNode = scsiDisk;
                        activeHost = hypervisorHostServer.getName();
                    }
                    else {
                        logger.info(LogUtil.getMessage(null, LogMessages.SETTING_DISK_OFFLINE, hypervisorHostServer.getName()));
                        scsiDisk.offline();
                    }
                }
                catch (InterruptedException e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_SLEEP_THREAD, e.getMessage());
                }
                break;
            }
            // A node without the disk only gets a warning; only the source node's disk is
            // required.
            if ( scsiDisk == null ) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.LUN_FOUND_NEWLY_CREATED_VOLUME_HOST2, hypervisorHostServer.getName());
            }
        }
        if ( scsiDiskonActiveNode != null ) {
            // set the disk online only on the source VM host
            logger.info(LogUtil.getMessage(null, LogMessages.SETTING_DISK_ONLINE, activeHost));
            scsiDiskonActiveNode.online();
        }

        if (lunForVolume == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.LUN_FOUND_NEWLY_CREATED_VOLUME_HOST2, sourceVm.getHostName()));
        }
    }
    
    /**
     * Requires lunForVolume from rescanHbas(true), which is called right before this.
     */
    private void onlineDisk () {
        logger.info(LogUtil.getMessage(null, LogMessages.ONLINE_DISK, sourceVm.getHostName()));
        lunForVolume.online();
    }
    
    /**
     * Creates the hypervisor volume on hostId using lunForVolume's serial and
     * targetHypervisorVolumeName, passing null as the third argument. A failure is written to the
     * job log, with a fixed hint when the message is empty, and rethrown unchanged.
     */
    private HypervisorVolume createHypervisorVolume( ) {
        
        HypervisorVolume hypervisorDestVolume = null;
        
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING.toString(),
                        targetHypervisorVolumeName, sourceVm.getHostName());
        logger.info(LogUtil.getMessage(null, LogMessages.VOLUME, targetHypervisorVolumeName, lunForVolume.getKey(), lunForVolume.getUniqueId(), lunForVolume.getSerial()));
        
        try {
            hypervisorDestVolume =
                hypervisorClient.getServer().getHost(hostId).createVolume(lunForVolume.getSerial(),
                                                                         targetHypervisorVolumeName,
                                                                         null );
        
            logger.info(LogUtil.getMessage(null, LogMessages.CREATED_HYPERVISOR_VOLUME_PK, hypervisorDestVolume.getKey()));
        }
        catch (Exception e) {
            String message = e.getLocalizedMessage();
            if (message == null || message.isEmpty())
                message = "Please refer to hypervisor logs for details";
            LogUtil.jobLogError(logger, LogUtil.getMessage(null, LogMessages.FAILED_CREATE, message) );
            // Rethrowing the caught Exception compiles without a throws clause because the try
            // body throws no checked exceptions.
            throw e;
        }
        
        return hypervisorDestVolume;
    }
    
    /**
     * Adds the target to the storage side.
     * @param hostKey The hypervisor host key.
     * @param initiator Target initiator
     */
    abstract void addTarget(String hostKey, String initiator);
    
    /**
     * Gets the defined ISCSI adapters on the hypervisor host used to connect
     * to the storage.
     * @return The filtered initiators.
     */
    abstract Collection<HypervisorInitiator> getInitiators();
    
    /**
     * Gets the storage provider.
     * @param resourceType The resource type.
     * @return The storage provider.
     */
    @Override
    abstract StorageProviderType getStorageProvider(String resourceType);
    
    /**
     * Gets the target host on the storage server.
     * @param initiators The hypervisor initiators.
     * @param hypervisorHost The hypervisor host name.
     * @return The target host.
     */
    abstract GetHostResult getHost(Collection<HypervisorInitiator> initiators, String hypervisorHost);
    
  /**
   * Checks if the specified volume exists in the catalog.
   * 
   * @param volumePk The volume primary key.
   * @return TRUE if the volume exists in the catalog
   */ 
    public boolean existsInCatalog (String volumePk) {
        
        // Queries the recovery catalog for a storage volume with this pk and flags equal to 0,
        // base records only, passing 0 and 32768 as given; any returned row counts as present.
        DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("recovery", null).connect(null);

        List<FilterSpec> filterSpecs = null;
        String jsonFilterData = null;
    
        filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", volumePk);
        ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
        jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);    
        List<StorageCatalogVolume> volumeDTOs =
            catalogprovider.query(new StorageCatalogVolume(), jsonFilterData, null, 0, 32768,
                                  FilterCriteria.CollectionCriteria.BASEONLY.toString());
        // A null result is treated the same as an empty one.
        if (volumeDTOs != null && !volumeDTOs.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Checks if the volume has already been created, based on the existing volume mappings.
     * @return TRUE - if volume is already created
     */
    @Override
    boolean isVolumeAlreadyCreated ( ) {
        
        // Decides whether the previous mapping can be reused. For destinations of type site it
        // also checks that the node href, the storage server's site and the storage volume are
        // unchanged. Most mismatches set siteChanged and return false, so a new volume is built
        // with a forced base. Unreachable storage that is still registered, or a failed volume
        // read, throws. For other resource types only the presence of a mapping counts.
        HypervisorVirtualMachine vm = hypervisorClient.getServer().getVirtualMachine(sourceVm.getUuid());
        String key;
        if ( isSingleTarget ) {
            if (vm.getHost().getCluster() != null )
                key = vm.getHost().getCluster().getKey();
            else
                key = vm.getHost().getKey();
        } else
            key= sourceVolume.getHypervisorVolume().getKey();
       
        // Null when no earlier run recorded a mapping for this key; the site checks below are then
        // skipped, and the method returns false.
        HypervisorVolumeDestination ds = cbtVolumeMappings.get(key);
        
        // Resource type, href and id are read from destinationTarget through the job helper; only
        // the type site triggers the checks below.
        String resourceType = jobHelper.getResourceType(destinationTarget);
        String resourceHref = jobHelper.getHref(destinationTarget);
        String resourceId = jobHelper.getResourceId(destinationTarget);
        
        if ( resourceType.equalsIgnoreCase("site")) {
        	
            // check if we have a map to the same site.
            if ( ds != null ) {
            	
            	// A mapping made against a different node href means the destination site changed,
            	// so the backup is rebased.
            	if ( !ds.getNodeHref().equalsIgnoreCase(resourceHref) ) {
        			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
        			                LogMessages.PREVIOUS_BACKUP_FOUND_DIFFERENT_REBASING_BACKUP_NEW_SITE );
                	siteChanged = true;
        			return false;
                }

                // The local variable shadows the storageServer field, so this lookup leaves the
                // server used by the other methods unchanged.
                StorageServer storageServer = getStorageServer(ds.getStorageId());

                if ( storageServer == null ) {
                	
                	// A storage session is opened here only if none exists yet, so that the
                	// storages can be listed.
                	if ( session == null ) {
                		session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
                	}
                	
                    List<Storage> storages = session.getStorages();

                    // not able to access the storage controller. Check if the storage controller is still
                    // registered with the current site. If not, the backup is rebased.
                    logger.info("Checking if storage " + ds.getStorageId() + " is registered for site " + resourceId);
                    // No longer registered for this site: rebase and return false. Still
                    // registered but unreachable: throw, because the mapped volume cannot be
                    // checked.
                    if (!commonProtectionUtil.isStorageRegisteredForSite(taskContext, ds.getStorageId(), resourceId, storages)) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                                        LogMessages.STORAGE_CONTROLLER_LONGER_REBASING_BACKUP_NEW_CONTROLLER );
                        siteChanged = true;
                        return false;
                    }

                    // the storage is registered for the site but can not be accessed
                    throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_UNABLE_ACCESS_STORAGE_SERVER));
                }
            	// always check that the current site corresponds to the previous (mapped backup);
            	if ( !jobHelper.getResourceId(destinationTarget).equalsIgnoreCase(storageServer.getSiteId()) ) {
            		LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
            			                LogMessages.STORAGE_CONTROLLER_SITE_REBASING_BACKUP_NEW_SITE );
            		siteChanged = true;
                    return false;
            	}
                try {
                    // On success existingStorageVolume is set, and control falls through to return
                    // true.
                    existingStorageVolume = storageServer.getVolume(ds.getStorageVolumePrimaryKey(), null);
                } catch (StorageVolumeNotFoundException e1) {
                    // Check volume exists in recovery catalog.
                    boolean exists = existsInCatalog(ds.getStorageVolumePrimaryKey());
                    // When the volume is gone from both storage and catalog, siteChanged is set,
                    // which forces a base copy. When the catalog still lists it, only a warning is
                    // logged and siteChanged is left as it was. Either way false is returned, so a
                    // new volume is provisioned.
                    if (!exists) {
                        siteChanged = true;
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                                                      LogMessages.STORAGE_CONTROLLER_SITE_REBASING_NO_VOLUME,
                                                      ds.getStorageVolumePrimaryKey() );
                    } else {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                                                      LogMessages.VOLUME_NOT_FOUND_STORAGE_REASON2,
                                                      ds.getStorageVolumePrimaryKey(), storageServer.getName(), e1.getMessage());                    
                    }
                    
                    return false;
                } catch (StorageConnectionException | StorageVolumeGetException e) {
                    // The message tells a null or empty stored volume key apart from a server that
                    // could not answer.
                    if (ds.getStorageVolumePrimaryKey() == null
                            ||
                            ds.getStorageVolumePrimaryKey().isEmpty()) {
                        throw new XSBException(LogUtil.getMessage(null, LogMessages.STORAGE_CONTROLLER_SITE_NO_VOLUMEPK));
                    } else { 
                        throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_INACCESSIBLE, 
                                                                    ds.getStorageVolumePrimaryKey(), storageServer.getName(),
                                                                    e.getClass().getSimpleName()));
                    }
                }
                
            } 
        } 
        
        // Reached for non-site destinations, for a site destination whose volume was found, and
        // when there is no mapping at all.
        if ( ds != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Finds the hypervisor volume whose disks match the LUNs of the target storage volume.
     * 
     * @param volumeKey The destination volume key.
     * @return The matching hypervisor volume.
     */
    @Override
    protected HypervisorVolume getDestinationVolume(String volumeKey) {

        // Finds the hypervisor volume on lunForVolume's host whose disks match the LUNs of
        // dstVolume, with the same rules as getScsiLunForNewVolume. It makes up to three attempts
        // and pauses five seconds after each miss, including the last, before throwing; volumeKey
        // appears only in that message. A volume whose disks cannot be read, or that throws, is
        // skipped.
        HypervisorVolume hypervisorVolume = null;
        StorageLun[] luns = null;

        /*
          Try for maximum 3 times, in case scsi candidates are not yet refreshed.
        */

        for ( int i = 0; i < 3 ; i++ ) {

            logger.info(LogUtil.getMessage(null, LogMessages.ATTEMPT_GETTING_DESTINATION_VOLUMES_HYPERVISOR_HOST, i, sourceVm.getHostName()));

            // The volume list is read again on each attempt, so volumes that appear later are
            // seen.
            Collection<HypervisorVolume> volumes = lunForVolume.getHost().getVolumes();
            try {
                luns = dstVolume.getLuns();
                for (StorageLun lun : luns) {
                    logger.info(LogUtil.getMessage(null, LogMessages.SEARCHING_TARGET_VOLUME_MATCHING_LUN_MATCHING_ID, lun.getLunId()));
                }
            }
            catch (StorageConnectionException | StorageLunGetException e) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_GET_VOLUME_INFORMATION, e.getMessage()));
            }
            for (HypervisorVolume volume : volumes) {
                try {
                    boolean isMatch = false;
                    Collection<HypervisorScsiDisk> disks = volume.getDisks();
                    if (disks == null) {
                        logger.info(LogUtil.getMessage(null, LogMessages.UNABLE_GET_DISK_INFORMATION_VOLUME, volume.getName()));
                        continue;
                    }
                    for (HypervisorScsiDisk scsiLun : disks) {
                        String uniqueId = scsiLun.getUniqueId();
                        String serial = scsiLun.getSerial();
                        logger.info(LogUtil.getMessage(null, LogMessages.HYPERVISOR_SCSIDISK_ID_SERIAL, uniqueId, serial));
                        
                        for (StorageLun lun : luns) {
                            String id = lun.getLunId();
                            
                            switch (lun.getLunIdType()) {
                            case SERIAL:
                                isMatch = id.equals(serial);
                                if ( isMatch ) {
                                    logger.info(LogUtil.getMessage(null, LogMessages.MATCHED_SERIALNUMBER, serial));
                                }
                                break;
                            default:
                                isMatch = (uniqueId != null) ? uniqueId.contains(id) : false;
                                if ( isMatch ) {
                                    logger.info(LogUtil.getMessage(null, LogMessages.MATCHED_UNIQUEID, serial));
                                }
                                break;
                            }
                            if ( isMatch )
                                break;
                        }
                        if ( isMatch ) {
                            hypervisorVolume = volume;
                            break;
                        }
                    }
                    // The break below is reached only on a match; volumes that don't match or that
                    // fail continue to the next.
                    if ( !isMatch ) 
                        continue;
                }
                catch (Exception e) {
                    // ignore but continue;
                    logger.info(LogUtil.getMessage(null, LogMessages.GET_VOLUME_EXCEPTION, e.getMessage()));
                    continue;
                }
                break;
            }

            if ( hypervisorVolume != null ) 
                break;
            
            // this will allow the scsi candidates to be refreshed.
            try {
                // An interrupt during this wait is ignored, and the next attempt starts.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
        }

        if(hypervisorVolume == null) {
            throw new XSBException (LogUtil.getMessage(null, LogMessages.VOLUME_FOUND, volumeKey));
        }

        return hypervisorVolume;
    }
    
    @Override
    public String getHostId() {
        return hostId;
    }
    
    @Override
    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
    
    @Override
    public HypervisorVolumeInfo getTargetStorageVolume(HypervisorVmInfo sourceVm, HypervisorVolumeInfo sourceDatastore) {
        // Returns null whatever the arguments.
        return null;
    }
}

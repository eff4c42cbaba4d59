/*
 * Finds or provisions the NFS-exported storage volume that receives changed-block-tracking backups
 * of a VM's volumes, and either mounts it as a hypervisor volume on the VM's host or returns
 * storage-level export details for the caller to mount. Both public entry points first load the
 * per-call state (source VM, source volume, hypervisor client, host id). They then ask
 * isVolumeAlreadyCreated whether a recorded mapping can be reused, and branch into a reuse method
 * or a create method. Those methods share cbtVolumeMappings, keyed by VM group id or by source
 * hypervisor volume key, and write the fields nfsDestinationPath, nfsIPAddress and nfsVersion. The
 * entry points copy those fields into the returned volume info.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionTimeoutException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.HypervisorVolumeDestination;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.StorageProviderType;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring creates a new instance on each lookup because of the prototype scope, so the per-call
 * fields below belong to one instance; getTargetVolume also takes a class-wide lock around its
 * whole body.
 */
@Component("cbtTargetDatastoreHandlerNfs")
@Scope("prototype")
public class CbtTargetVolumeHandlerNfs extends CbtTargetVolumeHandlerBase {
    /**
     * Export path of the destination volume, taken from the mounter or from the fallback
     * dstVolume.mount call; both entry points copy it into the returned volume info as the
     * destination path.
     */
    private String nfsDestinationPath;
    /**
     * Assigned only in mountHypervisorVolumeUsingAllAddrs, so on the storage-only path
     * (getTargetStorageVolume) it keeps whatever value this instance already held, which is null
     * on a fresh instance.
     */
    private String nfsIPAddress;
    /**
     * NFS protocol version reported by the volume mounter; mountHypervisorVolume turns it into the
     * host's remote type, so it must be set before any hypervisor mount.
     */
    private Integer nfsVersion;

    private static final Logger logger = LoggerFactory.getLogger(CbtTargetVolumeHandlerNfs.class);

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    protected CommonProtectionUtils commonProtectionUtil;

    /**
     * Starting value comes from the property; initialize replaces it when the preference service
     * holds a Boolean for the matching preference key.
     */
    @Autowired
    @Value("${protection.protectionprovider.mountvadptargetdatastoreonallhosts}")
    private boolean mountTargetDatastoreOnAllHosts;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    @Autowired
    private JobHypervisorClientLoader jobHypervisorClientLoader;

    /**
     * Replaces the injected factory that initialize and isCreateNewTargetVolumeForBaseBackup read
     * preferences from.
     */
    @Override
    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Runs once after injection. A non-null Boolean preference overrides the property value. A
     * null value, a non-Boolean value (the cast throws ClassCastException) or any failure of the
     * preference service is caught and leaves the property value in place.
     */
    @PostConstruct
    private void initialize() {
        try{
            PreferenceService prefSvc = preferenceServiceFactory.getService();
            Boolean valueBoolean = (Boolean) prefSvc.getValue("pref.protection.protectionprovider.mountvadptargetdatastoreonallhosts");
            if(valueBoolean != null){
                mountTargetDatastoreOnAllHosts = valueBoolean;
                return;
            }
        }catch (Exception e){

        }
    }

    /**
     * Collects the addresses that get NFS client access: the host's own IPs, plus, when
     * mountTargetDatastoreOnAllHosts is set, the IPs of every host in the host's cluster, added
     * into the same collection that getIpAddresses returned.
     */
    private Collection<String> getHostIPAddresses(String hostId) {
        Collection<String> ips = hypervisorClient.getServer().getHost(hostId).getIpAddresses();
        if (mountTargetDatastoreOnAllHosts) {
            logger.info(LogUtil.getMessage(null, LogMessages.ADDING_IPS_CLUSTER_IP_ARRAY));
            HypervisorCluster cluster = this.hypervisorClient.getServer().getHost(hostId).getCluster();
            // A standalone host with no cluster contributes only its own addresses, even when
            // mounting on all hosts is enabled.
            if (cluster != null) {
                for (HypervisorHost host : cluster.getHosts()) {
                    ips.addAll(host.getIpAddresses());
                }
            }
        }
        return ips;
    }

    /**
     * Create path of the hypervisor-volume flow. It works out the destination, opens a storage
     * session, checks quota, reads the pool, creates a new storage volume, grants NFS access to
     * the host IPs, mounts the export, records the mapping, and finally mounts the export as a
     * hypervisor volume on the VM's host. Any exception, including XSBException, is job-logged and
     * rethrown wrapped in a new XSBException.
     */
    @Override
    public HypervisorVolumeInfo createDestinationStorageAndHypervisorVolume(
            HypervisorVirtualMachine hypervisorVirtualMachine, HypervisorVolumeInfo sourceVolume, Long groupSize) {
        try {
            // No existing destination mapping is passed because a fresh volume is being created;
            // the source volume size and the group size are handed on to the destination
            // calculation.
            getDestinationInformation(hypervisorVirtualMachine, null, sourceVolume.getHypervisorVolume().getSize(), groupSize);
            createStorageSession();
            // Zero is passed as the extra size for the quota check.
            checkStorageQuotasSize(0L);
            getTargetStoragePoolInfo();
            // Sets dstVolume and targetHypervisorVolumeName, which every later step of this method
            // reads.
            autoProvisionStorage(sourceVolume, hypervisorVirtualMachine);
            logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", this.hypervisorClient.getServer().getConnectionHost(), this.hostId));



            // Access rules must be added through this mounter before mount() so the hosts can use
            // the export once it is mounted.
            StorageVolumeMounter storageVolumeMounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
            Collection<String> ips = getHostIPAddresses(this.hostId);
            // With no host IPs, no client access rules are added and the export is still mounted.
            if (!ips.isEmpty()) {
                for (String ip : ips) {
                    logger.info(String.format("Adding read/write/root access for IP address: %s for volume %s for hostId %s", ip, dstVolume.getName(), this.hostId));
                    storageVolumeMounter.addNfsClientAccess(ip,
                            StorageVolumeMounter.NfsAccess.READ_WRITE_ROOT);
                }
            } else  {
                logger.info(String.format("No IP addresses found for host: %s", this.hostId));

            }
            /**
             * Intiliaze the storage destination Volume information for actual volume
             * creation
             */
            storageVolumeMounter.mount();
            // The path and version are read only after mount(), because the mounter reports them
            // from the completed mount.
            nfsDestinationPath = storageVolumeMounter.getMountedPath();
            nfsVersion = storageVolumeMounter.getNfsVersion();
            logger.info(String.format("NFS Host: %s", nfsDestinationPath));

            logger.info("Setting up Hypervisor destination volumes info (createDestinationStorageAndHypervisorVolume)");
            // vadpDestinationVolume is read straight after this call for the mapping key and the
            // destination key, so setCbtVolume must run first.
            setCbtVolume();
            // Grouped VMs share one destination under the group id, so a second VM of group "g1"
            // finds this mapping in isVolumeAlreadyCreated; an ungrouped VM is keyed by its source
            // hypervisor volume key.
            if (sourceVm.getVmGroupId() != null) {
                logger.info("Setting Vm " + sourceVm.getName() + " on cbt volume mapping using grouping");
                cbtVolumeMappings.put(sourceVm.getVmGroupId(), vadpDestinationVolume);
            } else {
                logger.info("Setting Vm " + sourceVm.getName() + " cbt volume mapping using");
                cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
            }
            // All interfaces are listed and logged; mountHypervisorVolumeUsingAllAddrs skips those
            // that are not NFS-capable.
            StorageNetInterface[] remoteAddrs = storageServer.getNetInterfaces();
            for(StorageNetInterface addr:remoteAddrs)
            {
                logger.info(String.format("NetInterface %s  %s",addr.getIpAddress(),addr.isNfs()));
            }
            // Tries each NFS interface in array order until one mount succeeds, and throws if none
            // does.
            HypervisorVolume volume = mountHypervisorVolumeUsingAllAddrs(targetHypervisorVolumeName, remoteAddrs, nfsDestinationPath);

            /**
             * Set the created hypervisor's volume info
             */

            vadpDestinationVolume.setHypervisorDstVolumePk(volume.getKey());
            // siteChanged is set by isVolumeAlreadyCreated when an earlier target was on another
            // site or controller or has gone, so the backup on the new volume is forced to be a
            // base backup.
            HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(volume);
            if (siteChanged) {
                destVolumeInfo.setForceBase(true);
            }
            return destVolumeInfo;

        } catch (Exception e) {
            LogUtil.jobLogError(logger, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2,
                    new Object[]{e.getLocalizedMessage()});
            throw new XSBException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Reuse path of the hypervisor-volume flow. It reloads the storage volume named in the
     * mapping; if the hypervisor volume is still present it is returned unchanged, otherwise NFS
     * access is reset for the current hosts, the export is mounted again and it is mounted as a
     * hypervisor volume. Only storage connection, mount and net-interface exceptions are converted
     * to XSBException here; others propagate as thrown.
     */
    @Override
    public HypervisorVolumeInfo createHypervisorVolumeFromExistingStorageVolume(
            HypervisorVirtualMachine hypervisorVirtualMachine, HypervisorVolumeInfo sourceVolume, Long groupSize) {
        try {
            // This path looks the mapping up by the group id when set, else by the source
            // hypervisor volume key, and fails with MAPPING_FOUND when there is none.
            vadpDestinationVolume = cbtVolumeMappings
                    .get(sourceVm.getVmGroupId() != null ? sourceVm.getVmGroupId() : this.sourceVolume.getHypervisorVolume().getKey());
            logger.info("Hypervisor destination volume for vm " +hypervisorVirtualMachine.getName()+ " (inside createHypervisorVolumeFromExistingStorageVolume) is " + vadpDestinationVolume);


            if (vadpDestinationVolume == null) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.MAPPING_FOUND));
            }
            // The existing mapping is passed so the destination is worked out from the earlier
            // target instead of a new one.
            getDestinationInformation(hypervisorVirtualMachine, vadpDestinationVolume, sourceVolume.getHypervisorVolume().getSize(), groupSize);

            targetHypervisorVolumeName = vadpDestinationVolume.getHypervisorVolumeName();
            // A null result means the hypervisor no longer has the volume under the recorded key,
            // which sends control into the remount branch below.
            HypervisorVolume volume = getHypervisorVolumeByKeyIfExists(vadpDestinationVolume);

            createStorageSession();
            checkStorageQuotasSize(0L);
            // Loads the storage volume by the mapping's primary key into dstVolume, which the
            // remount branch uses.
            getTargetVolume(vadpDestinationVolume.getStorageVolumePrimaryKey());

            // An existing hypervisor volume is used as it stands: only a warning is logged, and
            // neither NFS access, the mount nor the mapping is touched.
            if (volume != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                        null,
                        LogMessages.TARGET_VOLUME_ALREADY_EXISTS_USING_TARGET.toString(),
                        vadpDestinationVolume.getHypervisorVolumeName(),
                        sourceVm.getHostName());
            }
            else {
                /**
                 * Intiliaze the StorageDestinationVolume information for actual volume
                 * creation
                 */
                LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                        null,
                        LogMessages.USING_HYPERVISOR_VOLUME_STORAGE_VOLUME_CONTROLLER.toString(),
                        targetHypervisorVolumeName,
                        dstVolume.getName(),
                        storageServer.getName());
                // Default export path built from the volume name; the mounter's path replaces it
                // below, but if an exception is thrown before that, the fallback mount in the
                // catch receives this value.
                nfsDestinationPath = "/vol/" + dstVolume.getName();


                 /** Intiliaze the storage destination Volume information for actual volume
                 * creation
                 */

                try {
                    logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", this.hypervisorClient.getServer().getConnectionHost(), this.hostId));
                    // Existing client access on the volume is removed first, so only the IPs added
                    // next have access; a failure here is only a warning and the rules are then
                    // added on top of the old ones.
                    try {
                        // Remove client access for existing NFS host addresses
                        dstVolume.removeClientAcess();
                    }catch (Exception e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_REMOVE_CLIENT_ACCESS_VOLUME,
                                dstVolume.getName());
                    }

                    StorageVolumeMounter storageVolumeMounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
                   
                    
                    Collection<String> ips = getHostIPAddresses(this.hostId);
                    if (!ips.isEmpty()) {
                        for (String ip : ips) {
                            logger.info(String.format("Adding read/write/root access for IP address: %s for volume %s for hostId: %s", ip, dstVolume.getName(), this.hostId));
                            storageVolumeMounter.addNfsClientAccess(ip,
                                    StorageVolumeMounter.NfsAccess.READ_WRITE_ROOT);
                        }

                        }
                        else {
                            logger.info(String.format("No IP addresses found for host: %s", this.hostId));
                        }

                        // A non-empty mounted path from the mounter means the export is already
                        // mounted, so mount() is skipped and that path is reused.
                        nfsDestinationPath = storageVolumeMounter.getMountedPath();
                        nfsVersion = storageVolumeMounter.getNfsVersion();
                        logger.info("Trying to mount nfs path " + nfsDestinationPath);
                        if (nfsDestinationPath != null && !nfsDestinationPath.isEmpty()) {
                            logger.info(String.format("Existing NFS path found: %s", nfsDestinationPath));

                        } else {
                            storageVolumeMounter.mount();
                            nfsDestinationPath = storageVolumeMounter.getMountedPath();
                            logger.info(String.format("NFS Host: %s", nfsDestinationPath));
                        }

                    } catch (StorageConnectionTimeoutException ex) {
                        logger.info("Exception occured " + ex);
                    LogUtil.jobLog(logger, LogType.ERROR, null,
                            LogMessages.STORAGE_EXCEPTION, ex.getMessage());
                    throw new XSBException(ex.getMessage());
                } catch (Exception e) {
                        // Fallback: the volume mounts itself using the current path, and the path
                        // it returns replaces nfsDestinationPath.
                        nfsDestinationPath = dstVolume.mount(nfsDestinationPath);
                    }

                setCbtVolume();
                // On this path the mapping is stored under the source hypervisor volume key even
                // for grouped VMs; the group-id entry that was read at the start stays as it was.
                cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);

                /**
                 * Set the created hypervisor's volume info
                 */
                StorageNetInterface[] remoteAddrs = storageServer.getNetInterfaces();
                for(StorageNetInterface addr:remoteAddrs) {
                    logger.info(String.format("NetInterface %s  %s", addr.getIpAddress(), addr.isNfs()));
                }
                // Mounts through the first NFS interface that succeeds and sets nfsIPAddress to
                // it.
                volume = this.mountHypervisorVolumeUsingAllAddrs(targetHypervisorVolumeName, remoteAddrs,
                        nfsDestinationPath);
                logger.info(String.format("Getting destination volume :::" + volume.getKey() + " for vm " +hypervisorVirtualMachine.getName()));
                // Fetches the volume again by key from the hypervisor's volume list.
                // getDestinationVolume returns null when the matching volume is inaccessible and
                // throws when no volume has the key.
                volume = getDestinationVolume(volume.getKey());
                vadpDestinationVolume.setHypervisorDstVolumePk(volume.getKey());
            }
            HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(volume);
            return destVolumeInfo;
        }catch(StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException ex){
            LogUtil.jobLog(logger, LogType.ERROR, null,
                    LogMessages.STORAGE_EXCEPTION, ex.getMessage());
            throw new XSBException(ex.getMessage());
        }
    }

    /**
     * Storage-only reuse path, reached from getTargetStorageVolume. It finds the mapping, reloads
     * the storage volume, makes sure the export is mounted, and builds a StorageVolumeInfo that
     * the source VM keeps. NFS client access is not changed and no hypervisor volume is mounted.
     */
    public HypervisorVolumeInfo createFromExistingStorageVolume(
            HypervisorVirtualMachine hypervisorVirtualMachine, HypervisorVolumeInfo sourceVolume, Long groupSize) {
        try {
            if(vmGroupHandler==null)
                logger.info("Vmgroup handler is :::: null");
            if(vmGroupHandler!=null && vmGroupHandler.getVmGroups()==null)
                logger.info("Vmgroup getVmGroups is :::: null");
            if(vmGroupHandler!=null && vmGroupHandler.getVmGroups()!=null && vmGroupHandler.getVmGroups().get(sourceVm.getVmGroupId())!=null)
                Long.valueOf(this.vmGroupHandler.getVmGroups().get(sourceVm.getVmGroupId()).size());
            // Same key rule as isVolumeAlreadyCreated: the group id when the VM is grouped, else
            // the source hypervisor volume key.
            if(sourceVm.getVmGroupId() != null){
                logger.info("Getting Hypervisor Destination volume by groupId " + sourceVm.getName() + " group " + sourceVm.getVmGroupId());
                vadpDestinationVolume = cbtVolumeMappings.get(sourceVm.getVmGroupId());
            }
            else {
                logger.info("Getting Hypervisor Destination volume mapping as group null by source Hypervisor Volume key " + this.sourceVolume.getHypervisorVolume().getKey());
                vadpDestinationVolume = cbtVolumeMappings
                        .get(this.sourceVolume.getHypervisorVolume().getKey());
            }
            // A missing mapping is an error here because isVolumeAlreadyCreated reported that one
            // existed.
            if (vadpDestinationVolume == null) {
                logger.info("No destination volume mapping found");
                throw new XSBException(LogUtil.getMessage(null, LogMessages.MAPPING_FOUND));
            }

            getDestinationInformation(hypervisorVirtualMachine, vadpDestinationVolume, sourceVolume.getHypervisorVolume().getSize(), groupSize);
            targetHypervisorVolumeName = vadpDestinationVolume.getHypervisorVolumeName();

            createStorageSession();
            checkStorageQuotasSize(0L);
            logger.info("Getting storage volume by Id "+  vadpDestinationVolume.getStorageVolumePrimaryKey()+ "from Vm "+hypervisorVirtualMachine.getName());
            // Loads the storage volume into dstVolume; the log line below and everything after it
            // read dstVolume.
            getTargetVolume(vadpDestinationVolume.getStorageVolumePrimaryKey());
            LogUtil.jobLog(logger, LogType.INFO,
                    null,
                    LogMessages.USING_STORAGE_VOLUME_CONTROLLER_BACKUP.toString(),
                    dstVolume.getName(),
                    storageServer.getName());
            /**
             * Intiliaze the storage destination Volume information for actual volume
             * creation
             */

            try{


                StorageVolumeMounter storageVolumeMounter = dstVolume.getVolumeMounter(dstVolume, "nfs");
                nfsDestinationPath = storageVolumeMounter.getMountedPath();
                // A non-empty path means the export is already mounted, so it is reused; otherwise
                // it is mounted and the new path is read back.
                if (nfsDestinationPath != null && !nfsDestinationPath.isEmpty()) {
                    logger.info(String.format("Existing NFS path found: %s", nfsDestinationPath));

                } else {
                    storageVolumeMounter.mount();
                    nfsDestinationPath = storageVolumeMounter.getMountedPath();

                    logger.info(String.format("NFS Host: %s", nfsDestinationPath));
                }
                // Version is read in both branches, so it is set whether or not a mount was
                // needed.
                nfsVersion = storageVolumeMounter.getNfsVersion();
            }catch(StorageConnectionTimeoutException ex){
                logger.info("Exception occured "+ex);
                LogUtil.jobLog(logger, LogType.ERROR, null,
                        LogMessages.STORAGE_EXCEPTION, ex.getMessage());
                throw new XSBException(ex.getMessage());

            } catch (Exception e) {

            logger.info("Exception occured "+e);

                nfsDestinationPath = dstVolume.mount(nfsDestinationPath);
            }

            logger.info(String.format("NFS Host: %s", nfsDestinationPath));
            String nfsRemoteHost = null;
            StorageNetInterface[] remoteAddrs = storageServer.getNetInterfaces();
            // All NFS-capable interface addresses, in interface order, are offered to the consumer
            // as alternative remote hosts.
            List<String> nfsHostAddress = Arrays.stream(remoteAddrs)
                    .filter(i -> i.isNfs())
                    .map(i -> i.getIpAddress())
                    .collect(Collectors.toList());

            // The first NFS interface becomes the primary remote host; for interfaces [A non-NFS,
            // B NFS, C NFS] the primary is B and the list is [B, C].
            for (StorageNetInterface netInterface : remoteAddrs) {
                if (!netInterface.isNfs()) {
                    continue;
                }
                nfsRemoteHost = netInterface.getIpAddress();
                break;
            }

            // A storage server with no NFS interface cannot be mounted by a client, so the method
            // fails.
            if (nfsRemoteHost == null) {
                throw new XSBException("Unable to retrieve remote host info from storage");
            }

            // Carries everything a client needs to mount the export itself: storage volume, key,
            // primary and alternative hosts, path, NFS version, group and storage server.
            StorageVolumeInfo destStorageVolumeInfo = new StorageVolumeInfo();
            destStorageVolumeInfo.setStorageVolume(dstVolume);

            destStorageVolumeInfo.setKey(dstVolume.getKey());
            destStorageVolumeInfo.setRemoteHost(nfsRemoteHost);
            destStorageVolumeInfo.setRemoteHosts(nfsHostAddress);
            destStorageVolumeInfo.setRemotePath(nfsDestinationPath);
            destStorageVolumeInfo.setVersion(nfsVersion);
            destStorageVolumeInfo.setVmGroupId(sourceVm.getVmGroupId());
            destStorageVolumeInfo.setBackupStorageId(storageServer.getKey());
            destStorageVolumeInfo.setBackupStorageName(storageServer.getName());
            destStorageVolumeInfo.setStorageServer(storageServer);

            // The source VM keeps this info so the group's storage volume details travel with it.
            sourceVm.setVmGroupVolumeInfo(destStorageVolumeInfo);

            setCbtVolume();
            logger.info("Adding destVol mapping for key "+vadpDestinationVolume.getHypervisorSrcVolumePk() + " for vm "+sourceVm.getName());
            // Mapping is stored under the source hypervisor volume key, which
            // isVolumeAlreadyCreated finds for this volume on a later run.
            cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
            HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(destStorageVolumeInfo);
            return destVolumeInfo;
        }catch(StorageConnectionException | StorageVolumeMountException | StorageNetInterfaceGetException ex){
            LogUtil.jobLog(logger, LogType.ERROR, null,
                    LogMessages.STORAGE_EXCEPTION, ex.getMessage());
            throw new XSBException(ex.getMessage());
        }

    }

    /**
     * This method is used to mount the hypervisor volume using all
     * the available remote addresses for NFS mounting.
     */
    private HypervisorVolume mountHypervisorVolumeUsingAllAddrs(String dStoreName,
                                                                StorageNetInterface[] addr, String dsFolder) {
        // Interfaces are tried in array order and the first successful mount wins, so later
        // interfaces are never tried. Collected messages are logged only when every attempt fails;
        // for interfaces [X fails, Y succeeds] X's message is dropped.
        HypervisorVolume volume = null;
        List<String> errmsgList = new ArrayList<String>();
        for (StorageNetInterface remoteAddr : addr) {
            if (!remoteAddr.isNfs()) {
                continue;
            }
            try {
                // Set before the attempt, so after the loop the field holds the successful
                // address, or the last NFS address tried when all fail.
                this.nfsIPAddress = remoteAddr.getIpAddress();
                volume = mountHypervisorVolume(this.hostId, dStoreName, nfsIPAddress, dsFolder);
                break;
            } catch (Exception e) {
                // A null or empty message is replaced with a generic hint so the collected error
                // line still says something.
                String errMsg = e.getMessage();
                if ((errMsg == null) || (errMsg.length() == 0))
                    errMsg = "Please check hypervisor logs for details";

                // When the failure message contains this platform configuration fault text, an
                // extra job log entry points the user at the host's details.
                boolean match = false;
                for (String string : new String[]{"VI SDK invoke exception:com.vmware.vim25.PlatformConfigFault"}) {
                    if (errMsg.contains(string)) {
                        match = true;
                        break;
                    }
                }

                errmsgList.add("Failed to mount volume: "
                        + dStoreName
                        + " from backup storage controller: "
                        + remoteAddr.getIpAddress()
                        + " to host "
                        + sourceVm.getHostName() + ". " + errMsg);


                if (match) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.PLEASE_CHECK_HYPERVISOR_HOST_DETAILS, sourceVm.getHostName());
                }

            }

        }
        // volume is also null when the server has no NFS interface at all; the error list is then
        // empty and only the final exception reports the failure.
        if (volume == null) {
            // The note is added to the source volume's last error message before throwing, so it
            // travels with that volume's error state.
            sourceVolume.appendToLastErrorMessage("Failed to mount destination volume for VADP backup");
            for (String errMsg : errmsgList) {
                logger.error(errMsg);
            }

            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_MOUNT_VOLUME_HYPERVISOR_HOST, sourceVm.getHostName()));
        }
        return volume;
    }

    /**
     * Mounts the hypervisor volume specified by the name.
     */
    private HypervisorVolume mountHypervisorVolume(String hostKey, String destDSName, String remoteAddr, String dsFolder) {
        // The remote type comes from the nfsVersion field, so this must run after a mounter has
        // reported the version; callers pass the host key, export address and export path.
        LogUtil.jobLog(logger, LogType.INFO, null,
                LogMessages.MOUNTING_TARGET_VOLUME_HOST.toString(), destDSName, sourceVm.getHostName());
        HypervisorHost host = hypervisorClient.getServer().getHost(hostKey);
        String remoteType = host.getTypeFromVersion(this.nfsVersion);
        HypervisorVolume volume = host.mountVolume(remoteAddr, dsFolder, remoteType, destDSName);
        return volume;
    }

    /**
     * Only writes a fixed error-level job log entry.
     */
    void printTargetAggrInfo() {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.PRINTTARGETAGGRINFO_IMPLEMENTED.toString()
        );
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
     * Returns null for every sub-policy subtype.
     */
    @Override
    public String getTargetVolumeHandlerType(String subPolicySubType) {
        return null;
    }

    /**
     * Returns the destination volume for the source volume, mounting it on the
     * host of the source VM when needed.
     */
    @Override
    public HypervisorVolumeInfo getTargetVolume(HypervisorVmInfo sourceVmInfo, HypervisorVolumeInfo sourceVolume) {
        // Class-wide lock: getTargetVolume calls on any instance of this handler run one at a
        // time, so the per-call fields set next are not changed by another getTargetVolume call
        // while this one runs.
        synchronized(CbtTargetVolumeHandlerNfs.class){
            logger.info(String.format("Handler hashcode %s - getting target volume for VM: %s", this.hashCode(), sourceVmInfo.getName()));
        this.sourceVm = sourceVmInfo;
        this.sourceVolume = sourceVolume;
        // The hypervisor client is loaded for the VM's own hypervisor and task context before any
        // host or volume lookup.
        this.hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(
                jobHypervisorClientLoader, this.sourceVm.getHypervisorInfo(), this.taskContext);

        HypervisorVirtualMachine hypervisorVirtualMachine = sourceVmInfo.getHypervisorVM();
        HypervisorVolumeInfo destVolumeInfo = sourceVolume.getDestinationHypervisorVolume();

        // The source volume already has a destination. When mounting on all hosts is off it is
        // returned at once; otherwise it is also mounted on the VM's current host if that host
        // differs.
        if (destVolumeInfo != null) {
            if(this.mountTargetDatastoreOnAllHosts == false) {
                // we have already performed the mount so nothing else to do...
                return destVolumeInfo;
            }

            logger.info(String.format("Checking if target volume is %s mounted on host", destVolumeInfo.getVolumeName()));
            // Host keys are compared case-insensitively; a VM whose host key equals the recorded
            // host MOR needs no further mount.
            if(sourceVmInfo.getHostkey().equalsIgnoreCase(destVolumeInfo.getHostMor())) {
                logger.info(String.format("Target volume is %s already mounted", destVolumeInfo.getVolumeName()));
            } else {
                // A failed mount on an additional host is only a warning; the existing info is
                // returned without that host added to the mounted host list.
                try {
                    logger.info(String.format("Mounting %s to host %s", destVolumeInfo.getVolumeName(), sourceVmInfo.getHostName()));
                    mountHypervisorVolume(sourceVmInfo.getHostkey(), destVolumeInfo.getVolumeName(), destVolumeInfo.getDestinationAddress(), destVolumeInfo.getDestinationPath());
                    destVolumeInfo.addToMountedHostMors(sourceVmInfo.getHostkey());
                } catch (Exception e) {
                    LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.UNABLE_MOUNT_VOLUME, sourceVmInfo.getHostName(), e.getMessage());
                }
            }
            return destVolumeInfo;
        }

        // The host is read from the live VM by UUID, so a VM moved since its info was gathered
        // gets the destination on its current host.
        hostId = this.hypervisorClient.getServer().getVirtualMachine(sourceVmInfo.getUuid()).getHost().getKey();
        // The flag is set before the work and cleared only after success, so any exception from
        // the branch below leaves it set on the source volume.
        sourceVolume.setCbtMappingFailed(true);
        try {
            // A usable recorded mapping leads to the reuse path; otherwise a new storage volume is
            // provisioned, and isVolumeAlreadyCreated may have set siteChanged on the way.
            if (isVolumeAlreadyCreated()) {
                destVolumeInfo = createHypervisorVolumeFromExistingStorageVolume(hypervisorVirtualMachine, sourceVolume, this.sourceVm.getVmGroupSize());
            } else {
                destVolumeInfo = createDestinationStorageAndHypervisorVolume(hypervisorVirtualMachine, sourceVolume, this.sourceVm.getVmGroupSize());
            }
        } catch (Exception e) {
            throw e;
        }
        sourceVolume.setCbtMappingFailed(false);
        // The fields written by the create and reuse methods are copied into the result, so they
        // must be read before this instance serves another call.
        destVolumeInfo.setStorageProvider(StorageProviderType.NFS);
        destVolumeInfo.setHostMor(hostId);
        destVolumeInfo.addToMountedHostMors(hostId);
        destVolumeInfo.setDestinationPath(nfsDestinationPath);
        destVolumeInfo.setDestinationAddress(nfsIPAddress);
        logger.info(String.format("Returning target volume for VM: %s", sourceVmInfo.getName()));
        return destVolumeInfo;
        }
    }

    @Override
    protected HypervisorVolume getDestinationVolume(String dsKey) {
        // Scans every hypervisor volume and matches keys case-insensitively. An accessible match
        // is kept while the scan goes on, an inaccessible match returns null at once, and no match
        // throws XSBException.
        HypervisorVolume dstVolume = null;
        Collection<HypervisorVolume> dss = this.hypervisorClient.getServer().getVolumes();
        for (HypervisorVolume ds : dss) {
            logger.info(String.format("Comparing hypervisor volume %s to %s", ds.getKey(), dsKey));
            if (ds.getKey().equalsIgnoreCase(dsKey)) {
                if (ds.isAccessible()) {
                    dstVolume = ds;
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN,
                            null,
                            LogMessages.VOLUME_ALREADY_EXISTS_INACCESSIBLE_TRYING_MAKE_ACCESSIBLE,
                            ds.getName());

                    return null;
                }
            }
        }
        if (dstVolume == null) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.VOLUME_FOUND, dsKey));
        }
        return dstVolume;
    }

    @Override
    StorageProviderType getStorageProvider(String storageControllerType) {
        return StorageProviderType.NFS;
    }

    /**
     * Creates storage volume based on the size of the source volume.
     */
    @Override
    public StorageVolume createTargetVolume(String volName) {
        // Creates a file-system volume in the pool held in dstSGPool, sized from the sourceVolume
        // field; autoProvisionStorage ensures dstSGPool is set before calling. Only
        // StorageVolumeCreateException is translated into XSBException.
        try {
            logger.info(String.format("Creating target volume %s", volName));
            long size = getTargetVolumeSize(sourceVolume);

            StorageVolumeCreateParams params = new StorageVolumeCreateParams();
            params.setName(volName);
            params.setVolumeType("FS");
            params.setStoragePoolIds(new String[]{dstSGPool.getId()});
            params.setSize(size);
            params.setSyncwrite(false);

            StorageVolume dstVolume = storageServer.createVolume(params);
            return dstVolume;
        } catch (StorageVolumeCreateException e) {
            throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_CREATE_TARGET, e.getLocalizedMessage()));
        }
    }

    /**
     * This method constructs a storage volume name for the backup target volume from the
     * VM copy volume prefix, the group id or a unique id, a random number and the source
     * volume name, truncated to 128 characters.
     */
    private String getTargetStorageVolumeName(HypervisorVolumeInfo sourceVolume, String sourceVmName) {
        // Example: a null prefix, an ungrouped VM, unique id "U", random number 5 and source
        // volume "C:\data" give "_spp_U_5_Cdata". A grouped VM in group "g1" with prefix "cp"
        // gives "cp__groupg1_5_", because the source volume name is left out for groups.
        StringBuilder volName_sb = new StringBuilder();
        String volumePrefix = (vmCopyVolumePrefix == null) ? "" : vmCopyVolumePrefix;

        // nextInt(100) yields 0 to 99.
        Random r = new Random();
        int i1 = r.nextInt(100);

        String sourceVolumeName=null;
        if (vmCopyVolumePrefix == null) volName_sb.append(volumePrefix).append("_").append("spp").append("_");
        else volName_sb.append(volumePrefix).append("_").append("").append("_");

        String vadpTargetVolumeNameUniqueId = null;
        if(sourceVm.getVmGroupId() != null) {
            volName_sb.append("group" + sourceVm.getVmGroupId()).append("_");

        } else {
            // Enum valueOf needs the storage type string to be an exact constant name, otherwise
            // it throws IllegalArgumentException.
            vadpTargetVolumeNameUniqueId = ProtectionServiceProviderUtils.getVadpTargetVolumeNameUniqueId(StorageTypeForUniquetId.valueOf(storageServer.getStorageType()));
            // Backslashes and colons are stripped from the source volume name before it is
            // appended.
            sourceVolumeName = sourceVolume.getVolumeName().replace("\\", "")
                    .replace(":", "");
        }

        if(vadpTargetVolumeNameUniqueId != null) {
            volName_sb.append(vadpTargetVolumeNameUniqueId).append("_");
        }
        volName_sb.append(Integer.toString(i1)).append("_");
        if(sourceVolumeName != null) {
            volName_sb.append(sourceVolumeName);
        }


        if(storageServer != null){
            // For storage type "sp" (case-insensitive) the VM name, with all non-alphanumeric
            // characters removed, is appended after the rest of the name.
            if(storageServer.getStorageType().equalsIgnoreCase("sp")) {
                String fmtVmName = removeAllNonAlphaNumeric(sourceVmName);
                logger.info("SP server Vm Name"+sourceVmName + " for Volume" + "formatted Vm Name" + fmtVmName);
                volName_sb.append(fmtVmName);
            }
        }

        String volName = volName_sb.toString();
        // The name is capped at 128 characters, so a long VM or volume name loses its tail.
        return volName.substring(0, Math.min(volName.length(), 128));
    }

    /**
     * Builds the target hypervisor volume name as "sppb_" followed by a unique id and
     * the first 22 characters of the source volume name, truncated to 32 characters.
     */
    private String getTargetHypervisorVolumeName(HypervisorVolumeInfo sourceVolume) {
        StringBuilder volName_sb = new StringBuilder();
        // Example: the 28-character source name "datastore_with_long_name_abc" is cut to
        // "datastore_with_long_na"; with a 6-character unique id the result has 5+6+1+22 = 34
        // characters and loses its last 2 to the 32-character cap.
        String souceVolumeName = sourceVolume.getVolumeName();
        if(souceVolumeName.length() > 22) {
            souceVolumeName = souceVolumeName.substring(0, 22);
        }

        volName_sb.append("sppb_");
        String hypUnId = ProtectionServiceProviderUtils.getVadpTargetDatatstoreNameUniqueId(StorageTypeForUniquetId.valueOf(storageServer.getStorageType()));
        volName_sb.append(hypUnId);
        volName_sb.append("_");
        volName_sb.append(souceVolumeName);
        String volName = volName_sb.toString();
        return volName.substring(0, Math.min(volName.length(), 32));
    }

    @Override
    void autoProvisionStorage(HypervisorVolumeInfo sourceVolume, HypervisorVirtualMachine sourceVm) {
        // Create target volume
        String volName = getTargetStorageVolumeName(this.sourceVolume, sourceVm.getName());
        // When no pool is set yet, one is picked automatically. A pick failure is only logged, and
        // a pool that is still null becomes AggregateFreeSpaceError stating the needed size.
        if (dstSGPool == null) {
            try {
                autoPickTargetSGPool();
            } catch (StorageConnectionException | StoragePoolGetException ex) {
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_AUTO_PICK_TARGET_STORAGE_POOL);

            }
            if (dstSGPool == null) {
                long srcVolumeSize = getTargetVolumeSize(this.sourceVolume);
                String msg = "No resouce pools found with enough free space of " + srcVolumeSize;
                throw new AggregateFreeSpaceError(msg);
            }
        }

        LogUtil.jobLog(logger, LogUtil.LogType.INFO,
                null,
                LogMessages.CREATING_TARGET_VOLUME_BACKUPS_CONTROLLER.toString(),
                volName,
                storageServer.getName());
        // The name is built from the sourceVolume field and from the VM passed in, while the
        // new-volume flag below goes on the sourceVolume parameter.
        dstVolume = createTargetVolume(volName);


        // Marks the source volume as having a freshly created destination; the hypervisor volume
        // name is derived only after the storage volume exists.
        sourceVolume.sethasNewlyCreatedDestVolume(true);
        targetHypervisorVolumeName = getTargetHypervisorVolumeName(this.sourceVolume);

    }

    /**
     * Checks whether the volume with the given primary key exists in the recovery catalog.
     * @param volumePk
     * @return true if the volume exists in catalog
     */
    public boolean existsInCatalog(String volumePk){
        // The query matches pk equal to the given key and flags equal to 0, base records only,
        // from offset 0 with up to 32768 results; any match returns true, and a null or empty
        // result returns false.
        logger.info("Checking if volume "+volumePk+" is in catalog");
        DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("recovery", null).connect(null);

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=",  volumePk);
        ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);

        String jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogVolume> volumeDTOs = catalogprovider.query(new StorageCatalogVolume(), jsonFilterData, null, 0, 32768, FilterCriteria.CollectionCriteria.BASEONLY.toString());

        if (volumeDTOs != null && !volumeDTOs.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    boolean isVolumeAlreadyCreated() {
        // Same key rule as the reuse methods: the group id when the VM is grouped, else the source
        // hypervisor volume key.
        String key=null;
        if(sourceVm.getVmGroupId() != null) {
            key = sourceVm.getVmGroupId();
        }
        else {
            key = sourceVolume.getHypervisorVolume().getKey();
        }
        logger.info("Checking for volume in CbtVolumeMapping "+key);
        HypervisorVolumeDestination ds = cbtVolumeMappings.get(key);

        // For an ungrouped VM with no mapping, the recovery catalog is searched for an earlier
        // hypervisor volume that has a mapping.
        if(ds == null && sourceVm.getVmGroupId() == null){
            logger.info("For vm "+sourceVm.getName() + " Ds is null and group is " + sourceVm.getVmGroupId() + " now getting from recovery Hyper vol catalog");
            HypervisorVolumeDTO hypVolDto = null;
            try {
                // Every non-null mapping key is looked up in the recovery catalog and the record
                // with the highest session id wins. For keys A at session 10 and B at session 12,
                // B's record is chosen and any mapping under its primary key is copied to the
                // current key.
                hypVolDto = cbtVolumeMappings.entrySet().stream()
                .filter(k -> k.getKey() != null)
                        .map(k -> commonProtectionUtil.getHypervisorVolumeFromRecoveryCatalog(k.getKey(), taskContext, 
                        		getCatalogProtectionProvider(taskContext)))
                        .filter(k -> k != null)
                        .max(Comparator.comparing(DTOProviderBase::getSessionId)).orElse(null);
            } catch(Exception e){
                logger.info("Getting recovery hy volume from rec catalog "+e);
            }
            if(hypVolDto!=null){
                logger.info("Adding cbtVol mapping with latest from rec catalog "+hypVolDto.getPrimaryKey());
                ds = cbtVolumeMappings.get(hypVolDto.getPrimaryKey());
                if(ds!=null)
                {
                    cbtVolumeMappings.put(key, ds);
                }
            }
        }

        if (ds != null) {
            logger.info("Found mapping. Target: "+ds.getStorageVolumeName());
        } else {
            // Dumps the whole mapping table to the log when nothing matched.
            logger.info("No mapping found. Mapping table:");
            for (Map.Entry<String, HypervisorVolumeDestination> mapping : cbtVolumeMappings.entrySet()) {
                logger.info("Existing mapping, key: "+mapping.getKey()+"-> "+mapping.getValue().getStorageVolumeName());
            }
            if ((sourceVm.getVmGroupId() != null) && (sourceVm.isIncrementalMetadata())) {
                logger.info("Unable to find target storage volume to perform incremental backup for VM "+sourceVm.getName());
            }
        }
        String resourceType = jobHelper.getResourceType(destinationTarget);
        String resourceHref = jobHelper.getHref(destinationTarget);
        String resourceId = jobHelper.getResourceId(destinationTarget);
        // The remaining checks run only when the destination is a site and a mapping was found;
        // for any other destination type the result depends only on whether a mapping exists.
        if (resourceType.equalsIgnoreCase("site") && (ds != null)) {
            // The recorded node differs from the current site, so the mapping is dropped and
            // siteChanged forces a base backup on a new volume.
            if (!ds.getNodeHref().equalsIgnoreCase(resourceHref)) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.PREVIOUS_BACKUP_FOUND_DIFFERENT_REBASING_BACKUP_NEW_SITE
                );
                siteChanged = true;
                cbtVolumeMappings.remove(key);
                return false;
            }
            // volume already created earlier
            StorageServer ss = getStorageServer(ds.getStorageId());
            if (ss == null) {
                logger.info("Checking if storage "+ds.getStorageId()+" is registered for site "+resourceId);
                // Check if the storage is still registered for the site
                if (session == null) {
                    session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
                }
                List<Storage> registeredStorages = session.getStorages();
                boolean isRegistered = commonProtectionUtil.isStorageRegisteredForSite(taskContext, ds.getStorageId(),
                        resourceId, registeredStorages);
                if (!isRegistered) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.STORAGE_CONTROLLER_LONGER_REBASING_BACKUP_NEW_CONTROLLER
                    );
                    siteChanged = true;
                    return false;
                }
                // The storage is still registered for the site but cannot be reached, so the
                // method fails instead of rebasing.
                throw new XSBException(
                        LogUtil.getMessage(null, LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_UNABLE_ACCESS_STORAGE_SERVER) 
                );
            }
            // The storage server now belongs to a different site than the target, so a base backup
            // on a new volume is forced.
            if (!(jobHelper.getResourceId(destinationTarget).equalsIgnoreCase(ss.getSiteId()))) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                        LogMessages.STORAGE_CONTROLLER_SITE_REBASING_BACKUP_NEW_SITE
                );
                siteChanged = true;
                return false;
            }
            try {
                // This call only checks that the volume still exists; its result is discarded.
                ss.getVolume(ds.getStorageVolumePrimaryKey(), null);
            } catch (StorageVolumeNotFoundException e) {
                // A missing volume always leads to creating a new one. It forces a base backup
                // only when the catalog also has no record, and the mapping is not removed here.
                boolean inCatalog = existsInCatalog(ds.getStorageVolumePrimaryKey());
                if (!inCatalog){
                    // volume not present, hence create a new volume and trigger a rebase.
                    siteChanged = true;
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                            LogMessages.STORAGE_CONTROLLER_SITE_REBASING_NO_VOLUME,
                            ds.getStorageVolumePrimaryKey()
                            );
                    return false;
                }
                return false;
            } catch (StorageConnectionException | StorageVolumeGetException e) {
                // Without a recorded primary key the error cannot be resolved, so the method fails
                // with its own message.
                if (ds.getStorageVolumePrimaryKey() == null || ds.getStorageVolumePrimaryKey().isEmpty()) {
                    throw new XSBException(
                            LogUtil.getMessage(null, LogMessages.STORAGE_CONTROLLER_SITE_NO_VOLUMEPK
                            ));
                }
                // A volume-get failure may still lead to a new target volume when the VM asks for
                // a base backup; otherwise the method fails naming the volume, server and
                // exception type.
                if(isCreateNewTargetVolumeForBaseBackup(e)) {
                    return false;
                }
                throw new XSBException(
                        LogUtil.getMessage(null, LogMessages.VOLUME_ALREADY_CREATED_HOWEVER_INACCESSIBLE,
                                ds.getStorageVolumePrimaryKey(),
                                ss.getName(), e.getClass().getSimpleName())
                );
            }
        }
        // Reaching here means the mapping exists and, for site targets, every check passed.
        if (ds != null) {
            return true;
        }

        return false;
    }

    @Override
    void init() {
        // Resets per-call state and loads policy data from the job session context, then indexes
        // cbtVolumes into cbtVolumeMappings. Entries already in the map are kept, and a later
        // cbtVolumes entry with the same key replaces an earlier one.
        isSingleTarget = false;
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);

        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        vmCopyVolumePrefix = jobHelper.getVmCopyPolicyPrefix(subPolicyId, subPolicyName, policyId);

        dstVolume = null;
        dstSGPool = null;
        // Determine if single target
        if (cbtVolumes.isEmpty()) {
            isSingleTarget = true;
        }
        for (HypervisorVolumeDestination ds : cbtVolumes) {
            // Grouped destinations are keyed by group id, others by source hypervisor volume key,
            // the same rule isVolumeAlreadyCreated looks them up by.
            if ((ds.getVmGroupId() != null)) {
                cbtVolumeMappings.put(ds.getVmGroupId(), ds);
            } else {
                cbtVolumeMappings.put(ds.getHypervisorSrcVolumePk(), ds);
            }
        }
    }

    @Override
    public HypervisorVolumeInfo getTargetStorageVolume(HypervisorVmInfo sourceVmInfo, HypervisorVolumeInfo sourceVolume) {
        logger.info(String.format("Handler hashcode %s - getting target storage for VM: %s", this.hashCode(), sourceVmInfo.getName()));
        this.sourceVm = sourceVmInfo;
        this.sourceVolume = sourceVolume;
        this.hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader,
                this.sourceVm.getHypervisorInfo(), this.taskContext);
        HypervisorVirtualMachine hypervisorVirtualMachine = sourceVmInfo.getHypervisorVM();
        // init reloads mappings and clears dstVolume and dstSGPool before any lookup, so a volume
        // left from a previous call is not reused here.
        this.init();
        HypervisorVolumeInfo destVolumeInfo=null;
        // A grouped VM looks up the destination recorded for its group, so every VM of the group
        // receives the same volume info.
        if(sourceVmInfo.getVmGroupId() != null){
            logger.info("Getting volume based on groupId ::: "+sourceVmInfo.getVmGroupId());
            destVolumeInfo = sourceVolume.getDestinationHypervisorVolumeMap(sourceVmInfo.getVmGroupId());
        }
        else
            destVolumeInfo = sourceVolume.getDestinationHypervisorVolume();

        // An existing destination only gains this VM's host in its mounted host list; nothing is
        // mounted here.
        if (destVolumeInfo != null) {
            destVolumeInfo.addToMountedHostMors(sourceVmInfo.getHostkey());
            logger.info(String.format("Destination volume already exists. Added additional host %s", sourceVmInfo.getHostkey()));
            return destVolumeInfo;
        }

        hostId = this.hypervisorClient.getServer().getVirtualMachine(sourceVmInfo.getUuid()).getHost().getKey();
        // Stays set if the branch below throws, and is cleared only once a destination has been
        // obtained.
        sourceVolume.setCbtMappingFailed(true);
        try {
            if (isVolumeAlreadyCreated()) {
                destVolumeInfo = createFromExistingStorageVolume(hypervisorVirtualMachine, sourceVolume, sourceVm.getVmGroupSize());
            } else {
                destVolumeInfo = createDestinationStorage(hypervisorVirtualMachine, sourceVolume, sourceVm.getVmGroupSize());
            }
        } catch (Exception e) {
            throw e;
        }
        sourceVolume.setCbtMappingFailed(false);
        destVolumeInfo.setStorageProvider(StorageProviderType.NFS);
        destVolumeInfo.setHostMor(hostId);
        destVolumeInfo.addToMountedHostMors(hostId);
        destVolumeInfo.setDestinationPath(nfsDestinationPath);
        // nfsIPAddress is not assigned on this path, so it carries the value this instance last
        // set, or null.
        destVolumeInfo.setDestinationAddress(nfsIPAddress);
        logger.info(String.format("Returning target volume for VM: %s", sourceVmInfo.getName()));
        return destVolumeInfo;
    }

    /**
     * Creates the storage volume and mounts it over NFS.
     */
    public HypervisorVolumeInfo createDestinationStorage(
            HypervisorVirtualMachine hypervisorVirtualMachine, HypervisorVolumeInfo sourceVolume, Long groupSize) {
        // Same provisioning steps as the hypervisor create path, but no NFS client access is added
        // and no hypervisor volume is mounted. The result is the export information, marked as
        // first use; any exception is job-logged and wrapped in XSBException.
        try {
            logger.info("creating destination storage (createDestinationStorage) for vm "+hypervisorVirtualMachine.getName());
            long size = sourceVolume.getHypervisorVolume().getSize();
            getDestinationInformation(hypervisorVirtualMachine, null, size, groupSize);

            createStorageSession();
            checkStorageQuotasSize(0L);

            getTargetStoragePoolInfo();

            autoProvisionStorage(sourceVolume, hypervisorVirtualMachine);

            logger.info(String.format("Getting hostIPaddress for ManagementServer %s and for host Key: %s", this.hypervisorClient.getServer().getConnectionHost(), this.hostId));

            StorageVolumeMounter storageVolumeMounter = null;

            storageVolumeMounter = dstVolume.getVolumeMounter(dstVolume, "nfs");

            storageVolumeMounter.mount();
            nfsDestinationPath = storageVolumeMounter.getMountedPath();
            nfsVersion = storageVolumeMounter.getNfsVersion();
            logger.info("Trying to mount volume for vm " + hypervisorVirtualMachine.getName()+" using nfs path "+nfsDestinationPath);
            List<String> nfsHostAddress = new ArrayList<String>();
            logger.info(String.format("NFS Host: %s", nfsDestinationPath));
            String nfsRemoteHost = null;
            StorageNetInterface[] remoteAddrs = storageServer.getNetInterfaces();
            for (StorageNetInterface netInterface : remoteAddrs) {
                if (!netInterface.isNfs()) {
                    continue;
                }

                // The first NFS interface found becomes the primary remote host and every NFS
                // address is collected; for [A non-NFS, B NFS, C NFS] the primary is B and the
                // list is [B, C].
                if (nfsHostAddress == null || nfsHostAddress.size() == 0) {
                    nfsRemoteHost = netInterface.getIpAddress();
                }
                nfsHostAddress.add(netInterface.getIpAddress());
            }

            // Without an NFS interface the export cannot be reached, so provisioning fails after
            // the volume has already been created and mounted.
            if (nfsRemoteHost == null) {
                throw new XSBException("Unable to retrieve remote host info from storage");
            }

            StorageVolumeInfo destStorageVolumeInfo = new StorageVolumeInfo();
            destStorageVolumeInfo.setStorageVolume(dstVolume);

            destStorageVolumeInfo.setKey(dstVolume.getKey());
            destStorageVolumeInfo.setRemoteHost(nfsRemoteHost);
            destStorageVolumeInfo.setRemoteHosts(nfsHostAddress);
            destStorageVolumeInfo.setRemotePath(nfsDestinationPath);
            destStorageVolumeInfo.setVersion(nfsVersion);
            destStorageVolumeInfo.setVmGroupId(sourceVm.getVmGroupId());
            destStorageVolumeInfo.setStorageServer(storageServer);
            sourceVm.setVmGroupVolumeInfo(destStorageVolumeInfo);

            setCbtVolume();
            // Grouped VMs record the new volume under the group id so later VMs of the group reuse
            // it; others record it under the source volume key.
            if(sourceVm.getVmGroupId()!=null) {
                logger.info("Setting hypervisor destination volumes amp for vm " + hypervisorVirtualMachine.getName() + " sourceVm.groupId() is " + sourceVm.getVmGroupId());
                cbtVolumeMappings.put(sourceVm.getVmGroupId(), vadpDestinationVolume);
            }else {
                logger.info("SourceVm.getGroupId() is null for Vm " + hypervisorVirtualMachine.getName() + " using Source Hypervisor Volume key " + vadpDestinationVolume.getHypervisorSrcVolumePk());
                cbtVolumeMappings.put(vadpDestinationVolume.getHypervisorSrcVolumePk(), vadpDestinationVolume);
            }
            HypervisorVolumeInfo destVolumeInfo = getDestinationStorageMapInfo(destStorageVolumeInfo);
            // First use is set only on this create path; the reuse path leaves it unset.
            destVolumeInfo.setFirstUse(true);
            // siteChanged set earlier by isVolumeAlreadyCreated forces a base backup onto this new
            // volume.
            if (siteChanged) {
                destVolumeInfo.setForceBase(true);
            }
            return destVolumeInfo;
        } catch (Exception e) {
            LogUtil.jobLogError(logger, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2,
                    new Object[]{e.getLocalizedMessage()});
            throw new XSBException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Applies only when the error is, or is caused by, a storage volume get failure. The VM's
     * force-base setting is combined with AND with the preference when that is set, so the
     * preference can veto but never enable: force-base true with no preference gives true, with
     * preference false gives false, and force-base false always gives false. Failures of the
     * preference service propagate.
     */
    private boolean isCreateNewTargetVolumeForBaseBackup(Exception e) {
        // check if the exception comes from a storage volume get operation
        if ((e.getCause() instanceof StorageVolumeGetException)
                || (e instanceof  StorageVolumeGetException)) {

            boolean isCreateNewTargetVolume = sourceVm.isForceBase();

            PreferenceService prefSvc = preferenceServiceFactory.getService();
            Boolean valueBoolean = (Boolean) prefSvc.getValue("pref.protection.protectionprovider.createnewtargetvolumeforbasebackup");
            if(valueBoolean != null){
                isCreateNewTargetVolume = valueBoolean && isCreateNewTargetVolume;
            }
            if (isCreateNewTargetVolume) {
                logger.info("VM ("+sourceVm.getName()+") forceBase option is true, will use a new target volume");
                return true;
            }
        }
        // default behavior is to not create new target volume
        return false;
    }
}

/*
 * Adapts one vSphere host to the generic HypervisorHost contract. It reads host state, SCSI disks,
 * iSCSI and FC initiators, datastores, networks and VMs, and it changes iSCSI targets, datastores
 * and host services. Most public methods follow one pattern: open a ServiceInstance from the
 * management server, resolve this object's HostSystem with getManagedObject, then call the vim25
 * API or a loader that turns managed objects into hypervisor objects. Any exception is passed to
 * VMwareException.getHypervisorException with an operation-specific type, and the session is
 * logged out in finally. Most overloads taking a ServiceInstance skip that mapping and leave the
 * session to the caller, while SCSI disks and, in cached mode, the parent cluster are memoized.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVDiskPath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostStorageException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorInitiatorGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorIscsiTargetAddException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorIscsiTargetRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorResourcePoolGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorScsiDiskNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorServiceStartException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorVolumeType;
import com.vmware.vim25.ArrayOfHostUnresolvedVmfsResolutionResult;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostInternetScsiHbaSendTarget;
import com.vmware.vim25.HostInternetScsiHbaStaticTarget;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostNasVolume;
import com.vmware.vim25.HostNasVolumeSpec;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostScsiDisk;
import com.vmware.vim25.HostScsiTopology;
import com.vmware.vim25.HostScsiTopologyInterface;
import com.vmware.vim25.HostScsiTopologyLun;
import com.vmware.vim25.HostScsiTopologyTarget;
import com.vmware.vim25.HostService;
import com.vmware.vim25.HostServiceInfo;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.HostUnresolvedVmfsResolutionResult;
import com.vmware.vim25.HostUnresolvedVmfsResolutionSpec;
import com.vmware.vim25.HostUnresolvedVmfsVolume;
import com.vmware.vim25.HostVirtualNic;
import com.vmware.vim25.HostVirtualNicSpec;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.PlatformConfigFault;
import com.vmware.vim25.ResourceInUse;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.VmfsDatastoreCreateSpec;
import com.vmware.vim25.VmfsDatastoreExpandSpec;
import com.vmware.vim25.VmfsDatastoreInfo;
import com.vmware.vim25.VmfsDatastoreOption;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostDatastoreSystem;
import com.vmware.vim25.mo.HostNetworkSystem;
import com.vmware.vim25.mo.HostServiceSystem;
import com.vmware.vim25.mo.HostStorageSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareHost extends VMwareManagedObject implements HypervisorHost {
    private static final Logger logger = LoggerFactory.getLogger(VMwareHost.class);
    /**
     * PROPERTY_POWERSTATE, PROPERTY_MAINTENANCEMODE and PROPERTY_VERSION are read back through
     * getProps() by the power, maintenance and version checks below, without opening a session.
     */
    public static final String PROPERTY_UUID = "hardware.systemInfo.uuid";
    public static final String PROPERTY_POWERSTATE = "runtime.powerState";
    public static final String PROPERTY_MAINTENANCEMODE = "runtime.inMaintenanceMode";
    public static final String PROPERTY_VERSION = "config.product.apiVersion";

    /**
     * Prefix compared against the NAS type in mountVolume(address, path, type, name); only types
     * that start with it and are longer also get remoteHostNames set.
     */
    private static final String NFS = "NFS";
    /**
     * Poll interval in milliseconds that startService sleeps between checks of the service state.
     */
    public static final long SERVICE_SLEEP = 2000;
    /**
     * Upper bound in milliseconds on how long startService waits for a service to report running;
     * with the 2000 ms interval that allows about 60 polls.
     */
    public static final long SERVICE_TIMEOUT = 120000;

    // Sub-key
    public static final String SUB_CACHED_SCSI_DISKS = "SCSI_DISKS";

    /**
     * Parent cluster memoized by getClusterComputeResource, and stored only when the management
     * server is in cached mode.
     */
    private ClusterComputeResource ccr;
    /**
     * Set together with ccr in cached mode so that a host with no cluster ancestor, where ccr
     * stays null, is not looked up again; without this flag a null ccr could not tell "not loaded
     * yet" from "no cluster".
     */
    private boolean isCcrLoaded;

    public VMwareHost(VMwareManagementServer managementServer, String key, Properties props) {
        super(managementServer, key, props);
    }

    /**
     * Compares the runtime.powerState value from getProps() with poweredOn, so any other power
     * state gives false.
     */
    public boolean isValidPoweredOn() {
        HostSystemPowerState powerState = (HostSystemPowerState)getProps().getObject(PROPERTY_POWERSTATE);
        return powerState == HostSystemPowerState.poweredOn;
    }

    public boolean isMaintenanceMode() {
        return getProps().getBoolean(PROPERTY_MAINTENANCEMODE);
    }

    /**
     * Opens its own session for the cluster lookup; a host outside any cluster gives null rather
     * than an exception. Failures surface through HypervisorClusterGetException, and logout runs
     * in finally even when getServiceInstance failed and si is still null.
     */
    @Override
    public HypervisorCluster getCluster() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return getCluster(si);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Three cases: a memoized cluster is returned at once; a memoized miss (isCcrLoaded true with
     * ccr null) returns null without a server call; otherwise the HostSystem's
     * ClusterComputeResource ancestor is looked up. The result, null included, is kept only in
     * cached mode, so outside it every call walks the ancestry again.
     */
    public ClusterComputeResource getClusterComputeResource(ServiceInstance si) {
        if (ccr != null) {
            return ccr;
        }
        else if (isCcrLoaded) {
            return null;
        }

        HostSystem hostSystem = (HostSystem)getManagedObject(si);
        ClusterComputeResource ccr = (ClusterComputeResource)VMwareUtil.getAncestor(hostSystem, "ClusterComputeResource");
        if (getManagementServer().isCachedMode()) {
            isCcrLoaded = true;
            this.ccr = ccr;
        }
        return ccr;
    }

    /**
     * Maps the vSphere cluster to a VMwareCluster through the management server cache, keyed by
     * the ClusterComputeResource, with a VMwareClusterLoader bound to the caller's session passed
     * in as the loader. A host with no cluster gives null before the cache is touched.
     */
    public HypervisorCluster getCluster(ServiceInstance si) throws RuntimeFault, RemoteException {
        ClusterComputeResource ccr = getClusterComputeResource(si);
        if (ccr == null) {
            return null;
        }

        VMwareClusterLoader mol = new VMwareClusterLoader(getManagementServer(), si);
        VMwareCluster cluster = getManagementServer().cache().get(ccr, mol);
        return cluster;
    }

    /**
     * Converts the HostSystem's VM managed objects with a loader tied to this session and copies
     * them into a new list for the caller.
     */
    @Override
    public Collection<HypervisorVirtualMachine> getVirtualMachines() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(),
                                                                            si);
            return new ArrayList<>(mol.getObjects(hostSystem.getVms()));
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVMGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey) {
        return null;
    }

    @Override
    public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups() {
        return null; // Not supported
    }

    /**
     * Builds one HypervisorInitiator per iSCSI or Fibre Channel adapter. iSCSI HBAs contribute
     * their iSCSI name, and FC HBAs contribute their port WWN converted from its long form by
     * VMwareUtil.wwnLongToString. Adapters of other types are skipped, so a host with only local
     * adapters returns an empty list.
     */
    @Override
    public Collection<HypervisorInitiator> getInitiators() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);

            HostHostBusAdapter[] hbas = hostSystem.getConfig()
                    .getStorageDevice()
                    .getHostBusAdapter();

            Collection<HypervisorInitiator> initiators = new ArrayList<>();
            for (HostHostBusAdapter hba : hbas) {
                if (hba instanceof HostInternetScsiHba) {
                    HostInternetScsiHba iscsi = (HostInternetScsiHba)hba;
                    initiators.add(new HypervisorInitiator(iscsi.getIScsiName(),
                                                           HypervisorInitiator.Type.ISCSI));
                }
                else if (hba instanceof HostFibreChannelHba) {
                    HostFibreChannelHba fc = (HostFibreChannelHba)hba;
                    String wwpn = VMwareUtil.wwnLongToString(fc.getPortWorldWideName());
                    initiators.add(new HypervisorInitiator(wwpn,
                                                           HypervisorInitiator.Type.FC));
                }
            }

            return initiators;
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorInitiatorGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Idempotent add of a send (dynamic discovery) target on the HBA whose iSCSI name matches
     * initiator. If any configured send-target address equals any requested address, ignoring
     * case, the method returns without changing anything.
     */
    @Override
    public void addDynamicIscsiTarget(String initiator, Collection<String> targetAddresses) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            // Throws when no iSCSI HBA carries this initiator name, so nothing below runs for FC
            // or unknown initiators.
            HostInternetScsiHba iScsiHba = getHostInternetScsiHba(hostSystem, initiator);

            // Verify if the address is already configured
            HostInternetScsiHbaSendTarget[] configuredSendTarget = iScsiHba.getConfiguredSendTarget();
            // Nested scan: each configured target is compared with each requested address, and a
            // match on any single pair ends the whole call.
            for (HostInternetScsiHbaSendTarget target : configuredSendTarget) {
                for (String targetAddress : targetAddresses) {
                    if (target.getAddress().equalsIgnoreCase(targetAddress)) {
                        // Target is already configured
                        return;
                    }
                }
            }

            // Add the new target
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            HostInternetScsiHbaSendTarget newTarget = new HostInternetScsiHbaSendTarget();
            // Only the first element of targetAddresses is sent to the host; the other addresses
            // take part only in the already-configured check above.
            newTarget.setAddress(targetAddresses.iterator().next());
            hss.addInternetScsiSendTargets(iScsiHba.getDevice(),
                                           new HostInternetScsiHbaSendTarget[] { newTarget });
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorIscsiTargetAddException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Adds a static target for targetIqn at targetAddress. The duplicate check matches the IQN
     * only, so an IQN already present under a different address leaves the configuration
     * unchanged.
     */
    @Override
    public void addStaticIscsiTarget(String initiator, String targetAddress, String targetIqn) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostInternetScsiHba iScsiHba = getHostInternetScsiHba(hostSystem, initiator);

            // Verify if the address is already configured
            if (isStaticTargetConfigured(iScsiHba, targetIqn)) {
                return;
            }

            // Add the new target
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            // The new static target carries the IQN and the address exactly as the caller supplied
            // them.
            HostInternetScsiHbaStaticTarget newTarget = new HostInternetScsiHbaStaticTarget();
            newTarget.setIScsiName(targetIqn);
            newTarget.setAddress(targetAddress);
            hss.addInternetScsiStaticTargets(iScsiHba.getDevice(),
                                             new HostInternetScsiHbaStaticTarget[] { newTarget });
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorIscsiTargetAddException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Finds the iSCSI HBA whose iSCSI name equals initiator, ignoring case, among the host's
     * storage-device adapters, passing over adapters of other types. When none matches it throws
     * HypervisorObjectNotFoundException, which then reaches the catch block of whichever public
     * iSCSI method called it.
     */
    public HostInternetScsiHba getHostInternetScsiHba(HostSystem hostSystem, String initiator) {
        HostHostBusAdapter[] hbas = hostSystem.getConfig()
                .getStorageDevice()
                .getHostBusAdapter();

        for (HostHostBusAdapter hba : hbas) {
            if (hba instanceof HostInternetScsiHba) {
                HostInternetScsiHba iscsi = (HostInternetScsiHba)hba;
                if (iscsi.getIScsiName().equalsIgnoreCase(initiator)) {
                    return iscsi;
                }
            }
        }

        throw new HypervisorObjectNotFoundException(getManagementServer(), "Did not find an iSCSI HBA using initiator: " + initiator, null);
    }

    /**
     * True when any configured static target has this IQN, compared ignoring case; the target's
     * address plays no part in the match.
     */
    public boolean isStaticTargetConfigured(HostInternetScsiHba iScsiHba, String targetIqn) {
        for (HostInternetScsiHbaStaticTarget target : iScsiHba.getConfiguredStaticTarget()) {
            if (target.getIScsiName().equalsIgnoreCase(targetIqn)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of addStaticIscsiTarget: it does nothing when the IQN is not configured, and
     * otherwise asks the storage system to remove a target built from the given address and IQN.
     * The presence check ignores the address, so the removal spec carries whatever address the
     * caller passes.
     */
    @Override
    public void removeStaticIscsiTarget(String initiator, String targetAddress, String targetIqn) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostInternetScsiHba iScsiHba = getHostInternetScsiHba(hostSystem, initiator);

            // Verify if the address is already configured
            if (!isStaticTargetConfigured(iScsiHba, targetIqn)) {
                return;
            }

            // Remove target
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            HostInternetScsiHbaStaticTarget removeTarget = new HostInternetScsiHbaStaticTarget();
            removeTarget.setIScsiName(targetIqn);
            removeTarget.setAddress(targetAddress);
            hss.removeInternetScsiStaticTargets(iScsiHba.getDevice(),
                                                new HostInternetScsiHbaStaticTarget[] { removeTarget });
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorIscsiTargetRemoveException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Public entry point returning the generic element type. The copy into a new
     * ArrayList<HypervisorScsiDisk> is needed because a Collection<VMwareScsiDisk> is not a
     * Collection<HypervisorScsiDisk>, and it also gives the caller a list separate from the cached
     * one.
     */
    @Override
    public Collection<HypervisorScsiDisk> getScsiDisks() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return new ArrayList<HypervisorScsiDisk>(getScsiDisks(si));
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /*
     * Note: Returns the VMware specific collection; getScsiDisks() returns the generic one.
     */
    public Collection<VMwareScsiDisk> getScsiDisks(int dummy) {
        // The int argument is never read; it only selects this overload, which returns the
        // VMware-typed collection in its own session. Unlike getScsiDisks(), the collection
        // returned here can be the cached instance itself.
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return getScsiDisks(si);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Uncached disk listing read straight from the host. A missing storage system, device info,
     * LUN array or SCSI topology ends the walk with an empty list, and only the missing LUN array
     * is not logged. Only LUNs that are HostScsiDisk instances become disks. Each disk is paired
     * with the topology target and LUN whose scsiLun reference equals the LUN key, or with nulls
     * when no topology entry matches.
     */
    public Collection<VMwareScsiDisk> getScsiDisks(HostSystem hostSystem) throws InvalidProperty, RuntimeFault, RemoteException {
        Collection<VMwareScsiDisk> disks = new ArrayList<VMwareScsiDisk>();
        HostStorageSystem hss = hostSystem.getHostStorageSystem();
        if (hss == null) {
            logger.info("HostStorageSystem not found for host: " + hostSystem.getName());
            return disks;
        }

        HostStorageDeviceInfo sdi = hss.getStorageDeviceInfo();
        if (sdi == null) {
            logger.info("HostStorageDeviceInfo not found for host: " + hostSystem.getName());
            return disks;
        }

        ScsiLun[] scsiLuns = sdi.getScsiLun();
        if (scsiLuns == null) {
            return disks;
        }

        HostScsiTopology scsiTopology = sdi.getScsiTopology();
        if (scsiTopology == null) {
            logger.info("HostScsiTopology not found for host: " + hostSystem.getName());
            return disks;
        }

        // The adapter array may be null; getTargetLun handles that by returning an empty
        // TargetLun.
        HostScsiTopologyInterface[] adapters = scsiTopology.getAdapter();

        for (ScsiLun scsiLun : scsiLuns) {
            if (scsiLun instanceof HostScsiDisk) {
                TargetLun targetLun = getTargetLun(adapters, scsiLun.getKey());

                disks.add(new VMwareScsiDisk(this, (HostScsiDisk)scsiLun, targetLun.getTarget(), targetLun.getLun()));
            }
        }

        return disks;
    }

    /**
     * Cache-first variant: the disk list is stored per host under SUB_CACHED_SCSI_DISKS, and a
     * null from the cache counts as a miss. On a miss the disks are read through
     * getScsiDisks(HostSystem) and stored. Later calls, including those from mountVolumes,
     * createVolume and getScsiDisk, then reuse the stored list without resolving the HostSystem
     * again.
     */
    public Collection<VMwareScsiDisk> getScsiDisks(ServiceInstance si) throws InvalidProperty, RuntimeFault, RemoteException {
        Collection<VMwareScsiDisk> disks = getManagementServer().cache().get(this, SUB_CACHED_SCSI_DISKS);
        if (disks != null) {
            return disks;
        }

        HostSystem hostSystem = (HostSystem)getManagedObject(si);
        disks = getScsiDisks(hostSystem);
        getManagementServer().cache().add(this, SUB_CACHED_SCSI_DISKS, disks);
        return disks;
    }

    /**
     * Searches the adapters in order and returns the first target and LUN pair whose LUN is keyed
     * by key. It never returns null: a null adapter array or no match yields a TargetLun with null
     * target and lun, so callers can read both getters without checking the holder.
     */
    public static TargetLun getTargetLun(HostScsiTopologyInterface[] adapters, String key) {
        if (adapters == null) {
            return new TargetLun();
        }

        for (HostScsiTopologyInterface adapter : adapters) {
            HostScsiTopologyTarget[] targets = adapter.getTarget();
            TargetLun targetLun = getTargetLun(targets, key);
            if (targetLun != null) {
                return targetLun;
            }
        }
        return new TargetLun();
    }

    /**
     * Per-adapter helper that, unlike the adapter-level overload, returns null for a null target
     * array or no match; the adapter loop uses that null to move on to the next adapter.
     */
    public static TargetLun getTargetLun(HostScsiTopologyTarget[] targets, String key) {
        if (targets == null) {
            return null;
        }

        for (HostScsiTopologyTarget target : targets) {
            HostScsiTopologyLun[] luns = target.getLun();
            HostScsiTopologyLun lun = getLun(luns, key);
            if (lun != null) {
                return new TargetLun(target, lun);
            }
        }
        return null;
    }

    /**
     * Returns the first LUN whose scsiLun reference equals key, or null when the array is null or
     * nothing matches. key must not be null, because equals is called on it.
     */
    public static HostScsiTopologyLun getLun(HostScsiTopologyLun[] luns, String key) {
        if (luns == null) {
            return null;
        }

        for (HostScsiTopologyLun lun : luns) {
            if (key.equals(lun.getScsiLun())) {
                return lun;
            }
        }
        return null;
    }

    /**
     * Immutable pair of a topology target and LUN; the no-argument constructor builds the
     * not-found value with both parts null.
     */
    public static class TargetLun {
        private final HostScsiTopologyTarget target;
        private final HostScsiTopologyLun lun;

        public TargetLun() {
            this(null, null);
        }

        public TargetLun(HostScsiTopologyTarget target, HostScsiTopologyLun lun) {
            this.target = target;
            this.lun = lun;
        }

        public HostScsiTopologyTarget getTarget() {
            return target;
        }

        public HostScsiTopologyLun getLun() {
            return lun;
        }
    }

    /**
     * Looks a disk up by its key (isKey true) in this host's possibly cached disk list. An unknown
     * key throws HypervisorScsiDiskNotFoundException inside the try, which then goes to
     * getHypervisorException with HypervisorDiskGetException as the requested type.
     */
    @Override
    public HypervisorScsiDisk getScsiDisk(String diskId) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return getScsiDisk(si, diskId, true);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Session-sharing form: it resolves the disk list through the cache before matching, so it
     * needs no HostSystem call on a cache hit.
     */
    public VMwareScsiDisk getScsiDisk(ServiceInstance si, String diskId, boolean isKey) throws InvalidProperty, RuntimeFault, RemoteException {
        Collection<VMwareScsiDisk> disks = getScsiDisks(si);
        return getScsiDisk(disks, diskId, isKey);
    }

    public VMwareScsiDisk getScsiDisk(Collection<VMwareScsiDisk> disks, String diskId, boolean isKey) {
        return getScsiDisk(getManagementServer(), disks, diskId, isKey);
    }

    /**
     * Linear scan returning the first disk that matches: by getKey() when isKey is true, otherwise
     * by getUuid(), both compared exactly and case-sensitively. When nothing matches it throws
     * HypervisorScsiDiskNotFoundException instead of returning null, so callers never need a null
     * check. Being static, it can search any disk collection and takes the server only to build
     * that exception.
     */
    public static VMwareScsiDisk getScsiDisk(VMwareManagementServer server, Collection<VMwareScsiDisk> disks, String diskId, boolean isKey) {
        for (VMwareScsiDisk disk : disks) {
            if (isKey && disk.getKey().equals(diskId)) {
                return disk;
            }
            else if ((!isKey) && disk.getUuid().equals(diskId)) {
                return disk;
            }
        }

        throw new HypervisorScsiDiskNotFoundException(server, "Did not find SCSI disk: " + diskId, null);
    }

    /**
     * Asks the host storage system to rescan every HBA for devices. rescanFileSystems and
     * refreshStorage below have the same shape, calling rescanVmfs and refreshStorageSystem
     * instead, and all three map failures to HypervisorHostStorageException.
     */
    @Override
    public void rescanStorage() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            hss.rescanAllHba();
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostStorageException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public void rescanFileSystems() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            hss.rescanVmfs();
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostStorageException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public void refreshStorage() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            hss.refreshStorageSystem();
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostStorageException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Mounts the volumes found on the requested SCSI disks, resignaturing unresolved VMFS volumes when needed.
     */
    @Override
    public Collection<HypervisorMountVolumeResult> mountVolumes(Collection<HypervisorMountVolumeRequest> mountRequests) {
        // Works in three phases keyed by each request's old volume mount id. First, volumes
        // already visible on a requested disk are taken as they are. Second, unresolved VMFS
        // copies whose UUID equals an old mount id are resignatured and then looked up. Third,
        // every request still without a result gets an error result. The returned collection is
        // the HashMap's values, so its order is not the request order.
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);

            Map<String, HypervisorMountVolumeResult> mountResults = new HashMap<>();

            /*
             * some of these volumes are already (partially) resolved; we do the resolution later when calling HostStorageSystem.queryUnresolvedVmfsVolume()
             */
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            // Loads all volumes visible to the session once, so each disk can match its volumes
            // without another server call per request.
            Collection<VMwareVolume> volumes = mol.getObjects();

            Collection<VMwareScsiDisk> disks = getScsiDisks(si);

            for (HypervisorMountVolumeRequest mountRequest : mountRequests) {
                // A disk key that is not in the host's disk list throws here and fails the whole
                // call, not just that one request.
                VMwareScsiDisk disk = getScsiDisk(disks, mountRequest.getScsiDiskKey(), true);
                Collection<HypervisorVolume> diskVolumes = disk.getVolumes(volumes);
                // When a disk carries several volumes, only the first one the iterator yields is
                // reported.
                if (!diskVolumes.isEmpty()) {
                    mountResults.put(
                        mountRequest.getOldVolumeMountId(),
                        new HypervisorMountVolumeResult(mountRequest.getObject(), disk, diskVolumes.iterator().next())
                    );
                }
            }

            // break early when all the volumes were already mounted
            if (mountResults.size() == mountRequests.size()) {
                return mountResults.values();
            }

            HostStorageSystem hss = hostSystem.getHostStorageSystem();
            // Lists the VMFS volumes the host detects as unresolved copies; a null array means
            // there are none, and the spec list then stays empty.
            HostUnresolvedVmfsVolume[] unresolvedVolumes = hss.queryUnresolvedVmfsVolume();

            // build the list of resolution specs
            List<HostUnresolvedVmfsResolutionSpec> resolutionSpecList = new ArrayList<>();
            Map<String, HypervisorMountVolumeRequest> mountRequestsByExtentDevicePath = new HashMap<>();
            if (unresolvedVolumes != null) {
                for (HostUnresolvedVmfsVolume unresolvedVolume : unresolvedVolumes) {
                    for (HypervisorMountVolumeRequest mountRequest : mountRequests) {
                        // Matching is on the VMFS UUID against the old mount id, ignoring case.
                        // The first matching request claims the volume and the inner loop stops,
                        // so one unresolved volume yields at most one spec.
                        if (mountRequest.getOldVolumeMountId().equalsIgnoreCase(unresolvedVolume.getVmfsUuid())) {
                            HostUnresolvedVmfsResolutionSpec resolutionSpec = new HostUnresolvedVmfsResolutionSpec();
                            // Resignaturing gives the copy a new VMFS UUID. Because of that new
                            // UUID, the volume is later found through the resolution result rather
                            // than by the old id.
                            resolutionSpec.setUuidResolution("resignature");
                            // Only the first extent's device path goes into the spec, and the same
                            // path is the key that ties each resolution result back to its
                            // request.
                            String[] extentDevicePath = { unresolvedVolume.getExtent()[0].getDevicePath() };
                            resolutionSpec.setExtentDevicePath(extentDevicePath);
                            resolutionSpecList.add(resolutionSpec);
                            mountRequestsByExtentDevicePath.put(extentDevicePath[0], mountRequest);
                            break;
                        }
                    }
                }
            }

            if (!resolutionSpecList.isEmpty()) {
                HostUnresolvedVmfsResolutionSpec[] resolutionSpecs = resolutionSpecList.toArray(new HostUnresolvedVmfsResolutionSpec[resolutionSpecList.size()]);

                HostUnresolvedVmfsResolutionResult[] resolutionResults = null;

                // Hosts at API version 5.5 or later use the task-based call, whose result comes
                // back from TaskHelper.waitForTask as an
                // ArrayOfHostUnresolvedVmfsResolutionResult; for example "6.0" takes this path
                // while "5.1" uses the synchronous call that returns the array directly. A null
                // task result leaves resolutionResults null, and those requests fall through to
                // the final error phase.
                if (getVersion(0).isVersionOrGreater(5, 5)) {
                    TaskHelper taskHelper = new TaskHelper(hss.resolveMultipleUnresolvedVmfsVolumesEx_Task(resolutionSpecs));
                    ArrayOfHostUnresolvedVmfsResolutionResult result = (ArrayOfHostUnresolvedVmfsResolutionResult)taskHelper.waitForTask();

                    if (result != null) {
                        resolutionResults = result.getHostUnresolvedVmfsResolutionResult();
                    }
                }
                else {
                    resolutionResults = hss.resolveMultipleUnresolvedVmfsVolumes(resolutionSpecs);
                }

                // update the storage system after the resolution is performed
                hss.refreshStorageSystem();

                // process the resolution results and find the newly resolved volumes
                if (resolutionResults != null) {
                    for (HostUnresolvedVmfsResolutionResult resolutionResult : resolutionResults) {
                        HostVmfsVolume hvv = resolutionResult.getVmfs();
                        // Results are matched back to their request through the first extent
                        // device path stored in each spec.
                        HypervisorMountVolumeRequest mountRequest = mountRequestsByExtentDevicePath.get(resolutionResult.getSpec().getExtentDevicePath()[0]);
                        if (hvv != null) {
                            // lookup the VMware volume
                            HypervisorVolume volume = mol.getObjectByUuid(hvv.getUuid());

                            mountResults.put(
                                mountRequest.getOldVolumeMountId(),
                                new HypervisorMountVolumeResult(mountRequest.getObject(), getScsiDisk(disks, mountRequest.getScsiDiskKey(), true), volume)
                            );
                        }
                        else {
                            // A result without a VMFS volume becomes an error result carrying the
                            // fault's localized message, or a null message when there is no fault.
                            LocalizedMethodFault fault = resolutionResult.getFault();
                            String message = fault != null ? fault.getLocalizedMessage() : null;
                            mountResults.put(
                                mountRequest.getOldVolumeMountId(),
                                new HypervisorMountVolumeResult(mountRequest.getObject(), getScsiDisk(disks, mountRequest.getScsiDiskKey(), true), message)
                            );
                        }
                    }
                }
            }

            // Any request that neither matched an existing volume nor got a resolution result, for
            // example one with no unresolved volume of that UUID, is reported as failed rather
            // than dropped. That way the result holds an entry for every distinct old mount id.
            if (mountResults.size() < mountRequests.size()) {
                // find the mount request that did not result in a mountResult; add all these mount requests to mountResult with an error code mapping to "Could not resolve volume"
                for (HypervisorMountVolumeRequest mountRequest : mountRequests) {
                    if (!mountResults.containsKey(mountRequest.getOldVolumeMountId())) {
                        mountResults.put(
                            mountRequest.getOldVolumeMountId(),
                            new HypervisorMountVolumeResult(mountRequest.getObject(), getScsiDisk(disks, mountRequest.getScsiDiskKey(), true), "Could not resolve volume")
                        );
                    }
                }
            }

            return mountResults.values();
        }
        catch (Exception e) {
            // PlatformConfigFault carries extra detail in its text field, so that text is appended
            // to the message before it is mapped to HypervisorVolumeMountException.
            if (e instanceof PlatformConfigFault) {
                String message = e.getMessage() + ": " + ((PlatformConfigFault)e).getText();
                throw VMwareException.getHypervisorException(this, message, e, HypervisorVolumeMountException.class);
            }
            else {
                throw VMwareException.getHypervisorException(this, e, HypervisorVolumeMountException.class);
            }
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Raw config.product.apiVersion string taken from the host properties.
     */
    public String getVersion() {
        String version = getProps().getString(PROPERTY_VERSION);
        return version;
    }

    /**
     * The int argument is never read; it only picks this overload, which parses the version string
     * into a VMwareUtil.Version for the comparisons in mountVolumes, supportsVolume and
     * supportsVm.
     */
    public VMwareUtil.Version getVersion(int dummy) {
        return new VMwareUtil.Version(getVersion());
    }

    /**
     * Lists the datastores attached to this host, converted by a session-bound VMwareVolumeLoader
     * and copied into a new list.
     */
    @Override
    public Collection<HypervisorVolume> getVolumes() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            return new ArrayList<>(mol.getObjects(hostSystem.getDatastores()));
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Passes this host's datastores and the key to the loader, which picks the matching volume.
     */
    @Override
    public HypervisorVolume getVolume(String volumeKey) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            HypervisorVolume volume = mol.getObject(hostSystem.getDatastores(), volumeKey);
            return volume;
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVolumeGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Creates a VMFS datastore on a disk using the first option that
     * queryVmfsDatastoreCreateOptions returns for the disk's device name. Only the volume name in
     * that option's spec is changed before creation. The new Datastore is then converted back to a
     * HypervisorVolume by a loader on the same session.
     */
    @Override
    public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();

            // Resolves the disk by key through the per-host cache, so an unknown key fails before
            // anything is created.
            VMwareScsiDisk disk = getScsiDisk(si, diskKey, true);

            VmfsDatastoreOption vmfsDatastoreOption = hds.queryVmfsDatastoreCreateOptions(disk.getDeviceName())[0];
            VmfsDatastoreCreateSpec spec = (VmfsDatastoreCreateSpec)vmfsDatastoreOption.getSpec();
            spec.getVmfs().setVolumeName(name);

            Datastore datastore = hds.createVmfsDatastore(spec);
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            HypervisorVolume volume = mol.getObject(datastore);
            return volume;
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVolumeCreateException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public HypervisorVolume mountVolume(HypervisorVolumeType volumeType, String path, String name) {
        return null;
    }

    @Override
    public HypervisorVolume mountVolume(String address, String path, String type, String name) {
        // Mounts a NAS share as a read-write datastore whose local name is name, after the cut and
        // trim below; a null name is passed on as is.
        ServiceInstance si = null;

        try {
        	if(name != null){
        	    // datastore names are truncated to 42 characters
        	    final int MAX_LENGTH = 42;
        	    // Example: a 50-character name keeps its first 42 characters. Because trim runs
        	    // after the cut, spaces at the cut point are also removed, and the final name can
        	    // be shorter than 42.
        	    if(name.length()>MAX_LENGTH){
        	        name = name.substring(0,MAX_LENGTH);
        	    }

        	    name=name.trim();
        	}

            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();

            HostNasVolumeSpec spec = new HostNasVolumeSpec();
            spec.setAccessMode("readWrite");
            spec.setRemoteHost(address);
            spec.setRemotePath(path);
            spec.setLocalPath(name);
            spec.setType(type);
            // remoteHostNames is only filled for types that begin with NFS and are longer than it,
            // such as NFS41; plain NFS relies on remoteHost alone, and a null type skips the
            // check.
            if (type != null && type.startsWith(NFS) && type.length() > NFS.length()) {
				spec.setRemoteHostNames(new String[] {address});
            }

            Datastore datastore = hds.createNasDatastore(spec);
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            HypervisorVolume volume = mol.getObject(datastore);
            return volume;
        }
        catch (MethodFault e) {
            // vim25 MethodFault exceptions take their message from VMwareUtil.getErrorMessage;
            // every other exception is mapped with its own message.
            throw VMwareException.getHypervisorException(this, VMwareUtil.getErrorMessage(e), e, HypervisorVolumeMountException.class);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVolumeMountException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Removes a datastore from this host after two checks, each of which throws
     * HypervisorObjectNotFoundException: the key must resolve to a Datastore through the loader,
     * and that datastore must be among this host's datastores. Both exceptions pass through the
     * catch and reach getHypervisorException with HypervisorVolumeRemoveException as the type.
     */
    @Override
    public void removeVolume(String volumeKey) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareVolumeLoader mol = new VMwareVolumeLoader(getManagementServer(), si);
            Datastore datastore = mol.getManagedObject(volumeKey);
            if (datastore == null) {
                throw new HypervisorObjectNotFoundException(getManagementServer(),
                                                            "Did not find datastore with key: " + volumeKey,
                                                            null);
            }
            if (!isDatastoreMounted(hostSystem, datastore)) {
                throw new HypervisorObjectNotFoundException(getManagementServer(),
                                                            "Datastore: " + datastore.getName() + " is not mounted on host: " + getName(),
                                                            null);
            }

            removeDatastore(getManagementServer(), hostSystem, datastore);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorVolumeRemoveException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Static, so it works from a HostSystem and Datastore without a VMwareHost instance. VMFS
     * datastores are unmounted from this host by VMFS UUID through the storage system, while any
     * other kind, such as NFS, is removed through the datastore system. ResourceInUse, raised when
     * the datastore is still in use, gets a message naming the datastore; other failures are
     * mapped generically.
     */
    public static void removeDatastore(VMwareManagementServer server, HostSystem hostSystem, Datastore datastore) {
        try {
            DatastoreInfo dsInfo = datastore.getInfo();

            if (dsInfo instanceof VmfsDatastoreInfo) {
                VmfsDatastoreInfo vmfsDsInfo = (VmfsDatastoreInfo)dsInfo;
                String vmfsUuid = vmfsDsInfo.getVmfs().getUuid();
                HostStorageSystem hss = hostSystem.getHostStorageSystem();
                hss.unmountVmfsVolume(vmfsUuid);
            }
            else {
                HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();
                hds.removeDatastore(datastore);
            }
        }
        catch (ResourceInUse e) {
            throw new HypervisorVolumeRemoveException(server,
                                                      "There are resouces in use on datastore " + datastore.getName()
                                                              + ".  Remove the resources before retrying the operation.",
                                                      e);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(server, e, HypervisorVolumeRemoveException.class);
        }
    }

    /**
     * Compares managed object reference values rather than object identity, so two wrapper
     * instances for the same server-side datastore still match. A host with no datastores gives
     * false.
     */
    private boolean isDatastoreMounted(HostSystem hostSystem, Datastore datastore) throws InvalidProperty, RuntimeFault, RemoteException {
        Datastore[] hostDatastores = hostSystem.getDatastores();
        if (hostDatastores == null) {
            return false;
        }

        for (Datastore hostDatastore : hostDatastores) {
            if (hostDatastore.getMOR().getVal().equals(datastore.getMOR().getVal())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the host's network managed objects through a session-bound loader and copies them
     * into a new list.
     */
    @Override
    public Collection<HypervisorNetwork> getNetworks() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareNetworkLoader mol = new VMwareNetworkLoader(getManagementServer(), si);
            return new ArrayList<>(mol.getObjects(hostSystem.getNetworks()));
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorNetworkGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Looks up one network by id among this host's networks, using a loader on this session.
     */
    @Override
    public HypervisorNetwork getNetwork(String networkId) {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            VMwareNetworkLoader mol = new VMwareNetworkLoader(getManagementServer(), si);
            return mol.getObject(hostSystem.getNetworks(), networkId);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorNetworkGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Uses the static getDefaultResourcePool to pick the root pool, then converts it to a
     * VMwareResourcePool with a loader on the same session.
     */
    @Override
    public VMwareResourcePool getDefaultResourcePool() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            ResourcePool pool = getDefaultResourcePool(hostSystem);
            VMwareResourcePoolLoader mol = new VMwareResourcePoolLoader(getManagementServer(), si);
            return mol.getObject(pool);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorResourcePoolGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Collects the remote host of each NAS datastore on this host into a set, so a server backing
     * several datastores appears once. Non-NAS datastores, and NAS entries without a remote host,
     * are skipped.
     */
    @Override
    public Collection<String> getRemoteNasServers() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            Set<String> remoteNasServers = new HashSet<String>();

            for (Datastore datastore : hostSystem.getDatastores()) {
                DatastoreInfo info = datastore.getInfo();
                if (info instanceof NasDatastoreInfo) {
                    HostNasVolume hnv = ((NasDatastoreInfo)info).getNas();
                    if (hnv != null && hnv.getRemoteHost() != null) {
                        remoteNasServers.add(hnv.getRemoteHost());
                    }
                }
            }

            return remoteNasServers;
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Gathers the ipAddress of each host virtual NIC from the network info. A null at any level,
     * from the network info down to the address, or an empty address, is skipped, so the result
     * may be empty but is never null. The set removes repeated addresses.
     */
    @Override
    public Collection<String> getIpAddresses() {
        ServiceInstance si = null;

        try {
        	logger.info("Getting ip Address for host " + getName());
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            Set<String> ipAddresses = new HashSet<String>();
            logger.info("Getting HostNetworkSystem for " + getName());
            HostNetworkSystem hns = hostSystem.getHostNetworkSystem();
            logger.info("Getting HostNetworkInfo for " + getName());
            HostNetworkInfo info = hns.getNetworkInfo();
            HostVirtualNic[] vnics = null;
            if(info != null ) {
            	logger.info("Getting VNIC's for " + getName());
            	vnics = info.getVnic();
            }

            if(vnics != null) {
            	logger.info("processing each HostVirtualNic to get Ip address for " + getName() + " vnics list size " + vnics.length);
                for (HostVirtualNic vnic : vnics) {
                	if( vnic != null) {
                		HostVirtualNicSpec spec = vnic.getSpec();
                		logger.info("Got HostVirtualNicSpec  for " + getName() + " vnic " + vnic.getKey() + " port group " + vnic.getPortgroup() + " port"+ vnic.getPort());
                		if(spec != null) {
	                		HostIpConfig hipc = spec.getIp();
	                		logger.info("Got  HostIpConfig for " + getName());
	                		if (hipc != null) {
	                			String ipAddress = hipc.getIpAddress();
	                			logger.info("got pAddress to get Ip address for " + getName());
	                			if (ipAddress != null && !ipAddress.isEmpty()) {
	                				ipAddresses.add(ipAddress);
	                			}
	                		}
                		}
                	}
                }
            }

            return ipAddresses;
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Prefers the root pool of a cluster ancestor; only a host outside any cluster falls back to
     * the pool of its ComputeResource ancestor, which is then expected to exist.
     */
    public static ResourcePool getDefaultResourcePool(HostSystem host) {
        ClusterComputeResource ccr = (ClusterComputeResource)VMwareUtil.getAncestor(host, "ClusterComputeResource");
        if (ccr != null) {
            return ccr.getResourcePool();
        }
        ComputeResource cr = (ComputeResource)VMwareUtil.getAncestor(host, "ComputeResource");
        return cr.getResourcePool();
    }

	/**
	 * Grows a VMFS datastore using the first expand option the datastore system offers for it,
	 * with that option's spec unchanged. It works on the caller's session and does no exception
	 * mapping or logout.
	 */
	public Datastore expand(ServiceInstance si, Datastore datastore) throws InvalidProperty, RuntimeFault,
	RemoteException {
		HostSystem hostSystem = (HostSystem) getManagedObject(si);
		HostDatastoreSystem hds = hostSystem.getHostDatastoreSystem();

		VmfsDatastoreOption vmfsDataStoreOption = hds.queryVmfsDatastoreExpandOptions(datastore)[0];
		VmfsDatastoreExpandSpec spec = (VmfsDatastoreExpandSpec)vmfsDataStoreOption.getSpec();
		Datastore expandedDatastore = hds.expandVmfsDatastore(datastore, spec);
		return expandedDatastore;
	}

    /**
     * Decides whether a VMFS volume of the given version can be used on this host, and counts
     * unknown or empty input, or a host version missing either part, as supported. Hosts below 6.5
     * with major 5 or 6 accept volume majors up to 5, hosts with major 4 or lower accept up to 3,
     * and 6.5 or later accept up to 6. Example: host 6.0 with volume "6" gives false, while host
     * 6.7 with volume "6" gives true.
     */
    @Override
    public boolean supportsVolume(String volumeVersionStr) {
        if (volumeVersionStr == null || volumeVersionStr.isEmpty()) {
            return true;
        }

        VMwareUtil.Version version = getVersion(0);
        if (version.getMajor() == null || version.getMinor() == null) {
            // unable to determine the major/minor version
            return true;
        }

        VMwareUtil.Version volumeVersion = new VMwareUtil.Version(volumeVersionStr);
        if (volumeVersion.getMajor() == null) {
            // unable to determine the major version
            return true;
        }

        // "Below 6.5" here means a major under 6, or major 6 with a minor under 5; 7.0 and later
        // also take the else branch.
        if (version.getMajor() <= 6 && ((version.getMajor() != 6) || (version.getMinor() < 5))) {
            if (version.getMajor() >= 5) {
                return volumeVersion.getMajor() <= 5;
            }
            else if (version.getMajor() <= 4) {
                return volumeVersion.getMajor() <= 3;
            }
            else {
                return false; // Major version not supported
            }
        }
        else {
            return volumeVersion.getMajor() <= 6;
        }
    }

    /**
     * Session wrapper around getDatacenter(si); failures are mapped to
     * HypervisorClusterGetException.
     */
    @Override
    public HypervisorVirtualDatacenter getDatacenter() {
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return getDatacenter(si);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorClusterGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Finds the Datacenter ancestor of the host and converts it with a loader on the caller's
     * session; a host with no Datacenter ancestor gives null.
     */
    public VMwareDatacenter getDatacenter(ServiceInstance si) throws RuntimeFault, RemoteException {
        HostSystem hostSystem = (HostSystem)getManagedObject(si);

        Datacenter datacenter = (Datacenter)VMwareUtil.getAncestor(hostSystem, "Datacenter");
        if (datacenter == null) {
            return null;
        }

        VMwareDatacenterLoader mol = new VMwareDatacenterLoader(getManagementServer(), si);
        return mol.getObject(datacenter);
    }

    /**
     * Gives a virtual disk a new id through the host's datacenter. It passes the volume name (or
     * null when volume is null), basePath and newId to setNewUuidForDisk and returns that result.
     * A null basePath returns null before any session is opened.
     */
    public String setVirtualDiskId(HypervisorVolume volume,
            String basePath, String diskPath, String newId) {
        if (basePath == null) {
            return null;
        }

        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            VMwareDatacenter datacenter = getDatacenter(si);
            return datacenter.setNewUuidForDisk(si,
                                                volume != null ? volume.getName() : null,
                                                basePath,
                                                newId);
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorDiskGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public boolean supportsDelayedClusterRescan() {
        return true;
    }

    @Override
    public boolean supportsClusterMount() {
        return true;
    }

    @Override
    public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize, Map<String, String> xOpts) {
        // ignore xOpts
        return null;
    }

    @Override
    public void checkAndRemoveInvalidClusterVolume(String resourceId) {
        // no-op
    }

    @Override
    public String mountVolume(String volumeKey) {
        // not supported
        return null;
    }

    /**
     * Maps a VM hardware version to the lowest host API version that supports it, checking from
     * newest down so the first matching tier decides. Example: hardware 13 fails the 14 check,
     * passes the 13 check and needs host 6.5 or later; hardware 12 falls to the 11 tier and needs
     * 6.0; anything below 4 gives false. Unparseable input on either side counts as supported.
     */
    @Override
    public boolean supportsVm(String vmVersionStr) {
        if (vmVersionStr == null || vmVersionStr.isEmpty()) {
            return true;
        }

        VMwareUtil.Version version = getVersion(0);
        if (version.getMajor() == null || version.getMinor() == null) {
            // unable to determine the major/minor version
            return true;
        }

        // The given string is first converted by VMwareVirtualMachine.getVersion and only then
        // parsed.
        VMwareUtil.Version vmVersion = new VMwareUtil.Version(VMwareVirtualMachine.getVersion(vmVersionStr));
        if (vmVersion.getMajor() == null || vmVersion.getMinor() == null) {
            // unable to determine the major/minor version
            return true;
        }

        if (vmVersion.isVersionOrGreater(14, 0)) {
            return version.isVersionOrGreater(6, 7);
        }
        if (vmVersion.isVersionOrGreater(13, 0)) {
            return version.isVersionOrGreater(6, 5);
        }
        if (vmVersion.isVersionOrGreater(11, 0)) {
            return version.isVersionOrGreater(6, 0);
        }
        if (vmVersion.isVersionOrGreater(10, 0)) {
            return version.isVersionOrGreater(5, 5);
        }
        if (vmVersion.isVersionOrGreater(9, 0)) {
            return version.isVersionOrGreater(5, 1);
        }
        if (vmVersion.isVersionOrGreater(8, 0)) {
            return version.isVersionOrGreater(5, 0);
        }
        else if (vmVersion.isVersionOrGreater(7, 0)) {
            return version.isVersionOrGreater(4, 0);
        }
        else if (vmVersion.isVersionOrGreater(4, 0)) {
            return version.isVersionOrGreater(2, 0);
        }
        else {
            return false;
        }
    }

    /**
     * Returns the host service whose key equals name exactly, or null when the service system,
     * name, service info or service list is missing, or when no key matches.
     */
    public static HostService getService(HostServiceSystem hss, String name) {
        if (hss == null || name == null) {
            return null;
        }

        HostServiceInfo serviceInfo = hss.getServiceInfo();
        if (serviceInfo == null) {
            return null;
        }

        HostService[] services = serviceInfo.getService();
        if (services == null) {
            return null;
        }

        for (HostService service : services) {
            if (name.equals(service.getKey())) {
                return service;
            }
        }
        return null;
    }


    /**
     * Starts a host service and waits, polling every SERVICE_SLEEP ms, until it reports running.
     * An unknown service throws, and one already running returns at once. The loop re-reads the
     * service on each pass, because the HostService read first is a data snapshot that does not
     * change. It works on the caller's session and does not log out.
     */
    public void startService(ServiceInstance si, String name) {
        try {
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            HostServiceSystem hss = hostSystem.getHostServiceSystem();

            HostService hostService = getService(hss, name);
            if (hostService == null) {
                throw new HypervisorServiceStartException(getManagementServer(),
                                                          "Did not find service: " + name,
                                                          null);
            }
            else if (hostService.isRunning()) {
                return;
            }

            // This call only issues the start request; whether the service actually came up is
            // checked by the loop below.
            hss.startService(name);

            long start = System.currentTimeMillis();
            while (!hostService.isRunning()) {
                // Elapsed time is checked before each sleep, so the real wait can reach about
                // SERVICE_TIMEOUT plus one SERVICE_SLEEP, roughly 122 seconds.
                if (System.currentTimeMillis() - start > SERVICE_TIMEOUT) {
                    throw new HypervisorServiceStartException(getManagementServer(),
                                                              "Timeout starting service: " + name,
                                                              null);
                }
                Thread.sleep(SERVICE_SLEEP);
                hostService = getService(hss, name);
            }
        }
        catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorServiceStartException.class);
        }
    }

	@Override
	public HypervisorVDiskPath addSuffixForVDiskFile(String volRoot,
			String diskPath, String suffix) {
		return null;
	}

    /**
     * Returns the DNS host name, with "." and the domain appended when a non-empty domain is set.
     * Example: host name node1 with domain example.com gives node1.example.com, and with no domain
     * it gives node1.
     */
    @Override
    public String getHostname() {
        ServiceInstance si = null;
        try{
            logger.info("getting host name for " + getName());
            si = getManagementServer().getServiceInstance();
            HostSystem hostSystem = (HostSystem)getManagedObject(si);
            logger.info("Getting hostSystem config");
            HostConfigInfo config = hostSystem.getConfig();
            logger.info("Getting network config");
            HostNetworkInfo network = config.getNetwork();
            logger.info("Getting HostDnsConfig config");
            HostDnsConfig dnsConfig = network.getDnsConfig();
            logger.info("Getting fqd or domain name");
            if(dnsConfig.getDomainName() == null || dnsConfig.getDomainName().isEmpty()) {
                logger.info("Done getting host name for ::" + getName());
                return dnsConfig.getHostName();
            }
            else{
                String fqdn = dnsConfig.getHostName() + "." + dnsConfig.getDomainName();
                logger.info("Done getting host name for :::: " + getName());
                return fqdn;
            }
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
        }
        finally {
            getManagementServer().logout(si);
        }
    }

	public boolean supportsProxyHostnameIpMapping() {
		return true;
	}
}

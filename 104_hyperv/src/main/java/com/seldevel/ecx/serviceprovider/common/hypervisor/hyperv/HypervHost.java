/*
 * Represents one Hyper-V host and carries out host-side work through a HyperVClient. The host can
 * stand alone under a management server or be a node of a cluster. Its work covers listing VMs,
 * groups, virtual switches, disks and volumes; managing iSCSI portals, targets and sessions;
 * bringing disks and partitions online and giving volumes folder access paths; and renaming or
 * re-identifying virtual disk files. Several listings are cached lazily in fields guarded by
 * synchronizing on the instance, and rescanStorage drops the disk and volume caches so the next
 * read refetches them. When a cluster is set, VMs and CSVFS volumes are resolved against the
 * cluster, and disks are mounted or removed through cluster disk resources.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.cimv2.Win32_DiskDrive;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_InitiatorPort;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Partition;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_StorageSetting;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Volume;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSISession;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSITarget;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_iSCSITargetPortal;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_AvailableDisk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualEthernetSwitch;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualHardDiskSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.Msvm_VirtualSystemCollection;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVDiskPath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskChangeException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostStorageException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorInitiatorGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorIscsiTargetAddException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorIscsiTargetRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorScsiDiskNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorVolumeType;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The id and display name come from the native host record. The per-host caches below are filled
 * on first use and are mostly read or replaced inside synchronized (this) blocks.
 */
public class HypervHost extends HypervPathObject implements HypervisorHost
{
    /**
     * Null for a host built from a management server alone. When set, it puts the host in the
     * path, becomes its parent, and takes part in VM, volume and disk handling.
     */
    private HypervCluster                     cluster;
    private HypervManagementServer            server;
    /**
     * The native WMI record of the host: its Name seeds the id, its ElementName the display name,
     * and its Status drives isValidPoweredOn.
     */
    private MSVM_ComputerSystem               host;
    private HyperVClient                      client;

    /**
     * Initiator ports keyed by NodeAddress, loaded once by getInitiators and never refreshed.
     * addDynamicIscsiTarget uses it to turn an initiator address into the port's InstanceName.
     */
    private Map<String, MSFT_InitiatorPort>    initiatorPorts;
    /**
     * Known target portal addresses. getIScsiPortals fills it, and the add methods append newly
     * created portals directly, so it stays current without a reload.
     */
    private Set<String>                       iScsiPortals;
    /**
     * Targets keyed by NodeAddress. It is set to null after a target refresh or a new connection
     * so the next read reloads IsConnected.
     */
    private Map<String, MSFT_iSCSITarget>      iScsiTargets;
    /**
     * Sessions keyed by TargetNodeAddress, so at most one session per target is held.
     */
    private Map<String, MSFT_iSCSISession>     iScsiSessions;

    /**
     * Cached volume list; getVolumes reuses it only in the server's cached mode, and rescanStorage
     * clears it.
     */
    private Collection<HypervisorVolume>      volumes;
    /**
     * Cached list of non-cluster VMs, reused by getVirtualMachines only in the server's cached
     * mode.
     */
    private Collection<HypervisorVirtualMachine> vms;

    private static final Logger logger = LoggerFactory.getLogger(HypervHost.class);

    /**
     * Virtual switch wrappers built once by getNetworks; a failed load sets it back to null.
     */
    private List<HypervisorNetwork>           netList;

    /**
     * Standalone host: the client comes from the server. The id is a name-based (MD5) UUID of the
     * lower-cased host Name, so the same host gets the same id whatever case its name is reported
     * in.
     */
    public HypervHost(HypervManagementServer server, MSVM_ComputerSystem host)
    {
        super(UUID.nameUUIDFromBytes(host.Name.toLowerCase().getBytes()).toString(), host.ElementName);
        this.server = server;
        this.host = host;
        this.client = server.getClient();
    }

    /**
     * Cluster node: the server comes from the cluster, and the client is supplied by the caller
     * instead of taken from the server. The id follows the same rule as the other constructor.
     */
    public HypervHost(HypervCluster cluster, MSVM_ComputerSystem host, HyperVClient client)
    {
        super(UUID.nameUUIDFromBytes(host.Name.toLowerCase().getBytes()).toString(), host.ElementName);
        this.server = cluster.getServer();
        this.cluster = cluster;
        this.host = host;
        this.client = client;
    }

    /**
     * Returns the native WMI computer-system record this wrapper was built from.
     */
    public Object getNativeObject()
    {
        return host;
    }

    /**
     * Always the management server, even for a cluster node; getParent returns the cluster instead
     * when one is set.
     */
    @Override
    public HypervisorPathObject getPathParent()
    {
        return server;
    }

    @Override
    public boolean isInPath()
    {
        if (cluster == null)
            return false;

        return true;
    }

    /**
     * Fixed child type tags for each content kind; getVmContents and getStorageContents supply the
     * matching objects.
     */
    @Override
    public Collection<String> getTagContentChildTypes()
    {
        return Arrays.asList(new String[]
        { "TAG", "TAGCATEGORY" });
    }

    @Override
    public Collection<String> getVmContentChildTypes()
    {
        return Arrays.asList(new String[]
        { "VM", "VMGRP" });
    }

    @Override
    public Collection<String> getStorageContentChildTypes()
    {
        return Arrays.asList(new String[]
        { "VOL" });
    }

    /**
     * Cluster node → the cluster; standalone host → the management server.
     */
    @Override
    HypervObject getParent()
    {
        if (cluster != null)
            return cluster;

        return server;
    }

    @Override
    public HyperVClient getClient()
    {
        return client;
    }

    /**
     * Makes sure the host's NewDiskPolicy is 1, writing the setting only when it differs. Any
     * failure, including a failed read, is logged as a warning and swallowed, so callers always
     * continue.
     */
    public void CheckSanPolicy()
    {
        try
        {
            MSFT_StorageSetting setting = client.getStorageSetting();
            if (setting.NewDiskPolicy != 1)
            {
                client.setStorageSetting(1,null);
            }
        }
        catch (Exception e)
        {
            logger.warn("Check san policy failed. {}", e.getMessage());
        }
    }


    /**
     * Only compares the native Status string with "OK"; no other power state is read.
     */
    public boolean isValidPoweredOn()
    {
        return host.Status.equals("OK");
    }

    /**
     * Always false: maintenance mode is never reported for these hosts.
     */
    public boolean isMaintenanceMode()
    {
        return false;
    }

    @Override
    public HypervisorCluster getCluster()
    {
        return cluster;
    }

    /**
     * Picks the cached or fresh listing according to the server's cached mode.
     */
    public Collection<HypervisorVirtualMachine> getVirtualMachines()
    {
        if (getServer().isCachedMode())
            return getVirtualMachines(true);
        else
            return getVirtualMachines(false);
    }

    /**
     * Reloads when nothing is cached or the caller bypasses the cache. The cluster VM map is
     * fetched with the same flag, so both views have the same freshness. The instance lock makes
     * concurrent callers share one load.
     */
    public Collection<HypervisorVirtualMachine> getVirtualMachines(boolean useCache)
    {
        synchronized (this)
        {
            if (vms == null || !useCache)
            {
                Map<String, HypervClusterVM> cvmMap = null;
                if (cluster != null)
                    cvmMap = cluster.getVmMap(useCache);

                vms = getVirtualMachines(cvmMap);
            }

            return vms;
        }
    }

    /**
     * Lists every VM the client reports and drops those found in the cluster VM map, so only VMs
     * not handled as cluster VMs remain. With a null map every VM is kept. Any client failure
     * becomes HypervisorVMGetException.
     */
    public Collection<HypervisorVirtualMachine> getVirtualMachines(Map<String, HypervClusterVM> cvmMap)
    {
        try
        {
            List<MSVM_ComputerSystem> vms = getClient().getVMList();
            List<HypervisorVirtualMachine> vmList = new ArrayList<>();
            for (MSVM_ComputerSystem vm : vms)
            {
                HypervClusterVM cvm = null;
                if (cvmMap != null)
                {
                    String vmKey = vm.Name;
                    // VMs with ReplicationMode above 1 are looked up under their Name plus '_' and
                    // the server's hash code in hex; for example, Name "ABC" with server hash 255
                    // gives key "ABC_ff".
                    if (vm.ReplicationMode > 1)
                    {
                        vmKey += '_' + Integer.toHexString(server.hashCode());
                    }
                    cvm = cvmMap.get(vmKey);
                }

                if (cvm == null)
                    vmList.add(new HypervVirtualMachine(this, vm));
            }

            return vmList;
        }
        catch (Exception e)
        {
            throw new HypervisorVMGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Normalizes the caller's key through HypervUtil.getVmKey before the lookup. Returns null when
     * the client finds no VM and wraps client errors.
     */
    public HypervVirtualMachine getVirtualMachine(String vmKey)
    {
        try
        {
            vmKey = HypervUtil.getVmKey(vmKey);
            MSVM_ComputerSystem vm = client.getVM(vmKey);
            if (vm == null)
                return null;

            return new HypervVirtualMachine(this, vm);
        }
        catch (Exception e)
        {
            throw new HypervisorVMGetException(server, e.getMessage(), e);
        }
    }

    /**
     * There is no null check here, unlike getVirtualMachine: whatever the client returns is
     * wrapped.
     */
    public HypervVirtualMachine getVMByName(String vmName)
    {
        try
        {
            MSVM_ComputerSystem vm = client.getVMByName(vmName);
            return new HypervVirtualMachine(this, vm);
        }
        catch (Exception e)
        {
            throw new HypervisorVMGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Groups are not cached; each call queries the client, and errors become a plain
     * HypervisorException.
     */
    @Override
    public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey)
    {
        try
        {
            Msvm_VirtualSystemCollection group = client.getCollection(vmGroupKey);
            return new HypervVirtualMachineGroup(this, group);
        }
        catch (Exception e)
        {
            throw new HypervisorException(server, e.getMessage(), e);
        }

    }

    /**
     * Builds a fresh wrapper for every collection the client reports; an empty client list gives
     * an empty result.
     */
    @Override
    public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups()
    {
        try
        {
            List<Msvm_VirtualSystemCollection> collections = client.getCollections();
            List<HypervisorVirtualMachineGroup> groups = new ArrayList<>();
            for (Msvm_VirtualSystemCollection collection : collections)
            {
                groups.add(new HypervVirtualMachineGroup(this, collection));
            }
            return groups;
        }
        catch (Exception e)
        {
            throw new HypervisorException(server, e.getMessage(), e);
        }
    }

    /**
     * Initiator ports are loaded once and cached by NodeAddress; later calls reuse the cache. The
     * returned list is rebuilt on each call and keeps only ports with ConnectionType 1 (FC) or 2
     * (iSCSI); ports of any other type stay in the cache but are never returned.
     */
    public Collection<HypervisorInitiator> getInitiators()
    {
        synchronized (this)
        {
            Collection<MSFT_InitiatorPort> initiators;
            if (initiatorPorts == null)
            {
                HyperVClient client = getClient();
                try
                {
                    initiators = client.getInitiators(null);
                    // If the client returns null, the cache stays null and the next call queries
                    // again.
                    if (initiators != null)
                    {
                        initiatorPorts = new HashMap<>();
                        for (MSFT_InitiatorPort initiator : initiators)
                        {
                            initiatorPorts.put(initiator.NodeAddress, initiator);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failed first load leaves the cache null, so the next call retries.
                    throw new HypervisorInitiatorGetException(server, e.getMessage(), e);
                }
            }
            else
            {
                initiators = initiatorPorts.values();
            }

            List<HypervisorInitiator> initiatorList = new ArrayList<>();
            for (MSFT_InitiatorPort initiator : initiators)
            {
                HypervisorInitiator.Type type;
                if (initiator.ConnectionType == 1)
                {
                    type = HypervisorInitiator.Type.FC;
                }
                else if (initiator.ConnectionType == 2)
                {
                    type = HypervisorInitiator.Type.ISCSI;
                }
                else
                {
                    continue;
                }

                HypervisorInitiator commonInitiator = new HypervisorInitiator(initiator.NodeAddress, type);
                initiatorList.add(commonInitiator);
            }

            return initiatorList;
        }
    }

    /**
     * Loads portal addresses on first use or when force is set. The set is replaced before the
     * query runs. Client errors become HypervisorInitiatorGetException.
     */
    private Set<String> getIScsiPortals(boolean force)
    {
        HyperVClient client = getClient();
        synchronized (this)
        {
            if (this.iScsiPortals == null || force)
            {
                this.iScsiPortals = new HashSet<>();
                try
                {
                    List<MSFT_iSCSITargetPortal> portals = client.getISCSTargetPortals();
                    for (MSFT_iSCSITargetPortal portal : portals)
                    {
                        this.iScsiPortals.add(portal.TargetPortalAddress);
                    }
                }
                catch (Exception e)
                {
                    throw new HypervisorInitiatorGetException(server, e.getMessage(), e);
                }
            }
            return this.iScsiPortals;
        }
    }

    /**
     * Same pattern as the portals, for targets keyed by NodeAddress; a later target with the same
     * address replaces an earlier one.
     */
    private Map<String, MSFT_iSCSITarget> getIScsiTargets(boolean force)
    {
        HyperVClient client = getClient();
        synchronized (this)
        {
            if (this.iScsiTargets == null || force)
            {
                this.iScsiTargets = new HashMap<>();
                try
                {
                    List<MSFT_iSCSITarget> targets = client.getISCSTargets();
                    for (MSFT_iSCSITarget target : targets)
                    {
                        this.iScsiTargets.put(target.NodeAddress, target);
                    }
                }
                catch (Exception e)
                {
                    throw new HypervisorInitiatorGetException(server, e.getMessage(), e);
                }
            }
            return this.iScsiTargets;
        }
    }

    /**
     * Same pattern for sessions keyed by TargetNodeAddress; when a target has several sessions,
     * the last one listed wins.
     */
    private Map<String, MSFT_iSCSISession> getIScsiSessions(boolean force)
    {
        HyperVClient client = getClient();
        synchronized (this)
        {
            if (this.iScsiSessions == null || force)
            {
                this.iScsiSessions = new HashMap<>();
                try
                {
                    List<MSFT_iSCSISession> sesses = client.getISCSISessions();
                    for (MSFT_iSCSISession sess : sesses)
                    {
                        this.iScsiSessions.put(sess.TargetNodeAddress, sess);
                    }
                }
                catch (Exception e)
                {
                    throw new HypervisorInitiatorGetException(server, e.getMessage(), e);
                }
            }
            return this.iScsiSessions;
        }
    }

    /**
     * For each portal address, in order: register the portal if the cache lacks it, ask the client
     * to refresh targets, then connect every not-yet-connected target behind that portal, retrying
     * the whole list-and-connect step. Any failure that escapes, including an exhausted retry or
     * an interrupted sleep, becomes HypervisorIscsiTargetAddException, and the remaining addresses
     * are not processed.
     */
    public void addDynamicIscsiTarget(String initiator, Collection<String> targetAddresses)
    {
        HyperVClient client = getClient();
        try
        {
            Set<String> curPortals = getIScsiPortals(false);
            for (String targetAddress : targetAddresses)
            {
                if (!curPortals.contains(targetAddress))
                {
                    // Loads the port cache if needed so the initiator address can be mapped to the
                    // port's InstanceName; an unknown address adds the portal with a null port
                    // name.
                    if (initiatorPorts == null)
                        getInitiators();
                    MSFT_InitiatorPort port = initiatorPorts.get(initiator);
                    String portName = null;
                    if (port != null)
                        portName = port.InstanceName;

                    MSFT_iSCSITargetPortal added = client.addISCSTargetPortal(portName, targetAddress);
                    if (added != null && added.TargetPortalAddress != null)
                    {
                        synchronized (this)
                        {
                            this.iScsiPortals.add(added.TargetPortalAddress);
                        }
                    }
                }
                try
                {
                    // After a successful refresh, targets and sessions are dropped from the cache
                    // so later reads include targets found through the new portal. A refresh
                    // failure is only logged, and the caches are kept.
                    client.refreshISCSITargets();
                    synchronized (this)
                    {
                        this.iScsiSessions = null;
                        this.iScsiTargets = null;
                    }
                }
                catch (Exception e)
                {
                    logger.info("Get exception when refreshing iscsi target list. ", e.getLocalizedMessage());
                }

                // Retry budget: retry is checked before it is incremented. Failures with retry 0
                // to 60 each sleep 10 s, and the 62nd consecutive failure is rethrown, about ten
                // minutes in all. A pass that finds no targets counts as success.
                int retry = 0;
                while (true)
                {
                    try
                    {
                        List<MSFT_iSCSITarget> targets = client.getISCSTargets(targetAddress);
                        for (MSFT_iSCSITarget target : targets)
                        {
                            try
                            {
                                if (!target.IsConnected)
                                {
                                    client.connectToISCSITarget(target.NodeAddress);
                                }
                            }
                            catch (Exception ex)
                            {
                                logger.info("Failed to connect to target ({}). NodeAdress ({})", targetAddress, target.NodeAddress);
                                logger.info("error", ex);
                                // Rethrowing hands the failure to the retry handler below, so one
                                // bad target repeats the whole attempt for this portal.
                                throw ex;
                            }
                        }
                        break;
                    }
                    catch (Exception e)
                    {
                        if (retry > 60)
                            throw e;
                        retry++;
                        Thread.sleep(10000);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new HypervisorIscsiTargetAddException(server, e.getMessage(), e);
        }
    }

    /**
     * Unlike the dynamic variant, the initiator value goes to the client unchanged when adding the
     * portal. Only the named IQN is connected, and only when the target cache lacks it or shows it
     * disconnected.
     */
    public void addStaticIscsiTarget(String initiator, String targetAddress,
            String targetIqn)
    {
        HyperVClient client = getClient();

        try
        {
            Set<String> portals = getIScsiPortals(false);
            if (!portals.contains(targetAddress))
            {
                MSFT_iSCSITargetPortal added = client.addISCSTargetPortal(initiator, targetAddress);
                if (added != null && added.TargetPortalAddress != null)
                {
                    synchronized (this)
                    {
                        this.iScsiPortals.add(added.TargetPortalAddress);
                    }
                }
            }

            MSFT_iSCSITarget target = getIScsiTargets(false).get(targetIqn);
            if (target == null || !target.IsConnected)
            {
                MSFT_iSCSISession connected = client.connectToISCSITarget(targetIqn);
                // A session with an address means the connect took effect. Dropping the target
                // cache makes its IsConnected flag be reread, and the session cache gains the new
                // session when it is loaded.
                if (connected != null && connected.TargetNodeAddress != null)
                {
                    synchronized (this)
                    {
                        // The caches may not be loaded yet
                        iScsiTargets = null;
                        if (iScsiSessions != null)
                            iScsiSessions.put(connected.TargetNodeAddress, connected);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new HypervisorIscsiTargetAddException(server, e.getMessage(), e);
        }

    }

    /**
     * Disconnects only when the cached target is connected, a session for it exists in a freshly
     * reloaded session map, and that session exposes no disks (a null or empty list). Otherwise
     * the connection is left in place. Client failures become
     * HypervisorIscsiTargetRemoveException.
     */
    public void removeStaticIscsiTarget(String initiator, String targetAddress, String targetIqn)
    {
        HyperVClient client = getClient();
        try
        {
            MSFT_iSCSITarget target = getIScsiTargets(false).get(targetIqn);
            if (target != null && target.IsConnected)
            {
                MSFT_iSCSISession sess = getIScsiSessions(true).get(targetIqn);
                if (sess != null)
                {
                    List<MSFT_Disk> disks = client.getISCSIDisks(sess.SessionIdentifier);
                    if (disks == null || disks.isEmpty())
                    {
                        client.disconnectISCSITarget(sess.SessionIdentifier);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new HypervisorIscsiTargetRemoveException(server, e.getMessage(), e);
        }
    }

    /**
     * Both lists are built together by getScsiDisks and cleared together by rescanStorage or a
     * failed load. diskList holds every disk paired with a drive record; hostDiskList holds the
     * non-clustered subset.
     */
    private List<HypervisorScsiDisk> diskList;
    private List<HypervisorScsiDisk> hostDiskList;

    /**
     * Joins storage disks to Win32 drives by matching the disk Number to the drive Index, because
     * each HypervScsiDisk is built from both records. Disks with no Number or no matching drive
     * are left out of both lists.
     */
    public Collection<HypervisorScsiDisk> getScsiDisks()
    {
        synchronized (this)
        {
            if (diskList == null)
            {
                diskList = new ArrayList<>();
                hostDiskList = new ArrayList<>();
                try
                {
                    List<MSFT_Disk> disks = getClient().getDisks();

                    List<Win32_DiskDrive> driveList = getClient().getDiskDrives();
                    Map<Long, Win32_DiskDrive> driveMap = new HashMap<>();
                    for (Win32_DiskDrive drive : driveList)
                    {
                        driveMap.put(drive.Index.longValue(), drive);
                    }

                    for (MSFT_Disk disk : disks)
                    {
                        if (disk.Number != null)
                        {
                            Win32_DiskDrive drive = driveMap.get(disk.Number);
                            if (drive != null)
                            {
                                HypervScsiDisk hypervScsiDisk = new HypervScsiDisk(this, disk, drive);
                                diskList.add(hypervScsiDisk);
                                if (!disk.IsClustered) {
                                    hostDiskList.add(hypervScsiDisk);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Resetting both lists to null makes the next call retry instead of returning
                    // a partial list.
                    diskList = null;
                    hostDiskList = null;
                    throw new HypervisorDiskGetException(getServer(), e.getMessage(), e);
                }
            }
            return diskList;
        }
    }

    /**
     * Triggers the shared load first, which fills hostDiskList as a side effect.
     */
    public List<HypervisorScsiDisk> getHostDiskList() {
        getScsiDisks();
        return hostDiskList;
    }

    /**
     * Asks the host to rediscover storage, then drops the disk and volume caches even if discovery
     * failed, so the next reads refetch. The VM, network and iSCSI caches are left as they are.
     */
    public void rescanStorage()
    {
        HyperVClient client = getClient();
        try
        {
            client.storageDiscover(3);
        }
        catch (Exception e)
        {
          logger.warn("Rescaning storage failed. Message({})",e.getMessage());
        }

        synchronized (this)
        {
            diskList = null;
            hostDiskList = null;
            volumes = null;
        }
    }

    public void rescanFileSystems()
    {
    }

    public void refreshStorage()
    {
    }

    /**
     * Handles the requests in order and adds exactly one result per request: the disk with its
     * volume, or an error message. One failed request does not stop the rest. A disk is prepared
     * at most once per call. hvDisks holds disks already prepared or known as cluster disks,
     * failedHvDisks holds disks whose preparation failed, and later requests for either skip that
     * step.
     */
    public Collection<HypervisorMountVolumeResult> mountVolumes(Collection<HypervisorMountVolumeRequest> mountRequests)
    {
        HyperVClient client = getClient();

        try
        {
            List<HypervisorMountVolumeResult> results = new ArrayList<>();
            Map<String, HypervScsiDisk> hvDisks = new HashMap<>();
            Map<String, HypervScsiDisk> failedHvDisks = new HashMap<>();
            for(HypervisorMountVolumeRequest mountRequest : mountRequests) {
                HypervScsiDisk hvDisk;
                // A disk that already failed in this call gets an error result at once, with no
                // second attempt.
                hvDisk = failedHvDisks.get(mountRequest.getScsiDiskKey());
                if (hvDisk != null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.COULD_NOT_MOUNT_DISK_SCSI_DISK_KEY_FAILED_PREVIOUSLY.toString(),  mountRequest.getScsiDiskKey());
                    results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, "Could not mount disk"));
                    continue;
                }
                hvDisk = hvDisks.get(mountRequest.getScsiDiskKey());
                if (hvDisk == null) {
                    try {
                        // A lookup exception is logged and treated like a missing disk.
                        hvDisk = getScsiDisk(mountRequest.getScsiDiskKey());
                    }
                    catch(Exception e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_TRYING_GET_DISK_SCSI_DISK_KEY.toString(), mountRequest.getScsiDiskKey(), e);
                    }
                    if(hvDisk == null) {
                        results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), null, "Could find disk: " + mountRequest.getScsiDiskKey()));
                        continue;
                    }

                    try {
                        // On a cluster node the cluster disk is looked up by the disk's Signature
                        // when PartitionStyle is 1 and by its Guid when it is 2. Any other style
                        // throws, and the disk is recorded as failed.
                        if(cluster != null) {
                            MSFT_Disk nativeDisk = (MSFT_Disk)hvDisk.getNativeObject();
                            String id;
                            switch(nativeDisk.PartitionStyle) {
                                case 1:
                                    id = nativeDisk.Signature.toString();
                                    break;
                                case 2:
                                    id = nativeDisk.Guid;
                                    break;
                                default:
                                    logger.info("Unsupported partition style: {}", nativeDisk.PartitionStyle);
                                    throw new Exception("Unsupported partition style.");
                            }

                            MSCluster_Disk cdisk = null;
                            try {
                                // Lookup errors are ignored, so the disk is treated as not being a
                                // cluster disk.
                                cdisk = client.getClusterDisk(id);
                            } catch (Exception e1) {
                                // ignore
                            }

                            // The disk is already a cluster disk; it is recorded in hvDisks, is
                            // not mounted or added again, and its volume is then looked up below.
                            if(cdisk != null) {
                                hvDisks.put(hvDisk.getKey(), hvDisk);
                            }

                            MSCluster_AvailableDisk aDisk = null;
                            try {
								// Errors here are ignored as well; a disk the cluster cannot take
								// leaves aDisk null.
								aDisk = client.getClusterAvailableDisk(id);
							} catch (Exception e) {
								// ignore
							}

                            // A disk still available to the cluster is prepared, its volumes are
                            // renamed to the generated resource name, and it is added to the
                            // cluster. The volume the cluster returns becomes the result, so the
                            // partition lookup below is skipped.
                            if(aDisk != null) {
                            	mountDisk(client, hvDisk);

                                hvDisks.put(hvDisk.getKey(), hvDisk);
                                String clusterResourceName = getClusterResourceName();
                                logger.info("Renamed the cluster resource name to " + clusterResourceName);
                                relabelIARestoreVolume(hvDisk, clusterResourceName);
                                HypervisorVolume hvVol = cluster.addDiskToCluster(client, id, aDisk, clusterResourceName);
                                results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, hvVol));
                                continue;
                            }
                        }

                        // Disks already in hvDisks, including cluster disks recorded above, skip
                        // preparation; others are prepared and recorded, so later requests for the
                        // same disk go straight to the volume lookup.
                        if (!hvDisks.containsKey(hvDisk.getKey())) {
                            mountDisk(client, hvDisk);
                            hvDisks.put(hvDisk.getKey(), hvDisk);
                        }
                    }
                    catch(Exception e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_TRYING_MOUNT_DISK_SCSI_DISK_KEY.toString(), mountRequest.getScsiDiskKey(), e);
                        // Recording the disk as failed makes later requests for it fail fast.
                        failedHvDisks.put(hvDisk.getKey(), hvDisk);
                        results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, "Could not mount disk"));
                        continue;
                    }
                }

                VolumePartition volPart = null;
                try {
                    // The old mount id is parsed as the partition number to look for; when it is
                    // null, the only volume's first partition is taken (see findVolume).
                    volPart = findVolumeWithRetry(client, hvDisk, mountRequest.getOldVolumeMountId());
                }
                catch(Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_TRYING_FIND_VOLUME_PARTITION_DISK_SCSI_DISK_KEY.toString(), mountRequest.getOldVolumeMountId(), mountRequest.getScsiDiskKey(), e);
                }

                if (volPart == null) {
                    results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, "Could not find volume on partition (" + mountRequest.getOldVolumeMountId() + ")"));
                    continue;
                }

                HypervisorVolume hvVol = null;
                try {
                    // Brings the partition online and adds its folder access path; a failure here
                    // fails only this request.
                    hvVol = mountVolume(client, volPart);
                }
                catch(Exception e) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.EXCEPTION_TRYING_MOUNT_VOLUME_PARTITION_DISK_SCSI_DISK_KEY.toString(), mountRequest.getOldVolumeMountId(), mountRequest.getScsiDiskKey(), e);
                    results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, "Could not mount volume"));
                    continue;
                }

                results.add(new HypervisorMountVolumeResult(mountRequest.getObject(), hvDisk, hvVol));
            }
            return results;
        }
        catch (Exception e)
        {
        	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COULD_NOT_MOUNT_VOLUMES.toString());
            throw new HypervisorVolumeMountException(server, e.getMessage(), e);
        }
    }

    /**
     * Builds "sppr_", then the vsnap unique id, then "_vsnap", and cuts the result to 32
     * characters. For example, a 30-character id gives 41 characters, so the name keeps "sppr_"
     * and the first 27 id characters, and the "_vsnap" suffix is lost.
     */
    private String getClusterResourceName() {
        StringBuilder sb = new StringBuilder();
        sb.append("sppr_");
        String targetHypervisorVolumeNameUniqueId =
              	   ProtectionServiceProviderUtils.
                     getVadpTargetDatatstoreNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf("vsnap"));
        sb.append(targetHypervisorVolumeNameUniqueId);
        sb.append("_");
        sb.append("vsnap");

        String s = sb.toString();
        return s.substring(0, Math.min(s.length(), 32));
    }

    /**
     * Renames every volume on the disk to the given name. Failures are printed and swallowed so
     * mounting continues.
     */
    private void relabelIARestoreVolume(HypervScsiDisk hvDisk, String newName) {
        try {
            MSFT_Disk nativeDisk = (MSFT_Disk)hvDisk.getNativeObject();
            List<MSFT_Volume> vols = client.getVolumes(nativeDisk.ObjectId);
            for (MSFT_Volume vol : vols) {
                client.renameVolume(vol.ObjectId, newName);
                logger.info("Renamed the volume name to " + newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears read-only first, then re-reads the disk by UniqueId so the offline check sees the
     * state after that change. Only non-clustered offline disks are brought online here; clustered
     * disks are left as they are.
     */
    private void mountDisk(HyperVClient client, HypervScsiDisk hvDisk) throws Exception
    {
        MSFT_Disk nativeDisk = (MSFT_Disk)hvDisk.getNativeObject();
        logger.info("The disk {} operational status {}", nativeDisk.UniqueId, nativeDisk.OperationalStatus);
        logger.info("The disk {} health status {}", nativeDisk.UniqueId, nativeDisk.HealthStatus);
        if (nativeDisk.IsReadOnly) {
            client.clearDiskReadOnly(nativeDisk.ObjectId);
            logger.info("The disk {} readonly flag has been reset", nativeDisk.UniqueId);
        }

        // Get disk again
        nativeDisk = client.getDiskByUniqueId(nativeDisk.UniqueId);
        logger.info("The disk {} offline flag is set to {}", nativeDisk.UniqueId, nativeDisk.IsOffline);
        if (nativeDisk.IsOffline
                && !nativeDisk.IsClustered) {
            logger.info("The disk {} offline reason {}", nativeDisk.UniqueId, nativeDisk.OfflineReason);
            client.onlineDisk(nativeDisk.ObjectId);
            logger.info("The disk {} has been brought online", nativeDisk.UniqueId);
        }
    }

    /**
     * Tries findVolume up to FIND_VOLUME_RETRY (3) times and sleeps FIND_VOLUME_SLEEP (10 s) after
     * each miss, the last one included, so a full miss takes about 30 s. If any attempt threw, the
     * last exception is rethrown even when later attempts found nothing; otherwise null is
     * returned. An interrupt restores the flag and stops early.
     */
    private VolumePartition findVolumeWithRetry(HyperVClient client, HypervScsiDisk hvDisk, String partitionNum) throws Exception
    {
        Exception ex = null;
        logger.info("Find volume on disk {}, partition number {}", hvDisk.getUniqueId(), partitionNum == null? "any" : partitionNum);
        for (int i = 0; i < FIND_VOLUME_RETRY; ++i) {
            if (i > 0)
                logger.info("Retry count: ", i);
            try {
                VolumePartition volPart = findVolume(client, hvDisk, partitionNum);
                if (volPart != null)
                    return volPart;
            } catch (Exception e) {
                ex = e;
            }

            try {
                Thread.sleep(FIND_VOLUME_SLEEP);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if (ex != null)
            throw ex;

        return null;
    }

    /**
     * Walks the disk's volumes and skips those without partitions. If the disk has exactly one
     * volume and no partition number is given, that volume's first partition is used. Otherwise
     * the partition numbered partitionNum is used. With several volumes and a null partitionNum
     * nothing matches, since null cannot be parsed.
     */
    private VolumePartition findVolume(HyperVClient client, HypervScsiDisk hvDisk, String partitionNum) throws Exception
    {
        MSFT_Disk nativeDisk = (MSFT_Disk)hvDisk.getNativeObject();
        List<MSFT_Volume> vols = client.getVolumes(nativeDisk.ObjectId);
        int volCnt = vols.size();
        for (MSFT_Volume vol : vols) {
            List<MSFT_Partition> partitions = client.getPartitionsByVolume(vol.ObjectId);
            if (partitions == null || partitions.isEmpty()) {
                logger.info("No partition found for volume {}", vol.Path);
            } else if (volCnt == 1 && partitionNum == null) {
                return new VolumePartition(vol, partitions.get(0));
            } else {
                MSFT_Partition partition = getPartitionForMountId(partitions, partitionNum);
                if (partition != null)
                return new VolumePartition(vol, partition);
            }
        }
        return null;
    }

    /**
     * Parses the mount id as a Long, and null or non-numeric text returns null. For example, "2"
     * matches the partition whose PartitionNumber equals 2; partitions with a null number never
     * match.
     */
    public static MSFT_Partition getPartitionForMountId(List<MSFT_Partition> partitions, String mountId)
    {
        Long partNumber;

        try {
            partNumber = Long.valueOf(mountId);
        } catch (Exception e) {
            return null;
        }

        for (MSFT_Partition partition : partitions) {
            if (partition.PartitionNumber != null
                    && partition.PartitionNumber.equals(partNumber))
                return partition;
        }

        return null;
    }

    /**
     * Brings the partition online if needed and gives the volume a folder access path named after
     * its stripped id. It then re-reads the volume by UniqueId, so the wrapper is built from the
     * state after mounting.
     */
    private HypervVolume mountVolume(HyperVClient client, VolumePartition volPart) throws Exception
    {
        logger.info("The partition {} offline flag is set to {}", volPart.getPartition().UniqueId, volPart.getPartition().IsOffline);
        if (volPart.getPartition().IsOffline) {
            client.onlinePartition(volPart.getPartition().ObjectId);
            logger.info("The partition {} has been brought online", volPart.getPartition().UniqueId);
        }
        String volumeKey = HypervUtil.stripVolumeId(volPart.getVolume().Path);
        mountVolumeToFolder(volumeKey);

        HypervVolume hvVolume = new HypervVolume(this, client.getVolume(volPart.getVolume().UniqueId));
        return hvVolume;
    }

    /**
     * Pairs a volume with the partition chosen for it, passed from findVolume to mountVolume; both
     * fields are final.
     */
    public static class VolumePartition {
        private final MSFT_Volume vol;
        private final MSFT_Partition part;

        public VolumePartition(MSFT_Volume vol, MSFT_Partition part)
        {
            this.vol = vol;
            this.part = part;
        }

        public MSFT_Volume getVolume()
        {
            return vol;
        }

        public MSFT_Partition getPartition()
        {
            return part;
        }
    }

    /**
     * Picks the cached or fresh volume listing according to the server's cached mode.
     */
    public Collection<HypervisorVolume> getVolumes()
    {
        if (getServer().isCachedMode())
            return getVolumes(true);
        else
            return getVolumes(false);
    }

    /**
     * A cluster node passes the cluster's volume list, which lets CSVFS volumes through; a
     * standalone host passes null. The result is cached under the instance lock.
     */
    public Collection<HypervisorVolume> getVolumes(boolean useCache)
    {
        synchronized (this) {
            if (volumes == null || !useCache) {
                if(cluster != null) {
                    Collection<HypervisorVolume> clusterVols = cluster.getVolumes();
                    volumes = getVolumes(clusterVols);
                }
                else {
                    volumes = getVolumes(null);
                }
            }

            return volumes;
        }
    }

    /**
     * Only whether clusterVols is null matters here; its elements are never added. Volumes without
     * a file system are always skipped, and CSVFS volumes are kept only when clusterVols is
     * non-null.
     */
    public Collection<HypervisorVolume> getVolumes(Collection<HypervisorVolume> clusterVols)
    {
        List<HypervisorVolume> vols = new ArrayList<>();
        try
        {
            List<MSFT_Volume> volumes = getClient().getVolumes(true);
            for(MSFT_Volume volume : volumes) {
                if (volume.FileSystem == null || volume.FileSystem.isEmpty())
                    continue;

                // CSVFS volumes are only taken when cluster volumes are given
                if (volume.FileSystem.equals(HypervisorVolumeType.CSVFS.toString())
                        && clusterVols == null)
                    continue;

                HypervVolume vol = new HypervVolume(this, volume);
                vols.add(vol);
            }
        }
        catch (Exception e) {
            // Errors are logged and rethrown, so no partial list is returned.
            logger.info("Get volume of host {} failed. {}", getName(), e.getMessage());
            throw new HypervisorVolumeGetException(server, e.getMessage(), e);
        }
        return vols;
    }

    /**
     * Resolution order: first the cluster's volumes; then an SMB share when the Base64-decoded key
     * starts with two backslashes; otherwise a local volume by id. The not-found exception is
     * thrown outside the try, so it is not rewrapped, while lookup failures become
     * HypervisorVolumeGetException.
     */
    @Override
    public HypervisorVolume getVolume(String volumeKey)
    {
        try
        {
            if (cluster != null) {
                HypervisorVolume vol = cluster.getVolume(volumeKey);
                if (vol != null)
                    return vol;
            }

            String sharePath = new String(Base64.decodeBase64(volumeKey));
            if (sharePath.startsWith("\\\\")) {
                return server.getSmbVolume(sharePath);
            }

            volumeKey = HypervUtil.getVolumeId(volumeKey);
            MSFT_Volume volume = getClient().getVolume(volumeKey);
            if (volume != null)
                return new HypervVolume(this, volume);
        }
        catch (Exception e)
        {
            throw new HypervisorVolumeGetException(server, e.getMessage(), e);
        }
        throw new HypervisorObjectNotFoundException(server, volumeKey, null);
   }

    /**
     * Finds the disk by serial, using the extended lookup when extra options are present, and
     * brings it online. It refuses a disk whose PartitionStyle is not 0, then initializes it,
     * re-reads it and creates one volume on it. The block size defaults to 65536. Any failure,
     * including the refusal, becomes HypervisorVolumeCreateException.
     */
    public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize, Map<String, String> xOpts)
    {
        logger.info("Creating volume \"{}\" on disk({})", name, diskKey);
        HyperVClient client = getClient();
        MSFT_Disk hvdisk;
        try
        {
            hvdisk = xOpts != null && !xOpts.isEmpty() ? getClient().getDiskBySerialEx(diskKey, xOpts) : getClient().getDiskBySerial(diskKey);
            // If the disk is offline, let's bring it online
            if (hvdisk.IsOffline)
            {
                client.onlineDisk(hvdisk.ObjectId);
            }
            if (hvdisk.PartitionStyle != 0)
            {
                logger.warn("Disk is already initialized. Id:{}, Serial:{}", hvdisk.UniqueId, hvdisk.SerialNumber);
                throw new Exception("Disk is already initialized");
            }
            client.initializeDisk(hvdisk.ObjectId);

            if (blockSize == null) {
                blockSize = 65536;
            }
            // get disk again
            hvdisk = client.getDiskByUniqueId(hvdisk.UniqueId);
            MSFT_Volume volume = null;

            volume = client.createVolume(hvdisk.ObjectId, name, blockSize);
            return new HypervVolume(this, volume);
        }
        catch (Exception e)
        {
            Throwable cause = e.getCause();
            logger.info("Create volume failed. Error: {}. Cause: {}", e.getMessage(), (cause == null) ? "" : cause.getMessage());
            throw new HypervisorVolumeCreateException(server, e.getMessage(), e);
        }
    }

    /**
     * Same as the four-argument form with no extra disk lookup options.
     */
    public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize)
    {
        return createVolume(diskKey, name, blockSize, null);
    }

    /**
     * Always throws HypervisorVolumeMountException, whatever the type and path.
     */
    public HypervisorVolume mountVolume(HypervisorVolumeType volumeType,
            String path, String name)
    {
        throw new HypervisorVolumeMountException(server, "Type not supported", null);
    }

    /**
     * Builds wrappers for all virtual switches on the first call and reuses them afterwards; a
     * failed load clears the list so the next call retries.
     */
    @Override
    public Collection<HypervisorNetwork> getNetworks()
    {
        HyperVClient client = getClient();

        synchronized (this)
        {
            if (netList == null)
            {
                netList = new ArrayList<HypervisorNetwork>();
                try
                {
                    List<MSVM_VirtualEthernetSwitch> switches = client.getVirtualEthernetSwitches();
                    for(MSVM_VirtualEthernetSwitch ethernetSwitch : switches)
                    {
                        netList.add(new HypervNetwork(this, ethernetSwitch));
                    }
                }
                catch (Exception e)
                {
                    netList = null;
                    throw new HypervisorNetworkGetException(server, e.getMessage(), e);
                }
            }
            return netList;
        }
    }

    /**
     * Not cached: looks up one switch by id on every call, and client errors become
     * HypervisorNetworkGetException.
     */
    public HypervisorNetwork getNetwork(String networkId)
    {
        HyperVClient client = getClient();
        try
        {
            MSVM_VirtualEthernetSwitch ethernetSwitch = client.getVirtualEthernetSwitch(networkId);
            return new HypervNetwork(this, ethernetSwitch);
        }
        catch (Exception e)
        {
            throw new HypervisorNetworkGetException(server, e.getMessage(), e);
        }

    }

    /**
     * Always returns null without contacting the host.
     */
    public HypervisorVolume mountVolume(String address, String path,
            String type, String name)
    {
        return null;
    }

    /**
     * A key that decodes to two bytes, such as "Z:", is taken as a mapped drive letter: "net use
     * /delete" is run for it and waited on, with errors ignored. Keys already removed from the
     * cluster are skipped. A cluster volume only has its cluster disk resource deleted. An
     * orphaned resource is deleted and then, like a standalone volume, has its access paths
     * removed and its disks taken offline.
     */
    public void removeVolume(String volumeKey)
    {
        // First try to check if it is a drive letter
        byte driveBytes[] = Base64.decodeBase64(volumeKey);
        if (driveBytes.length == 2) {
            try {
                String procId = client.execCmd("net use /delete " + new String(driveBytes));
                client.waitProcess(procId);
            } catch (Exception e) {
                // ignore drive letter delete error
            }
            return;
        }

        // The cluster's removed-keys list makes a repeated removal of the same key a no-op.
        if(cluster != null && cluster.getRemoved_volumes().contains(volumeKey)) {
            return;
        }

        HypervisorVolume volume = getVolume(volumeKey);

        // If this is a cluster volume, first delete the cluster disk resource
        if(cluster != null) {
            if(volume instanceof HypervClusterVolume) {
                try {
                    MSCluster_Resource res = ((HypervClusterVolume)volume).getClusterResouce();
                    client.deleteClusterDiskResource(cluster.getName(),
                            res.IsClusterSharedVolume,
                            res.Name);
                    cluster.getRemoved_volumes().add(volumeKey);
                    // Returning here leaves the access paths and disks of a cluster volume
                    // untouched.
                    return;
                }
                catch (Exception e) {
                    logger.info("Could not remove volume {} from cluster {}", volume.getName(), cluster.getName());
                    throw new HypervisorVolumeRemoveException(server, e.getLocalizedMessage(), e);
                }
            }
            else if(volume instanceof OrphanedVolume) {
                try {
                    MSCluster_Resource res = (MSCluster_Resource)volume.getNativeObject();
                    client.deleteClusterDiskResource(cluster.getName(),
                                                     res.IsClusterSharedVolume,
                                                     res.Name);
                    // No return here, so an orphaned volume also goes through the access path and
                    // disk steps below.
                    cluster.getRemoved_volumes().add(volumeKey);
                }
                catch (Exception e) {
                    logger.info("Could not remove volume {} from cluster {}", volume.getName(), cluster.getName());
                    throw new HypervisorVolumeRemoveException(server, e.getLocalizedMessage(), e);
                }
            }
        }

        // Remove the access paths
        volume.removeMountpoints();

        // The disks are taken offline only after their access paths are gone, one by one in the
        // order the volume lists them.
        Collection<HypervisorScsiDisk> disks = volume.getDisks();
        for (HypervisorScsiDisk disk : disks)
        {
            // Bring the disk Offline
            disk.offline();
        }
    }

    public Collection<String> getRemoteNasServers()
    {
        return null;
    }

    public Collection<String> getIpAddresses()
    {
        return Collections.emptyList();
    }

    /**
     * Fetches the disk by UniqueId. Unlike getScsiDisks, no drive record is attached. Client
     * errors become HypervisorDiskGetException, and a missing disk becomes
     * HypervisorScsiDiskNotFoundException.
     */
    @Override
    public HypervScsiDisk getScsiDisk(String diskId)
    {
        MSFT_Disk disk = null;

        try
        {
            disk = getClient().getDiskByUniqueId(diskId);
        }
        catch (Exception e)
        {
            throw new HypervisorDiskGetException(getServer(), e.getMessage(), e);
        }

        if (disk == null)
            throw new HypervisorScsiDiskNotFoundException(getServer(), "Disk not found", null);

        return new HypervScsiDisk(this, disk, null);
    }

    public HypervisorResourcePool getDefaultResourcePool()
    {
        return null;
    }

    /**
     * Lists groups first, then VMs; the VM part follows the server's cached mode.
     */
    @Override
    public Collection<HypervisorObject> getVmContents()
    {
        List<HypervisorObject> contList = new ArrayList<>();
        contList.addAll(getVirtualMachineGroups());
        contList.addAll(getVirtualMachines());
        return contList;
    }

    @Override
    public Collection<HypervisorObject> getStorageContents()
    {
        List<HypervisorObject> contList = new ArrayList<>();
        // A null argument picks the collection overload, which bypasses the cache and, with no
        // cluster volumes given, leaves out CSVFS volumes.
        contList.addAll(getVolumes(null));
        return contList;
    }

    public boolean hasContents(ContentType type)
    {
        return true;
    }

    public boolean supportsVolume(String volumeVersion)
    {
        return true;
    }

    public String getVersion()
    {
        return null;
    }

    public HypervisorVirtualDatacenter getDatacenter()
    {
        return null;
    }

    /**
     * Returns null for a null diskPath; otherwise it returns the id in effect after the call. When
     * a new id is written, it is saved back through the client.
     */
    public String setVirtualDiskId(HypervisorVolume volume,
            String basePath, String diskPath, String newId)
    {
        if (diskPath == null)
            return null;

        try
        {
            String updatedPath;
            // Without a mount point, diskPath is used as given. Otherwise the first mount point
            // and diskPath are joined with no separator added; for example, "C:\mnt\v1\" and
            // "vm\d.vhdx" give "C:\mnt\v1\vm\d.vhdx".
            if (volume == null || volume.getMountPoints().isEmpty()) {
                updatedPath = diskPath;
            } else {
                updatedPath = volume.getMountPoints().iterator().next() + diskPath;
            }
            MSVM_VirtualHardDiskSettingData diskSetting = client.getVirtualHardDiskSettingData(updatedPath);

            // Do nothing for non-vhdx
            if (diskSetting.Format != 3)
                return diskSetting.VirtualDiskId;

            // If no new Id is given, generate one.
            if (newId == null)
                newId = UUID.randomUUID().toString().toUpperCase();

            diskSetting.VirtualDiskId = newId;
            client.setVirtualHardDiskSettingData(diskSetting);
            return newId;
        }
        catch (Exception e)
        {
            throw new HypervisorDiskChangeException(getServer(), e.getMessage(), e);
        }
    }

    public boolean supportsDelayedClusterRescan()
    {
        return false;
    }

    public boolean supportsClusterMount()
    {
        // Hyper-V has CSV
        return true;
    }

    /**
     * Root folder under which mountVolumeToFolder creates one subfolder per volume.
     */
    public static final String VOLUME_MOUNT_POINT_ROOT = "C:\\ProgramData\\SPP\\mounts";
    /**
     * Number of findVolume attempts and the pause between them in milliseconds.
     */
    public static final int FIND_VOLUME_RETRY = 3;
    public static final int FIND_VOLUME_SLEEP = 10000;

    /**
     * Creates the access folder if it is missing, retrying creation up to 6 times 10 s apart, then
     * adds it as an access path of the volume. For example, key "abc" gives
     * "C:\ProgramData\SPP\mounts\abc". If every creation attempt fails, the loop still ends and
     * addAccessPath is called. A null or empty key throws.
     */
    public String mountVolumeToFolder(String volumeKey) throws Exception {
        if (volumeKey != null && !volumeKey.isEmpty()) {
            String mountPath = VOLUME_MOUNT_POINT_ROOT + '\\' + volumeKey;
            int iRetryCount = 6;
            int iRetryInterval = 10000;
            for (int i = 0; i < iRetryCount; ++i) {
                // Do we have access point created for the volume?
                if (client.getDirectory(mountPath) == null) {
                    // If no, create access path
                    try {
                    client.createDirectory(mountPath);
                    }
                    catch (Exception e) {
                        logger.info(e.getLocalizedMessage());
                        Thread.sleep(iRetryInterval);
                        continue;
                    }
                }
                break;
            }
            // Now associate the path with the mounted volume disk
            logger.info("Mount volume {} to folder {}", volumeKey, mountPath);
            client.addAccessPath(HypervUtil.getVolumeId(volumeKey), mountPath, false);
            return mountPath;
        } else {
            throw new Exception("Failed to get volume key, cannot mount volume");
        }
    }

    /**
     * Wraps any mounting failure in HypervisorHostStorageException.
     */
    public String mountVolume(String volumeKey) {
        try {
            return mountVolumeToFolder(volumeKey);
        }
        catch (Exception e) {
            throw new HypervisorHostStorageException(getServer(), e.getMessage(), e);
        }
    }

    public boolean supportsVm(String vmVersion) {
        return true;
    }

    /**
     * Does nothing on a standalone host or for a null id, and ignores errors from the cluster.
     */
    public void checkAndRemoveInvalidClusterVolume(String resourceId) {
        if (cluster != null && resourceId != null) {
            try {
                cluster.checkAndRemoveInvalidVolume(resourceId);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Paths already ending in .vhd or .vhdx (any case) are returned as given. Any other path, such
     * as a .avhdx file, is resolved through its setting data and parent chain.
     */
    public String getVdiskBaseFileName(String diskPath) throws Exception
    {
        String ext = FilenameUtils.getExtension(diskPath).toLowerCase();
        if (!"vhdx".equals(ext) && !"vhd".equals(ext)) {
            MSVM_VirtualHardDiskSettingData ds = getClient().getVirtualHardDiskSettingData(diskPath);
            return getVdiskBaseFileName(ds);
        } else {
            return diskPath;
        }
    }

    /**
     * Follows ParentPath until it reaches a .vhd or .vhdx parent or the chain ends, and returns
     * that path. For example, a.avhdx → b.avhdx → base.vhdx returns base.vhdx. On a lookup error
     * it returns the Path of the last setting data read.
     */
    public String getVdiskBaseFileName(MSVM_VirtualHardDiskSettingData ds)
    {
        // Get name of the base vdisk
        if (ds == null)
            return null;

        String baseFileName = null;
        try {
            String path = ds.Path;
            while (ds.ParentPath != null && !ds.ParentPath.isEmpty()) {
                path = ds.ParentPath;
                String ext = FilenameUtils.getExtension(path).toLowerCase();
                if ("vhdx".equals(ext) || "vhd".equals(ext))
                    break;
                ds = client.getVirtualHardDiskSettingData(ds.ParentPath);
            }
            baseFileName = path;
            return baseFileName;
        } catch (Exception e) {
            baseFileName = ds.Path;
        }
        return baseFileName;
    }

    /**
     * Returns null when suffix is null. It walks the chain from the top and renames each .vhd or
     * .vhdx file to name_suffix.ext, then points the child's ParentPath at the new name. For
     * example, volRoot "C:\v\" with diskPath "vm\d.avhdx" whose parent is "C:\v\vm\d.vhdx" and
     * suffix "r1" renames only the parent, to "C:\v\vm\d_r1.vhdx". The file name stays
     * "vm\d.avhdx", and the base name becomes "vm\d_r1.vhdx".
     */
    public HypervisorVDiskPath addSuffixForVDiskFile(String volRoot, String diskPath, String suffix)
    {
        // Add suffix in all underlying disk files of diskPath
        HypervisorVDiskPath newDiskPath = new HypervisorVDiskPath();
        newDiskPath.setFileName(diskPath);
        if (suffix == null)
            return null;

        // only for vhdx or vhd
        try {
            MSVM_VirtualHardDiskSettingData child = null;
            String newBaseFile = null;
            String fullPath = volRoot + diskPath;
            int prefixlen = volRoot.length();
            do {
                int index = fullPath.lastIndexOf('.');
                String ext = fullPath.substring(index);
                MSVM_VirtualHardDiskSettingData ds = client.getVirtualHardDiskSettingData(fullPath);
                if (ext.toLowerCase().startsWith(".vhd")) {
                    String newFilePath = fullPath.substring(0, index) + '_' + suffix + ext;
                    client.renameFile(fullPath, newFilePath);
                    // Setting the new Path means that when this record becomes the child, the
                    // saved setting data carries the renamed path.
                    ds.Path = newFilePath;

                    // Changed file name from child to parent
                    if (child == null) {
                        // top level
                        newDiskPath.setFileName(newFilePath.substring(prefixlen));
                    } else {
                        child.ParentPath = newFilePath;
                        client.setVirtualHardDiskSettingData(child);
                    }

                    // The first renamed file, nearest the top of the chain, is taken as the base
                    // file name, relative to volRoot.
                    if (newBaseFile == null) {
                        newBaseFile = newFilePath;
                        newDiskPath.setBaseFileName(newFilePath.substring(prefixlen));
                    }
                }

                // Moves one level up the chain; the loop ends when a record has no parent path.
                fullPath = ds.ParentPath;
                child = ds;
            } while (fullPath != null && !fullPath.isEmpty());
        }
        catch (Exception e) {
            // Ignore
            logger.info("Failed renamed virtual disk file. If make it permanent, please check vm to make sure there are not virtual disks with same base name.");
        }
        // After an error, the result still carries the names changed before the failure.
        return newDiskPath;
    }

    /**
     * Always returns null; no host name is read from the native record.
     */
    public String getHostname() {
        return null;
    }

}

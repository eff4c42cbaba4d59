/*
 * Models a Hyper-V failover cluster reached through its management server, and exposes the
 * cluster's nodes, clustered VMs, volumes, disks and networks as hypervisor-neutral objects. Each
 * getter runs WMI queries through a HyperVClient and wraps the raw MSCluster/MSVM/MSFT records in
 * Hyperv* adapters. Hosts, volumes, disks and networks are built once and then cached in list/map
 * pairs under the instance lock; VMs are cached only in the server's cached mode. Most lookups
 * call getHosts() first because hostMap is filled only there. Volume creation initializes a raw
 * disk, creates a volume on the node that owns the available cluster disk, then adds it to the
 * cluster and waits until it is online; disk changes reset the matching caches.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_AvailableDisk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Cluster;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_ClusterDiskPartition;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Network;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Node;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorClusterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.nativetype.HypervSystemInfo;
import com.syncsort.dp.xsb.commons.LogUtil;

import intel.management.wsman.WsmanException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.joou.UInteger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class HypervCluster extends HypervPathObject implements HypervisorCluster {
    private static final Logger logger = LoggerFactory.getLogger(HypervCluster.class);
    private HypervManagementServer server;
    private MSCluster_Cluster cluster;
    private String dnsDomain;
    private List<HypervisorHost> hosts;
    /**
     * Keyed by lower-cased cluster node name, so getHost() and owner-node lookups match regardless
     * of case; it only holds nodes that could be connected to.
     */
    private Map<String, HypervHost> hostMap;
    private List<HypervisorVolume> volumes;
    /**
     * Valid volumes by volume key, filled together with volumes; invalidVolMap holds failed or
     * offline disk resources found in the same pass.
     */
    private Map<String, HypervClusterVolume> volMap;
    private List<HypervisorVolume> invalidVolumes;
    private Map<String, OrphanedVolume> invalidVolMap;
    private List<HypervisorScsiDisk> disks;
    /**
     * Keyed by the cluster disk UniqueId, which is what getDisk() expects.
     */
    private Map<String, HypervClusterDisk> diskMap;
    private List<HypervisorNetwork> networks;
    private Map<String, HypervClusterNetwork> netMap;
    /**
     * Package-private cache of backup-capable cluster VMs keyed by VM key; getVmMap() replaces it
     * wholesale instead of editing it.
     */
    Map<String, HypervClusterVM> vmMap;
    /**
     * Returned by reference from the getter, so callers change this live set; the setter swaps in
     * the caller's set.
     */
    private Set<String> removed_volumes = new HashSet<>();
    public static final String VENDOR_NAME = "vendor";

    public HypervCluster(HypervManagementServer server, MSCluster_Cluster cluster) {
        // The key is a name-based UUID of the lower-cased FQDN, so the same cluster always gets
        // the same key whatever the case of its FQDN.
        super(UUID.nameUUIDFromBytes(cluster.Fqdn.toLowerCase().getBytes()).toString(),cluster.Name);
        this.server = server;
        this.cluster = cluster;
        // The DNS domain is everything after the first dot, e.g. FQDN "c1.a.b" gives "a.b"; a FQDN
        // without a dot leaves dnsDomain null and getHosts() falls back to the server's domain.
        int index = cluster.Fqdn.indexOf('.');
        if(index >= 0){
                this.dnsDomain = cluster.Fqdn.substring(index+1);
        }
    }
    
    /**
     * Hyper-V clusters here have no datacenter level, so callers must accept null.
     */
    public HypervisorVirtualDatacenter getDatacenter() {
        return null;                
    }

    @Override
    HypervObject getParent() {
        return server;
    }
    
    public Object getNativeObject() {
        return cluster;
    }

    /**
     * getHosts() runs first because hostMap is built only there; the name is lower-cased to match
     * its keys.
     */
    public HypervHost getHost(String name) {
        getHosts();
        return hostMap.get(name.toLowerCase());
    }

    /**
     * Builds the host list once and caches it for the life of this object; nothing in this class
     * clears it, so nodes that failed to connect stay absent until a new HypervCluster is made.
     */
    public Collection<HypervisorHost> getHosts() {
        synchronized (this) {
            if (hosts != null) {
                return hosts;
            }
            HypervSystemInfo sysInfo = server.getSystemInfo();
            String sysName = sysInfo.getName();
            String domain;
            // Node names are short names, so a domain is appended to reach nodes other than the
            // management server: the cluster's own DNS domain if known, otherwise the server's.
            if(dnsDomain != null){
                domain = dnsDomain;
            }else{
                domain = sysInfo.getDomain();
            }
            List<MSCluster_Node> nodes;
            try {
                nodes = getClient().getClusterNodes();
            } catch (Exception e) {
                throw new HypervisorClusterGetException(this.server, e.getMessage(), e);
            }
            List<HypervisorHost> hostList = new ArrayList<>();
            this.hostMap = new HashMap<>();
            for (MSCluster_Node node : nodes) {
                try {
                    HyperVClient client;
                    // The node the server itself runs on reuses the server's existing client
                    // instead of opening a second connection.
                    if (node.Name.equalsIgnoreCase(sysName)) {
                        client = server.getClient();
                    } else {
                        String nodeHost = node.Name;
                        if (domain != null)
                            nodeHost += '.' + domain;
                        // The server's connection info is copied and only the host is replaced, so
                        // the same credentials are used for every node.
                        HypervisorConnectionInfo ci = new HypervisorConnectionInfo(server.getConnectionInfo());
                        ci.setHost(nodeHost);
                        client = HypervUtil.getClient(server, ci);
                    }
                    MSVM_ComputerSystem host = client.getHost();
                    HypervHost hypervHost = new HypervHost(this, host, client);
                    hostList.add(hypervHost);
                    hostMap.put(node.Name.toLowerCase(), hypervHost);
                } catch (HypervisorAuthException e) {
                    String message = LogUtil.getLogMessage(null, "AUTHENTICATION_FAILED_HYPERV_NODE", new Object[]{node.Name});
                    logger.info(message);
                } catch (Exception e) {
                    // WsmanException is unwrapped one more level so the log shows the underlying
                    // connection error, not the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null && cause instanceof WsmanException) {
                        cause = cause.getCause();
                    }
                    logger.info("Connect to node {} failed. Exception: {}", node.Name, cause == null ? e.toString() : cause.toString());
                }
            }            
            // Stored only after the loop, so the cached list is never seen half-built; the whole
            // body holds the lock anyway.
            hosts = hostList;
            return hostList;
        }
    }

    /**
     * Resolves a cluster VM resource to the host VM record; when that fails it returns an
     * OrphanedVM, so the result is never null.
     */
    private HypervisorVirtualMachine getClusterVM(MSCluster_Resource cvm) {
        MSVM_ComputerSystem vm = null;
        HypervHost host = null;
        this.getHosts();
        // When not online the owner node may not be running the VM, so every connected node is
        // asked by VmID and the first hit wins.
        if (!cvm.State.equals(UInteger.valueOf(2))) { // 2 = online
            // get host of cluster vm from all cluster nodes
            for (HypervisorHost chost : this.getHosts()) {
                try {
                    host = (HypervHost) chost;
                    vm = host.getClient().getVM(cvm.PrivateProperties.VmID);
                    if (vm != null) {
                        break;
                    }
                } catch (Exception e) {
                    // cluster vm is not found. continue..
                }
            }
        } else {
            // An online VM is looked up only on its owner node; if that node is missing from
            // hostMap, the exception lands in the catch below and the VM becomes orphaned.
            host = hostMap.get(cvm.OwnerNode.toLowerCase());
            try {
                vm = host.getClient().getVM(cvm.PrivateProperties.VmID);
            } catch (Exception e) {
                vm = null;
            }
        }
        if (vm != null) {
            return new HypervClusterVM(this, host, vm, cvm);
        }
        return new OrphanedVM(this, cvm);
    }
    
    /**
     * In cached mode this returns a copy of the cached map's values; otherwise it queries the
     * cluster each call and keeps only VMs that support backup.
     */
    public Collection<HypervisorVirtualMachine> getVMs() {
        if(server.isCachedMode()){
            return new ArrayList<>(getVmMap(true).values());
        }
        HyperVClient client = getClient();
        try {
            List<MSCluster_Resource> cvms = client.getClusterVMs();

            List<HypervisorVirtualMachine> vmList = new ArrayList<>();

            for (MSCluster_Resource cvm : cvms) {
                HypervisorVirtualMachine hcvm = getClusterVM(cvm);
                if (hcvm != null && hcvm.supportsBackup()) {
                    vmList.add(hcvm);
                }
            }
            return vmList;
        } catch (Exception e) {
            throw new HypervisorVMGetException(this.server, e.getMessage(), e);
        }
    }

    /**
     * The no-argument form always rebuilds the map from the cluster.
     */
    public Map<String, HypervClusterVM> getVmMap() {
        return getVmMap(false);
    }

    /**
     * The cached map is returned only when useCache is true, the server is in cached mode and a
     * map exists; any other call rebuilds and replaces vmMap.
     */
    public Map<String, HypervClusterVM> getVmMap(boolean useCache) {
        synchronized (this) {
            if (vmMap != null && useCache && server.isCachedMode()){
                return vmMap;
            }
            HyperVClient client = getClient();
            Map<String, HypervClusterVM> newVmMap = new HashMap<>();
            try {
                getHosts();
                List<MSCluster_Resource> cvms = client.getClusterVMs();
                for (MSCluster_Resource cvm : cvms) {
                    HypervisorVirtualMachine hcvm = getClusterVM(cvm);
                    if (hcvm != null && hcvm.supportsBackup()) {
                        newVmMap.put(hcvm.getKey(), (HypervClusterVM)hcvm);
                    }
                }
                // Assigned only after every resource is processed, so a failed query keeps the
                // previous map instead of a partial one.
                vmMap = newVmMap;
            } catch (Exception e) {
                throw new HypervisorVMGetException(this.server, e.getMessage(), e);
            }
            return vmMap;
        }
    }
    
    /**
     * In cached mode the key is used as given against the cached map; otherwise it goes through
     * HypervUtil.getVmKey and is compared case-insensitively with each resource's VmID.
     */
    public HypervisorVirtualMachine getVM(String vmKey) {
        if(server.isCachedMode()){
            return (HypervisorVirtualMachine)getVmMap(true).get(vmKey);
        }
        HyperVClient client = getClient();
        try {
            vmKey = HypervUtil.getVmKey(vmKey);
            List<MSCluster_Resource> cvms = client.getClusterVMs();
            for (MSCluster_Resource cvm : cvms) {
                // Cluster resources without a VmID are not virtual machines and are skipped before
                // the key compare.
                if (cvm.PrivateProperties == null || cvm.PrivateProperties.VmID == null || cvm.PrivateProperties.VmID.isEmpty()) {
                    // not a virtual machine resource
                    continue;
                }
                String vmId = cvm.PrivateProperties.VmID;
                if (vmId.equalsIgnoreCase(vmKey)) {
                    return getClusterVM(cvm);
                }
            }
            return null;
        } catch (Exception e) {
            throw new HypervisorVMGetException(this.server, e.getMessage(), e);
        }
    }

    public HypervisorVirtualMachine getVMByName(String name) {

        // A name that is not in the cached map falls through to the live query below instead of
        // returning null.
        if(server.isCachedMode()){
            for(HypervClusterVM vm : getVmMap(true).values()){
                if(vm.getName().equals(name)){
                    return vm;
                }
            }
        }
        HyperVClient client = getClient();
        try {
            List<MSCluster_Resource> cvms = client.getClusterVMs();

            for (MSCluster_Resource cvm : cvms) {
                HypervisorVirtualMachine hcvm = getClusterVM(cvm);
                // Name matching is case-sensitive, and unlike getVMs() orphaned and non-backup VMs
                // can be returned here.
                if (hcvm.getName().equals(name)) {
                    return hcvm;
                }
            }
            return null;
        } catch (Exception e) {
            throw new HypervisorVMGetException(server, e.getMessage(), e);
        }
    }

    /**
     * Builds the volume caches once: an online cluster shared volume gives one HypervClusterVolume
     * per partition, resources named with the "spp" prefix are deleted, and failed or offline
     * resources are kept as OrphanedVolume entries.
     */
    @Override
    public Collection<HypervisorVolume> getVolumes() {
        // The client is taken before the lock; all four collections are built inside it.
        HyperVClient client = getClient();
        synchronized (this) {
            if (volumes != null) {
                return volumes;
            }
            try {
                // All four collections are replaced together so getVolume() can rely on both maps
                // existing once volumes is non-null.
                volumes = new ArrayList<>();
                volMap = new HashMap<>();
                invalidVolumes = new ArrayList<>();
                invalidVolMap = new HashMap<>();
                List<MSCluster_Resource> resources = client.getClusterDiskResources();
                for (MSCluster_Resource resource : resources) {
                    int resState = resource.State.intValue();
                    // Only online CSVs become volumes; an online CSV whose partitions cannot be
                    // read falls through to the cleanup and state checks below.
                    if (resource.IsClusterSharedVolume && resState == 2) {
                        // add CSV to volume list
                        try {
                            List<MSCluster_ClusterDiskPartition> parts = client.getClusterPartitionsByResource(resource.Name);
                            if(parts != null && !parts.isEmpty()){
                                for(MSCluster_ClusterDiskPartition part : parts){
                                    HypervClusterVolume volume = new HypervClusterVolume(this, part, resource);
                                    volumes.add(volume);
                                    volMap.put(volume.getKey(), volume);                                    
                                }
                                // Skips the prefix cleanup and state checks, so a CSV with
                                // partitions is never deleted here, whatever its name.
                                continue;
                            }
                        } catch (Exception e) {
                            logger.info("Failed to get related partition of cluster disk qresource {}", resource.Name, e);
                        }
                        // cluster share volume without partition info.
                    }
                    // remove left over volumes
                    if (resource.Name.toLowerCase().startsWith("spp")) {
                        // Matching is on the lower-cased name; the resource is skipped whether or
                        // not the delete succeeds, so it never shows up as a volume or orphan.
                        try {
                            client.deleteClusterDiskResource(cluster.Name, resource.IsClusterSharedVolume, resource.Name);
                            continue;
                        } catch (Exception e) {
                            logger.info("Failed to clean left over cluster volume ({})", resource.Name, e);
                            continue;
                        }
                    }
                    // Resources in any other state, e.g. a non-CSV online disk, go into neither
                    // collection.
                    if(resState == 3 || resState == 4){
                        // failed or offline cluster disk resources
                        OrphanedVolume vol = new OrphanedVolume(this, resource);
                        invalidVolumes.add(vol);
                        invalidVolMap.put(vol.getKey(), vol);
                    }
                }
            } catch (Exception e) {
                // All caches are reset to null on failure, so the next call retries the whole
                // query instead of returning partial lists.
                volumes = null;
                volMap = null;
                invalidVolumes = null;
                invalidVolMap = null;
                throw new HypervisorVolumeGetException(getServer(), e.getMessage(), e);
            }
            return volumes;
        }
    }

    /**
     * Holding the lock across both steps keeps another thread from resetting volMap between the
     * load and the return.
     */
    public Map<String, HypervClusterVolume> getVolMap() {
        synchronized (this) {
            getVolumes();
            return volMap;
        }
    }

    /**
     * Valid volumes win; otherwise the id is looked up among orphaned resources, and null means
     * neither.
     */
    public HypervisorVolume getVolume(String id) {
        synchronized (this) {
            getVolumes();
            HypervClusterVolume vol = volMap.get(id);
            if(vol != null){
                return vol;
            }
            // invalidVolMap is non-null here because getVolumes() either filled it or threw.
            return invalidVolMap.get(id);
        }
    }

    /**
     * An existing cluster volume with exactly the same name is returned instead of making a new
     * one, so repeated calls with the same name do not create duplicates.
     */
    public HypervisorVolume createVolume(HypervisorScsiDisk disk, String name, Integer blockSize) {
        HyperVClient client = server.getClient();
        String id = null;
        Collection<HypervisorVolume> existingClusterVols = getVolumes();
        // Name comparison is case-sensitive and covers only valid volumes, not orphaned ones.
        for (HypervisorVolume ecv : existingClusterVols) {
            if (ecv.getName().equals(name)) {
                logger.info("Volume " + name + " already exists in cluster. Using this volume.");
                return ecv;
            }
        }
        try {
            logger.info("create cluster volume: " + name + " serverName " + server.getName() + " client " + client.getSystem().Name);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // The disk must wrap an MSFT_Disk; any other native type fails the cast and is
            // reported as a volume create error.
            MSFT_Disk hvdisk = (MSFT_Disk) disk.getNativeObject();
            boolean create = false;
            // Up to three passes: a disk with no partition table is onlined if needed,
            // initialized, then re-read after 10 s; if it still shows none, the loop waits 30 s,
            // so the worst case is about 120 s before giving up.
            for (int i = 0; i < 3; i++) {
                if (hvdisk.PartitionStyle.intValue() == 0) { // None
                    logger.info("disk {} contains no partition information", name);
                    create = true;
                    if (hvdisk.IsOffline) {
                        client.onlineDisk(hvdisk.ObjectId);
                    }
                    client.initializeDisk(hvdisk.ObjectId);
                    // if new partition table is created, re-retrieve the disk
                    // info in 10 sec
                    Thread.sleep(10 * 1000);
                    //We need uniqueId to be retrieved so reQurest all data here
                    hvdisk = client.getDiskByUniqueId(hvdisk.UniqueId);
                }
                if (hvdisk.PartitionStyle.intValue() != 0) {
                    break;
                } else {
                    Thread.sleep(30 * 1000);
                }
            }
            // The cluster identifies disks by MBR signature or GPT GUID, so this id is what the
            // available-disk, add and resource lookups below take; a disk still without a
            // partition style ends here.
            switch (hvdisk.PartitionStyle) {
                case 1: // MBR
                    id = hvdisk.Signature.toString();
                    break;
                case 2: // GPT
                    id = hvdisk.Guid;
                    break;
                default:
                    logger.info("Unsupported partition style: {}", hvdisk.PartitionStyle);
                    throw new Exception("Unsupported partition style.");
            }

            // make sure the disk is available for cluster
            MSCluster_AvailableDisk aDisk = null;
            // A lookup error and an empty result both end as "not available" below.
            try {
                aDisk = client.getClusterAvailableDisk(id);
            } catch (Exception e) {
                // a failed lookup is treated as "not available" below
                logger.info("Could not found available disk for cluster. " + e.toString());
            }
            // Only disks the cluster reports as available can be added, so anything else stops
            // before a volume is made.
            if (aDisk == null) {
                throw new Exception("Disk is not available for cluster");
            }

            getHosts();
            // The volume must be created on the node that currently sees the available disk, so
            // its host client is used for every remaining step.
            HypervHost host = hostMap.get(aDisk.Node.toLowerCase());
            HyperVClient hostClient = host.getClient();
            // create the volume if disk is listed as raw disk.
            if (create) {
              // The disk is re-read through the owning node because its state there (offline,
              // clustered) can differ from the view via the server.
              hvdisk = hostClient.getDiskByUniqueId(hvdisk.UniqueId);
              // Clustered disks are left for the cluster to bring online; only a plain offline
              // disk is onlined directly.
              if (hvdisk.IsOffline && !hvdisk.IsClustered) {
                    logger.info("offline disk {}  on {} ", hvdisk.ObjectId, hostClient.getSystem().Name);
                    hostClient.onlineDisk(hvdisk.ObjectId);
                }
                logger.info("create volume {}  on {} ", hvdisk.ObjectId, hostClient.getSystem().Name);
                try {
                    hostClient.createVolume(hvdisk.ObjectId, name, blockSize);
                } catch (Exception e) {
                    String msg = MessageFormatter.format("Failed to create volume on host {}", host.getName()).getMessage();
                    logger.info(msg);
                    throw new Exception(msg, e);
                }
            }

            // An already partitioned disk skips volume creation and is only added to the cluster.
            return addDiskToCluster(hostClient, id, aDisk, name);
        } catch (Exception e) {
            throw new HypervisorVolumeCreateException(getServer(), e.getMessage(), e);
        }
    }

    /**
     * Adds the disk to the cluster, waits for its resource to come online and records the new
     * volume; on any failure it removes the resource it may have made and throws.
     */
    public HypervisorVolume addDiskToCluster(HyperVClient client, String id, MSCluster_AvailableDisk aDisk, String name) throws Exception {
        MSCluster_Resource resource = null;
        try {
            // add disk to cluster
            logger.info("Adding Disk {} ToCluster {} ", aDisk.Id, cluster.Name);
            String resName;
            // Without a caller-given name, the label of the volume on the disk is used, then the
            // cluster's proposed resource name if that lookup fails.
            if(name == null){
                try {
                    resName = client.getClusterAvailableVolumeLabel(id);
                } catch (Exception e) {
                    // if failed to get volume name, use resource name as volume name
                    resName =  aDisk.ResourceName;
                }
            }else{
                resName = name;
            }
            logger.info("Cluster resource name: {}", resName);
            // The partition returned here is kept and used to build the volume once the resource
            // is online.
            MSCluster_ClusterDiskPartition part = client.addDiskToCluster(this.cluster.Name, id, resName);
            logger.info("Disk has been added to cluster successfully. Volume label: {}", part.VolumeLabel);
            if (part.MountPoints != null && part.MountPoints.length > 0) {
                logger.info("Mountpoints: {}", Arrays.toString(part.MountPoints));
            } else {
                logger.info("No mountpoint!");
            }
            // The resource is looked up by disk id, not by name, because the cluster may name it
            // differently from resName.
            resource = client.getClusterResourceByDisk(id);
            int res_state = resource.State.intValue();
            logger.info("Checking state of resource {}", resName);
            // A failed resource (state 4) is given up at once; the exception is caught below so
            // cleanup still runs.
            if (res_state == 4) {
                throw new HypervisorVolumeCreateException(server, "Cluster resource " + resName + " is failed", null);
            }
            if (res_state == 3) {
                // clustered but offline. try to bring it online
                client.onlineClusterResource(resource.Name);
            }
            // Polls every 5 s up to 180 times, about 15 minutes, before giving up.
            int query_count = 0;
            // 2 = online
            while (res_state != 2){
                query_count++;
                if (query_count > 180) {
                    throw new HypervisorVolumeCreateException(server, "Cluster resource " + resName + " is not online", null);
                }
                Thread.sleep(5000);
                resource = client.getClusterResourceByDisk(id);
                res_state = resource.State.intValue();
            }
            HypervClusterVolume volume = new HypervClusterVolume(this, part, resource);
            // The new volume is added only if the volume cache is already loaded; the disk cache
            // is dropped because the disk is now clustered and must be re-read.
            synchronized(this){
                if(volumes != null){
                    volumes.add(volume);
                    volMap.put(volume.getKey(), volume);
                }
                disks = null;
                diskMap = null;
            }
            return volume;
        } catch (Exception e) {
            logger.info("Failed to add disk to cluster", e);
            // If the failure happened before the resource was read, it is looked up again by disk
            // id so cleanup can still find it.
            if (resource == null && id != null) {
                try {
                    resource = client.getClusterResourceByDisk(id);
                } catch (Exception re) {
                    // ignore
                }
            }
            // Cleanup errors are only logged so the original failure is the one reported.
            if (resource != null) {
                try {
                    logger.info("Cleanup cluster resource {} ...", resource.Name);
                    client.deleteClusterDiskResource(this.cluster.Name, resource.IsClusterSharedVolume, resource.Name);
                } catch (Exception re) {
                    logger.warn("Could not remove reource from cluster", re);
                }
            }
            // Every failure, including the HypervisorVolumeCreateException thrown above, leaves as
            // a plain Exception that wraps the cause.
            throw new Exception("Failed to add disk to cluster.", e);
        }
    }
    
    //Compares the disk vendor with the expected manufacturer
    private boolean validateDiskByVendor(String vendor, String manufactorTocompare) {
        
        // Defaults to a match; a null argument makes the trim throw, which is caught and logged,
        // so missing vendor data returns true; otherwise the trimmed values are compared ignoring
        // case.
        boolean isVendorMatch = true;
        if (vendor == null || manufactorTocompare == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.VENDOR_INFORMATION_SKIP_VALIDATION.toString(), new Object[0]);
        }
        try {
            manufactorTocompare = manufactorTocompare.trim();
            vendor = vendor.trim();
            isVendorMatch = manufactorTocompare.equalsIgnoreCase(vendor);
        } catch (Exception e) {
            logger.warn("Failed to validate disk vendor, {}", e.getLocalizedMessage());
        }
        return isVendorMatch;
    }
    
    /**
     * Deletes the disk's cluster resource through the disk's own host, then polls until the
     * resource is gone; the finally block drops every disk and volume cache whatever the outcome.
     */
    public void removeClusterVolume(HypervisorScsiDisk disk, Map<String, String> xOpts) throws Exception{
        if (!(disk instanceof HypervClusterDisk)) {
            throw new HypervisorVolumeRemoveException(this.server, "Not a cluster volume", null);
        }
        // Hosts from this cluster are HypervHost, so the cast gives the node client that deletes
        // the resource.
        HypervHost host = (HypervHost)disk.getHost();
        HyperVClient client = host.getClient();
        try {            
            logger.info("Removing cluster disk. UniqueId {}.", disk.getUniqueId());
            MSCluster_Resource res = ((HypervClusterDisk)disk).getClusterResouce();
            logger.info("Start to cleanup related cluster resource {} ...", res.Name);
            // The delete is issued once; the loop below only confirms that the resource has
            // disappeared.
            client.deleteClusterDiskResource(cluster.Name, res.IsClusterSharedVolume, res.Name);

            logger.info("Waiting and checking resource is cleaned");
            MSCluster_Resource checkRes = null;
            int tries = 0;
            boolean retry = false;
            // Up to 180 tries with a 5 s sleep before each try after the first, 179 sleeps or
            // about 15 minutes, which the timeout message states.
            do {
                tries++;
                try {
                    if (retry){
                        Thread.sleep(5000);
                    }
                    checkRes = client.getClusterResource(res.Id);

                } catch (Exception e) {
                    logger.info("Caught exception when getting resource.", e);
                    // A failed lookup counts as "still present", so a lookup failing on the last
                    // try ends in the timeout too.
                    checkRes = res;
                    retry = true;
                    continue;
                }
                if (checkRes == null) {
                    logger.info("Cluster resource has been cleaned up");
                    break;
                }
                retry = true;
            } while (tries < (60 * 3));
            // A resource still present after all tries is reported through a TimeoutException
            // wrapped as a remove error.
            if (checkRes != null) {
                logger.info("Cluster resource is not cleanup after 15 minutes!");
                throw new TimeoutException();
            }
        } catch (Exception e) {
            logger.info("error", e);
            throw new HypervisorVolumeRemoveException(this.server, "Failed to cleanup cluster drive, " + e.getLocalizedMessage(), e);
        } finally {
            // Caches are reset even on failure because the delete may have partly taken effect.
            synchronized (this) {
                volMap = null;
                volumes = null;
                disks = null;
                diskMap = null;
                invalidVolumes = null;
                invalidVolMap = null;
            }
        }
    }

    /**
     * The orphan is looked up under the lock and deleted outside it; an unknown id does nothing,
     * and the caches are not reset, so the entry stays listed until they are reloaded.
     */
    public void checkAndRemoveInvalidVolume(String resourceId) throws Exception{
        OrphanedVolume vol;
        synchronized (this) {
            getVolumes();
            vol = invalidVolMap.get(resourceId);
        }
        if(vol != null){
            MSCluster_Resource res = vol.getClusterResource();
            getClient().deleteClusterDiskResource(cluster.Name, res.IsClusterSharedVolume, res.Name);
        }
    }

    /**
     * Returns null for an unknown UniqueId; the disk cache is loaded on first use.
     */
    public HypervClusterDisk getDisk(String uniqueId) {
        return getDiskMap().get(uniqueId);
    }
    
    /**
     * Builds the disk list once and caches it even after an error, so a failed query leaves a
     * partial or empty list until addDiskToCluster or removeClusterVolume resets it.
     */
    public Collection<HypervisorScsiDisk> getDisks() {
        // Disks are read through the server's client, not a node client.
        HyperVClient client = server.getClient();
        synchronized (this) {
            if (this.disks != null) {
                return this.disks;
            }
            this.disks = new ArrayList<HypervisorScsiDisk>();
            this.diskMap = new HashMap<String, HypervClusterDisk>();
            try {
                // Each disk costs one more query for its cluster resource; an error there ends the
                // whole loop through the outer catch.
                List<MSCluster_Disk> cdisks = client.getClusterDisks();
                for (MSCluster_Disk cdisk : cdisks) {
                    MSCluster_Resource resource = client.getClusterResourceByDisk(cdisk.Id);
                    HypervClusterDisk disk = new HypervClusterDisk(this, cdisk, resource);
                    try {
                        disks.add(disk);
                        diskMap.put(cdisk.UniqueId, disk);
                    } catch (Exception e) {
                        // This catch covers only the list and map inserts, not the resource lookup
                        // or adapter construction.
                        logger.info("Disk {} is not valid. {}", cdisk.UniqueId, e.toString());                            
                    }
                }

            } catch (Exception e) {
                // Errors are logged, not thrown, so callers get whatever disks were collected
                // before the failure.
                logger.info("Meet error when getting cluster disks. {}", e.toString());
            }
            // diskMap holds the same disks keyed by UniqueId.
            return this.disks;
        }
    }
    
    public Map<String, HypervClusterDisk> getDiskMap() {
        synchronized (this) {
            getDisks();
            return diskMap;
        }
    }

    /**
     * Like getDisks(), errors are only logged and the possibly partial list stays cached; nothing
     * in this class clears it.
     */
    public List<HypervisorNetwork> getNetworks() {
        HyperVClient client = getClient();
        synchronized (this) {
            if (this.networks != null) {
                return this.networks;
            }
            this.networks = new ArrayList<>();
            this.netMap = new HashMap<>();
            try {
                List<MSCluster_Network> cNets = client.getClusterNetworks();
                for (MSCluster_Network cNet : cNets) {
                    HypervClusterNetwork network = new HypervClusterNetwork(this, cNet);
                    networks.add(network);
                    netMap.put(network.getKey(), network);
                }
            } catch (Exception e) {
                // The cluster name is logged so the failing cluster can be identified.
                logger.info("Get networks of cluster {} failed. {}", cluster.Name, e.toString());
            }
            return this.networks;
        }
    }
    
    /**
     * Not synchronized itself; it relies on getNetworks() having assigned netMap under the lock.
     */
    public Map<String, HypervClusterNetwork> getNetMap() {
        getNetworks();
        return netMap;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getRemoved_volumes() {
        return removed_volumes;
    }

    /**
     * Replaces the set outright; callers holding the old set no longer affect this cluster.
     */
    public void setRemoved_volumes(Set<String> removed_volumes) {
        this.removed_volumes = removed_volumes;
    }

    
    /**
     * A cluster is always reported as the high-availability type.
     */
    public Type getType() {
        return Type.HA;
    }
}

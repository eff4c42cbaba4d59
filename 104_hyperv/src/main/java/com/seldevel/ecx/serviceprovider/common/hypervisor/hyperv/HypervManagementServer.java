/*
 * Connects to a Hyper-V endpoint and serves its inventory as a HypervisorManagementServer. The
 * constructor opens a client, rejects OS versions the client's checkOSVersion(10, 0) test fails,
 * and decides whether the endpoint is a failover cluster or a single host. Later queries for VMs,
 * groups, volumes, disks, SMB shares and networks look at the cluster object first when one
 * exists, then walk every host from getHosts(). The client, the single host and the cached result
 * lists are created lazily under the object's own lock. Cached lists are reused only while the
 * connection is in cache mode, and a failed VM listing leaves a flag that getVirutalMachinesStatus
 * reports as PARTIAL.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Cluster;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategoryCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupCreate;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorAuthException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectChildException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTypeException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.nativetype.HypervSystemInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervManagementServer extends HypervPathObject implements HypervisorManagementServer {

    /**
     * Created on first use by getClient() and then shared by every call on this object; close()
     * releases it.
     */
    private HyperVClient client;
    private HypervisorConnectionInfo connectionInfo;
    /**
     * Stays null when system details could not be read in the constructor, so getName and
     * getAdditionalInfo check it before use.
     */
    private HypervSystemInfo systemInfo;
    private String hashString;
    /**
     * Set only in the constructor, and only when the endpoint lists a cluster whose FQDN equals
     * the connection host; most methods branch on whether it is null.
     */
    private HypervCluster cluster;
    /**
     * Single-host view, built on first call to the private getHost().
     */
    private HypervHost host;
    /**
     * Cached result lists; each refresh replaces the whole list rather than editing it, and they
     * are read back only in cache mode.
     */
    private List<HypervisorVirtualMachine> vms;
    private List<HypervisorVirtualMachineGroup> vmGroups;
	private List<HypervisorVolume> volumes;
	private List<HypervisorScsiDisk> disks;
	/**
	 * Set to true when a VM listing fails; the shown code never sets it back to false, so this
	 * object keeps reporting PARTIAL afterwards.
	 */
	private boolean isGetVmsListPartial;
    /**
     * Keyed by the URL-safe Base64 of the lower-cased share path built in getSmbVolume; entries
     * are added there and never removed.
     */
    private Map<String, HypervSmbVolume> smbVolMap = new HashMap<>();

    private static final Logger logger = LoggerFactory.getLogger(HypervManagementServer.class);

    public HypervManagementServer(HypervisorConnectionInfo param) {
        super(param.getId(), param.getName());
        this.connectionInfo = param;
        // Creating the client here means any RuntimeException in the checks below can close it
        // before being rethrown.
        HyperVClient client = getClient();
        try {

        // Quick OS version check for the initial connection
        if (!client.checkOSVersion(10, 0)) {
            String version = null;
            try {
                // If even the OS version cannot be read, a version-get exception replaces the
                // version exception, so the caller sees no version string.
                version = client.getOS().Version;
            } catch (Exception e) {
                throw new HypervisorVersionGetException();
            }
            // Carries the version the endpoint reported, so the rejected OS can be named in the
            // error.
            throw new HypervisorVersionException(version);
        }

        // Triage cluster versus host
        if (client.isClusterSupported()) {
            // Stays null when the cluster listing throws or is empty; the empty catch below
            // swallows the error, so the endpoint is then treated as a single host.
            MSCluster_Cluster hvCluster = null;
            try {
                List<MSCluster_Cluster> hvClusters = client.getClusters();
                if (hvClusters != null && !hvClusters.isEmpty()) {
                    // Only the first cluster returned is used.
                    hvCluster = hvClusters.get(0);
                }
            } catch (Exception ex) {
            }

            /* When connecting to a cluster, the connection host must be
             * the FQDN of the cluster itself.
             */
            if (hvCluster != null) {
                String hostAddr = param.getHost();
                String fqdn = hvCluster.Fqdn;

                // The comparison ignores case; connecting through a node name instead of the
                // cluster's FQDN fails here with both names in the exception.
                if (!fqdn.equalsIgnoreCase(hostAddr)) {
                    throw new HypervisorConnectChildException(
                            hostAddr, "cluster", fqdn);
                }

                // The cluster object gets this server as its parent, so its hosts and VMs reach
                // the shared client through it.
                this.cluster = new HypervCluster(this, hvCluster);
            }
        }

        // Reached with no cluster only on the host path; getHost() either builds the host or
        // throws HypervisorTypeException itself.
        if (this.cluster == null && this.getHost() == null) {
            throw new HypervisorTypeException("hyperv");
        }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught; closing the client here keeps a failed
            // construction from leaving the connection open.
            close();
            throw e;
        }

        // System info is optional; log a warning and continue if it can't be read
        try {
            // Kept outside the try above, so a failure here only logs a warning and construction
            // still succeeds with a null systemInfo.
            this.systemInfo = new HypervSystemInfo(client.getSystem(), client.getOS());
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COULD_NOT_GET_SYSTEM_INFO_SERVER.toString());
        }
    }

    @Override
    public HypervisorManagementServer clone() {
        // Builds a brand-new server from the same connection info, so it reconnects and reruns
        // every constructor check; no client or cache is shared with this one.
        HypervManagementServer newServer = new HypervManagementServer(connectionInfo);
        return newServer;
    }

    @Override
    public boolean isInPath() {
        return true;
    }

    public String getHashString() {
        // The hex form of hashCode() is computed once under the lock, so every caller gets the
        // same string.
        synchronized (this) {
            if (hashString == null) {
                hashString = Integer.toHexString(hashCode());
            }
            return hashString;
        }
    }

    @Override
    public Collection<String> getTagContentChildTypes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getHostContentChildTypes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getVmContentChildTypes() {
        if (cluster != null) {
            // Matches getVmContents, which adds the cluster's VMs followed by its hosts.
            return Arrays.asList("HOST", "VM");
        }
        return getHost().getVmContentChildTypes();
    }

    @Override
    public Collection<String> getStorageContentChildTypes() {
        if (cluster != null) {
            // Matches getStorageContents, which adds the cluster's volumes followed by its hosts.
            return Arrays.asList("HOST", "VOL");
        }
        return getHost().getStorageContentChildTypes();
    }

    public boolean isCachedMode() {
        return connectionInfo.isCacheMode();
    }

    @Override
    HypervObject getParent() {
        // This server is the root of the object tree, so it has no parent.
        return null;
    }

    @Override
    public String getName() {
        // A cluster name takes priority; on a single host the name comes from system info and is
        // null when that could not be read.
        if (cluster != null) {
            return cluster.getName();
        }
        if (systemInfo == null) return null;
        return systemInfo.getName();
    }

    @Override
    public HyperVClient getClient() throws HypervisorConnectionException {
        // The lock makes sure concurrent first calls create only one client.
        synchronized (this) {
            if (this.client == null) {
                this.client = HypervUtil.getClient(this, connectionInfo);
            }
            return this.client;
        }
    }

    public HypervisorConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    HypervSystemInfo getSystemInfo() {
        return systemInfo;
    }

    public Object getNativeObject() {
        if (cluster != null) {
            return cluster.getNativeObject();
        }
        return systemInfo;
    }

    public void close() {
        if (client != null) {
            client.close();
        }
    }

    public String getUniqueId() {
        // Connection and auth exceptions pass through unchanged; any other failure, such as a
        // missing UUID, is wrapped as a connection exception against this server.
        try {
            if (cluster != null) {
                return cluster.getKey();
            }
            return getClient().getUUID();
        } catch (HypervisorConnectionException | HypervisorAuthException e) {
            throw e;
        } catch (Exception e) {
            throw new HypervisorConnectionException(this, e.getMessage(), e);
        }
    }

    public Map<String, String> getAdditionalInfo() {
        // The "name" entry is always present but may be null; the other five keys appear only when
        // system info was read.
        Map<String, String> additionalInfo = new HashMap<>();
        String name;
        if (cluster != null) {
            name = cluster.getName();
        } else {
            name = systemInfo == null ? null : systemInfo.getName();
        }
        additionalInfo.put("name", name);
        if (systemInfo != null) {
            additionalInfo.put("manufacturer", systemInfo.getManufacturer());
            additionalInfo.put("model", systemInfo.getModel());
            additionalInfo.put("os", systemInfo.getOsName());
            additionalInfo.put("version", systemInfo.getOsVersion());
            additionalInfo.put("domain", systemInfo.getDomain());
        }

        return additionalInfo;
    }

    private HypervisorHost getHost() {
        synchronized (this) {
            if (this.host == null) {
                try {
                    // Any failure, including a connection error, becomes a type exception, so
                    // callers cannot tell a bad connection from a non-Hyper-V endpoint here.
                    this.host = new HypervHost(this, getClient().getHost());
                } catch (Exception e) {
                    throw new HypervisorTypeException("hyperv");
                }
            }
            return this.host;
        }
    }

    public HypervisorHost getHost(String hostKey) {
        // Linear search by exact key; returns null when no host matches, and wraps any listing
        // error in a host-get exception.
        try {
            Collection<HypervisorHost> hosts = getHosts();
            for (HypervisorHost host : hosts) {
                if (host.getKey().equals(hostKey)) {
                    return host;
                }
            }
            return null;
        } catch (Exception e) {
            throw new HypervisorHostGetException(this, e.getMessage(), e);
        }
    }

    public Collection<HypervisorHost> getHosts() {
        // A non-cluster server always yields a one-element list holding the single host.
        if (cluster != null) {
            return cluster.getHosts();
        }
        return Arrays.asList(getHost());
    }

    @Override
    public HypervisorVirtualMachine getVirtualMachine(String vmKey) {
        Exception ex = null;
        HypervisorVirtualMachine vm = null;
        if (cluster != null) {
            vm = cluster.getVM(vmKey);
            if (vm != null) {
                return vm;
            }
        }
        Collection<HypervisorHost> hosts = getHosts();
        for (HypervisorHost host : hosts) {
            try {
                vm = ((HypervHost) host).getVirtualMachine(vmKey);
                if (vm != null) return vm;
            } catch (Exception e) {
                ex = e;
            }
        }

        if (ex == null) {
            logger.info("Failed to get VM: " + vmKey);
        } else {
            logger.info("Failed to get VM: " + vmKey, ex);
        }

        // Hypervisor exceptions are rethrown as they are; other errors, or no error at all, become
        // a not-found exception.
        if (ex instanceof HypervisorException) {
            throw (HypervisorException) ex;
        }
        throw new HypervisorObjectNotFoundException(this, ex == null ? "VM not found" : ex.getMessage(), ex);
    }

    /**
     * Same search order as getVirtualMachine, but nothing is logged and every failure is wrapped
     * as not-found.
     */
    public HypervisorVirtualMachine getVirtualMachineByName(String name) {
        Exception ex = null;
        HypervisorVirtualMachine vm = null;
        if (cluster != null) {
            vm = cluster.getVMByName(name);
            if (vm != null) {
                return vm;
            }
        }
        Collection<HypervisorHost> hosts = getHosts();
        for (HypervisorHost host : hosts) {
            try {
                vm = ((HypervHost) host).getVMByName(name);
                if (vm != null) return vm;
            } catch (Exception e) {
                ex = e;
            }
        }
        throw new HypervisorObjectNotFoundException(this, ex == null ? "VM not found" : ex.getMessage(), ex);
    }

    public Collection<HypervisorVirtualMachine> getVirtualMachines() {
        if (isCachedMode()) {
            return getVirtualMachines(true);
        } else {
            return getVirtualMachines(false);
        }
    }

    /**
     * The list is rebuilt when nothing is cached yet or the caller passes false, and useCache is
     * also handed down to the cluster and host lookups. Any single source that fails aborts the
     * whole refresh, sets the partial flag and throws, leaving the previous vms list in place.
     */
    public Collection<HypervisorVirtualMachine> getVirtualMachines(boolean useCache) {
        synchronized (this) {
            if (vms == null || !useCache) {
                List<HypervisorVirtualMachine> vmList = new ArrayList<>();
                Map<String, HypervClusterVM> cvmMap = null;
                if (cluster != null) {
                    try {
                        cvmMap = cluster.getVmMap(useCache);
                    } catch (Exception e) {
                        logger.warn("Failed to get vms on cluster {}. {}", cluster.getName(), e.getMessage());
                        isGetVmsListPartial = true;
                        throw new HypervisorVMGetException(this, e.getMessage(), e);
                    }
                }
                if (cvmMap != null) {
                    // Cluster VMs come first and host VMs are appended after them; the code does
                    // no de-duplication between the two sources.
                    vmList.addAll(cvmMap.values());
                }
                Collection<HypervisorHost> hosts = getHosts();
                for (HypervisorHost host : hosts) {
                    try {
                        vmList.addAll(((HypervHost) host).getVirtualMachines(useCache));
                    } catch (Exception e) {
                        logger.warn("Failed to get vms on host {}. {}", host.getName(), e.getMessage());
                        isGetVmsListPartial = true;
                        throw new HypervisorVMGetException(this, e.getMessage(), e);
                    }
                }
                // Assigned only after every source has succeeded, so a half-built list is never
                // cached.
                vms = vmList;
            }
            return vms;
        }
    }

    public XSBStatus getVirutalMachinesStatus() {
        if(isGetVmsListPartial)  return XSBStatus.PARTIAL;

        return XSBStatus.COMPLETED;
    }

    /**
     * Only hosts are searched here, not the cluster.
     */
    public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey) {
        Exception ex = null;
        HypervisorVirtualMachineGroup group = null;
        Collection<HypervisorHost> hosts = getHosts();
        for (HypervisorHost host : hosts) {
            try {
                group = host.getVirtualMachineGroup(vmGroupKey);
                if (group != null) return group;
            } catch (Exception e) {
                ex = e;
            }
        }
        throw new HypervisorException(this, ex == null ? "VM group not found" : ex.getMessage(), ex);
    }

    /**
     * Unlike the VM listing, a host that fails is only logged and skipped, so the cached group
     * list can be incomplete without setting the partial flag.
     */
    public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups() {
        synchronized (this) {
            if (isCachedMode() && vmGroups != null) {
                return vmGroups;
            }
            Collection<HypervisorHost> hosts = getHosts();
            List<HypervisorVirtualMachineGroup> groupList = new ArrayList<>();
            for (HypervisorHost host : hosts) {
                try {
                    groupList.addAll(host.getVirtualMachineGroups());
                } catch (Exception e) {
                    logger.warn("Failed to get vm groups on host {}. {}", host.getName(), e.getMessage());
                }
            }
            vmGroups = groupList;
            return vmGroups;
        }
    }

    /**
     * The cluster's volume map is checked by exact key first.
     */
    public HypervisorVolume getVolume(String volumeKey) {
        if (cluster != null) {
            Map<String, HypervClusterVolume> volMap = cluster.getVolMap();
            if (volMap.containsKey(volumeKey)) {
                return volMap.get(volumeKey);
            }
        }

        Collection<HypervisorHost> hosts = getHosts();
        Exception ex = null;
        for (HypervisorHost host : hosts) {
            try {
                // The first host whose getVolume call does not throw decides the result, whatever
                // it returns; later hosts are tried only after a failure.
                return host.getVolume(volumeKey);
            } catch (Exception e) {
                ex = e;
            }
        }
        // With no hosts to try, the message is empty and the cause is null.
        throw new HypervisorVolumeGetException(this, ex == null ? "" : ex.getMessage(), ex);
    }

    public Collection<HypervisorVolume> getVolumes() {
        synchronized (this) {
            if (isCachedMode() && volumes != null) {
                return volumes;
            }

            List<HypervisorVolume> vols = new ArrayList<>();
            if (cluster != null) {
                // The cluster lookup sits outside the try, so a cluster failure propagates, while
                // a failing host is only logged and skipped.
                vols.addAll(cluster.getVolumes());
            }
            Collection<HypervisorHost> hosts = getHosts();
            for (HypervisorHost host : hosts) {
                try {
                    vols.addAll(((HypervHost) host).getVolumes(null));
                } catch (Exception e) {
                    logger.warn("Failed to get volumes on host {}. {}", host.getName(), e.getMessage());
                }
            }
            volumes = vols;
            return vols;
        }
    }

    public Collection<HypervisorScsiDisk> getDisks() {
        synchronized (this) {
            if (isCachedMode() && disks != null) {
                return disks;
            }

            List<HypervisorScsiDisk> diskList = new ArrayList<>();
            if (cluster != null) {
                // As with volumes, cluster disks are outside the try, while host failures are
                // logged and skipped.
                diskList.addAll(cluster.getDisks());
            }
            Collection<HypervisorHost> hosts = getHosts();
            for (HypervisorHost host : hosts) {
                try {
                    diskList.addAll(((HypervHost) host).getHostDiskList());
                } catch (Exception e) {
                    logger.warn("Failed to get disks on host {}. {}", host.getName(), e.getMessage());
                }
            }
            disks = diskList;
            return diskList;
        }
    }

    public Map<String, HypervSmbVolume> getSmbVolMap() {
        // Returns the live map, which getSmbVolume fills under the object lock.
        return smbVolMap;
    }

    /**
     * Builds the volume key from the first two sections of a UNC path. For example,
     * "\\srv\share\vm\disk.vhdx" gives the share path "\\srv\share", and a bare "\\srv\share"
     * gives the same "\\srv\share". The search starts at index 2 to skip the leading "\\".
     */
    public HypervSmbVolume getSmbVolume(String path) {
        //get vol key by the first 2 sections path
        int index = path.indexOf('\\', 2);
        // A path with no backslash after the leading pair, such as "\\srv", has no share section
        // and is rejected.
        if (index == -1) {
            throw new HypervisorVolumeGetException(this, "Wrong smb path " + path, null);
        }
        // The second search finds where the share name ends; if there is no further backslash, the
        // whole path is the share.
        index = path.indexOf('\\', index + 1);
        String sharePath;
        if (index > 0) {
            sharePath = path.substring(0, index);
        } else {
            sharePath = path;
        }
        // Lower-casing makes paths that differ only in case share one volume; the bytes come from
        // the platform's default charset.
        String volKey = Base64.encodeBase64URLSafeString(sharePath.toLowerCase().getBytes());
        // Looking up and creating under one lock gives concurrent callers for the same share a
        // single volume object.
        synchronized (this) {
            if (smbVolMap.containsKey(volKey)) {
                return smbVolMap.get(volKey);
            }
            HypervSmbVolume vol = new HypervSmbVolume(this, volKey, sharePath);
            // A zero size is only logged as a warning, and the volume is still cached.
            if (vol.getSize() == 0) {
                LogUtil.jobLogWarn(logger, LogMessages.WARN_SMB_VOL_SIZE_GET, sharePath);
            }
            smbVolMap.put(volKey, vol);
            return vol;
        }
    }

    /**
     * Timeouts are not applied; this method does nothing.
     */
    public void setTimeout(int timeout) {
    }

    public Collection<HypervisorVirtualDatacenter> getDatacenters() {
        return null;
    }

    public Collection<String> getAllVmNames() {
        // Goes through getVirtualMachines(), so it honours cache mode and throws on the same
        // failures.
        Collection<HypervisorVirtualMachine> vms = getVirtualMachines();
        List<String> names = new ArrayList<>();
        for (HypervisorVirtualMachine vm : vms) {
            names.add(vm.getName());
        }
        return names;
    }

    public Collection<String> getAllVmGroupNames() {
        // Goes through getVirtualMachineGroups(), so hosts whose groups failed to load are simply
        // missing from the names.
        Collection<HypervisorVirtualMachineGroup> groups = getVirtualMachineGroups();
        List<String> names = new ArrayList<>();
        for (HypervisorVirtualMachineGroup group : groups) {
            names.add(group.getName());
        }
        return names;
    }

    /**
     * Resource pools, folders and datacenters are not modelled for this endpoint, so the lookups
     * return null and the listings are empty.
     */
    public HypervisorResourcePool getResourcePool(String key) {
        return null;
    }

    public Collection<HypervisorFolder> getFolders() {
        return new ArrayList<>();
    }

    public HypervisorFolder getFolder(String key) {
        return null;
    }

    @Override
    public String getConnectionName() {
        return connectionInfo.getName();
    }

    @Override
    public String getConnectionHost() {
        return connectionInfo.getHost();
    }

    public HypervisorVirtualDatacenter getDatacenter(String key) {
        return null;
    }

    /**
     * Cluster VMs come before cluster hosts; on a single host the host's own contents are
     * returned.
     */
    public Collection<HypervisorObject> getVmContents() {
        List<HypervisorObject> contents = new ArrayList<>();
        if (cluster != null) {
            contents.addAll(cluster.getVMs());
            contents.addAll(cluster.getHosts());
        } else {
            contents.addAll(getHost().getVmContents());
        }
        return contents;
    }

    public Collection<HypervisorObject> getStorageContents() {
        List<HypervisorObject> contents = new ArrayList<>();
        if (cluster != null) {
            contents.addAll(cluster.getVolumes());
            contents.addAll(cluster.getHosts());
        } else {
            contents.addAll(getHost().getStorageContents());
        }
        return contents;
    }

    public boolean hasContents(ContentType type) {
        // Always reports contents, whatever the type.
        return true;
    }

    public Collection<HypervisorCluster> getClusters() {
        // Holds at most one cluster, the one found in the constructor.
        List<HypervisorCluster> clusters = new ArrayList<>();
        if (cluster != null) {
            clusters.add(cluster);
        }
        return clusters;
    }

    public HypervCluster getCluster() {
        return cluster;
    }

    @Override
    public HypervisorCluster getCluster(String clusterId) {
        if (cluster != null) {
            if (cluster.getKey().equals(clusterId)) {
                return cluster;
            }
        }

        // Thrown both when there is no cluster and when the key differs; the message is just the
        // requested id.
        throw new HypervisorObjectNotFoundException(this, clusterId, null);
    }

    public HypervisorVirtualMachineRegister registerVm() {
        // Each call returns a new register helper bound to this server.
        return new HypervVirtualMachineRegister(this);
    }

    public HypervisorVirtualMachineGroupCreate createVirtualMachineGroup() {
        // VM group creation is not offered here, so this returns null.
        return null;
    }

    public boolean isEcxCreatedVm(HypervisorVirtualMachine vm, String key, String value) {
        return false;
    }

    /**
     * Tags and tag categories are not supported, so lookups return null and listings are empty.
     */
    public Collection<HypervisorTag> getTags() {
        return new ArrayList<>();
    }

    public Collection<HypervisorTag> getTagsByCategory(String categoryKey) {
        return new ArrayList<>();
    }

    public HypervisorTag getTag(String key) {
        return null;
    }

    public Collection<HypervisorTagCategory> getTagCategories() {
        return new ArrayList<>();
    }

    public HypervisorTagCategory getTagCategory(String key) {
        return null;
    }

    public <T extends HypervisorObject> Collection<HypervisorTag> getObjectAssociatedTags(String id, Class<T> clazz) {
            return new ArrayList<>();
    }

    public HypervisorTag createTag(HypervisorTagCreateParams createParams) {
        return null;
    }

    public HypervisorTagCategory createTagCategory(HypervisorTagCategoryCreateParams createParams) {
        return null;
    }

    public <T extends HypervisorObject> T attachTagsToObject(List<String> tagIds, String objId, Class<T> clazz) {
        return null;
    }

    @Override
    public Collection<VmStorageProfile> getVmEncProfiles() {
        return null;
    }

    public Map<String, String> getTagAssociatedObjectReferences(HypervisorTag tag) {
        return Collections.emptyMap();
    }

    public HypervisorCopyVmFilesTask copyVmFiles(HypervisorVirtualMachineCopyFilesSpec spec) {
        return null;
    }

    public Collection<HypervisorNetwork> getNetworks() {
        List<HypervisorNetwork> networks = new ArrayList<>();
        // Host networks come first and cluster networks are appended after them, with no
        // de-duplication.
        getHosts().forEach(h -> networks.addAll(h.getNetworks()));

        if (cluster != null) {
            networks.addAll(cluster.getNetworks());
        }

        return networks;
    }

    @Override
    public String getVersion(){
        try {
            // Takes everything before the last dot, so "10.0.12345" gives "10.0". A version with
            // no dot makes substring fail, and that is reported as a version-get exception. This
            // reads the client field directly rather than through getClient().
            return client.getOS().Version.substring(0, client.getOS().Version.lastIndexOf("."));
        } catch(Exception ex){
            throw new HypervisorVersionGetException();
        }
    }

    @Override
    public String getBuild(){
        try {
            // Takes everything after the last dot, so "10.0.12345" gives "12345"; a version with
            // no dot is returned whole, because lastIndexOf gives -1 and the substring starts at
            // 0.
            return client.getOS().Version.substring(client.getOS().Version.lastIndexOf(".") + 1);
        } catch(Exception ex){
            throw new HypervisorVersionGetException();
        }
    }

    @Override
    public String getApiVersion(){

        return null;
    }

    @Override
    public Map<String, Boolean> checkUserPermissions(String verifyUsername, String adminUsername, String adminPassword) {
        // No permissions are checked; the result is always an empty map.
        return new HashMap<>();
    }
}

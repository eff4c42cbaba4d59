/*
 * Picks a VADP proxy for one VM restore and then works with it. The constructor resolves the proxy
 * once and stores the resulting VadpProxyInfo, which every later call reads for address, ports,
 * token and id. getConfigFiles posts a request to that proxy over HTTP or HTTPS, restore hands the
 * proxy and a per-disk map to the vSphere provider, and removeVm gives the proxy back. The
 * use1016proxyselection flag picks both how the proxy is obtained and how it is released. The disk
 * list inside vmInfo is shared state: updateDiskInfo changes it and generateRestoreDiskInfo reads
 * it on each restore.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.VMwareVolume;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyNoProxyAvailableHotaddException;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;
import com.syncsort.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereRestoreDisk;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

public class RestoreProxy {
    private final HypervisorRestoreProxy.VmInfo vmInfo;
    private final VadpProxy proxyService;
    /**
     * Resolved once in the constructor and never reassigned; the address, port, token, display
     * name and id used by the other methods all come from this object.
     */
    private final VadpProxyInfo proxyInfo;
    private final VsphereProvider vSphereProvider;
    private final ProxyRestTemplate restTemplate;
    
    /**
     * Selects between two proxy selection paths, and removeVm uses it to pick the release call
     * that matches the path used at construction.
     */
    @Value("${protection.protectionprovider.vadpproxy.use1016proxyselection}")
    private boolean use1016proxyselection = false;

    private static final Logger logger = LoggerFactory.getLogger(RestoreProxy.class);
    
    public RestoreProxy(HypervisorRestoreProxy.VmInfo vmInfo, VadpProxyFactory vadpProxyFactory, PreferenceServiceFactory preferenceServiceFactory,
            VsphereProvider vsphereProvider, ServiceInstance si, Datacenter datacenter, HypervisorBackupVmUpdater callback) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        this.vmInfo = vmInfo;
        this.vSphereProvider = vsphereProvider;
        // proxyService has to be set before the next line, because getRestoreProxyInfo calls
        // getProxyForVM on this field; with the two lines swapped the field would still be null
        // there.
        this.proxyService = vadpProxyFactory.getService();
        this.proxyInfo = getRestoreProxyInfo(vmInfo, vadpProxyFactory, preferenceServiceFactory, si, datacenter, callback);
        this.restTemplate = new ProxyRestTemplate();
    }

    
    /**
     * Builds the proxy request from the VM's disks, applies the hotadd rule and then asks the
     * proxy service for a proxy. nfsInfo maps each disk's storage path to its storage host, and
     * vdiskInfos maps each disk UUID to its datastore key and name. A repeated path or UUID keeps
     * only the last disk's entry.
     */
    private VadpProxyInfo getRestoreProxyInfo(HypervisorRestoreProxy.VmInfo vmInfo, VadpProxyFactory vadpProxyFactory, PreferenceServiceFactory preferenceServiceFactory, ServiceInstance si, Datacenter datacenter, HypervisorBackupVmUpdater callback) {
        VadpProxyUpdater updater = new VadpRestoreProxyUpdaterImpl(callback);
        Map<String, String> nfsInfo = new HashMap<>();
        Map<String, VdiskInfo> vdiskInfos = new HashMap<>();
        for (HypervisorRestoreProxy.DiskInfo diskInfo : vmInfo.getDiskInfo()) {
            nfsInfo.put(diskInfo.getStoragePath(), diskInfo.getStorageHost());
            VdiskInfo vdiskInfo = new VdiskInfo();
            vdiskInfo.setDatastoreMORval(diskInfo.getVolume().getNativeKey());
            vdiskInfo.setDatastoreName(diskInfo.getVolume().getName());
            vdiskInfos.put(diskInfo.getUuid(), vdiskInfo);
        }

        VmInfo.Action action = VmInfo.Action.RESTORE;
        // The request carries the RESTORE action with the VM's name, id, job session id, disks,
        // service instance, datacenter and UUID; the two other object slots are passed as null.
        VmInfo proxyVmInfo = new VmInfo(vmInfo.getName(), null, vmInfo.getId(), Long.toString(vmInfo.getJobSessionId()), 3, nfsInfo, vdiskInfos, action, si, datacenter, vmInfo.getUuid(), null);
        proxyVmInfo.setHypervisorManagementServerId(vmInfo.getHypervisorManagmentServerKey());
        proxyVmInfo.setStorageVolumeIds(vmInfo.getStorageVolIds());
        PreferenceService preferenceService = preferenceServiceFactory.getService();
        String prefKey="pref.protection.protectionprovider.vadpproxy.transport.hotaddonly";
        Object prefHotAddOnly = preferenceService.getValue(prefKey);
        // Transport is forced to hotadd when the preference holds true or when the VM is a VMC
        // one. A missing preference counts as false, and otherwise no transport mode is set here.
        if ((Boolean)(prefHotAddOnly != null && (Boolean)prefHotAddOnly)) {
            proxyVmInfo.setTransportmodes("hotadd");
        } else if (vmInfo.isVmc()) {
            proxyVmInfo.setTransportmodes("hotadd");
        }
        VadpProxyInfo vapi;
        if (use1016proxyselection) {
            // Retry until a proxy becomes available for this VM
            do {
                try {
                    vapi = proxyService.getProxyForVM(proxyVmInfo, vmInfo.getSelection(), vmInfo.getSessionId(), updater, Long.toString(vmInfo.getJobSessionId()));
                    break;
                } catch(VadpProxyNoProxyAvailableHotaddException e) {
                    String message;
                    // When this VM is not itself limited to hotadd, the message says the free
                    // proxies are held by earlier hotadd VMs.
                    if(!"hotadd".equals(proxyVmInfo.getTransportmodes())) {
                        message = String.format("no proxies available for VM %s. available proxies"
                                + " are reserved by prior hotadd VMs. will retry in 3 mins",proxyVmInfo.getVmName());
                    } else {
                        message = String.format("no hotadd proxies available for VM %s. will retry in 3 mins",proxyVmInfo.getVmName());
                    }
                    
                    logger.info(message);

                    try {
                        Thread.sleep(180000);
                    } catch (InterruptedException e1) {
                        // The interrupt flag is set again before wrapping, so code further up can
                        // still see that the thread was interrupted.
                        Thread.currentThread().interrupt();
                        throw new RuntimeException("Interrupted while waiting for a proxy for VM " + proxyVmInfo.getVmName(), e1);
                    }
                }
            } while (true);
        } else {
            // Without the flag a single call is made, without the session id argument and with no
            // retry.
            vapi = proxyService.getProxyForVM(proxyVmInfo, vmInfo.getSelection(), updater, Long.toString(vmInfo.getJobSessionId()));
        }
        if (vapi.getIpAddr().equals("127.0.0.1")) {
          InetAddress i;                                                                                              
          try {                                                                                                       
                  i = InetAddress.getLocalHost();                                                                     
          } catch (UnknownHostException e) {                                                                          
                  throw new RuntimeException("Error getting local proxy external IP: "+e);                            
          }    
          vapi.setIpAddr(i.getHostAddress()); 
        }
        return vapi;
    }

    public URI getUri(String path) throws URISyntaxException {
        if (proxyInfo.getSecurePort() > 0) {
            return new URI("https://"+proxyInfo.getIpAddr()+":"+Integer.toString(proxyInfo.getSecurePort())+path);
        } else {
            return new URI("http://"+proxyInfo.getIpAddr()+":"+Integer.toString(proxyInfo.getPort())+path);
        }
    }
    
    public GetConfigFilesResponse getConfigFiles(GetConfigFilesRequest request) throws RestClientException, URISyntaxException {
        URI uri = getUri("/restore?action=getvmconfigfiles");
        String apiToken = proxyInfo.getApiToken();
        HttpHeaders headers = new HttpHeaders();
        // The token header is sent only when the proxy info holds a token; otherwise the request
        // goes out without it.
        if (apiToken != null) {
            headers.add("x-vadpproxy-apitoken", apiToken);
        } 
        ResponseEntity<GetConfigFilesResponse> response = restTemplate.exchange(uri, HttpMethod.POST, new HttpEntity<>(request, headers), GetConfigFilesResponse.class);
        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new RuntimeException("Get config files failed: " + uri.toString() + " status: " + response.getStatusCode().toString());
        }
        GetConfigFilesResponse body = response.getBody();
        // A 2xx reply still counts as a failure unless it carries non-empty vmx data. The vmxf and
        // nvram fields are not checked.
        if (body == null || body.getVmxData() == null || body.getVmxData().isEmpty()) {
            throw new RuntimeException("Get config files failed, no data returned: " + uri.toString() + " status: " + response.getStatusCode().toString());
        }
        return body;
    }
    
    /**
     * Request body for the getvmconfigfiles call, carrying the VM id, job session id, the NFS
     * share to read from, the vmx, vmxf and nvram paths and the storageProxyAssigned flag.
     */
    public static class GetConfigFilesRequest {
        private String vmId;
        private long jobSessionId;
        private Map<String,NfsInfo> nfsInfo;
        private String vmxPath;
        private String vmxfPath;
        private String nvramPath;
        private boolean storageProxyAssigned;
        
        public GetConfigFilesRequest() {
            
        }
        
        public GetConfigFilesRequest(String vmId, long jobSessionId, NfsInfo nfsInfo, String vmxPath, String vmxfPath, String nvramPath, boolean storageProxyAssigned) {
            this.vmId = vmId;
            this.jobSessionId = jobSessionId;
            // The single NfsInfo is stored under the fixed key DATASTORE_NAME. A null argument
            // leaves the whole map null rather than empty.
            if (nfsInfo != null) {
                this.nfsInfo = new HashMap<>();
                this.nfsInfo.put("DATASTORE_NAME", nfsInfo);
            }
            this.vmxPath = vmxPath;
            this.vmxfPath = vmxfPath;
            this.nvramPath = nvramPath;
            this.storageProxyAssigned = storageProxyAssigned;
        }
        
        public String getVmId() {
            return vmId;
        }
        public long getJobSessionId() {
            return jobSessionId;
        }
        public Map<String, NfsInfo> getNfsInfo() {
            return nfsInfo;
        }
        public String getVmxPath() {
            return vmxPath;
        }
        public String getVmxfPath() {
            return vmxfPath;
        }
        public String getNvramPath() {
            return nvramPath;
        }
        
        public boolean isStorageProxyAssigned() {
            return storageProxyAssigned;
        }
        public static class NfsInfo {
            private String host;
            private List<String> hosts;
            private String sharePath;
            private ApplicationCredentials.Credentials credentials;

            public NfsInfo() {
                
            }
            /**
             * host is taken from the first element of hosts, so an empty list throws
             * IndexOutOfBoundsException and a null list throws NullPointerException.
             */
            public NfsInfo(List<String> hosts, String sharePath, ApplicationCredentials.Credentials credentials) {
                this.host = hosts.get(0);
                this.hosts = hosts;
                this.sharePath = sharePath;
                this.credentials = credentials;
            }

            public List<String> getHosts() {
                return hosts;
            }

            public String getHost() {
                return host;
            }

            public String getSharePath() {
                return sharePath;
            }

            public ApplicationCredentials.Credentials getCredentials() {
                return credentials;
            }
            
        }
    }
    
    /**
     * Reply type that getConfigFiles reads through restTemplate.exchange; getConfigFiles rejects
     * one whose vmxData is null or empty.
     */
    public static class GetConfigFilesResponse {
        private String jobSessionId;
        private String vmId;
        private String vmxPath;
        private String vmxData;
        private String vmxfPath;
        private String vmxfData;
        private String nvramPath;
        private String nvramData;
        private String host;
        
        public String getJobSessionId() {
            return jobSessionId;
        }
        public String getVmId() {
            return vmId;
        }
        public String getVmxPath() {
            return vmxPath;
        }
        public String getVmxData() {
            return vmxData;
        }
        public String getVmxfPath() {
            return vmxfPath;
        }
        public String getVmxfData() {
            return vmxfData;
        }
        public String getNvramPath() {
            return nvramPath;
        }
        public String getNvramData() {
            return nvramData;
        }
        public String getHost() {
            return host;
        }
    }

    public String getHost() {
        return proxyInfo.getIpAddr();
    }
    
    public List<String> getAddresses() {
        List<String> addresses = new ArrayList<>();
        addresses.add(getHost());
        for (String ipv4Address : proxyInfo.getIpv4Addresses()) {
            if (!isInList(ipv4Address, addresses)) {
                addresses.add(ipv4Address);
            }
        }
        return addresses;
    }
    
    /**
     * Does a linear, case-insensitive search. str must be non-null because equalsIgnoreCase is
     * called on it; null entries in the list just fail to match.
     */
    public static boolean isInList(String str, List<String> list) {
        for (String listStr : list) {
            if (str.equalsIgnoreCase(listStr)) {
                return true;
            }
        }
        return false;
    }

    public RestoreResult restore(VsphereClient vClient, String vmUuid, String vmInstanceUuid, VsphereBackupVmUpdater updater, boolean isVmc, ManagedObjectReference vmMor, Storage storage) {
        // Hands the chosen proxy and a disk map freshly built from the current vmInfo to the
        // vSphere provider. The RestoreResult returned carries no data.
        vSphereProvider.restore(vmInfo.getSessionId(), vmInfo.getJobSessionId(), vClient, vmUuid, vmInstanceUuid, proxyInfo, generateRestoreDiskInfo(), 3, updater, "policyName", isVmc, vmMor, 3, storage);
        return new RestoreResult();
    }
    
    /**
     * Builds one VsphereRestoreDisk per disk, keyed by disk UUID, so a repeated UUID keeps only
     * the last disk.
     */
    public Map<String, VsphereRestoreDisk> generateRestoreDiskInfo() {
        Map<String, VsphereRestoreDisk> restoreDisks = new HashMap<>();
        for (HypervisorRestoreProxy.DiskInfo disk : vmInfo.getDiskInfo()) {
            String host = disk.getStorageHost();
            String sharePath = disk.getStorageShare();
            HypervisorVolume volume = disk.getVolume();
            String sourcePath = disk.getSourcePath();
            // When no source path is given, one is assembled from the volume's datastore path, the
            // disk's volume folder and the file name of its storage path.
            if (sourcePath == null) {
                sourcePath = VMwareUtil.getDatastorePath(volume.getName())
                    + VMwareUtil.getFilePath(disk.getVolumeFolder())
                    + VMwareUtil.getFileName(disk.getStoragePath());
            }
                
            String sourceUuid = disk.getUuid();
            // Only the path part from VMwareUtil.getFilePath is used here, unlike the full storage
            // path that serves as the nfsInfo key in getRestoreProxyInfo.
            String storagePath = VMwareUtil.getFilePath(disk.getStoragePath());
            long totalBytes = disk.getSizeBytes();
            String dsType = null;
            // The checks run in the order VMFS, NFS, VSAN, VVOL, and the first true one wins. A
            // volume of another class, or one with none of these flags, leaves dsType null.
            if (volume instanceof VMwareVolume) {
                VMwareVolume ds = (VMwareVolume) volume;
                if (ds.isVmfs()) {
                    dsType = "VMFS";
                } else if (ds.isNfs()) {
                    dsType = "NFS";
                } else if (ds.isVSan()) {
                    dsType = "VSAN";
                } else if (ds.isVVol()) {
                    dsType = "VVOL";
                }
            }
            VsphereRestoreDisk restoreDisk = new VsphereRestoreDisk(host, sharePath, sourcePath, sourceUuid, storagePath, totalBytes, dsType);
            restoreDisks.put(disk.getUuid(), restoreDisk);
        }
        return restoreDisks;
    }
    
    public static class RestoreResult {
    }

    public void removeVm() {
        // The plain path releases the proxy by the requester id in the proxy info. The 1016 path
        // removes this VM by job session id, name and VM id.
        if (!use1016proxyselection) {
            proxyService.releaseProxy(proxyInfo.getRequesterId());
        } else {
            proxyService.removeVMfromProxy(Long.toString(vmInfo.getJobSessionId()), vmInfo.getName(), vmInfo.getId());
        }
    }


    public String getName() {
        return proxyInfo.getDisplayName();
    }
    
    public HypervisorRestoreProxy.VmInfo getVmInfo() {
        return vmInfo;
    }
    
    /**
     * Changes the shared vmInfo, so later generateRestoreDiskInfo calls and restores see the new
     * disks. The proxy already chosen at construction is not selected again.
     */
    public void updateDiskInfo(Collection<HypervisorRestoreProxy.DiskInfo> updatedDiskInfo) {
        vmInfo.updateDiskInfo(updatedDiskInfo);
    }

    public String getId() {
        return proxyInfo.getId();
    }
}

/*
 * Holds one virtual machine read from the backup catalog as a source for a hypervisor recovery
 * job, together with nested records for its restore Target (with its Nics), its Mounted state on
 * the hypervisor and its guest NIC settings. The catalog constructor copies links, keys, paths,
 * protection details, guest network data, disk and datastore URIs and optional storage
 * attachments. It throws LoadSourceException when the configuration volume or its datastore cannot
 * be found and no attachments were paired. Later job steps call setTarget and setMounted, then
 * resolve the stored URIs into Datastore, VDisk, Network and hypervisor objects through the shared
 * HypervisorJobContext and HypervisorContext. Methods such as getNetworkUris,
 * getMigrateConfVolume, getSnapshots and getHypervisorRestoreProxyVmInfo dereference the target,
 * so setTarget must come first. Callers set progress flags that isComplete reads according to the
 * job mode.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the job context in two roles: as a Source it exposes catalog URIs, protection method and
 * time, and as a Dependent it registers the datastores and vApp it waits on through addDependency.
 */
public class VM implements HypervisorJobContext.Source, HypervisorJobContext.Dependent {

    private static final Logger logger = LoggerFactory.getLogger(VM.class);

    /**
     * Catalog self link of this VM and the only final field; it is also the dependency key and the
     * base URL that getEsxHostUri resolves against.
     */
    private final String uri;

    // source attributes
    private String sourceUri;
    private String credentialUris;
    private String copiesUri;
    private List<String> copyUris;
    private Integer order;
    private String name;
    private String guestFullName;
    private String guestId;
    private String guestHostName;
    private String uniqueId;
    private String instanceId;
    private String hypervisorVmKey;
    private String vmSnapshot;

    private String managementServerUri;
    private String hypervisorManagmentServerKey;

    private String hypervisorFolderPath;
    private String vmxPath;
    private String copyVmxPath;

    // vm config info
    private String hypervisorRpKey;
    private String version;
    private Object metadata;
    private String cbtBackupVmx;
    private String cbtSourceVmx;
    private String cbtBackupVmxf;
    private String cbtSourceVmxf;
    private String backupPath;

    /**
     * Catalog URIs of the config datastore plus every datastore that holds one of the VM's vdisks,
     * in the order the catalog lists the datastores. Neither the String constructor nor the
     * target-record constructor fills it, so getDatastores and getDatastoreUris need the full
     * catalog constructor or setDatastoreUris first.
     */
    private List<String> datastoreUris;
    /**
     * URI of the datastore whose id equals the catalog's config volume key; it can stay null only
     * when attachments were paired, and getVmxDatastoreUri returns it.
     */
    private String configDatastoreUri;
    private String destVolumeKey;
    private String destVolumeUri;
    /**
     * Self links of the catalog vdisks in catalog order; getVDisks, getMigrateDisks, getSnapshots
     * and isAttachmentOnly all read this list.
     */
    private List<String> vdiskUris;
    private String vAppUri;

    /**
     * SPP_OFFLOAD, COPY or PRIMARY as chosen in the catalog constructor; it is also handed to
     * hjc.getDatastore together with each datastore URI.
     */
    private ProtectionMethod pm;
    private Long protectionTime;
    private String recoveryPointUri;
    private String optionsUri;

    /**
     * Progress flags written by job steps: isComplete reads isRelocated in recovery and clone
     * modes and isDisksReplaced in disk-replace mode, while the ready-to-relocate and overwritten
     * flags are only stored and returned here.
     */
    private boolean isRelocated;
    private boolean isReadyToRelocate;
    private boolean isOverwritten;
    private boolean isDisksReplaced;

    private String fcmId;

    // for testing and production
    private Target target;
    /**
     * Hypervisor-side state of the VM once a step has mounted or registered it; it stays null
     * until set, and while it is null isComplete returns false in the default mode.
     */
    private Mounted mounted;

    //registration
    private List<GuestNicConfiguration> guestNicConfigurations;

    private boolean isCatalogOnly;
    private boolean isTemplate;

    //SPPO
    private String sppoBackupId;
    private String sppoDataCenter;
    private String sppoSourceVmName;

    private String vmGroupChildConfigKey;
    private String originalHypervisorHostKey;
    private String datacenterName;
    private String fileDirPath;
    private List<Tag> tags;

    private String encryptProfileId;
    private String encryptKeyId;
    private String encryptKeyProviderId;

    private Map<String, String> customAttributes;

    /**
     * Storage attachments paired index by index with catalog volumes; null unless the catalog
     * lists exactly as many attachments as volumes were passed in.
     */
    private List<Attachment> attachments;

    private String proxyIpAddress;

    /**
     * Creates a VM known only by its URI; uniqueId stays null, so isLoaded reports false until
     * setUniqueId is called, and the guest NIC list is also left null.
     */
    public VM(String vmUri) {
        this.uri = vmUri;
    }

    /**
     * Delegates with no attachment volumes, so attachments stay null and a missing config volume
     * or config datastore always makes the load fail.
     */
    public VM(String href, Catalog.HypervisorVm catalogVm, String vAppHref, Catalog.HypervisorVolumeVersions catalogDSs, Catalog.HypervisorVDiskVersions catalogVDs, Catalog.HypervisorVmSnapshot catalogVmSnap) {
        this(href, catalogVm, vAppHref, catalogDSs, catalogVDs, catalogVmSnap, null);
    }

    /**
     * Builds a source VM from catalog records: href becomes sourceUri while the catalog self link
     * becomes uri. catalogVDs and catalogDSs are used without null checks, and catalogVm must
     * carry protection info because pi is dereferenced unchecked. Throws LoadSourceException when
     * no config volume summary is found, or when its datastore is absent from catalogDSs, unless
     * attachments were paired.
     */
    public VM(String href, Catalog.HypervisorVm catalogVm, String vAppHref, Catalog.HypervisorVolumeVersions catalogDSs, Catalog.HypervisorVDiskVersions catalogVDs, Catalog.HypervisorVmSnapshot catalogVmSnap, List<Catalog.Volume> attachmentVolumes) {
        // source information
        Catalog.HypervisorVm.Links links = catalogVm.getLinks();
        Catalog.ProtectionInfo pi = catalogVm.getProtectionInfo();
        this.uri = links.getSelf();
        setSourceUri(href);
        setCopiesUri(links.getCopies());
        setRecoveryPointUri(links.getRecoveryPoint());
        setManagementServerUri(links.getHypervisor());
        setHypervisorManagmentServerKey(catalogVm.getHypervisorKey());
        setVAppUri(vAppHref);
        
        //register guest configs
        guestNicConfigurations  = new ArrayList<GuestNicConfiguration>();
        Catalog.HypervisorVm.Config catalogConfig = catalogVm.getConfig();
        if(catalogConfig != null){
            if(catalogConfig.getGuestNetworkInfo() != null && !catalogConfig.getGuestNetworkInfo().isEmpty()){
                setGuestNicConfigurations(catalogConfig.getGuestNetworkInfo());                
            }
        }
        

        // Identity fields are copied directly; the catalog id becomes the hypervisor VM key, which
        // getHypervisorVm later uses for the lookup.
        setName(catalogVm.getName());
        setUniqueId(catalogVm.getUniqueId());
        setHypervisorVmKey(catalogVm.getId());
        if(catalogConfig != null){
            setGuestFullName(catalogConfig.getOsName());
        }
        // The snapshot name is kept only when a snapshot record was supplied; otherwise it is
        // null, and Target copies that value as well.
        setVMSnapshot(catalogVmSnap != null ? catalogVmSnap.getName() : null);
        setHypervisorResourcePoolKey(catalogVm.getResourcePool() != null ? catalogVm.getResourcePool().getKey() : null);
        setHypervisorFolderPath(catalogVm.getHypervisorFolderPath());
        setVmxPath(catalogVm.getConfigPath());
        setFileDirPath(catalogVm.getFileDirPath());

        // Offload takes precedence over CBT, so a record flagged both ways becomes SPP_OFFLOAD;
        // CBT alone gives COPY, and neither flag gives PRIMARY.
        if (pi.isSPPOffload()) {
            setProtectionMethod(ProtectionMethod.SPP_OFFLOAD);
        } else {
            setProtectionMethod(pi.isCBT() ? ProtectionMethod.COPY : ProtectionMethod.PRIMARY);
        }
        setProtectionTime(pi.getProtectionTime());

        /* Attachments are only used when every catalog attachment has a matching volume. */
        boolean setAttachments = false;
        List<Catalog.Attachment> catalogAttchments = catalogVm.getAttachments();
        // Both lists must exist and have the same size; for example, 2 catalog attachments with 3
        // volumes leave setAttachments false and attachments null, which also makes the later
        // config checks strict.
        if (catalogAttchments != null && attachmentVolumes != null) {
            if (catalogAttchments.size() == attachmentVolumes.size()) {
                setAttachments = true;
            }
        }
        // Pairing is by position, so the i-th volume in attachmentVolumes must be the one for the
        // i-th catalog attachment; each Attachment also receives this VM's URI and recovery point
        // URI.
        if (setAttachments) {
            attachments = new ArrayList<Attachment>(catalogAttchments.size());
            for (int i = 0; i < catalogAttchments.size(); i++) {
                Catalog.Attachment catalogAttchment = catalogAttchments.get(i);
                Catalog.Volume catalogVolume = attachmentVolumes.get(i);
                Attachment attachment = new Attachment(getUri(), getRecoveryPointUri(), catalogAttchment, catalogVolume
                );
                attachments.add(attachment);
            }
        }

        // Collects each vdisk self link and the set of volume keys the vdisks live on; the key set
        // later decides which datastores belong to this VM. Duplicates collapse, so three disks on
        // one volume contribute a single key.
        List<String> vdiskUris = new ArrayList<String>();
        Set<String> vdiskVolumeKeys = new HashSet<String>();
        for (Catalog.HypervisorVDisk catalogVD : catalogVDs.getVDisks()) {
            logger.info("For VM (" + getName() + ") using vdisk address (" + catalogVD.getControllerAddress() + "," + catalogVD.getUnitNumber() + ") filename (" + catalogVD.getFileName() + ").");
            String vdiskUri = catalogVD.getLinks().getSelf();
            vdiskUris.add(vdiskUri);
            vdiskVolumeKeys.add(catalogVD.getVolumeKey());
        }
        logger.info("For VM (" + getName() + ") using vdisk volume keys (" + Util.createCommaSeperatedList(vdiskVolumeKeys) + ").");
        setVDiskUris(vdiskUris);
        // The destination volume link is copied for every protection method, unlike the
        // destination volume key, which is only set for COPY below.
        setDestVolumeUri(links.getDestVolume());

        List<String> datastoreUris = new ArrayList<String>();
        Catalog.HypervisorVolumeSummary configVolumeSummary = null;
        // Only the first summary flagged as a config volume is kept; the loop stops there, so
        // later summaries are neither examined nor logged.
        List<Catalog.HypervisorVolumeSummary> volumeSummarys = catalogVm.getVolumes();
        if (volumeSummarys != null) {
            for (Catalog.HypervisorVolumeSummary volumeSummary : catalogVm.getVolumes()) {
                logger.info("For VM ({}) volume name ({}) key ({}) config({}).", new Object[]{getName(), volumeSummary.getName(), volumeSummary.getKey(), volumeSummary.isConfigVolume()});
                if (volumeSummary.isConfigVolume()) {
                    configVolumeSummary = volumeSummary;
                    break;
                }
            }
        } else {
            logger.info("For VM (" + getName() + ") no volume summarys.");
        }
        
        /* A missing config volume is only tolerated when attachments are present */
        if (configVolumeSummary == null && !setAttachments) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.THERE_IS_NO_CONFIGURATION_VOLUME, new Object[]{catalogVm.getName()});
            throw new LoadSourceException();
        }

        // Each datastore is added at most once: if its id equals the config key it becomes
        // configDatastoreUri, otherwise it is added when a vdisk sits on it. Example: config key
        // A, vdisk keys {A, B} and catalog datastores A, B, C give datastoreUris [A, B] and
        // configDatastoreUri A.
        for (Catalog.HypervisorVolume catalogDS : catalogDSs.getHypervisorVolumes()) {
            String datastoreUri = catalogDS.getLinks().getSelf();
            if (configVolumeSummary != null && catalogDS.getId().equals(configVolumeSummary.getKey())) {
                configDatastoreUri = datastoreUri;
                datastoreUris.add(datastoreUri);
            } else if (vdiskVolumeKeys.contains(catalogDS.getId())) {
                datastoreUris.add(datastoreUri);
            }
        }

        /* A missing config datastore is only tolerated when attachments are present */
        if (configDatastoreUri == null && !setAttachments) {
            // Without attachments, the summary check above has already thrown for a null summary,
            // so configVolumeSummary is non-null here and its name can be logged.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.CONFIGURATION_VOLUME_WAS_NOT_FOUND, new Object[]{configVolumeSummary.getName(), catalogVm.getName()});
            throw new LoadSourceException();
        }

        setDatastoreUris(datastoreUris);
        

        // CBT config and backup file names are copied only for COPY protection that has
        // destination info; for other methods they stay null, and Target copies those nulls.
        if (getProtectionMethod() == ProtectionMethod.COPY) {
            Catalog.ProtectionInfo.DestinationInfo di = pi.getDestinationInfo();
            if (di != null) {

                setCbtBackupVmxf(di.getExtendedConfigFileBackup());
                setCbtSourceVmx(di.getConfigFile());
                setCbtSourceVmxf(di.getExtendedConfigFile());
                setBackupPath(di.getBackupPath());

                // The key may be null; getDestDatastore then returns null without scanning
                // datastores.
                String destVolumeKey = di.getDestinationVolumeKey();
                setDestVolumeKey(destVolumeKey);
                if (destVolumeKey == null) {
                    logger.info("For VM (" + getName() + ") no destination volume specified.");
                } else {
                    logger.info("For VM (" + getName() + ") using destination volume key (" + destVolumeKey + ").");
                }
                
                // An empty or null backup config name falls back to the source config file, so
                // cbtBackupVmx and cbtSourceVmx can end up equal.
                String cbtBackupVmx = di.getConfigFileBackup();
                if (cbtBackupVmx != null && !cbtBackupVmx.equals("")) {
                    setCbtBackupVmx(cbtBackupVmx);
                }
                else {
                    // configFileBackup is not populated. We'll use the source config file instead for recovery.
                    setCbtBackupVmx(di.getConfigFile());
                    logger.info("For VM (" + getName() + ") no configFileBackup found, use configFile instead:" + di.getConfigFile());
                }
            }
        }

        // The remaining catalog values are copied as they are, and nulls stay null; the host key
        // and datacenter name later feed getEsxHostUri and callers that need the original
        // placement.
        setTemplate(catalogVm.isTemplate());
         //SPPO
        setSppoBackupId(pi.getSppoBackupId());
        setSppoDataCenter(pi.getSppoDataCenter());
        setSppoSourceVmName(pi.getSppoSourceVmName());

        setVmGroupChildConfigKey(catalogVm.getVmGroupChildConfigKey());
        setOriginalHypervisorHostKey(catalogVm.getHypervisorHostKey());
        setDatacenterName(catalogVm.getDatacenterName());
        
        setEncryptProfileId(catalogVm.getProfileId());
        setEncryptKeyId(catalogVm.getKeyId());
        setEncryptKeyProviderId(catalogVm.getKeyProviderId());
        setCustomAttributes(catalogVm.getCustomAttributes());
        
        setVersion(catalogVm.getVmVersion());
        setMetadata(catalogVm.getVmMetadata());
    }
    
    private String getSubnetMask(String addr){
    	String subNetmask = "";
    	// The IP address in CIDR notation
    	String[] parts = addr.split("/");
    	String ip = parts[0];
    	int prefix = 0;
    	if (parts.length < 2) {
    	    prefix = 0;
    	} else {
    	    prefix = Integer.parseInt(parts[1]);
    	}
    	int mask = 0xffffffff << (32 - prefix);

    	System.out.println("Prefix="+prefix);
    	System.out.println("Address="+ip);

    	int value = mask;

    	// Convert to dot-delimited format
    	byte[] bytes = new byte[]{ (byte)(value >>> 24), (byte)(value >> 16 & 0xff), (byte)(value >> 8 & 0xff), (byte)(value & 0xff) };

    	InetAddress netAddr = null;
    	try {
    	    netAddr = InetAddress.getByAddress(bytes);
    	    subNetmask = netAddr.getHostAddress();

    	} catch (UnknownHostException e) {
    	    e.printStackTrace();
    	}
    	return subNetmask;
    }
    
    private String getGateway(List<Catalog.VM.Properties.GuestStackInfo> gsList, String addr){
            String gateWay= "";
    	for(Catalog.VM.Properties.GuestStackInfo gs : gsList){
    		for(Catalog.VM.Properties.GuestStackInfo.IpRouteConfig.IpRoute ir : gs.getIpRouteConfig().getIpRoute()){
    			if(ir.getNetwork().equalsIgnoreCase(addr)){
    				String device = ir.getGateway().getDevice();
    				for(Catalog.VM.Properties.GuestStackInfo.IpRouteConfig.IpRoute ir1 : gs.getIpRouteConfig().getIpRoute()){
    					if(ir1.getGateway().getIpAddress() != null && 
    							!ir1.getGateway().getIpAddress().isEmpty()  && 
    							ir1.getGateway().getDevice().equalsIgnoreCase(device) ){
    						gateWay=ir1.getGateway().getIpAddress();
    						return gateWay;
    					}
    				}
    				
    				
    			}    			
    			
    		}
    	}
    	
    	return gateWay;
    }
    
    
    
    /**
     * Appends one GuestNicConfiguration per guest network entry to the existing list, so that list
     * must already exist. An entry with a null IP address list is skipped entirely, even when it
     * has a MAC address. Only the first IP address and the first gateway are kept, and the gateway
     * collection is iterated without a null check, so it must be present whenever addresses are.
     */
    public void setGuestNicConfigurations(List<Catalog.HypervisorVm.Config.GuestNetworkInfo> network){
    	
    	for(Catalog.HypervisorVm.Config.GuestNetworkInfo gni : network){
    		GuestNicConfiguration nic = new GuestNicConfiguration();
    		String macAddress = gni.getMacAddress();
    		if(macAddress != null){
                        nic.setMacAddress(macAddress);
    		}
    		if(gni.getIpAddresses() == null)
    			continue;
    		
    		nic.setConnected(gni.isConnected());
    		// only the first address is used
    		for(String ipAddr : gni.getIpAddresses()){
    			nic.setIpAdddress(ipAddr);
    			break;
    		}
    		
    		
    		// only the first gateway is used
    		for(String gateWay : gni.getGateways()){  
    			nic.setGateWay(gateWay);    			
    			break;
    		}
    		
    		nic.setBootProto(gni.getBootProto());
    		
    		nic.setSubnetMask(gni.getSubnetMask());
    		
    		if(gni.getDnsServers() != null && gni.getDnsServers().length > 0){
                        List<String> dnsList = new ArrayList<String>();
    			for(String dns : gni.getDnsServers()){
    				if(dns.isEmpty()){
                                    dnsList.add("0.0.0.0");
    				}else{
                                    dnsList.add(dns);
    				}
    			}
    			nic.setDnsList(dnsList.toArray(new String[dnsList.size()]));
    		}else{
    			/* No DNS servers reported: the DNS list is sent as 0.0.0.0 */
                nic.setDnsList(new String[]{"0.0.0.0"});                
    		}
    		
    		guestNicConfigurations.add(nic);
    	}
    	
    }

    /**
     * Holder for one guest NIC's settings as read from the catalog; the network field is not
     * filled by setGuestNicConfigurations and only changes through setNetwork.
     */
    public static class GuestNicConfiguration{
            private String network;
            private boolean connected;
    	private String macAddress;
    	private String ipAdddress;
    	private String subnetMask;
    	private String gateWay;
    	private String bootProto;
    	private String[] dnsList;
    	
    	public String getNetwork(){
            return network;
    	}
    	
    	public void setNetwork(String network){
            this.network = network;
    	}
    	
    	
    	public String getMacAddress() {
    		return macAddress;
    	}
    	public void setMacAddress(String macAddress) {
    		this.macAddress = macAddress;
    	}
    	public String getIpAdddress() {
    		return ipAdddress;
    	}
    	public void setIpAdddress(String ipAdddress) {
    		this.ipAdddress = ipAdddress;
    	}
    	public String getGateWay() {
    		return gateWay;
    	}
    	public void setGateWay(String gateWay) {
    		this.gateWay = gateWay;
    	}
    	public String getBootProto() {
    		return bootProto;
    	}
    	public void setBootProto(String bootProto) {
    		this.bootProto = bootProto;
    	}
    	public String[] getDnsList() {
    		return dnsList;
    	}
    	public void setDnsList(String[] dnsList) {
    		this.dnsList = dnsList;
    	}
        public boolean isConnected() {
            return connected;
        }
        public void setConnected(boolean connected) {
            this.connected = connected;
        }
        public String getSubnetMask(){
            return subnetMask;
        }
        public void setSubnetMask(String subnetMask){
            this.subnetMask = subnetMask;
        }    
    }
    public void setCredentialUris(String credentials){
        this.credentialUris = credentials;
    }
    
    public String getCredentialUris(){
        return this.credentialUris;
    }
    /**
     * Builds a lightweight VM from a catalog record with only identity, management server, host
     * and datacenter fields; datastore, vdisk, protection and guest NIC data stay null, so methods
     * that iterate datastoreUris or vdiskUris need them set first.
     */
    public VM(Catalog.HypervisorVm targetVM) {
        // source information
        Catalog.HypervisorVm.Links links = targetVM.getLinks();
        this.uri = links.getSelf();
        setManagementServerUri(links.getHypervisor());
        setHypervisorManagmentServerKey(targetVM.getHypervisorKey());

        setName(targetVM.getName());
        setUniqueId(targetVM.getUniqueId());
        setHypervisorVmKey(targetVM.getId());
        setOriginalHypervisorHostKey(targetVM.getHypervisorHostKey());
        setDatacenterName(targetVM.getDatacenterName());

    }

    @Override
    public String getUri() {
        return uri;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    @Override
    public String getCopiesUri() {
        return copiesUri;
    }

    public void setCopiesUri(String copiesUri) {
        this.copiesUri = copiesUri;
    }
    
    @Override
    public List<String> getCopyUris() {
        return copyUris;
    }
    
    @Override
    public void setCopyUris(List<String> copyUris) {
        this.copyUris = copyUris;
    }

    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
    
    /**
     * Returns the value stored by setInstanceUuid; no constructor sets it.
     */
    public String getInsatnceUuid() {
        return instanceId;
    }

    public String getGuestFullName() {
        return guestFullName;
    }

    public void setGuestFullName(String guestFullName) {
        this.guestFullName = guestFullName;
    }

    public String getGuestId(){
        return this.guestId;
    }
    
    public void setGuestId(String guestId){
        this.guestId = guestId;
    }
    
    public String getGuestHostName(){
        return this.guestHostName;
    }
    
    public void setGuestHostName(String guestHostName){
        this.guestHostName = guestHostName;
    }
    
    public void setInstanceUuid(String instanceUuid) {
        this.instanceId = instanceUuid;
    }

    public String getHypervisorVmKey() {
        return hypervisorVmKey;
    }

    public void setHypervisorVmKey(String hypervisorVmKey) {
        this.hypervisorVmKey = hypervisorVmKey;
    }

    public String getVMSnapshot() {
        return this.vmSnapshot;
    }

    public void setVMSnapshot(String vmSnapshot) {
        this.vmSnapshot = vmSnapshot;
    }

    @Override
    public String getManagementServerUri() {
        return managementServerUri;
    }

    public void setManagementServerUri(String managementServerUri) {
        this.managementServerUri = managementServerUri;
    }

    public String getHypervisorManagmentServerKey() {
        return hypervisorManagmentServerKey;
    }

    public void setHypervisorManagmentServerKey(String hypervisorManagmentServerKey) {
        this.hypervisorManagmentServerKey = hypervisorManagmentServerKey;
    }

    public String getHypervisorFolderPath() {
        return hypervisorFolderPath;
    }

    public void setHypervisorFolderPath(String hypervisorFolderPath) {
        this.hypervisorFolderPath = hypervisorFolderPath;
    }

    public String getVmxPath() {
        return vmxPath;
    }

    public void setVmxPath(String vmxPath) {
        this.vmxPath = vmxPath;
    }
    
    public String getCopyVmxPath() {
        return copyVmxPath;
    }

    public void setCopyVmxPath(String copyVmxPath) {
        this.copyVmxPath = copyVmxPath;
    }

    /**
     * Returns the config datastore URI chosen in the catalog constructor, which the Target
     * constructor copies as its own datastoreUri.
     */
    public String getVmxDatastoreUri() {
        return configDatastoreUri;
    }

    public String getDestVolumeKey() {
        return destVolumeKey;
    }

    public void setDestVolumeKey(String destVolumeKey) {
        this.destVolumeKey = destVolumeKey;
    }

    @Override
    public String getDestVolumeUri() {
        return destVolumeUri;
    }

    public void setDestVolumeUri(String destVolumeUri) {
        this.destVolumeUri = destVolumeUri;
    }

    /**
     * Returns the same value as getDestVolumeKey, under the name the Source interface uses.
     */
    @Override
    public String getDestStorageVolumeId() {
        return destVolumeKey;
    }

    public String getHypervisorResourcePoolKey() {
        return hypervisorRpKey;
    }

    public void setHypervisorResourcePoolKey(String hypervisorRpKey) {
        this.hypervisorRpKey = hypervisorRpKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCbtBackupVmx() {
        return cbtBackupVmx;
    }

    public void setCbtBackupVmx(String cbtBackupVmx) {
        this.cbtBackupVmx = cbtBackupVmx;
    }

    public String getCbtSourceVmx() {
        return cbtSourceVmx;
    }

    public void setCbtSourceVmx(String source) {
        this.cbtSourceVmx = source;
    }

    public String getCbtBackupVmxf() {
        return cbtBackupVmxf;
    }

    public void setCbtBackupVmxf(String cbtBackupVmxf) {
        this.cbtBackupVmxf = cbtBackupVmxf;
    }

    public String getCbtSourceVmxf() {
        return cbtSourceVmxf;
    }

    public void setCbtSourceVmxf(String cbtSourceVmxf) {
        this.cbtSourceVmxf = cbtSourceVmxf;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    /**
     * Returns a fresh empty list on every call, so a caller that adds to it changes nothing in
     * this VM.
     */
    @Override
    public List<String> getTargetVmUris() {
        return new ArrayList<String>();
    }

    @Override
    public void setTargetVmUris(List<String> targetVmUris) {
    }

    /**
     * Wraps each stored URI in a new CatalogObjectInfo, building a new list on every call;
     * Target.setDatastoreCatalogObjectInfos unwraps them again.
     */
    @Override
    public List<CatalogObjectInfo> getDatastoreUris() {
        List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>(datastoreUris.size());
        for (String datastoreUri : datastoreUris) {
            list.add(new CatalogObjectInfo(datastoreUri));
        }
        return list;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this VM;
     * the int argument only selects this overload.
     */
    public List<String> getDatastoreUris(int dummy) {
        return datastoreUris;
    }

    public void setDatastoreUris(List<String> datastoreUris) {
        this.datastoreUris = datastoreUris;
    }

    /**
     * Resolves each datastore URI through the job context, passing this VM's destination volume
     * URI and protection method along; the result follows the order of datastoreUris.
     */
    public List<Datastore> getDatastores(HypervisorJobContext hjc) {
        List<Datastore> list = new ArrayList<Datastore>(datastoreUris.size());
        for (String datastoreUri : datastoreUris) {
            list.add(hjc.getDatastore(datastoreUri, destVolumeUri, pm));
        }
        return list;
    }

    /**
     * Looks up the source VM by its catalog key; Mounted.getHypervisorVm instead uses the key of
     * the mounted copy.
     */
    public HypervisorVirtualMachine getHypervisorVm(HypervisorContext hc) {
        return hc.getVm(this.hypervisorVmKey);
    }

    @Override
    public List<CatalogObjectInfo> getVDiskUris() {
        List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>(vdiskUris.size());
        for (String vdiskUri : vdiskUris) {
            list.add(new CatalogObjectInfo(vdiskUri));
        }
        return list;
    }

    public List<String> getVDiskUris(int dummy) {
        return vdiskUris;
    }

    /**
     * Needs a target. For each target NIC it adds the recovery URI and then the test URI, skipping
     * nulls, so two NICs on the same network produce duplicate entries.
     */
    @Override
    public List<String> getNetworkUris() {
        List<String> uris = new ArrayList<String>();
        for (Target.Nic nic : getTarget().getNics()) {
            String recoveryUri = nic.getRecoveryNetworkUri();
            String testUri = nic.getTestNetworkUri();
            if (recoveryUri != null) {
                uris.add(recoveryUri);
            }
            if (testUri != null) {
                uris.add(testUri);
            }
        }
        return uris;
    }

    /**
     * Rewrites every NIC reference equal to oldUri, in both the recovery and test slots, and
     * leaves source network URIs untouched.
     */
    @Override
    public void updateNetworkUri(String oldUri, String newUri) {
        for (Target.Nic nic : getTarget().getNics()) {
            String recoveryUri = nic.getRecoveryNetworkUri();
            if (recoveryUri != null && recoveryUri.equals(oldUri)) {
                nic.setRecoveryNetworkUri(newUri);
            }
            String testUri = nic.getTestNetworkUri();
            if (testUri != null && testUri.equals(oldUri)) {
                nic.setTestNetworkUri(newUri);
            }
        }
    }

    @Override
    public ProtectionMethod getProtectionMethod() {
        return pm;
    }

    public void setProtectionMethod(ProtectionMethod pm) {
        this.pm = pm;
    }

    @Override
    public Long getProtectionTime() {
        return protectionTime;
    }
    
    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    public void setVDiskUris(List<String> vdiskUris) {
        this.vdiskUris = vdiskUris;
    }

    /**
     * Resolves each vdisk URI into a VDisk through the job context, keeping catalog order; the
     * capacity comes from vdiskUris, so that list must be set.
     */
    public List<VDisk> getVDisks(HypervisorJobContext hjc) {
        List<VDisk> list = new ArrayList<VDisk>(vdiskUris.size());
        for (String vdiskUri : vdiskUris) {
            list.add(hjc.getVmdk(vdiskUri));
        }
        return list;
    }

    public String getVAppUri() {
        return vAppUri;
    }

    public void setVAppUri(String vAppUri) {
        this.vAppUri = vAppUri;
    }

    @Override
    public String getRecoveryPointUri() {
        return recoveryPointUri;
    }

    public void setRecoveryPointUri(String recoveryPointUri) {
        this.recoveryPointUri = recoveryPointUri;
    }
    
    /**
     * This VM is never treated as a temporary recovery point or temporary replica, and
     * getTemporaryVolumes always returns an empty list.
     */
    @Override
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    @Override
    public boolean isTemporaryReplicaRp() {
        return false;
    }

    @Override
    public List<Volume> getTemporaryVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
        return new ArrayList<Volume>();
    }

    public boolean isRelocated() {
        return isRelocated;
    }

    public void setRelocated(boolean relocated) {
        this.isRelocated = relocated;
    }

    public boolean isReadyToRelocate() {
        return isReadyToRelocate;
    }

    public void setReadyToRelocate(boolean readyToRelocate) {
        this.isReadyToRelocate = readyToRelocate;
    }

    public boolean isOverwritten() {
        return isOverwritten;
    }

    public void setOverwritten(boolean overwritten) {
        this.isOverwritten = overwritten;
    }

    public Target getTarget() {
        return this.target;
    }
    
    public void setTarget(Target target) {
        this.target = target;
    }

    public Mounted getMounted() {
        return mounted;
    }

    public void setMounted(Mounted mounted) {
        this.mounted = mounted;
    }

    /**
     * Treats the VM as loaded once it has a unique id, which the catalog constructors copy and the
     * String constructor leaves null.
     */
    public boolean isLoaded() {
        return getUniqueId() != null;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    /**
     * An FCM id counts only when it is non-null and non-empty.
     */
    public boolean isFcm() {
        return fcmId != null && !fcmId.isEmpty();
    }

    /**
     * Returns false when there is no target and true when either side's management server cannot
     * be resolved; otherwise it compares the two management server keys.
     */
    public boolean isDifferentVCenter(HypervisorJobContext hjc) {
        if (target == null) {
            return false;
        }
        ManagementServer sourceVCenter = getManagementServer(hjc);
        if (sourceVCenter == null) {
            return true;
        }
        ManagementServer targetVCenter = target.getManagementServer(hjc);
        if (targetVCenter == null) {
            return true;
        }
        return !targetVCenter.getHypervisorManagementServerKey().equals(sourceVCenter.getHypervisorManagementServerKey());
    }

    /**
     * Finds the volume a datastore migrates to through its target's RRP volume lookup, keyed by
     * this VM's sourceUri. Returns null when the datastore, its target or the lookup yields
     * nothing; the warning is logged for any non-null datastore that ends without a volume.
     */
    public HypervisorVolume getMigrateVolume(Datastore ds, HypervisorContext handle) {
        HypervisorVolume volume = null;
        if (ds == null) {
            logger.info("getMigrateVolume() datastore is null");
        } else {
            Datastore.Target dsTarget = ds.getTarget();
            if (dsTarget == null) {
                logger.info("getMigrateVolume() datastore target is null");
            } else {
                volume = dsTarget.getRrpVolume(handle, getSourceUri());
            }
            if (volume == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.AVAILABLE_MIGRATE_DESTINATION_ORIGINAL_VOLUME, new Object[]{ds.getName()});
            } else {
                logger.info("Original volume (" + ds.getName() + ") to volume (" + volume.getName() + ").");
            }
        }
        return volume;
    }

    /**
     * Pairs the migrate volume of the target's config datastore with the VM file directory, which
     * is passed only in recovery mode and is null otherwise; a target must be set.
     */
    public HypervisorVirtualMachine.MigrateVolumeInfo getMigrateConfVolume(HypervisorJobContext hjc, HypervisorContext handle) {
        Datastore ds = getTarget().getDatastore(hjc);
        return new HypervisorVirtualMachine.MigrateVolumeInfo(getMigrateVolume(ds, handle), hjc.isRecoveryMode() ? fileDirPath : null);
    }

    /**
     * Builds one MigrateDiskInfo per vdisk that is not excluded from backup, using each disk's
     * controller key, unit number, controller id and format along with the volume its migrate
     * datastore maps to; the disk's file directory is included only in recovery mode.
     */
    public Collection<HypervisorVirtualMachine.MigrateDiskInfo> getMigrateDisks(HypervisorJobContext hjc, HypervisorContext handle) {
        Collection<HypervisorVirtualMachine.MigrateDiskInfo> migrateDisks = new ArrayList<HypervisorVirtualMachine.MigrateDiskInfo>();

        List<VDisk> vDisks = getVDisks(hjc);

        for (VDisk vDisk : vDisks) {
        	
        	//if the vdisk is excluded, do not add it to migrate disk instance
        	if(vDisk.isExcludedFromBackup()){
        		continue;
        	}
        	
            Datastore dataStore = vDisk.getMigrateDatastore(hjc);
            HypervisorVolume volume = getMigrateVolume(dataStore, handle);
            migrateDisks.add(new HypervisorVirtualMachine.MigrateDiskInfo(
                    vDisk.getControllerKey(), vDisk.getUnitNumber(), vDisk.getControllerId(), vDisk.getFormat(), volume, hjc.isRecoveryMode() ? vDisk.getFileDirPath() : null));
        }

        return migrateDisks;
    }

    @Override
    public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext hjc) {
        return new ArrayList<HypervisorJobContext.Source>();
    }

    /**
     * Registers this VM under its URI as depending on its datastores and vApp, and the set drops
     * duplicate URIs. The flag passed along is null for a VM without sourceUri, and otherwise true
     * unless the job continues on error.
     */
    @Override
    public void addDependency(HypervisorJobContext hjc) {
        Set<String> rootUris = new HashSet<String>();
        if (datastoreUris != null) {
            rootUris.addAll(datastoreUris);
        }
        if (vAppUri != null) {
            rootUris.add(vAppUri);
        }
        hjc.addDependency(getDependencyKey(), rootUris,
                sourceUri != null ? Boolean.valueOf(!hjc.isContinueOnError()) : null);
    }

    public String getDependencyKey() {
        return getUri();
    }

    /**
     * Example: server key S, host key H and isRecovery true build
     * /api/hypervisor/S/host/H?from=recovery, while false gives from=HLO; Util.newUrl then
     * combines the path with this VM's URI.
     */
    public String getEsxHostUri(boolean isRecovery) {
        String path = "/api/hypervisor/" + this.hypervisorManagmentServerKey
                + "/host/" + originalHypervisorHostKey + "?from=";
        path = path + (isRecovery ? "recovery" :  "HLO");
        return Util.newUrl(this.getUri(), path);
    }

    /**
     * Describes where and how the VM is restored: name, sizing, folder, resource pool, datastores,
     * vApp and NICs, plus copies of the source's protection method and config file names, so the
     * target can resolve its own datastore and hypervisor.
     */
    public static class Target {

        /**
         * True only when the destination policy supplied a name; getNewName then keeps that name
         * instead of generating a test or clone name.
         */
        private boolean isNameSpecified = false;
        private String name;
        private Integer cpu;
        private Long memory;
        private String vmFolderPath;
        private String uniqueId;
        private String datastoreUri;
        private String destVolumeUri;
        private String hypervisorRpKey;
        private String hypervisorKey;
        private List<String> datastoreUris;
        private String vAppUri;
        private String vAppInstanceUuid;
        private List<Nic> nics = new ArrayList<Nic>();

        private String vmSnapshot;
        private ProtectionMethod pm;
        private String vmxPath;
        private String cbtBackupVmx;
        private String cbtSourceVmx;
        private String cbtBackupVmxf;
        private String cbtSourceVmxf;
        private String backupPath;
        private PolicyMappings.Subnet SubnetMappings;
        
        public Target() {
        }

        /**
         * Copies policy destination values, falls back to the source VM for name, resource pool
         * and folder, copies the datastore and CBT fields, builds one Nic per vnic, and sets the
         * job's IP configuration flags. vnicVersions, networkMap and subnetMappings are
         * dereferenced without checks.
         */
        public Target(HypervisorJobContext hjc, VM vm,
                PolicySpec.Subpolicy.Destination.DestinationVM destVM,
                Catalog.HypervisorResourcePool resourcePool, String vmFolderPath,
                Catalog.HypervisorVNicVersions vnicVersions,
                Map<String, String> networkMap,
                Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> nicMap,
                PolicyMappings.Network networkMapping,
                PolicyMappings.Subnet subnetMappings) {
            if (destVM != null) {
                setName(destVM.getName());
                isNameSpecified = true;
                setCpu(destVM.getCpu());
                setMemory(destVM.getMemory());
                setUniqueId(destVM.getUniqueId());
            }

            // When there is no destination, or it has no name, the source VM name is used and
            // marked as not specified.
            if (getName() == null) {
                setName(vm.getName());
                isNameSpecified = false;
            }
            // A policy resource pool overrides the source pool; the same pattern applies to the
            // folder path below.
            if (resourcePool != null) {
                setHypervisorResourcePoolKey(resourcePool.getId());
            } else {
                setHypervisorResourcePoolKey(vm.getHypervisorResourcePoolKey());
            }

            if (vmFolderPath != null) {
                setVmFolderPath(vmFolderPath);
            } else {
                setVmFolderPath(vm.getHypervisorFolderPath());
            }
            setVAppUri(vm.getVAppUri());
            setVMSnapshot(vm.getVMSnapshot());
            

            setProtectionMethod(vm.getProtectionMethod());
            setDatastoreUri(vm.getVmxDatastoreUri());
            setDestVolumeUri(vm.getDestVolumeUri());
            setDatastoreCatalogObjectInfos(vm.getDatastoreUris());
            setVmxPath(vm.getVmxPath());

            setCbtBackupVmx(vm.getCbtBackupVmx());
            setCbtSourceVmx(vm.getCbtSourceVmx());
            setCbtBackupVmxf(vm.getCbtBackupVmxf());
            setCbtSourceVmxf(vm.getCbtSourceVmxf());
            setBackupPath(vm.getBackupPath());

            // set up nics
            for (Catalog.HypervisorVNic nic : vnicVersions.getVNics()) {
                // The vnic's network link is translated through networkMap, and a link with no
                // entry gives the NIC a null source network URI.
                String networkUri = networkMap.get(nic.getLinks().getNetworks());
                nics.add(new Target.Nic(hjc, nic, networkUri, nicMap, networkMapping));
            }
            
            setSubnetMappings(subnetMappings);
			
			logger.info("subnetMapping size" + subnetMappings.getMappings().size() + 
					" . isSystemDefined " + subnetMappings.isSystemDefinedSubnet() );
			/*
			 * IP configuration is skipped only when there are no mappings
			 * and the subnet is system defined.
			 */
			if (subnetMappings.getMappings().size() == 0 && subnetMappings.isSystemDefinedSubnet()) {
				hjc.setApplyIPConfiguration(false);
			} else {
				hjc.setApplyIPConfiguration(true);
			}
			// Original IPs are applied only when the subnet is not system defined. Example: no
			// mappings with a system-defined subnet gives applyIPConfiguration false and
			// applyOriginalIP false, while one mapping with a system-defined subnet gives true and
			// false.
			hjc.setApplyOriginalIP(!subnetMappings.isSystemDefinedSubnet());
        }

        public boolean isNameSpecified() {
            return isNameSpecified;
        }

        public void setNameSpecified(boolean isNameSpecified) {
            this.isNameSpecified = isNameSpecified;
        }

        public String getName() {
            return name;
        }

        /**
         * Job prefix and suffix take priority. Example: prefix p-, suffix -x and name web give
         * p-web-x, and suffix alone gives web-x. With neither, LDIV VM creation asks the job for
         * an LDIV name, an unspecified name outside recovery mode becomes a clone or test name,
         * and otherwise the name is used as is.
         */
        public String getNewName(HypervisorJobContext hjc, boolean isVmCreation) {
            if (hjc.getVmPrefix() != null && hjc.getVmSuffix() != null) {
                return hjc.getVmPrefix() + name + hjc.getVmSuffix();
            } else if (hjc.getVmSuffix() != null) {
                return name + hjc.getVmSuffix();
            } else if (hjc.getVmPrefix() != null) {
                return hjc.getVmPrefix() + name;
            } else {
                // The management server is resolved only on this branch, through getHypervisor, so
                // naming without a prefix or suffix needs the target's datastore or host key to
                // resolve.
                ManagementServer vCenter = getManagementServer(hjc);
                if (hjc.isLDIV() && isVmCreation) {
                    return hjc.getLdIvVmName(vCenter, hjc.getRemoteManagementServer(), name);
                } else if (!isNameSpecified && !hjc.isRecoveryMode()) {
                    if (hjc.isCloneMode()) {
                        return hjc.getCloneVmName(vCenter, name);
                    } else {
                        return hjc.getTestVmName(vCenter, name);
                    }
                } else {
                    return name;
                }
            }
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCpu() {
            return cpu;
        }

        public void setCpu(Integer cpu) {
            this.cpu = cpu;
        }

        public Long getMemory() {
            return memory;
        }

        public void setMemory(Long memory) {
            this.memory = memory;
        }

        public String getVmFolderPath() {
            return vmFolderPath;
        }

        public void setVmFolderPath(String vmFolderPath) {
            this.vmFolderPath = vmFolderPath;
        }

        public String getDatastoreUri() {
            return datastoreUri;
        }

        public void setDatastoreUri(String datastoreUri) {
            this.datastoreUri = datastoreUri;
        }

        /**
         * Resolves the config datastore with the destination volume URI and protection method
         * copied from the source VM, using the same key VM.getDatastores uses.
         */
        public Datastore getDatastore(HypervisorJobContext hjc) {
            Datastore ds = hjc.getDatastore(this.datastoreUri, this.destVolumeUri, pm);
            return ds;
        }

        public String getDestVolumeUri() {
            return destVolumeUri;
        }

        public void setDestVolumeUri(String destVolumeUri) {
            this.destVolumeUri = destVolumeUri;
        }

        /**
         * Assumes the config datastore resolves and is already mounted, because both are
         * dereferenced without checks.
         */
        public HypervisorVolume getHypervisorVolume(HypervisorJobContext hjc, HypervisorContext hc) {
            return getDatastore(hjc).getMounted().getHypervisorVolume(hc);
        }

        public String getHypervisorResourcePoolKey() {
            return this.hypervisorRpKey;
        }

        public void setHypervisorResourcePoolKey(String hypervisorRpKey) {
            this.hypervisorRpKey = hypervisorRpKey;
        }

        public String getHypervisorKey() {
            return hypervisorKey;
        }

        public void setHypervisorKey(String hypervisorKey) {
            this.hypervisorKey = hypervisorKey;
        }

        public List<String> getDatastoreUris() {
            return datastoreUris;
        }

        public void setDatastoreUris(List<String> datastoreUris) {
            this.datastoreUris = datastoreUris;
        }

        /**
         * Replaces datastoreUris with a new list holding the infos' URIs in the same order.
         */
        public void setDatastoreCatalogObjectInfos(List<CatalogObjectInfo> catalogObjectInfos) {
            datastoreUris = new ArrayList<String>(catalogObjectInfos.size());
            for (CatalogObjectInfo catalogObjectInfo : catalogObjectInfos) {
                datastoreUris.add(catalogObjectInfo.getUri());
            }
        }

        public String getVAppUri() {
            return vAppUri;
        }

        public void setVAppUri(String vAppUri) {
            this.vAppUri = vAppUri;
        }

        public String getVAppInstanceUuid() {
            return vAppInstanceUuid;
        }

        public void setVAppInstanceUuid(String vAppInstanceUuid) {
            this.vAppInstanceUuid = vAppInstanceUuid;
        }

        public List<Nic> getNics() {
            return nics;
        }

        public void setNics(List<Nic> nics) {
            this.nics = nics;
        }
        
        public PolicyMappings.Subnet getSubnetMappings(){
        	return SubnetMappings;	
        }
        
        public void setSubnetMappings(PolicyMappings.Subnet subnetMappings){
        	this.SubnetMappings = subnetMappings;
        }

        public String getVMSnapshot() {
            return this.vmSnapshot;
        }

        public void setVMSnapshot(String vmSnapshot) {
            this.vmSnapshot = vmSnapshot;
        }

        public ProtectionMethod getProtectionMethod() {
            return pm;
        }

        public void setProtectionMethod(ProtectionMethod pm) {
            this.pm = pm;
        }

        public String getVmxPath() {
            return vmxPath;
        }

        public void setVmxPath(String vmxPath) {
            this.vmxPath = vmxPath;
        }

        public String getCbtBackupVmx() {
            return cbtBackupVmx;
        }

        public void setCbtBackupVmx(String cbtBackupVmx) {
            this.cbtBackupVmx = cbtBackupVmx;
        }

        public String getCbtSourceVmx() {
            return cbtSourceVmx;
        }

        public void setCbtSourceVmx(String source) {
            this.cbtSourceVmx = source;
        }

        public String getCbtBackupVmxf() {
            return cbtBackupVmxf;
        }

        public void setCbtBackupVmxf(String cbtBackupVmxf) {
            this.cbtBackupVmxf = cbtBackupVmxf;
        }

        public String getCbtSourceVmxf() {
            return cbtSourceVmxf;
        }

        public void setCbtSourceVmxf(String cbtSourceVmxf) {
            this.cbtSourceVmxf = cbtSourceVmxf;
        }

        public String getBackupPath() {
            return backupPath;
        }

        public void setBackupPath(String backupPath) {
            this.backupPath = backupPath;
        }

        /**
         * Returns null when no resource pool key was set by the policy or the source VM.
         */
        public HypervisorResourcePool getHypervisorResourcePool(HypervisorJobContext hjc, HypervisorContext handle) {
            if (this.hypervisorRpKey != null) {
                return handle.getResourcePool(this.hypervisorRpKey);
            } else {
                return null;
            }
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        /**
         * With no datastore, returns the ESX host for hypervisorKey; otherwise returns the host of
         * the mounted datastore, or of the datastore's target when it is not mounted yet.
         */
        public Hypervisor getHypervisor(HypervisorJobContext hjc) {
            Datastore ds = getDatastore(hjc);
            if (ds == null) {
                return hjc.getEsxHost(hypervisorKey);
            } else if (ds.getMounted() != null) {
                return ds.getMounted().getHypervisor(hjc);
            } else {
                return ds.getTarget().getHypervisor(hjc);
            }
        }

        public HypervisorHost getHypervisorHost(HypervisorJobContext hjc, HypervisorContext hc) {
            return getHypervisor(hjc).getHypervisorHost(hc);
        }

        public HypervisorVirtualDatacenter getHypervisorDatacenter(HypervisorJobContext hjc, HypervisorContext hc) {
            return getHypervisor(hjc).getHypervisorDatacenter(hc);
        }

        public VmGroup getVApp(HypervisorJobContext hjc) {
            return hjc.getVmGroup(vAppUri);
        }

        /**
         * Uses the mounted vApp when there is one; otherwise looks the group up by
         * vAppInstanceUuid, and returns null when that is also unset.
         */
        public HypervisorVirtualMachineGroup getHypervisorVmGroup(HypervisorJobContext hjc, HypervisorContext handle) {
            VmGroup vApp = getVApp(hjc);
            // source target not vapp
            if (vApp == null || vApp.getMounted() == null) {
                if (vAppInstanceUuid != null) {
                    return handle.getVmGroup(vAppInstanceUuid);
                }
                return null;
            }
            return vApp.getMounted().getHypervisorVmGroup(handle);
        }

        /**
         * Derives the management server from the host chosen by getHypervisor.
         */
        public ManagementServer getManagementServer(HypervisorJobContext hjc) {
            Hypervisor esx = getHypervisor(hjc);
            return esx.getVCenter(hjc);
        }

        /**
         * One target network adapter: the source device, MAC, address type, connection state and
         * network, plus the recovery and test networks it maps to.
         */
        public static class Nic {

            private static final String ASSIGNED = "Assigned";
            private String vmDeviceId;
            private String srcAddressType;
            private boolean startConnected;
            private boolean connected;
            private String srcMacAddress;
            private String dstMacAddress;
            private String sourceNetworkUri;
            private String recoveryNetworkUri;
            private String testNetworkUri;

            public Nic() {
            }

            /**
             * An explicit per-NIC policy entry, keyed by the vnic self link, takes precedence and
             * can also set a destination MAC. Otherwise the source network is resolved and passed
             * through networkMapping, which must then be non-null. When neither path yields a
             * value, the recovery and test URIs stay null.
             */
            public Nic(HypervisorJobContext hjc, Catalog.HypervisorVNic vnic,
                    String sourceNetworkUri,
                    Map<String, PolicySpec.Subpolicy.Destination.DestinationNIC> nicMap,
                    PolicyMappings.Network networkMapping) {
                setVmDeviceId(vnic.getVmDeviceId());
                setSourceNetworkUri(sourceNetworkUri);
                setSrcMacAddress(vnic.getMacAddress());
                setSrcAddressType(vnic.getAddressType());
                setStartConnected(vnic.isStartConnected());
                setConnected(vnic.isConnected());

                PolicySpec.Subpolicy.Destination.DestinationNIC destNic = null;
                PolicySpec.Subpolicy.Destination.DestinationVirtualNetwork destVirtualNetwork = null;
                if (nicMap != null) {
                    destNic = nicMap.get(vnic.getLinks().getSelf());
                }
                if (destNic != null) {
                    setRecoveryNetworkUri(destNic.getVirtualNetwork());
                    setTestNetworkUri(destNic.getVirtualTestNetwork());
                    setDstMacAddress(destNic.getMacAddress());
                } else {
                    Network network = getSourceNetwork(hjc);
                    if (network != null) {
                        destVirtualNetwork = networkMapping.getTarget(network);
                    }
                }

                if (destVirtualNetwork != null) {
                    setRecoveryNetworkUri(destVirtualNetwork.getRecovery());
                    setTestNetworkUri(destVirtualNetwork.getTest());
                }
            }

            public String getSrcMacAddress() {
                return srcMacAddress;
            }

            public void setSrcMacAddress(String macAddress) {
                this.srcMacAddress = macAddress;
            }

            public String getDstMacAddress() {
                return dstMacAddress;
            }

            public void setDstMacAddress(String macAddress) {
                this.dstMacAddress = macAddress;
            }
            
            public String getVmDeviceId() {
                return vmDeviceId;
            }

            public void setVmDeviceId(String vmDeviceId) {
                this.vmDeviceId = vmDeviceId;
            }

            public String getSourceNetworkUri() {
                return sourceNetworkUri;
            }

            public void setSourceNetworkUri(String networkUri) {
                this.sourceNetworkUri = networkUri;
            }

            public String getRecoveryNetworkUri() {
                return recoveryNetworkUri;
            }

            public void setRecoveryNetworkUri(String recoveryNetworkUri) {
                this.recoveryNetworkUri = recoveryNetworkUri;
            }

            public String getTestNetworkUri() {
                return testNetworkUri;
            }

            public void setTestNetworkUri(String testNetworkUri) {
                this.testNetworkUri = testNetworkUri;
            }

            public Network getSourceNetwork(HypervisorJobContext hjc) {
                return hjc.getNetwork(sourceNetworkUri);
            }

            public Network getRecoveryNetwork(HypervisorJobContext hjc) {
                return hjc.getNetwork(recoveryNetworkUri);
            }

            public Network getTestNetwork(HypervisorJobContext hjc) {
                return hjc.getNetwork(testNetworkUri);
            }

            public String getSrcAddressType() {
                return srcAddressType;
            }

            public void setSrcAddressType(String srcAddressType) {
                this.srcAddressType = srcAddressType;
            }

            /**
             * The constant is on the left of the comparison, so a null address type gives false
             * instead of an exception.
             */
            public boolean isAutoMacAddress() {
                return ASSIGNED.equalsIgnoreCase(getSrcAddressType());
            }

            public boolean isStartConnected() {
                return startConnected;
            }

            public void setStartConnected(boolean startConnected) {
                this.startConnected = startConnected;
            }

            public boolean isConnected() {
                return connected;
            }

            public void setConnected(boolean cvonnected) {
                this.connected = cvonnected;
            }

        }
    }

    /**
     * Records the VM as registered on the hypervisor: its key and unique id there, its name, and
     * flags for configuration, reconfiguration, moves to production or clone, snapshot revert,
     * test-to-production support and network mapping at registration.
     */
    public static class Mounted {

        private String hypervisorVmKey;
        private String uniqueId;
        private boolean isConfig;
        private boolean isReconfig;
        private boolean isMovedToProduction;
        private boolean isMovedToClone;
        private boolean isSnapshotRevert;
        private String name;
        private boolean supportsTestToProduction;
        private boolean isNetworkMapSetAtRegister;

        public String getHypervisorVmKey() {
            return hypervisorVmKey;
        }

        public void setHypervisorVmKey(String hypervisorVmKey) {
            this.hypervisorVmKey = hypervisorVmKey;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public boolean isConfig() {
            return isConfig;
        }

        public void setConfig(boolean config) {
            this.isConfig = config;
        }

        public boolean isReconfig() {
            return isReconfig;
        }

        public void setReconfig(boolean reconfig) {
            this.isReconfig = reconfig;
        }

        public boolean isMovedToProduction() {
            return isMovedToProduction;
        }

        public void setMovedToProduction(boolean movedToProduction) {
            this.isMovedToProduction = movedToProduction;
        }

        public boolean isMovedToClone() {
            return isMovedToClone;
        }

        public void setMovedToClone(boolean movedToClone) {
            this.isMovedToClone = movedToClone;
        }

        public boolean isSnapshotRevert() {
            return isSnapshotRevert;
        }

        public void setSnapshotRevert(boolean snapshotRevert) {
            this.isSnapshotRevert = snapshotRevert;
        }

        /**
         * Looks up the mounted copy by its own hypervisor key, not by the source VM's key.
         */
        public HypervisorVirtualMachine getHypervisorVm(HypervisorContext hc) {
            return hc.getVm(hypervisorVmKey);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean supportsTestToProduction() {
            return supportsTestToProduction;
        }

        public void setSupportsTestToProduction(boolean supportsTestToProduction) {
            this.supportsTestToProduction = supportsTestToProduction;
        }

        public boolean isNetworkMapSetAtRegister() {
            return this.isNetworkMapSetAtRegister;
        }

        public void setNetworkMapSetAtRegister(boolean isNetworkMapSetAtRegister) {
            this.isNetworkMapSetAtRegister = isNetworkMapSetAtRegister;
        }
    }

    public List<GuestNicConfiguration> getGuestNicConfigurations(){
    	return this.guestNicConfigurations;
    }
    
    /**
     * Replaces the whole list, unlike the catalog overload, which appends; the int argument only
     * selects this overload.
     */
    public void setGuestNicConfigurations(List<GuestNicConfiguration> guestNicConfigurations, int j){
    	this.guestNicConfigurations = guestNicConfigurations;
    }
    
    public boolean isCatalogOnly(){
        return this.isCatalogOnly;
    }
    
    public void setCatalogOnly(boolean isCatalogOnly){
        this.isCatalogOnly = isCatalogOnly;
    }
    
    /**
     * Removal is delegated to the job context, which receives this VM instance.
     */
    @Override
    public void remove(JobsessionContext jc, HypervisorJobContext hjc){
        hjc.removeVM(this);
    }

    public boolean isTemplate() {
        return this.isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
	}
	
    /**
     * Resolves the source management server from the job context by the catalog key;
     * isDifferentVCenter treats a null result as a different server.
     */
    public ManagementServer getManagementServer(HypervisorJobContext hjc) {
        ManagementServer managementServer = hjc.getManagementServerByKey(hypervisorManagmentServerKey);
        return managementServer;
    }

    public String getSppoBackupId() {
        return sppoBackupId;
    }

    public void setSppoBackupId(String sppoBackupId) {
        this.sppoBackupId = sppoBackupId;
    }

    public String getSppoDataCenter() {
        return sppoDataCenter;
    }

    public void setSppoDataCenter(String sppoDataCenter) {
        this.sppoDataCenter = sppoDataCenter;
    }

    public String getSppoSourceVmName() {
        return sppoSourceVmName;
    }

    public void setSppoSourceVmName(String sppoSourceVmName) {
        this.sppoSourceVmName = sppoSourceVmName;
    }

    public String getOptionsUri() {
        return optionsUri;
    }

    public void setOptionsUri(String optionsUri) {
        this.optionsUri = optionsUri;
    }
    
    public String getVmGroupChildConfigKey() {
        return vmGroupChildConfigKey;
    }

    public void setVmGroupChildConfigKey(String vmGroupChildConfigKey) {
        this.vmGroupChildConfigKey = vmGroupChildConfigKey;
    }

    public String getOriginalHypervisorHostKey() {
        return originalHypervisorHostKey;
    }

    public void setOriginalHypervisorHostKey(String originalHypervisorHostKey) {
        this.originalHypervisorHostKey = originalHypervisorHostKey;
    }

    /**
     * Returns the hypervisor volume of the first mounted datastore whose destination volume key
     * matches destVolumeKey, and null when the key is unset or nothing matches.
     */
    public HypervisorVolume getDestDatastore(HypervisorJobContext hjc, HypervisorContext handle) {
        if (destVolumeKey == null) {
            return null;
        }
        for (Datastore ds : getDatastores(hjc)) {
            if (destVolumeKey.equals(ds.getHypervisorDestVolumeKey()) && ds.getMounted() != null) {
                return ds.getMounted().getHypervisorVolume(handle);
            }
        }
        return null;
    }

    public String getDatacenterName() {
        return this.datacenterName;
    }

    public void setDatacenterName(String datacenterName) {
        this.datacenterName = datacenterName;
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

    public void setFileDirPath(String fileDirPath) {
        this.fileDirPath = fileDirPath;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

	public String getEncryptProfileId() {
		return encryptProfileId;
	}

	public void setEncryptProfileId(String encryptProfileId) {
		this.encryptProfileId = encryptProfileId;
	}

	public String getEncryptKeyId() {
		return encryptKeyId;
	}

	public void setEncryptKeyId(String encryptKeyId) {
		this.encryptKeyId = encryptKeyId;
	}

	public String getEncryptKeyProviderId() {
		return encryptKeyProviderId;
	}

	public void setEncryptKeyProviderId(String encryptKeyProviderId) {
		this.encryptKeyProviderId = encryptKeyProviderId;
	}

	public Map<String, String> getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(Map<String, String> customAttributes) {
		this.customAttributes = customAttributes;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
	
	/**
	 * Builds registration records from each attachment's snapshot target. The result is all or
	 * nothing: a null attachments list, or the first attachment that lacks snapshots or a snapshot
	 * target, makes the whole result null.
	 */
	public List<HypervisorVirtualMachineRegister.Attachment> getRegisterAttachments(HypervisorJobContext hjc) {
		if (attachments == null) {
			return null;
		}
		List<HypervisorVirtualMachineRegister.Attachment> registerAttachments = new ArrayList<HypervisorVirtualMachineRegister.Attachment>(attachments.size());
		for (Attachment rc : attachments) {
			Map<String, RecoveryPoint.Snapshot> snapshots = rc.getSnapshots(hjc);
			if (snapshots.isEmpty()) {
				logger.info("No snapshots for attachment: {}", rc.getDeviceName());
				return null;
			}
			// Uses whichever snapshot the map iterator yields first.
			RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
			RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
			if (target == null) {
				logger.info("Snapshot does not have target for attachment: {}", rc.getDeviceName());
				return null;
			}
			registerAttachments.add(new HypervisorVirtualMachineRegister.Attachment(
				rc.getDeviceName(),
				target.getSnapshotId(),
				rc.getStorageSystemId(),
				target.getStorageServerId(),
				target.getStorageVolumeKey(),
				target.getStorageType()
			));
		}
		return registerAttachments;
	}

	/**
	 * Merges snapshots from the target's config datastore and from each vdisk's migrate datastore;
	 * when a key appears twice, the value put last wins. A target must be set.
	 */
	public Map<String, RecoveryPoint.Snapshot> getSnapshots(HypervisorJobContext hjc) {
		Map<String, RecoveryPoint.Snapshot> snapshots = new HashMap<String, RecoveryPoint.Snapshot>();
		Datastore ds = target.getDatastore(hjc);
		snapshots.putAll(ds.getSnapshots(hjc));
		for (VDisk vd : getVDisks(hjc)) {
			ds = vd.getMigrateDatastore(hjc);
			snapshots.putAll(ds.getSnapshots(hjc));
		}
		return snapshots;
	}

	/**
	 * Gathers what a restore proxy needs: the VM name, a new random id on each call, job and
	 * session ids, the site URL of one snapshot's target, the target datacenter key and disk
	 * infos. It assumes a target is set and at least one snapshot exists, and disks whose info
	 * comes back null are left out.
	 */
	public HypervisorRestoreProxy.VmInfo getHypervisorRestoreProxyVmInfo(HypervisorJobContext hjc, StorageContext sc, HypervisorContext hc, SessionIdentifier sessionIdentifier,
			List<CreateVMStreamingStep.VDiskInfo> vdiskInfos, List<String> cloneVolumes) {
		String displayName = getName();
		String id = UUID.randomUUID().toString();
		long jobId = hjc.getJobSession().getSessionId();
		String jobSessionId = sessionIdentifier.getID();
		Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(hjc);
		String hypervisorHost = snapshots.values().iterator().next().getTarget().getSiteUrl();
		HypervisorVirtualDatacenter dc = getTarget().getHypervisorDatacenter(hjc, hc);
		String datacenterKey = dc.getKey();
		String uuid = "uuid-from-com.seldevel.ecx.serviceprovider.recovery.hypervisor/VM.java";

		List<VDisk> vds = getVDisks(hjc);
		// The vdisk list only sizes the collection; the disk infos themselves come from
		// vdiskInfos.
		Collection<HypervisorRestoreProxy.DiskInfo> diskInfos = new ArrayList<HypervisorRestoreProxy.DiskInfo>(vds.size());
		for (CreateVMStreamingStep.VDiskInfo vdiskInfo : vdiskInfos) {
			HypervisorRestoreProxy.DiskInfo diskInfo = vdiskInfo.getDiskInfo(hjc, sc, hc, this, null);
			if (diskInfo != null) {
				diskInfos.add(diskInfo);
			}
		}
		HypervisorRestoreProxy.VmInfo vmInfo = new HypervisorRestoreProxy.VmInfo(displayName, id, jobId, jobSessionId, hypervisorHost, diskInfos, datacenterKey, uuid, cloneVolumes);
		return vmInfo;
	}
	

	/**
	 * Completion depends on the job mode: recovery and clone need relocation, disk replace needs
	 * replaced disks, and any other mode needs a mounted VM that has been reconfigured.
	 */
	@Override
	public boolean isComplete(HypervisorJobContext hjc) {
		if (hjc.isRecoveryMode() || hjc.isCloneMode()) {
			return isRelocated();
		} else if (hjc.isDiskReplace()) {
			return isDisksReplaced();
		} else {
			return mounted != null && mounted.isReconfig();
		}
	}

	public String getProxyIpAddress() {
		return proxyIpAddress;
	}

	public void setProxyIpAddress(String proxyIpAddress) {
		this.proxyIpAddress = proxyIpAddress;
	}

	/**
	 * True when there are no vdisks but at least one attachment; for example, null vdiskUris with
	 * two attachments gives true, while one vdisk with two attachments gives false.
	 */
	public boolean isAttachmentOnly() {
		return (vdiskUris == null || vdiskUris.isEmpty()) && 
				(attachments != null && !attachments.isEmpty());
	}

    public Object getMetadata() {
        return metadata;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }
	
	public boolean isDisksReplaced() {
		return isDisksReplaced;
	}

	public void setDisksReplaced(boolean isDisksReplaced) {
		this.isDisksReplaced = isDisksReplaced;
	}

    /**
     * A key string and four mode value strings that share the same spp.vm prefix.
     */
    public final static String EXTRA_CONFIG_VM_MODE = "spp.vm.mode";
    public final static String EXTRA_CONFIG_VM_MODE_PRODUCTION = "production";
    public final static String EXTRA_CONFIG_VM_MODE_CLONE = "clone";
    public final static String EXTRA_CONFIG_VM_MODE_TEST = "test";
    public final static String EXTRA_CONFIG_VM_MODE_LDIV = "ldiv";

}

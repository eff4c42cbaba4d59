/*
 * Models one host that application recovery works against: the application server, or the target
 * VM when there is no server, stored as JSON through Jackson. It keeps the initiators, and per
 * storage server key the initiator used and the storage host keys. It also keeps the application
 * instances keyed by ID, the cleanup metadata and a rescan flag. Lookups against a
 * HypervisorJobContext and a VMwareContext decide whether the host is loaded or its VM is missing,
 * and subclasses supply the cluster peers.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown JSON properties are ignored on read, so persisted data carrying extra fields still
 * loads.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public abstract class AppHost implements Host, HypervisorJobContext.Dependent {
	private static final Logger logger = LoggerFactory.getLogger(AppHost.class);
	
	@JsonProperty Catalog.AppServer appServer;
	/**
	 * Set by the constructor from the app server's self link, or from the target VM's self link;
	 * AppHostContext keys its map by this value.
	 */
	@JsonProperty private String uri; //if app server does not exist, it will be the target VM's URI.
	@JsonProperty private String name;
	/**
	 * Both initiator arrays start empty and their setters ignore null, so isLoaded can read their
	 * length directly.
	 */
	@JsonProperty private String[] iscsiInitiators = new String[0];
	@JsonProperty private String[] fcInitiators = new String[0];
	/**
	 * Keyed by storage server key; an entry in either map is what makes isIscsi or isFc true for
	 * that server.
	 */
	@JsonProperty private Map<String, String> usedIscsiInitiator = new HashMap<String, String>();
	@JsonProperty private Map<String, String> usedFcInitiator = new HashMap<String, String>();
	/**
	 * One storage host key per storage server, read only as the fallback in getStorageHost;
	 * addStorageHost never writes here.
	 */
	@JsonProperty private Map<String, String> storageHostKeys = new HashMap<String, String>();
	/**
	 * Storage host keys grouped by storage server key, filled by addStorageHost and searched first
	 * by getStorageHost.
	 */
	@JsonProperty private Map<String, Set<String>> storageGroupHostKeys = new HashMap<String, Set<String>>();
	@JsonProperty private String address;
	/**
	 * Cleared to null by AppHostContext.afterExecution on every stored host.
	 */
	@JsonProperty Map<String, String> sessionParams;
	@JsonProperty private Catalog.TargetVM targetVm;
	/**
	 * A single pending value that getCleanupMetadatas moves into cleanupMetadatas and then nulls.
	 */
	@JsonProperty private String cleanupMetadata;
	@JsonProperty private String appCleanupMetadata;
	/**
	 * Raised by clearCleanupMetadata when it drops a non-empty list, and lowered by setRescanned.
	 */
	@JsonProperty private boolean isRescanNeeded;
	
	/**
	 * instanceName and instanceId are returned only while the instances map is empty.
	 */
	@JsonProperty private String instanceName;
	@JsonProperty private String instanceId;
	// instances keyed by instance ID
	@JsonProperty private Map<String, Instance> instances = new HashMap<String, Instance>();
	/**
	 * Consulted before instances by getOldInstance, so an old entry wins for the same ID.
	 */
	@JsonProperty private Map<String, Instance> oldInstances = new HashMap<String, Instance>();
	@JsonProperty private String appType;
	@JsonProperty private List<String> cleanupMetadatas = new ArrayList<String>();
	@JsonProperty private boolean isSource;
	@JsonProperty private boolean isSwitchedToPhysical = false;
	
	/**
	 * No-argument constructor used when Jackson builds the object.
	 */
	public AppHost() {
		setSource(false);
	}
	
	/**
	 * When appServer is null the name comes from icl's catalog instance, so icl must be non-null
	 * in that case. With an app server, setAppServer later sets the name again and also copies the
	 * host address.
	 */
	public AppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
		Catalog.ApplicationInstance catalogInstance = icl != null ? icl.getCatalogInstance() : null;
		if (appServer != null) {
			setUri(appServer.getLinks().getSelf());
			setName(appServer.getName());
		} else {
			//when app server does not exist, the name would be instance's name and the URI would be the target VM's href.
			setUri(vm.getLinks().getSelf());
			setName(catalogInstance.getName());
		}
		if (icl != null){
			addInstance(icl);
		}
		setAppServer(appServer);
		setTargetVm(vm);
		setSource(false);
	}

	public Catalog.AppServer getAppServer() {
		return appServer;
	}

	/**
	 * A null server leaves the existing name and address untouched.
	 */
	public void setAppServer(Catalog.AppServer appServer) {
		this.appServer = appServer;
		if (appServer != null) {			
			setName(appServer.getName());
			setAddress(appServer.getHostAddress());
		}
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSource() {
		return isSource;
	}

	public void setSource(boolean isSource) {
		this.isSource = isSource;
	}

	public boolean isSwitchedToPhysical() {
		return isSwitchedToPhysical;
	}

	public void setSwitchedToPhysical(boolean isSwitchedToPhysical) {
		this.isSwitchedToPhysical = isSwitchedToPhysical;
	}

	public String[] getIscsiInitiators() {
		return iscsiInitiators;
	}

	/**
	 * A null argument is ignored, keeping the previous array; setFcInitiators works the same way.
	 */
	public void setIscsiInitiators(String[] initiators) {
		if (initiators != null) {			
			this.iscsiInitiators = initiators;
		}
	}

	public String[] getFcInitiators() {
		return fcInitiators;
	}

	public void setFcInitiators(String[] initiators) {
		if (initiators != null) {			
			this.fcInitiators = initiators;
		}
	}
	
	/**
	 * True once setUsedIscsiInitiator has recorded a non-null initiator for that storage server;
	 * isFc follows the same rule.
	 */
	public boolean isIscsi(String storageServerKey) {
		return null != getUsedIscsiInitiator(storageServerKey);
	}
	
	public boolean isFc(String storageServerKey) {
		return null != getUsedFcInitiator(storageServerKey);
	}
	
	// Looks up the group host keys first, falling back to the single host key for the storage server.
	public StorageHost getStorageHost(StorageContext sc, String storageServerKey, String serverGroupKey){
		Set<String> keys = storageGroupHostKeys.get(storageServerKey);
		if (keys == null) {
			String key = storageHostKeys.get(storageServerKey);
			if (key != null) {
		        keys = new HashSet<String>();
		        keys.add(key);
			}
		}
		// Example: storage server S maps to keys {a, b}; each key is resolved through sc, and the
		// first whose storage host belongs to serverGroupKey is returned. HashSet order decides
		// which one is tried first; null is returned when nothing matches.
		if (keys != null) {
	        for (String key: keys) {
	        	StorageHost storageHost = sc.getStorageHost(key);
	        	if (storageHost != null && storageHost.isServerGroup(serverGroupKey)) {
	        		return storageHost;
	        	}
	        }
		}
		return null;
	}
	
	/**
	 * Adds the key under the storage host's server key; adding the same key again leaves the set
	 * unchanged.
	 */
	public void addStorageHost(StorageHost storageHost) {
		Set<String> keys = storageGroupHostKeys.get(storageHost.getStorageServerKey());
		if (keys == null) {
	        keys = new HashSet<String>();
	        storageGroupHostKeys.put(storageHost.getStorageServerKey(), keys);
		}
		keys.add(storageHost.getKey());
	}
	
	public abstract List<AppHost> getClusterHosts(HypervisorJobContext context);

	public String getUsedIscsiInitiator(String storageServerKey) {
		return usedIscsiInitiator.get(storageServerKey);
	}
	
	public void setUsedIscsiInitiator(String storageServerKey, String initiator) {
		usedIscsiInitiator.put(storageServerKey, initiator);
	}

	public String getUsedFcInitiator(String storageServerKey) {
		return usedFcInitiator.get(storageServerKey);
	}

	public void setUsedFcInitiator(String storageServerKey, String initiator) {
		usedFcInitiator.put(storageServerKey, initiator);
	}

	/**
	 * The host's one address, as a list; empty when it has none.
	 */
	public Collection<String> getIpAddresses() {
		// A new list is built on each call, so changing it does not affect the host.
		List<String> addresses = new ArrayList<String>();
		if (address != null && !address.isEmpty()) {
			addresses.add(address);
		}
		return addresses;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Catalog.TargetVM getTargetVm() {
		return targetVm;
	}

	public void setTargetVm(Catalog.TargetVM targetVm) {
		this.targetVm = targetVm;
	}

	public boolean isPhysical() {
		return targetVm == null;
	}
	
	public boolean isVirtual() {
		return targetVm != null;
	}
	
	public Map<String, String> getSessionParams() {
		return sessionParams;
	}

	public void setSessionParams(Map<String, String> sessionParams) {
		this.sessionParams = sessionParams;
	}

	/**
	 * Moves any single pending cleanupMetadata into the list and nulls it, so calling again does
	 * not add it twice. The returned list is the live field, not a copy.
	 */
	public List<String> getCleanupMetadatas() {
		if (null == cleanupMetadatas) {
			cleanupMetadatas = new ArrayList<String>();
		}
		if (null != cleanupMetadata) {
			cleanupMetadatas.add(cleanupMetadata);
			cleanupMetadata = null;
		}
		return cleanupMetadatas;
	}
	
	public void addCleanupMetadata(String cleanupMetadata) {
		if (null != cleanupMetadata) {
			cleanupMetadatas.add(cleanupMetadata);
		}
	}
	
	/**
	 * The rescan flag is raised only when there was something to clear.
	 */
	public void clearCleanupMetadata() {
		if (!cleanupMetadatas.isEmpty()) {
			isRescanNeeded = true;
		}
		cleanupMetadatas.clear();
	}

	public String getAppCleanupMetadata() {
		return appCleanupMetadata;
	}

	public void setAppCleanupMetadata(String appCleanupMetadata) {
		this.appCleanupMetadata = appCleanupMetadata;
	}

	public boolean isRescanNeeded() {
		return isRescanNeeded;
	}

	public void setRescanned() {
		this.isRescanNeeded = false;
	}
	
	public void setRescanNeeded(boolean rescanNeeded) {
		this.isRescanNeeded = rescanNeeded;
	}

	public String getInstanceName() {
		// The first entry comes from HashMap iteration order, so with several instances the one
		// chosen is not fixed; getInstanceId and getInstance() pick the same way.
		if (!instances.isEmpty()){
			return instances.values().iterator().next().getName();
		}
		return instanceName;
	}
	
	public String getInstanceId(){
		if (!instances.isEmpty()){
			return instances.keySet().iterator().next();
		}
		return instanceId;
	}
	
	public Instance getInstance(String instanceId){
		return instances.get(instanceId);
	}
	
	/**
	 * Falls back to the current instances when no old instance has this ID.
	 */
	public Instance getOldInstance(String instanceId){
		Instance instance = oldInstances.get(instanceId);
		if (instance == null){
			instance = getInstance(instanceId);
		}
		return instance;
	}
	
	public void addOldInstances(Map<String, Instance> instances){
		// Entries with an ID already present in oldInstances are replaced.
		this.oldInstances.putAll(instances);
	}
	
	/**
	 * @return the first instance in the instances, or null if there is none.
	 */
	public Instance getInstance() {
		if (!instances.isEmpty()){
			return instances.values().iterator().next();
		}
		return null;
	}

	/**
	 * Keyed by the loader's formatId, so adding an instance with an existing ID replaces the
	 * earlier one.
	 */
	public Instance addInstance(InstanceCatalogLoader icl) {
		Instance instance = new Instance(icl);
		instances.put(instance.getPk(), instance);
		return instance;
	}
	
	public void addInstance(Instance instance) {
		instances.put(instance.getPk(), instance);
	}

	public Map<String, Instance> getInstances() {
		return instances;
	}

	public void setInstances(Map<String, Instance> instances) {
		this.instances = instances;
	}

	/**
	 * Returns true for every host unless a subclass overrides it.
	 */
	public boolean isGroupPrimary() {
		return true;
	}
	
	public String getAppType() {
		return appType;
	}
	
	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	public boolean isWindows() {
		return (appServer != null && appServer.isWidnows());
	}
	
	@Override
	public void addDependency(HypervisorJobContext context) {
		// Registers this host under its URI with an empty set and a null third argument.
		context.addDependency(getDependencyKey(), new HashSet<String>(), null);
	}
	
	public String getDependencyKey() {
		return getUri();
	}
	
	/**
	 * A physical host counts as loaded when the job context has an NFS raw volume whose host URI
	 * matches this URI ignoring case, or when either initiator array is non-empty. A virtual host
	 * counts as loaded when getVm finds its VM. A null context only skips the NFS check.
	 */
	public boolean isLoaded(HypervisorJobContext vnajc){
		if (isPhysical()){
			boolean hasNfsVolume = false;
			if (null != vnajc){
				for (RawVolume rawVolume : vnajc.getRawVolumes()) {
					if (rawVolume.isNfsVolume() && getUri().equalsIgnoreCase(rawVolume.getHostUri())) {
						hasNfsVolume = true;
						break;
					}
				}
			}
			if (hasNfsVolume) {
				return true;
			}
			return iscsiInitiators.length > 0 || fcInitiators.length > 0;
		}else if(isVirtual()){
			return getVm(vnajc) != null;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns null for a physical host. For a virtual host, the vCenter named by the target VM's
	 * vSphere ID supplies host, user, password, port and SSL, all as strings.
	 */
	public Map<String, String> getVCenterInfo(VMwareContext vc){
		Map<String, String> vcenterInfo = null;
        if (targetVm != null) {
            String vcenterId = targetVm.getVsphereId();
            VSphereNode vsphereNode = vc.getVMwareVCenter(vcenterId).getVSphereNode();
            vcenterInfo = new HashMap<String, String>();
            vcenterInfo.put("VCENTERHOST", vsphereNode.getHostAddress());
            vcenterInfo.put("VCENTERUSER", vsphereNode.getUsername());
            vcenterInfo.put("VCENTERPASSWD", vsphereNode.getPassword());
            vcenterInfo.put("VCENTERPORT", Integer.toString(vsphereNode.getPortNumber()));
            vcenterInfo.put("SSL", Boolean.toString(vsphereNode.getSslConnection()));
        }
        return vcenterInfo;
	}
	
	/**
	 * Looks the VM up in the job context by the target VM's self link and logs each hit. Returns
	 * null for a physical host or when the context has no such VM.
	 */
	public VM getVm(HypervisorJobContext vnajc){
		VM vm = null;
		if(targetVm != null){
			vm = vnajc.getVM(targetVm.getLinks().getSelf());
			if (null != vm) {
				String logMsg = String.format("AppHost.getVm(): Retrieved target VM (%s) " +
						"with uuid (%s) and instance uuid (%s) from URI (%s).", 
						(null != vm.getName() ? vm.getName() : ""),
						(null != vm.getUniqueId() ? vm.getUniqueId() : ""),
						(null != vm.getInsatnceUuid() ? vm.getInsatnceUuid() : ""),
						(null != targetVm.getLinks() && null != targetVm.getLinks().getSelf() ? targetVm.getLinks().getSelf() : ""));
				logger.info(logMsg);
			}
		}
		return vm;
	}
	
	/**
	 * True only when the job context has the VM but the VMware context has no VM matching its uuid
	 * and instance uuid. A VM absent from the job context gives false.
	 */
	public boolean isVmMissing(HypervisorJobContext vnajc, VMwareContext vc) {
		VM vm = getVm(vnajc);
		if (vm != null) {
			if (vc.getVMwareVM(vm.getUniqueId(), vm.getInsatnceUuid()) == null) {
				String logMsg = String.format("AppHost.isVmMissing(): VM (%s) has no VMware VM info " +
						"with matching uuid (%s) and instance uuid (%s).", 
						(null != vm.getName() ? vm.getName() : ""),
						(null != vm.getUniqueId() ? vm.getUniqueId() : ""),
						(null != vm.getInsatnceUuid() ? vm.getInsatnceUuid() : ""));
				logger.warn(logMsg);
				return true;
			}
		}
		return false;
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Instance {
		@JsonProperty private String name;
		@JsonProperty private String pk;
		
		@JsonProperty private boolean isPrimary;
		@JsonProperty private String groupUri;
		
		@JsonProperty private boolean isLogEnabled;
		@JsonProperty private Boolean isLogEnabledPreviously;
		
		public Instance() {}
		
		/**
		 * A new instance starts with its pk from icl.formatId(), not primary and with log enabled.
		 */
		public Instance(InstanceCatalogLoader icl){
			this.name = icl.getCatalogInstance().getName();
			this.pk = icl.formatId();
			this.isPrimary = false;
			this.isLogEnabled = true;
		}

		public String getName() {
			return name;
		}

		public String getPk() {
			return pk;
		}

		public boolean isPrimary() {
			return isPrimary;
		}

		public void setPrimary(boolean isPrimary) {
			this.isPrimary = isPrimary;
		}

		/**
		 * Only the group's URI is stored; getGroup resolves it again through a GroupContext each
		 * time.
		 */
		public void setGroup(Group group) {
			this.groupUri = group.getUri();
		}
		
		public Group getGroup(GroupContext groupContext) {
			return groupContext.getGroup(this.groupUri);
		}

		public boolean isLogEnabled() {
			return isLogEnabled;
		}

		public void setLogEnabled(boolean isLogEnabled) {
			this.isLogEnabled = isLogEnabled;
		}

		public Boolean isLogEnabledPreviously() {
			return isLogEnabledPreviously;
		}

		public void setLogEnabledPreviously(Boolean isLogEnabledPreviously) {
			this.isLogEnabledPreviously = isLogEnabledPreviously;
		}
		
		/**
		 * Example: log disabled with previous state null gives true; previous state false gives
		 * false; log enabled always gives false.
		 */
		public boolean isLogEnabledNeeded(){
			return !isLogEnabled && (isLogEnabledPreviously == null || isLogEnabledPreviously);
		}
	} 
	
	/**
	 * A physical host reports its own URI; a virtual one reports the host link of its target VM.
	 */
	public String getTargetHostUri() {
		if (targetVm == null) {
			return getUri();
		}
		return targetVm.getLinks().getHost();
	}
}

/*
 * Holds the state of one application recovery host, either an app server or a hypervisor VM,
 * serialized with Jackson; the @JsonIgnore fields (credential list, system credential URL) are
 * left out. It is filled from catalog objects through the constructor and setAppServer. During a
 * job it collects per-storage-server initiators and storage host keys, per-instance cleanup and
 * prerestore metadata, and rescan and load flags. As a HypervisorJobContext dependent it registers
 * under its URI, and isLoaded combines that dependency's failure state with a physical or virtual
 * readiness check.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AppHost implements Host, HypervisorJobContext.Dependent {
	
	@JsonProperty Catalog.AppServer appServer;
	@JsonProperty private String uri;
	@JsonProperty private String name;
	@JsonProperty private String hostname;
	/**
	 * The initiator arrays start empty and their setters ignore null, so isLoaded can read their
	 * length without a null check.
	 */
	@JsonProperty private String[] iscsiInitiators = new String[] {};
	@JsonProperty private String[] fcInitiators = new String[] {};
	/**
	 * Keyed by storage server key; a recorded initiator is what makes isIscsi or isFc true for
	 * that server.
	 */
	@JsonProperty private Map<String, String> usedIscsiInitiator = new HashMap<>();
	@JsonProperty private Map<String, String> usedFcInitiator = new HashMap<>();
	/**
	 * Holds one storage host key per storage server, which getStorageHost uses only when
	 * storageGroupHostKeys has no entry. No method in this class writes it, so only JSON
	 * deserialization fills it.
	 */
	@JsonProperty private Map<String, String> storageHostKeys = new HashMap<>();
	/**
	 * Maps a storage server key to the set of storage host keys added through addStorageHost.
	 */
	@JsonProperty private Map<String, Set<String>> storageGroupHostKeys = new HashMap<>();
	@JsonProperty private String address;
	/**
	 * When this list is non-empty, getIpAddresses returns it instead of the single address.
	 */
	@JsonProperty private List<String> addresses; // multi ips
	@JsonProperty Map<String, String> sessionParams;
	@JsonProperty private Catalog.HypervisorVm targetVm;
	@JsonProperty private String cleanupMetadata;
	@JsonProperty private Map<String, String> instanceAppCleanupMetadata = new HashMap<>();
	@JsonProperty private Map<String, Map<String, String>> parallelInstanceAppCleanupMetadata = new HashMap<>();
	@JsonProperty private Map<String, String> instancePrerestoreMetadata = new HashMap<>();
	@JsonProperty private boolean isParallel = false;
	/**
	 * Only setCleanupMetadata sets this flag and only setRescanned clears it.
	 */
	@JsonProperty private boolean isRescanNeeded;
	@JsonProperty private boolean isLunMounted = true;
	@JsonProperty private boolean isLoadNeeded = true;
	@JsonProperty private Set<String> instanceIds = new HashSet<>();
	@JsonProperty private String appType;
	@JsonProperty private Integer maxConcurrency;
	@JsonIgnore List<AppCredential> appCredentials;
	@JsonProperty private Set<String> mountedOsVolumeUris;
	@JsonIgnore String systemCredentialUrl;

	public AppHost() {}
	
	/**
	 * Without an app server, the VM supplies the URI and must be non-null, and the name comes from
	 * the catalog instance if given, otherwise from the VM. The VM is stored in both cases, so a
	 * host with both an app server and a VM counts as virtual.
	 */
	public AppHost(Catalog.AppServer appServer, Catalog.HypervisorVm vm, Catalog.ApplicationInstance catalogInstance){
		if(appServer != null) {
			setUri(appServer.getLinks().getSelf());
			setName(appServer.getName());;
		}else {
			setUri(vm.getLinks().getSelf());
			setName(catalogInstance != null ? catalogInstance.getName() : vm.getName());
		}
		setAppServer(appServer);
		setTargetVm(vm);
	}

	public Catalog.AppServer getAppServer() {
		return appServer;
	}

	/**
	 * Passing null keeps the name, address and maxConcurrency derived from any earlier app server.
	 */
	public void setAppServer(Catalog.AppServer appServer) {
		this.appServer = appServer;
		if(appServer != null) { // hosts built from a hypervisor VM have no app server; skip to avoid null pointers.
			setName(appServer.getName());
			setAddress(appServer.getHostAddress());
			// A null opProperties clears maxConcurrency rather than keeping an earlier value.
			setMaxConcurrency((appServer.getOpProperties()!= null) ? Integer.valueOf(appServer.getOpProperties().getMaxConcurrency()) : null);
		}
	}
	
	@Override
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

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String[] getIscsiInitiators() {
		return iscsiInitiators;
	}

	public void setIscsiInitiators(String[] initiators) {
		if(initiators != null) this.iscsiInitiators = initiators;
	}

	public String[] getFcInitiators() {
		return fcInitiators;
	}

	public void setFcInitiators(String[] initiators) {
		if(initiators != null) this.fcInitiators = initiators;
	}
	
	public boolean isIscsi(String storageServerKey) {
		return null != getUsedIscsiInitiator(storageServerKey);
	}
	
	public boolean isFc(String storageServerKey) {
		return null != getUsedFcInitiator(storageServerKey);
	}

	/**
	 * Gathers this host's storage host keys for the storage server and returns the first
	 * StorageHost from the StorageContext that belongs to serverGroupKey, or null. The keys come
	 * from a HashSet, so when several match, which one is returned is not fixed.
	 */
	public StorageHost getStorageHost(StorageContext sc, String storageServerKey, String serverGroupKey) {
		Set<String> keys = storageGroupHostKeys.get(storageServerKey);
		if (keys == null) { // fall back to the single storage host key
			String key = storageHostKeys.get(storageServerKey);
			if (key != null) {
				keys = new HashSet<>();
				keys.add(key);
			}
		}
		// keys is still null here when neither map has an entry for the storage server key.
		if (keys != null) {
			for(String key : keys) {
				StorageHost storageHost = sc.getStorageHost(key);
				if (storageHost != null && storageHost.isServerGroup(serverGroupKey)) return storageHost;
			}
		}
		return null;
	}

	public void addStorageHost(StorageHost storageHost) {
		// Keys are grouped per storage server, and adding the same key twice has no effect.
		Set<String> keys = storageGroupHostKeys.get(storageHost.getStorageServerKey());
		if (keys == null) {
			keys = new HashSet<>();
			storageGroupHostKeys.put(storageHost.getStorageServerKey(), keys);
		}
		keys.add(storageHost.getKey());
	}
	
	/**
	 * Collects the other hosts in the job context that share an instance ID with this host,
	 * compared case-insensitively. For example, if this host has {"I1"} and another has
	 * {"i1","i2"}, the other host is added once, for I1.
	 */
	public List<AppHost> getClusterHosts(HypervisorJobContext hjc){
		List<AppHost> clusterHosts = new ArrayList<>();
		for(String instanceId : getInstanceIds()) {
			// only instance IDs need to match.
			for(AppHost clusterHost : hjc.getOtherHosts(AppHost.class).values()) {
				// Skips this host itself, matched by URI.
				if(clusterHost.getUri().equals(getUri())) continue;
				for(String clusterInstanceId : clusterHost.getInstanceIds()) {
					if(instanceId.equalsIgnoreCase(clusterInstanceId)){
						clusterHosts.add(clusterHost);
						// Stops scanning that host's IDs after the first match for the current
						// instance ID.
						break;
					}
				}
			}
		}
		return clusterHosts;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public Collection<String> getIpAddresses(){
		// Returns the stored list itself, so changes made by the caller change this host.
		if(this.addresses != null && !this.addresses.isEmpty()) {
			return this.addresses;
		}else {
			// Otherwise builds a fresh list holding the single address, or an empty list when
			// there is none.
			List<String> addresses = new ArrayList<>();
			if(this.address != null && !this.address.isEmpty()) addresses.add(this.address);
			return addresses;
		}
	}
	
	public void setIpAddresses(List<String> addresses) {
		this.addresses = addresses;
	}

	public Catalog.HypervisorVm getTargetVm() {
		return targetVm;
	}

	public void setTargetVm(Catalog.HypervisorVm targetVm) {
		this.targetVm = targetVm;
	}

	/**
	 * Physical and virtual depend only on whether a target VM is set, so exactly one of them is
	 * true.
	 */
	public boolean isPhysical() {
		return (targetVm == null);
	}

	public boolean isVirtual() {
		return (targetVm != null);
	}

	public Map<String, String> getSessionParams() {
		return sessionParams;
	}

	public void setSessionParams(Map<String, String> sessionParams) {
		this.sessionParams = sessionParams;
	}
	
	public String getCleanupMetadata() {
		return cleanupMetadata;
	}

	public void setCleanupMetadata(String cleanupMetadata) {
		// This overload treats the LUN as mounted.
		setCleanupMetadata(cleanupMetadata, true);
	}
	
	public void setCleanupMetadata(String cleanupMetadata, boolean isLunMounted) {
		// The mounted flag is recorded only when metadata is set, so a later clear uses the flag
		// from the last set. For example, set("m", false) then clear leaves isRescanNeeded false,
		// while set("m", true) then clear sets it to true.
		if(cleanupMetadata != null) {
			this.isLunMounted = isLunMounted;
		}
		if(cleanupMetadata == null && this.cleanupMetadata != null && this.isLunMounted) { // clearing metadata of mounted LUNs requires a rescan
			isRescanNeeded = true;
		}
		this.cleanupMetadata = cleanupMetadata;
	}
	
	public String getAppCleanupMetadata(String instance) {
		return instanceAppCleanupMetadata.get(instance);
	}

	public Map<String, String> getInstanceAppCleanupMetadata() {
		return instanceAppCleanupMetadata;
	}

	public void setInstanceAppCleanupMetadata(Map<String, String> instanceAppCleanupMetadata) {
		this.instanceAppCleanupMetadata = instanceAppCleanupMetadata;
	}

	public void addAppCleanupMetadata(String instance, String appCleanupMetadata) {
		instanceAppCleanupMetadata.put(instance, appCleanupMetadata);
	}
	
	/**
	 * Keeps one entry per instance and job group name, and a second call with the same pair
	 * replaces the earlier metadata.
	 */
	public void addParallelAppCleanupMetadata(String instance, String appCleanupMetadata, String jobGroupName) {
		if(parallelInstanceAppCleanupMetadata.containsKey(instance)) {
			parallelInstanceAppCleanupMetadata.get(instance).put(jobGroupName, appCleanupMetadata);
		} else {
			Map<String, String> metadata = new HashMap<>();
			metadata.put(jobGroupName, appCleanupMetadata);
			parallelInstanceAppCleanupMetadata.put(instance, metadata);
		}
	}
	
	public Map<String, String> getParallelAppCleanupMetadata(String instance){
		return parallelInstanceAppCleanupMetadata.get(instance);
	}

	public Map<String, Map<String, String>> getParallelInstanceAppCleanupMetadata() {
		return parallelInstanceAppCleanupMetadata;
	}

	public void setParallelInstanceAppCleanupMetadata(Map<String, Map<String, String>> parallelInstanceAppCleanupMetadata) {
		this.parallelInstanceAppCleanupMetadata = parallelInstanceAppCleanupMetadata;
	}
	
	public String getPrerestoreMetadata(String instance) {
		return instancePrerestoreMetadata.get(instance);
	}

	public Map<String, String> getInstancePrerestoreMetadata() {
		return instancePrerestoreMetadata;
	}

	public void setInstancePrerestoreMetadata(Map<String, String> instancePrerestoreMetadata) {
		this.instancePrerestoreMetadata = instancePrerestoreMetadata;
	}
	
	public void addPrerestoreMetadata(String instance, String prerestoreMetadata) {
		instancePrerestoreMetadata.put(instance, prerestoreMetadata);
	}
		
	public boolean isRescanNeeded() {
		return isRescanNeeded;
	}

	/**
	 * Call this after the rescan that isRescanNeeded asked for has been done.
	 */
	public void setRescanned() {
		isRescanNeeded = false;
	}

	public Set<String> getInstanceIds() {
		return instanceIds;
	}

	public void setInstanceIds(Set<String> instanceIds) {
		this.instanceIds = instanceIds;
	}

	public void addInstanceId(String instanceId) {
		instanceIds.add(instanceId);
	}

	public boolean isGroupPrimary() {
		return true;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String applicationType) {
		this.appType = applicationType;
	}
	
	public boolean isWindows() {
		// False when there is no app server.
		return appServer != null && appServer.isWidnows();
	}
	
	@Override
	public void addDependency(HypervisorJobContext context) {
		// Registers this host in the job context under getDependencyKey(), its URI, with an empty
		// dependency set.
		context.addDependency(getDependencyKey(), new HashSet<>(), null);
	}

	public String getDependencyKey() {
		String dKey = getUri();
		return dKey;
	}
	
	/**
	 * A host whose dependency failed is never loaded. A physical host counts as loaded if it has
	 * any iSCSI or FC initiator or a non-empty addresses list; the single address field alone is
	 * not enough. A virtual host is loaded once the job context resolves its VM.
	 */
	public boolean isLoaded(HypervisorJobContext hjc) {
		if(hjc.isDependencyFailed(this)) {
			return false;
		}
		if(isPhysical()) {
			// && binds tighter than ||, so the two addresses tests together form one operand of
			// the or.
			return (iscsiInitiators.length > 0) || (fcInitiators.length > 0) || addresses != null && !addresses.isEmpty(); 
		}else if(isVirtual()) {
			return getVm(hjc) != null;
		}
		return false;
	}

	public boolean isAppServerNeeded() {
		return true;
	}
	
	public Map<String, String> gethcenterInfo(HypervisorContext hc){
		Map<String, String> hcenterInfo = null;
		return hcenterInfo;
	}
	
	public VM getVm(HypervisorJobContext hjc) {
		VM vm = null;
		// Resolves the VM by the catalog VM's self link. It returns null when there is no target
		// VM or when the job context holds no VM for that link.
		if(targetVm != null) {
			vm = hjc.getVM(targetVm.getLinks().getSelf());
		}
		return vm;
	}
	
	public boolean isVmMissing(HypervisorJobContext hjc, HypervisorContext hc) {
		VM vm = getVm(hjc);
		// True only when the job context has the VM but the hypervisor context returns none for
		// it; a host with no resolvable VM is not reported as missing.
		if(vm != null && vm.getHypervisorVm(hc) == null) {
			return true;
		}
		return false;
	}
	
	public Map<String, String> getNodeInfo(HypervisorJobContext hjc, HypervisorContext hc, AuthService authService, CommonsFactory commonsFactory, IdentityUserMisc identityUserMisc, IdentityKeyMisc identityKeyMisc){
		Map<String, String> nodeInfo = commonsFactory.getUtils().getAppNodeInfo(getAppServer(), hjc.getUserContext());
		return nodeInfo;
	}
	
	public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {
		// Returns the LogMessages.SERVER text whatever contexts are passed.
		return LogUtil.getMessage(null, LogMessages.SERVER);
	}

	public boolean isLoadNeeded() {
		return isLoadNeeded;
	}

	public void setLoadNeeded(boolean isLoadNeeded) {
		this.isLoadNeeded = isLoadNeeded;
	}

	public Integer getMaxConcurrency() {
		return maxConcurrency;
	}

	public void setMaxConcurrency(Integer maxConcurrency) {
		this.maxConcurrency = maxConcurrency;
	}
	
	public List<AppCredential> getAppCredentials(){
		return this.appCredentials;
	}
	
	public void setAppCredentials(List<AppCredential> appCredentials) {
		this.appCredentials = appCredentials;
	}
	
	/**
	 * The session setters write into sessionParams, which must be non-null;
	 * AppHostContext.afterExecution sets it to null.
	 */
	public void setSessionId(String sessionId) {
		this.sessionParams.put("sessionId",sessionId);
	}
	
	public void setWebSessionid(String webSessionId) {
		this.sessionParams.put("WEB_SESSION_ID",webSessionId);
	}
	
	public void setCertificate(String certificateURL) {
		this.sessionParams.put("GUEST_CERTIFICATE",certificateURL);
	}
	
	public Set<String> getMountedOsVolumeUris(){
		return this.mountedOsVolumeUris;
	}

	public void setMountedOsVolumeUris(Set<String> mountedOsVolumeUris) {
		this.mountedOsVolumeUris = mountedOsVolumeUris;
	}
	
	public void setParallel(boolean val) {
		this.isParallel = val;
	}
	
	public boolean isParallel() {
		return this.isParallel;
	}
	
	public String getOsUserCredentialUrl() {
		// Returns null when there is no app server or the app server has no OS user.
		if(appServer !=null && appServer.getOsuser() !=null) {
			return appServer.getOsuser().getHref();
		}
		return null;
	}
	
	public String getSystemCredentialUrl() {
		return this.systemCredentialUrl;
	}
	
	public void setSystemCredentialUrl(String systemCredentialUrl) {
		this.systemCredentialUrl = systemCredentialUrl;
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class AppCredential {
		@JsonProperty private String instanceName;
		@JsonProperty private String url;

		public AppCredential(String instanceName, String url) {
			this.instanceName = instanceName;
			this.url = url;
		}

		public String getInstanceName() {
			return instanceName;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Builds one CalObjects.AppCredential per input, in the same order. Each carries the URL,
		 * the session ID, and a secure token created for that URL in this session. The credentials
		 * list must be non-null.
		 */
		public static List<CalObjects.AppCredential> toCal(AuthService authService, SessionIdentifier sessionId, List<AppCredential> credentials) {
			List<CalObjects.AppCredential> list = new ArrayList<>(credentials.size());
			for (AppCredential credential : credentials)
			{
				String token = Util.createSecureToken(authService, sessionId, credential.getUrl());
				list.add(new CalObjects.AppCredential(credential.getInstanceName(), new CalObjects.Credential(credential.getUrl(), sessionId.getID(), token)));
			}
			return list;
		}
	}
}

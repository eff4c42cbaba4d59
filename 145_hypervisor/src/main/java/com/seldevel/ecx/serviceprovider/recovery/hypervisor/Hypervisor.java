/*
 * Represents one hypervisor host in a recovery job, identified by its URI, and records the
 * storage-side wiring chosen for it. For each storage server key it tracks the iSCSI or FC
 * initiator in use, the storage host keys registered, and static iSCSI targets keyed by IQN.
 * isIscsi and isFc only test whether an initiator was recorded for that storage server. Live
 * hypervisor objects are looked up by key through a HypervisorContext, and job objects (management
 * server, cluster hosts, VMs) through a HypervisorJobContext, so both contexts must already hold
 * those entries. isRequired and getTargetVmVolumes use the job type to decide whether this host
 * matters and which volumes back target VMs on it.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Hypervisor implements Host {

	// self
	private final String uri;

	/**
	 * Key passed to HypervisorJobContext.getManagementServer by getVCenter.
	 */
	private String managementServerUri;

	/**
	 * Display name set through either setHost overload; it is kept apart from name.
	 */
	private String host;

	/**
	 * Storage server key to the iSCSI initiator used on it; a present entry makes isIscsi true for
	 * that key.
	 */
	private Map<String, String> netappInitiator = new HashMap<String, String>();
	/**
	 * Storage server key to the FC initiator used on it; a present entry makes isFc true for that
	 * key.
	 */
	private Map<String, String> usedFcInitiator = new HashMap<String, String>();
	/**
	 * Storage server key to the set of storage host keys registered by addStorageHost, resolved
	 * later through a StorageContext.
	 */
	private Map<String, Set<String>> storageGroupHostKeys = new HashMap<String, Set<String>>();

	/**
	 * All iSCSI initiators of the host, unlike the per-storage-server choice held in
	 * netappInitiator.
	 */
	private String[] initiators;
	private String[] fcInitiators;
	
	private String name;

	private Collection<String> remoteServers;
	private Collection<String> ipAddresses;
	
	private String hypDatacenterKey;
	private String hypervisorType;
	private String hypervisorHostKey;
	private String hypervisorClusterKey;
	private String user;
	
	private boolean isRemote;
	private boolean isPrimary;


	/**
	 * URIs of the other Hypervisor objects in the same cluster; the set collapses duplicates and
	 * gives no iteration order.
	 */
	private Set<String> clusterHostUris = new HashSet<String>(); 

	/**
	 * Storage server key to IQN to target; adding a target with an IQN already present replaces
	 * the earlier one.
	 */
	private Map<String, Map<String, IscsiTarget>> staticIscsiTargets = new HashMap<String, Map<String, IscsiTarget>>();

	public Hypervisor(final String uri) {
		this.uri = uri;
	}

	/**
	 * Takes the URI from the catalog self link and the management server URI from the catalog
	 * hypervisor link.
	 */
	Hypervisor(final Catalog.HypervisorHost catalogHypHost) {
		this.uri = catalogHypHost.getLinks().getSelf();
		setName(catalogHypHost.getName());
		setManagementServerUri(catalogHypHost.getLinks().getHypervisor());
		setHypervisorHostKey(catalogHypHost.getId());
		setHypervisorType(catalogHypHost.getHypervisorType());
		setIpAddresses(catalogHypHost.getIpAddresses());
	}

	/**
	 * The URI joins the management server URI, its management server key and the host key, so
	 * hosts under one server get distinct URIs.
	 */
	Hypervisor(final HypervisorHost host, final ManagementServer managementServer) {
		this.uri = Util.newUrl(managementServer.getUri(), 
				"api/hypevisor/" + managementServer.getHypervisorManagementServerKey()+ "/host/" + host.getKey()); // fake uri
		setName(host.getName());
		setManagementServerUri(managementServer.getUri());
		setHypervisorHostKey(host.getKey());
		setHypervisorType(host.getHypervisorType());		
	}

	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * Returns null when the context holds nothing under this host key.
	 */
	public HypervisorHost getHypervisorHost(final HypervisorContext hc) {
		return hc.getHost(hypervisorHostKey);
	}

	/**
	 * Sets both the display name and the key, so later getHypervisorHost lookups follow this host.
	 */
	public void setHost(final HypervisorHost host) {
		this.host = host.getName();
		this.hypervisorHostKey = host.getKey();
	}

	public String getHost() {
		return host;
	}

	/**
	 * Changes only the display name; the host key stays as it was.
	 */
	public void setHost(final String host, final int test) {
		this.host = host;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String getType(final JobsessionContext jc, final HypervisorJobContext vnajc) {
		// The text is the ESX_SERVER message formatted with hypervisorType.
		return LogUtil.getMessage(null, HypervisorMessage.get(LogMessages.ESX_SERVER, hypervisorType));
	}

	public String getManagementServerUri() {
		return managementServerUri;
	}

	public void setManagementServerUri(final String vCenterUri) {
		this.managementServerUri = vCenterUri;
	}

	public ManagementServer getVCenter(final HypervisorJobContext hjc) {
		return hjc.getManagementServer(managementServerUri);
	}

	@Override
	public String[] getIscsiInitiators() {
		return initiators;
	}

	public void setIscsiInitiators(final String[] initiators) {
		this.initiators = initiators;
	}

	@Override
	public String[] getFcInitiators() {
		return fcInitiators;
	}

	public void setFcInitiators(final String[] initiators) {
		this.fcInitiators = initiators;
	}
	
	/**
	 * Null when no iSCSI initiator was recorded for the storage server.
	 */
	public String getUsedIscsiInitiator(final String storageServerKey) {
		return netappInitiator.get(storageServerKey);
	}

	@Override
	public void setUsedIscsiInitiator(final String storageServerKey, final String initiator) {
		this.netappInitiator.put(storageServerKey, initiator);
	}

	public Map<String, String> getUsedIscsiInitiators() {
		return netappInitiator;
	}

	/**
	 * Replaces the whole map, so later setUsedIscsiInitiator calls write into the map passed here.
	 */
	public void setUsedIscsiInitiators(final Map<String, String> usedIscsiInitiator) {
		this.netappInitiator = usedIscsiInitiator;
	}

	public String getUsedFcInitiator(final String storageServerKey) {
		return usedFcInitiator.get(storageServerKey);
	}

	@Override
	public void setUsedFcInitiator(final String storageServerKey, final String initiator) {
		this.usedFcInitiator.put(storageServerKey, initiator);
	}

	public Map<String, String>  getUsedFcInitiators() {
		return usedFcInitiator;
	}

	public void setUsedFcInitiators(final Map<String, String> usedFcInitiator ) {
		this.usedFcInitiator = usedFcInitiator;
	}
	
	@Override
	public StorageHost getStorageHost(final StorageContext sc, final String storageServerKey, final String serverGroupKey) {
		final Set<String> keys = this.storageGroupHostKeys.get(storageServerKey);
		if (keys != null) {
			for(final String key : keys ) {
				final StorageHost storageHost = sc.getStorageHost(key);
				if (storageHost != null && storageHost.isServerGroup(serverGroupKey)) {
					return storageHost;
				}
			}
		}
		return null;
	}

	@Override
	public void addStorageHost(final StorageHost storageHost) {
		Set<String> keys = this.storageGroupHostKeys.get(storageHost.getStorageServerKey());
		if (keys == null) {
			keys = new HashSet<String>();
			this.storageGroupHostKeys.put(storageHost.getStorageServerKey(), keys);
		}
		keys.add(storageHost.getKey());
	}

	public Map<String, Set<String>> getStorageGroupHostKeys() {
		return storageGroupHostKeys;
	}

	public void setStorageGroupHostKeys(final Map<String, Set<String>> storageGroupHostKeys) {
		this.storageGroupHostKeys = storageGroupHostKeys;
	}

	@Override
	public boolean isIscsi(final String storageServerKey) {
		return null != getUsedIscsiInitiator(storageServerKey);
	}

	@Override
	public boolean isFc(final String storageServerKey) {
		return null != getUsedFcInitiator(storageServerKey);
	}

	public Collection<String> getRemoteServers() {
		return remoteServers;
	}

	public String[] getRemoteServersAsArray() {
		// Copies the collection into an array, or returns null when no remote servers were set.
		return remoteServers != null ? remoteServers.toArray(new String[remoteServers.size()]) : null;
	}

	public void setRemoteServers(final Collection<String>  remoteServers) {
		this.remoteServers = remoteServers;
	}
	
	@Override
	public Collection<String>  getIpAddresses() {
		return ipAddresses;
	}
	
	public void setIpAddresses(final Collection<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public Collection<StorageNetInterface> getStorageNfsNetInterfaces(final StorageContext sc, final RecoveryPoint.Snapshot.Target target) {
		// The remote server array, null when none were set, is what the target uses to pick its
		// NFS interfaces.
		return target.getStorageNfsNetInterfaces(sc, getRemoteServersAsArray());
	}
	
	public String getHypervisorDatacenterKey() {
		return hypDatacenterKey;
	}

	public void setHypervisorDatacenterKey(String hypDatacenterKey) {
		this.hypDatacenterKey = hypDatacenterKey;
	}
	
	public HypervisorVirtualDatacenter getHypervisorDatacenter(final HypervisorContext hc) {
		// Returns null when no datacenter key was set or the context lacks it.
		return hc.getDatacenter(hypDatacenterKey);
	}
	

	public Set<String> getClusterHostUris() {
		return clusterHostUris;
	}

	public void setClusterHostUris(final Set<String> clusterHostUris) {
		this.clusterHostUris = clusterHostUris;
	}

	@Override
	public List<Host> getClusterHosts(final HypervisorJobContext vnajc) {
		List<Host> clusterHosts = new ArrayList<Host>(clusterHostUris.size());
		for (String clusterHostUri : clusterHostUris) {
			clusterHosts.add(vnajc.getEsxHost(clusterHostUri));
		}
		return clusterHosts;
	}

	/**
	 * Stores the other host by URI, so the same host added twice is kept once.
	 */
	public void addClusterHost(final Hypervisor clusterHost) {
		this.clusterHostUris.add(clusterHost.getUri());
	}

	public void removeClusterHost(final Hypervisor clusterHost) {
		this.clusterHostUris.remove(clusterHost.getUri());
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public void setPrimary(boolean primary) {
		isPrimary = primary;
	}


	public String getHypervisorHostKey() {
		return hypervisorHostKey;
	}

	public void setHypervisorHostKey(String hypervisorHostKey) {
		this.hypervisorHostKey = hypervisorHostKey;
	}

	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
	
	public Map<String, Map<String, IscsiTarget>> getStaticIscsiTargets() {
		return staticIscsiTargets;
	}

	public void setStaticIscsiTargets(final Map<String, Map<String, IscsiTarget>> staticIscsiTargets) {
		this.staticIscsiTargets = staticIscsiTargets;
	}
	
	public void addStaticIscsiTarget(final String storageServerKey, final IscsiTarget iscsiTarget) {
		Map<String, IscsiTarget> map = staticIscsiTargets.get(storageServerKey);
		if (map == null) {
			map = new HashMap<String, IscsiTarget>();
			staticIscsiTargets.put(storageServerKey, map);
		}
		map.put(iscsiTarget.getIqn(), iscsiTarget);
	}
	
	public void removeStaticIscsiTarget(final String storageServerKey, final IscsiTarget iscsiTarget) {
		final Map<String, IscsiTarget> map = staticIscsiTargets.get(storageServerKey);
		if (map != null) {
			map.remove(iscsiTarget.getIqn());
		}
	}
	
	/**
	 * Starts at true and turns false only when the host supports delayed cluster rescan. In that
	 * case an IA job sets it back to true if any target VM with disks now runs on this host.
	 * Example: delayed rescan, IA job, one target VM on host key h1 while this host is h1 gives
	 * true, and with no VM on h1 gives false. The host key must resolve in hc, or host is null and
	 * the call fails.
	 */
	public boolean isRequired(final HypervisorJobContext hjc, final HypervisorContext hc) {
		boolean required = true;
	
		final HypervisorHost host = getHypervisorHost(hc);
		
		if (host.supportsDelayedClusterRescan()) {
			required = false;
			if (hjc.isIA()) {
				final Map<String, List<VmDisk>> vmVmDisks = hjc.getVmDiskListsByTargetVM();
				if (!vmVmDisks.isEmpty()) {
					for (final String vmUri : vmVmDisks.keySet()) {
						final VM vm = hjc.getVM(vmUri);
						final HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
						if (host.getKey().equals(hypervisorVm.getHost().getKey())) {
							required = true;
							break;
						}
					}
				}
			}
		}
		
		return required;
	}
	
	/**
	 * For IV jobs with no explicit target, collects the datastores of each VM that has a target
	 * and was originally on this host. Otherwise collects the volumes backing the disks of target
	 * VMs now on this host. Keying by volume key removes repeats: two VMs on one datastore yield a
	 * single entry. An IV job with a target specified returns an empty collection.
	 */
	public Collection<HypervisorJobContext.VolumeBacked> getTargetVmVolumes(final HypervisorJobContext hjc, final HypervisorContext hc) {		
		final Map<String, HypervisorJobContext.VolumeBacked> volumes = new HashMap<String, HypervisorJobContext.VolumeBacked>();
		final HypervisorHost host = getHypervisorHost(hc);
		
		if (hjc.isIV()) {
			if (!hjc.isTargetSpecified()) {
				for (VM vm : hjc.getVMs()) {
					if (vm.getTarget() != null && host.getKey().equals(vm.getOriginalHypervisorHostKey())) {
						for (Datastore ds : vm.getDatastores(hjc)) {
							volumes.put(ds.getKey(), ds);
						}
					}
				}
			}
		} else {
			final Map<String, List<VmDisk>> vmVmDisks = hjc.getVmDiskListsByTargetVM();
			for (Map.Entry<String, List<VmDisk>> entry : vmVmDisks.entrySet()) {
				final VM vm = hjc.getVM(entry.getKey());
				final HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
				if (host.getKey().equals(hypervisorVm.getHost().getKey())) {
					for (final VmDisk vmDisk : entry.getValue()) {
						final HypervisorJobContext.VolumeBacked vb = vmDisk.getVolumeBacked(hjc);
						volumes.put(vb.getKey(), vb);
					}
				}
			}
		}
		return volumes.values();
	}

	public boolean isRemote() {
		return isRemote;
	}
	
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public String getHypervisorClusterKey() {
		return hypervisorClusterKey;
	}

	public void setHypervisorClusterKey(String hypervisorClusterKey) {
		this.hypervisorClusterKey = hypervisorClusterKey;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}

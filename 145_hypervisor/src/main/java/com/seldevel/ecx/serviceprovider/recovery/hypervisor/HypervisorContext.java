/*
 * Per-job-session cache of hypervisor inventory objects, with one map for each kind, keyed by each
 * object's getKey. get returns the instance already held in the session or creates and stores an
 * empty one, so every caller in a session shares the same cache. Adds keep the first object
 * registered under a key, and lookups return null for unknown keys.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HypervisorContext implements RecoveryContextObject {
	
	private Map<String, HypervisorManagementServer> managementServers = new HashMap<String, HypervisorManagementServer>();
	private Map<String, HypervisorHost> hosts = new HashMap<String, HypervisorHost>();
	private Map<String, HypervisorVolume> volumes = new HashMap<String, HypervisorVolume>();
	private Map<String, HypervisorVirtualMachine> vms = new HashMap<String, HypervisorVirtualMachine>();
	private Map<String, HypervisorVirtualMachineGroup> vmGroups = new HashMap<String, HypervisorVirtualMachineGroup>();
	private Map<String, HypervisorResourcePool> resourcePools = new HashMap<String, HypervisorResourcePool>();
	private Map<String, HypervisorVirtualDatacenter> datacenters = new HashMap<String, HypervisorVirtualDatacenter>();
	private Map<String, HypervisorFolder> folders = new HashMap<String, HypervisorFolder>();

	/**
	 * On a miss it creates an empty context and stores it in the session, so the next call with
	 * the same jc finds it.
	 */
	public static HypervisorContext get(JobsessionContext jc) {
		HypervisorContext context = RecoveryContextUtil.get(jc, false, HypervisorContext.class);
		if (context == null) {
			context = new HypervisorContext();
			RecoveryContextUtil.set(jc, context);
		}
		return context;
	}
	
	public static void set(JobsessionContext jc, HypervisorContext context) {
		RecoveryContextUtil.set(jc, context);
	}

	/**
	 * Every instance returns this same constant.
	 */
	public String getKey() {
		return "RECOVERY_HYPERVISOR";
	}
	
	/**
	 * Nothing is released after execution; the maps stay as they are.
	 */
	public void afterExecution(JobsessionContext jc) {
	}
	
	/**
	 * First registration wins: adding host A under key h1 and then host B under h1 leaves A, so
	 * getHost("h1") returns A.
	 */
	private static <HypervisorObjectType extends HypervisorObject> void addObject(Map<String, HypervisorObjectType> map, HypervisorObjectType obj) {
		if(!map.containsKey(obj.getKey())) {
			map.put(obj.getKey(), obj);
		}
		
	}
	/**
	 * Removes whatever is stored under the object's key, even if that entry is a different
	 * instance.
	 */
	private static <HypervisorObjectType extends HypervisorObject> void removeObject(Map<String, HypervisorObjectType> map, HypervisorObjectType obj) {
		map.remove(obj.getKey());		
	}
	
	public Collection<HypervisorManagementServer> getManagementServers() {
		return managementServers.values();
	}
	
	public HypervisorManagementServer getManagementServer(final String key) {
		return managementServers.get(key);
	}
	
	/**
	 * Linear scan over the map values with a case-insensitive name match, returning the first hit
	 * or null. name must not be null, since equalsIgnoreCase is called on it.
	 */
	public HypervisorManagementServer getHypervisorManagementServerByName(String name) {
		for (HypervisorManagementServer managementServer : managementServers.values()) {
			if(name.equalsIgnoreCase(managementServer.getName())) {
				return managementServer;
			}
		}
		return null;
	}
	
	public void addManagementServer(HypervisorManagementServer managementServer) {
		addObject(managementServers, managementServer);
		
	}
	
	public HypervisorHost getHost(final String key) {
		return hosts.get(key);
	}
	/**
	 * Replaces the whole host map; entries added before are dropped and later addHost calls write
	 * into the supplied map.
	 */
	public void setHosts(Map<String, HypervisorHost> hosts) {
		this.hosts = hosts;		
	}
	public void addHost(final HypervisorHost host) {
		addObject(hosts, host);
	}
	
	public HypervisorVolume getVolume(final String key) {
		return volumes.get(key);
	}
	/**
	 * Replaces the whole volume map; earlier entries are dropped and later addVolume calls write
	 * into the supplied map.
	 */
	public void setVolumes(Map<String, HypervisorVolume> volumes) {
		this.volumes = volumes;		
	}
	public void addVolume(final HypervisorVolume volume) {
		addObject(volumes, volume);
	}
	
	public HypervisorVirtualMachine getVm(final String key) {
		return vms.get(key);
	}
	/**
	 * Like the other adds, it ignores a VM whose key is already present.
	 */
	public void addVm(final HypervisorVirtualMachine vm) {
		addObject(vms, vm);
	}
	public void removeVm(final HypervisorVirtualMachine vm) {
		removeObject(vms, vm);
	}	
	
	public HypervisorVirtualMachineGroup getVmGroup(final String key) {
		return vmGroups.get(key);
	}
	public void addVmGroup(final HypervisorVirtualMachineGroup vmGroup) {
		addObject(vmGroups, vmGroup);
	}
	public void removeVmGroup(final HypervisorVirtualMachineGroup vmGroup) {
		removeObject(vmGroups, vmGroup);
	}

	public HypervisorResourcePool getResourcePool(final String key) {
		return resourcePools.get(key);
	}
	public void addResourcePool(final HypervisorResourcePool resourcePool) {
		addObject(resourcePools, resourcePool);
	}
	
	public HypervisorVirtualDatacenter getDatacenter(final String key) {
		return datacenters.get(key);
	}
	public void addDatacenter(final HypervisorVirtualDatacenter datacenter) {
		addObject(datacenters, datacenter);
	}

	public HypervisorFolder getFolder(final String key) {
		return folders.get(key);
	}
	public void addFolder(final HypervisorFolder folder) {
		addObject(folders, folder);
	}
	

}

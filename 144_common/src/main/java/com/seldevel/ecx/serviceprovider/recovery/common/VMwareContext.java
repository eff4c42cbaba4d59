/*
 * Per-job-session cache of vCenter inventory objects used during recovery. The static get returns
 * the instance stored in the JobsessionContext through RecoveryContextUtil, or creates and
 * registers an empty one, so steps that use the same context share the same maps. Each add method
 * keeps the first object stored under a key and ignores later ones. Each get returns null when
 * nothing matches. The setters swap in a whole map supplied by the caller. The vCenter map starts
 * out null and is only filled by setVMwareVCenters, so that call must come before either vCenter
 * lookup.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VMwareVM;

import java.util.HashMap;
import java.util.Map;

public class VMwareContext implements RecoveryContextObject {
	/*
	 * Cache of vCenter objects such as hosts, datastores, VMs, resource pools,
	 * datacenters and folders, each looked up by the key noted below.
	 */
	private Map<String ,VMwareVCenter> vmwareVCenters;	// Key: node-id of VCenter in the resource provider
	private Map<String,VMwareHost>      vmwareHosts            = new HashMap<String, VMwareHost>();			// Key: name of host in vCenter
	private Map<String,VMwareDatastore> vmwareDatastores        = new HashMap<String, VMwareDatastore>();	// Key: managed object reference
	private Map<String,VMwareVM>	    vmwareVms          		= new HashMap<String, VMwareVM>();			// Key: uuid + instance_uuid
	private Map<String,VMwareVApp>	    vmwareVApps        		= new HashMap<String, VMwareVApp>();		// Key: instance_uuid
	private Map<String,Map<String, VMwareResourcePool>> vmwareRps	= new HashMap<String, Map<String,VMwareResourcePool>>();	// Key: parent managed object reference, then name
	private Map<String,Map<String, VMwareDatacenter>> vmwareDatacenters	= new HashMap<String, Map<String,VMwareDatacenter>>();	// Key: vCenter node id, then name
	private Map<String,VMwareFolder> vmwareFolders          	= new HashMap<String, VMwareFolder>();		// Key: datacenter+path
	
	/**
	 * When RecoveryContextUtil returns null, a new instance is built and stored in jc, so later
	 * calls with the same jc get that same instance back.
	 */
	public static VMwareContext get(JobsessionContext jc) {
		VMwareContext context = RecoveryContextUtil.get(jc, false, VMwareContext.class);
		if (context == null) {
			context = new VMwareContext();
			RecoveryContextUtil.set(jc, context);
		}
		return context;
	}
	@Override
	public String getKey() {
		return "RECOVERY_VMWARE";
	}
	@Override
	public void afterExecution(JobsessionContext jc) {
	}
	
	public VMwareVCenter getVMwareVCenter(String nodeId) {
		return vmwareVCenters.get(nodeId);
	}
	/**
	 * Scans the vCenters in map iteration order and returns the first whose name matches ignoring
	 * case, or null if none does; name must not be null because equalsIgnoreCase is called on it.
	 */
	public VMwareVCenter getVMwareVCenterByName(String name) {
		for (VMwareVCenter vmwareVCenter : this.vmwareVCenters.values()) {
			if (name.equalsIgnoreCase(vmwareVCenter.getName())) {
				return vmwareVCenter;
			}
		}
		return null;
	}
	
	public void setVMwareVCenters(Map<String, VMwareVCenter> vmwareVCenters) {
		this.vmwareVCenters = vmwareVCenters;
	}

	public VMwareHost getVMwareHost(String name) {
		return vmwareHosts.get(name);
	}
	
	/**
	 * Replaces the host map with the caller's own map object, not a copy, so a later addVMwareHost
	 * writes into that same map.
	 */
	public void setVMwareHosts(Map<String, VMwareHost> vmwareHosts) {
		this.vmwareHosts = vmwareHosts;
	}
	
	/**
	 * The first host added for a name wins, and a second host with the same name is dropped, not
	 * merged.
	 */
	public void addVMwareHost(VMwareHost vmwareHost) {
		if (!vmwareHosts.containsKey(vmwareHost.getName())) {
			vmwareHosts.put(vmwareHost.getName(), vmwareHost);
		}
	}
	
	public VMwareDatastore getVmwareDatastore(String mor) {
		return vmwareDatastores.get(mor);
	}
	
	public void setVmwareDatastores(Map<String, VMwareDatastore> vmwareDatastores) {
		this.vmwareDatastores = vmwareDatastores;
	}
	
	public void addVMwareDatastore(VMwareDatastore vmwareDatastore) {
		if (!vmwareDatastores.containsKey(vmwareDatastore.getMor())) {
			vmwareDatastores.put(vmwareDatastore.getMor(), vmwareDatastore);
		}
	}
	
	/**
	 * The key is the plain concatenation of the two strings, e.g. uuid "a1" and instance "b2" give
	 * "a1b2", which is how addVMwareVM and removeVMwareVM build it too.
	 */
	public VMwareVM getVMwareVM(String uuid, String instance) {
		return vmwareVms.get(uuid + instance);
	}
	
	public void addVMwareVM(VMwareVM vmwarevm) {
		if (!vmwareVms.containsKey(vmwarevm.getUuid() + vmwarevm.getInstanceUuid())) {
			vmwareVms.put(vmwarevm.getUuid() + vmwarevm.getInstanceUuid(), vmwarevm);
		}		
	}
	
	public VMwareVApp getVMwareVApp(String instanceUuid) {
		return vmwareVApps.get(instanceUuid);
	}
	
	public void addVMwareVApp(VMwareVApp vmwareVApp) {
		if (!vmwareVApps.containsKey(vmwareVApp.getInstanceUuid())) {
			vmwareVApps.put(vmwareVApp.getInstanceUuid(), vmwareVApp);
		}		
	}
	
	/**
	 * Two-level lookup: first the inner map for the parent reference, then the pool by name; the
	 * result is null if either level is missing.
	 */
	public VMwareResourcePool getVmwareResourcePool(String parentMor, String name) {
		Map<String, VMwareResourcePool> map = vmwareRps.get(parentMor);
		if(map != null) {
			return vmwareRps.get(parentMor).get(name);
		}
		return null;
	}
	
	/**
	 * The inner map for a parent reference is created on first use, and a pool whose name is
	 * already present under that parent is not replaced.
	 */
	public void addVMwareResourcePool(String parentMor, VMwareResourcePool vmwarerp) {
		Map<String, VMwareResourcePool> map = vmwareRps.get(parentMor);
		if (map == null) {
			map = new HashMap<String, VMwareResourcePool>();
			vmwareRps.put(parentMor, map);
		}
		
		if(!map.containsKey(vmwarerp.getName())) {
			map.put(vmwarerp.getName(), vmwarerp);	
		}
	}
	
	public VMwareDatacenter getVmwareDatacenter(String vCenterNodeId, String name) {
		Map<String, VMwareDatacenter> map = vmwareDatacenters.get(vCenterNodeId);
		if (map != null) {
			return vmwareDatacenters.get(vCenterNodeId).get(name);
		}
		return null;
	}

	/**
	 * Uses the same first-wins scheme as resource pools, grouped per vCenter node id, so one
	 * datacenter name can appear under several vCenters.
	 */
	public void addVMwareDatacenter(String vCenterNodeId, VMwareDatacenter vmwareDatacenter) {
		Map<String, VMwareDatacenter> map = vmwareDatacenters.get(vCenterNodeId);
		if (map == null) {
			map = new HashMap<String, VMwareDatacenter>();
			vmwareDatacenters.put(vCenterNodeId, map);
		}
		
		if(!map.containsKey(vmwareDatacenter.getName())) {
			map.put(vmwareDatacenter.getName(), vmwareDatacenter);
		}
	}
	
	/**
	 * The key joins the datacenter name and the path with nothing between them, e.g. "DC1" and
	 * "/vm/app" give "DC1/vm/app"; addVMwareFolder builds the key the same way.
	 */
	public VMwareFolder getVMwareFolder(VMwareDatacenter vmwareDatacenter, String folderPath) {
	    String key = vmwareDatacenter.getName() + folderPath;
	    return vmwareFolders.get(key);
	}
	
	public void addVMwareFolder(VMwareDatacenter vmwareDatacenter, String folderPath, VMwareFolder folder) {
	    String key = vmwareDatacenter.getName() + folderPath;
	    if (!vmwareFolders.containsKey(key)) {
	        vmwareFolders.put(key, folder);
	    }
	}

	/**
	 * Removal uses the same uuid-plus-instance key as addVMwareVM, so a later add of that VM
	 * stores it again.
	 */
	public void removeVMwareVM(VMwareVM vmwarevm) {
		vmwareVms.remove(vmwarevm.getUuid() + vmwarevm.getInstanceUuid());
	}
	
	public void removeVMwareVApp(VMwareVApp vmwareapp) {
		vmwareVApps.remove(vmwareapp.getInstanceUuid());
	}
}

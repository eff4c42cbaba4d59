/*
 * Mutable holder that a caller fills and a worker completes. The caller sets the host-to-VM map
 * and the task context. The worker adds the VM network map and the VM-to-host map, then returns
 * the same object.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorHostInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorNetworkInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Map;
import java.util.Set;

public class ParallelCatalogInfo {

	/**
	 * Input to the worker, read as is, giving the VMs to catalog grouped by host. Each host's
	 * hypervisor info supplies the management server id.
	 */
	Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost;
	/**
	 * Output keyed by VM key, holding one entry per NIC that has a network. A VM whose NIC lookup
	 * failed has no entry.
	 */
	Map<String, Set<HypervisorNetworkInfo>> vmsToHypervisorNetwork;
	/**
	 * Output keyed by VM key. It stays null if the worker returned early, which the handler uses
	 * to skip such results.
	 */
	Map<String, HypervisorHost> hypervisorVmToHostMap;
	/**
	 * Read once by the worker's constructor and used for its cancellation checks.
	 */
	TaskContext taskContext;

	public Map<HypervisorHostInfo, Set<HypervisorVmInfo>> getVmsBasedOnHost() {
		return vmsBasedOnHost;
	}

	public void setVmsBasedOnHost(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {
		this.vmsBasedOnHost = vmsBasedOnHost;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public Map<String, HypervisorHost> getHypervisorVmToHostMap() {
		return hypervisorVmToHostMap;
	}

	public void setHypervisorVmToHostMap(Map<String, HypervisorHost> hypervisorVmToHostMap) {
		this.hypervisorVmToHostMap = hypervisorVmToHostMap;
	}

	public Map<String, Set<HypervisorNetworkInfo>> getVmsToHypervisorNetwork() {
		return vmsToHypervisorNetwork;
	}

	public void setVmsToHypervisorNetwork(Map<String, Set<HypervisorNetworkInfo>> vmsToHypervisorNetwork) {
		this.vmsToHypervisorNetwork = vmsToHypervisorNetwork;
	}
}

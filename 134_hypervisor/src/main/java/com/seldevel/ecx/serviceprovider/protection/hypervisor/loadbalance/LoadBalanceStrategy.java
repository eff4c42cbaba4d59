/*
 * Contract shared by the strategy beans that LoadBalanceSelector returns. Each one reports its
 * name and ratio setting. Given the candidate StorageServer list and a TaskContext, it picks a
 * vsnap, returned as a String, for one VM or for each VM in a list.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Map;

public interface LoadBalanceStrategy {

	String getStartegyName();
	
	Float getRatioValue();
	
	void printMessage();
	
	void initRatioval(Float ratioValue);
	
	String getLoadBalancedVsnapForVM(List<StorageServer> list,TaskContext tContext, Long VMSize, boolean isSameHypervisor);

	String getLoadBalancedVsnapForVM(List<StorageServer> storageSpecs,HypervisorVirtualMachine vm,TaskContext tContext, Long vmSizeGB,Long size,boolean isSameHypervisor, Float originalAsfloat);
	
	Map<HypervisorVirtualMachine, String> getLoadBalancedVsnapForVMs(List<StorageServer> storageSpecs,List<HypervisorVirtualMachine> vms, TaskContext tContext,Long usageAPIInterval,boolean isSameHypervisor);

	
}

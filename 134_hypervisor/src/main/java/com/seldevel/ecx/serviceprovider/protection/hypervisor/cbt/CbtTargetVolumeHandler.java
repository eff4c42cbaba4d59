/*
 * Contract for a handler that first receives the VM group and load-balance group handlers, then
 * the destination target, resources and volume mapping for a task. It then maps each source VM
 * volume to a target volume. It also checks storage quotas by count, by a required free-space
 * size, or by that size for a list of volumes.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.ResourceLoadBalanceGroupHandler;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CbtTargetVolumeHandler {
	public void initalizeHandler(VmGroupHandler vmGroupHandler, ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler);
	public void setTargetAndMappingInfo(Map<String, Object> destinationTarget, List<Object> destinationResource, 
			Set<HypervisorVADPBackupInfo.HypervisorVolumeDestination> volumeMapping, TaskContext taskContext);	
	/**
	 * This method and the next both take the source VM and one of its volumes and return the
	 * matching target-side volume description.
	 */
	public HypervisorVmInfo.HypervisorVolumeInfo getTargetVolume(HypervisorVmInfo sourceVmInfo, HypervisorVmInfo.HypervisorVolumeInfo sourceVolume);
	public HypervisorVmInfo.HypervisorVolumeInfo getTargetStorageVolume(HypervisorVmInfo sourceVmInfo, HypervisorVmInfo.HypervisorVolumeInfo sourceVolume);
	public Set<HypervisorVADPBackupInfo.HypervisorVolumeDestination> getVolumeMapping();
	public Map<String, Object> getDestinationTarget();
	public List<Object> getDestinationResource();
	public String getTargetVolumeHandlerType(String handlerType);

	public void checkStorageQuotasNumber();
	/**
	 * The overloads differ only in whether a list of volumes is passed alongside the required free
	 * space.
	 */
	public void checkStorageQuotasSize(long minimumRequiredFreeSpace);

	public void checkStorageQuotasSize(List<HypervisorVmInfo.HypervisorVolumeInfo> vols, long minimumRequiredFreeSpace);
}

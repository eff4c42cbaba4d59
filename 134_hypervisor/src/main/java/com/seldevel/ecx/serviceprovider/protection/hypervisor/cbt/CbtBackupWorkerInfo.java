/*
 * Holds, as plain mutable fields with getters and setters, the state one CBT backup of a source VM
 * works with: the source VM and host, the backup result passed in and the one produced, the
 * target-volume and storage-space handlers, resource managers, the proxy, group handlers and
 * progress values. No accessor checks, copies or guards its value. Whatever a setter stores is
 * returned by every later getter on the same object. Handing it between threads has to be ordered
 * by the caller, since no field is volatile or synchronized.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorHostInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.ResourceLoadBalanceGroupHandler;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.syncsort.dp.xsb.job.TaskContext;

public class CbtBackupWorkerInfo {
	private HypervisorVmInfo sourceVmInfo;
	private HypervisorHostInfo sourceHostInfo;
	/**
	 * Result handed in, held apart from backupResultOut; the two setters are independent, so
	 * setting one never changes the other.
	 */
	private HypervisorBackupVmResult backupResultIn;
	private HypervisorBackupVmResult backupResultOut;
	/**
	 * Maps source volumes to target volumes through the CbtTargetVolumeHandler contract; it stays
	 * null until setTargetVolumeHandler is called.
	 */
	private CbtTargetVolumeHandler targetVolumeHandler;
	/**
	 * A CbtStorageSpaceHandler needs initialize before destroy, and storing one here does neither,
	 * so whoever sets it owns that order.
	 */
	private CbtStorageSpaceHandler storageSpaceHandler;
	/**
	 * A separate reference from resourceManager; the two are set and read independently and may
	 * point to different managers.
	 */
	private ResourceManager storageResourceManager;
	private VadpProxy vadpProxy;
	private HypervisorVmInfo.HypervisorVMGroupInfo vmGroupInfo;
	private ResourceManager resourceManager;
	private boolean appConsistent;
	/**
	 * Starts false and only becomes true through setSuccess(true), so an unfinished or
	 * never-reported backup reads as failed.
	 */
	private boolean success;
	private TaskContext taskContext;
	private CbtBackupStatus cbtBackupStatus;
	/**
	 * Starts at 0.0; no range is enforced, so values outside 0 to 100 are stored as given.
	 */
	private float statusPercent;
	/**
	 * Read back through getUuseVadpForBase and written through setUseVadpForBase; it defaults to
	 * false.
	 */
	private boolean useVadpForBase;
	/**
	 * Defaults to 0 and is not bounds-checked here.
	 */
	private int concurrentSnapshots;
	/**
	 * Boxed, so it stays null until setIsSingleTarget is called; callers that unbox
	 * getIsSingleTarget must handle null or get a NullPointerException.
	 */
	private Boolean isSingleTarget;
	
	/**
	 * This field and the next are the two handler types that
	 * CbtTargetVolumeHandler.initalizeHandler takes.
	 */
	private VmGroupHandler vmGroupHandler;
	private ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler;

	public HypervisorVmInfo getSourceVmInfo() {
		return sourceVmInfo;
	}

	public void setSourceVmInfo(HypervisorVmInfo sourceVmInfo) {
		this.sourceVmInfo = sourceVmInfo;
	}

	public HypervisorBackupVmResult getBackupResultIn() {
		return backupResultIn;
	}

	public void setBackupResultIn(HypervisorBackupVmResult backupResultIn) {
		this.backupResultIn = backupResultIn;
	}

	public HypervisorBackupVmResult getBackupResultOut() {
		return backupResultOut;
	}

	public void setBackupResultOut(HypervisorBackupVmResult backupResultOut) {
		this.backupResultOut = backupResultOut;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public CbtTargetVolumeHandler getTargetVolumeHandler() {
		return targetVolumeHandler;
	}

	public void setTargetVolumeHandler(CbtTargetVolumeHandler targetVolumeHandler) {
		this.targetVolumeHandler = targetVolumeHandler;
	}

	public boolean isAppConsistent() {
		return appConsistent;
	}

	public void setAppConsistent(boolean isAppConsistent) {
		this.appConsistent = isAppConsistent;
	}

	public CbtBackupStatus getCbtBackupStatus() {
		return cbtBackupStatus;
	}

	public HypervisorVmInfo.HypervisorVMGroupInfo getVmGroupInfo() {
		return vmGroupInfo;
	}

	public void setVmGroupInfo(HypervisorVmInfo.HypervisorVMGroupInfo vmGroupInfo) {
		this.vmGroupInfo = vmGroupInfo;
	}

	public void setCbtBackupStatus(CbtBackupStatus cbtBackupStatus) {
		this.cbtBackupStatus = cbtBackupStatus;
	}
	
	public float getStatusPercent() {
		return statusPercent;
	}

	public void setStatusPercent(float statusPercent) {
		this.statusPercent = statusPercent;
	}

	public boolean getUuseVadpForBase() {
		return useVadpForBase;
	}

	public void setUseVadpForBase(boolean useVadpForBase) {
		this.useVadpForBase = useVadpForBase;
	}

	public int getConcurrentSnapshots() {
		return concurrentSnapshots;
	}

	public ResourceManager getStorageResourceManager() {
		return storageResourceManager;
	}

	public void setStorageResourceManager(ResourceManager storageResourceManager) {
		this.storageResourceManager = storageResourceManager;
	}

	public void setConcurrentSnapshots(int concurrentSnapshots) {
		this.concurrentSnapshots = concurrentSnapshots;
	}
	
	public HypervisorHostInfo getSourceHostInfo() {
		return sourceHostInfo;
	}

	public void setSourceHostInfo(HypervisorHostInfo sourceHostInfo) {
		this.sourceHostInfo = sourceHostInfo;
	}

	public Boolean getIsSingleTarget() {
		return isSingleTarget;
	}

	public void setIsSingleTarget(Boolean isSingleTarget) {
		this.isSingleTarget = isSingleTarget;
	}
	public CbtStorageSpaceHandler getStorageSpaceHandler() {
		return storageSpaceHandler;
	}

	public void setStorageSpaceHandler(CbtStorageSpaceHandler storageSpaceHandler) {
		this.storageSpaceHandler = storageSpaceHandler;
	}
	
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public void setResourceManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	public VadpProxy getVadpProxy() {
		return vadpProxy;
	}

	public void setVadpProxy(VadpProxy vadpProxy) {
		this.vadpProxy = vadpProxy;
	}
	
	public VmGroupHandler getVmGroupHandler() {
		return vmGroupHandler;
	}

	public void setVmGroupHandler(VmGroupHandler vmGroupHandler) {
		this.vmGroupHandler = vmGroupHandler;
	}

	public ResourceLoadBalanceGroupHandler getResourceLoadBalanceGroupHandler() {
		return resourceLoadBalanceGroupHandler;
	}

	public void setResourceLoadBalanceGroupHandler(
			ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler) {
		this.resourceLoadBalanceGroupHandler = resourceLoadBalanceGroupHandler;
	}

}

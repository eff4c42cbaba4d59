/*
 * Mutable holder for one VM's file catalog job, passed into a worker and handed back from its call
 * method. It carries the VM info, user identity URL, job session value, task context, exclusion
 * paths, an executor reference and a completion flag. The accessors do no validation, so any field
 * may be null unless a caller checks it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * 
 * FileCatalogInfo class is used to maintain all the vm attributes and status for the vm.
 *
 */
public class FileCatalogInfo {
		
	
	
	/**
	 * FileCatalogWorker rejects an info whose VM info is null, and it records the discovery
	 * outcome on this object.
	 */
	private HypervisorVmInfo vmInfo;

	private String vmUserIdentityUrl;
	private String jobSessionVal; 
	/**
	 * FileCatalogWorker reads this to tag its log lines with job ids; when it is null, no markers
	 * are set.
	 */
	private TaskContext taskContext; 
	/**
	 * Kept apart from the completion flag on the VM info; FileCatalogWorker.call writes its
	 * outcome to the VM info flag, not here.
	 */
	private boolean FileCaatalogCompleted;
	private FileCatalogExecutor fileCatalogExecutor;
	/**
	 * Held as a single string; it is not split or checked here.
	 */
	private String fileCatalogExclusionPaths;

	public boolean isFileCaatalogCompleted() {
		return FileCaatalogCompleted;
	}

	public void setFileCaatalogCompleted(boolean fileCaatalogCompleted) {
		FileCaatalogCompleted = fileCaatalogCompleted;
	}

	public String getVmUserIdentityUrl() {
		return vmUserIdentityUrl;
	}

	public String getJobSessionVal() {
		return jobSessionVal;
	}


	public TaskContext getTaskContext() {
		return taskContext;
	}


	public void setVmUserIdentityUrl(String vmUserIdentityUrl) {
		this.vmUserIdentityUrl = vmUserIdentityUrl;
	}

	public void setJobSessionVal(String jobSessionVal) {
		this.jobSessionVal = jobSessionVal;
	}

	
	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public FileCatalogExecutor getFileCatalogExecutor() {
		return fileCatalogExecutor;
	}

	public void setFileCatalogExecutor(FileCatalogExecutor fileCatalogExecutor) {
		this.fileCatalogExecutor = fileCatalogExecutor;
	}	

	public HypervisorVmInfo getVmInfo() {
		return vmInfo;
	}

	public void setVmInfo(HypervisorVmInfo vmInfo) {
		this.vmInfo = vmInfo;
	}

	public String getFileCatalogExclusionPaths() {
		return fileCatalogExclusionPaths;
	}

	public void setFileCatalogExclusionPaths(String fileCatalogExclusionPaths) {
		this.fileCatalogExclusionPaths = fileCatalogExclusionPaths;
	}

	
	
}

/*
 * Holds one VM's backup history row: its key, name, tags, SLA policy, protection time, hypervisor
 * and type, status, backup storage, detailed figures in VmBackupHistoryBackupDetails and a run
 * count. It is a plain bean with no logic, so each field is null until set.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;

import java.util.List;

public class VmBackupHistory {
	private String pk;
	private String vm;
	/**
	 * tags is stored by reference as given; the getter returns the same list, so changes through
	 * it alter this object.
	 */
	private List<HypervisorObjectDTO.ObjectSummary> tags;
	private String slaPolicy;
	/**
	 * Boxed Long: null when unset, so unbox only after a null check.
	 */
	private Long protectionTime;
	private String hypervisor;
	private String hypervisorType;
	private String status;
	private String backupStorage;
	/**
	 * backupDetails is a separate object and may be null even when status is set; nothing here
	 * keeps the two consistent.
	 */
	private VmBackupHistoryBackupDetails backupDetails;
	/**
	 * totalRuns is a boxed Integer and may be null, which is distinct from a count of 0.
	 */
	private Integer totalRuns;
	
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	
	public String getVm() {
		return vm;
	}
	public void setVm(String vm) {
		this.vm = vm;
	}
	
	public List<HypervisorObjectDTO.ObjectSummary> getTags() {
		return tags;
	}
	public void setTags(List<HypervisorObjectDTO.ObjectSummary> tags) {
		this.tags = tags;
	}
	public String getSlaPolicy() {
		return slaPolicy;
	}
	public void setSlaPolicy(String slaPolicy) {
		this.slaPolicy = slaPolicy;
	}
	public Long getProtectionTime() {
		return protectionTime;
	}
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}
	
	public String getHypervisor() {
		return hypervisor;
	}
	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}
	
	public String getHypervisorType() {
		return hypervisorType;
	}
	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBackupStorage() {
		return backupStorage;
	}
	public void setBackupStorage(String backupStorage) {
		this.backupStorage = backupStorage;
	}
	public VmBackupHistoryBackupDetails getBackupDetails() {
		return backupDetails;
	}
	public void setBackupDetails(VmBackupHistoryBackupDetails backupDetails) {
		this.backupDetails = backupDetails;
	}
	public Integer getTotalRuns() {
		return totalRuns;
	}
	public void setTotalRuns(Integer totalRuns) {
		this.totalRuns = totalRuns;
	}
}

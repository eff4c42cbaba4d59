/*
 * Holds one backup entry, the element type of the list that Provider.listAllBackups returns, on
 * top of the fields it inherits from DTOProviderBase; every field is plain state set through
 * setters.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.List;

public class IbmFcmBackup extends DTOProviderBase{
	
	private String fcmId;
	private String fcmBackupId;
	
	private String backupId;
	private String status;
	/**
	 * The Integer and Long fields stay null until set, so unboxing an unset value throws
	 * NullPointerException.
	 */
	private Integer targetSet;
	/**
	 * Starts empty, so an entry with no states gives an empty list rather than null, unless a
	 * setter passes null.
	 */
	private List<String> usabilityStates = new ArrayList<>(); //array of usabilityState
	private Long bytesTotal;
	private Long time;
	
	public String getFcmId() {
		return fcmId;
	}
	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}
	public String getFcmBackupId() {
		return fcmBackupId;
	}
	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}
	public String getBackupId() {
		return backupId;
	}
	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getTargetSet() {
		return targetSet;
	}
	public void setTargetSet(Integer targetSet) {
		this.targetSet = targetSet;
	}
	public List<String> getUsabilityStates() {
		return usabilityStates;
	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setUsabilityStates(List<String> usabilityStates) {
		this.usabilityStates = usabilityStates;
	}
	public Long getBytesTotal() {
		return bytesTotal;
	}
	public void setBytesTotal(Long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	

}

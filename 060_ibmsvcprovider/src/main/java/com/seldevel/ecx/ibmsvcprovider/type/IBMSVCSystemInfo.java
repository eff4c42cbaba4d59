/*
 * Extends DTOProviderBase with system-wide details: code level, addresses, capacity totals,
 * protection settings, I/O groups and two identifiers. Every field is nullable and has a plain
 * getter and setter, and nothing derives one value from another.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCSystemInfo extends DTOProviderBase {
	private String codeLevel;
	private String consoleIP;
	private String clusterIsnsIPAddress;
	private String clusterNtpIPAddress;
	private String productName;
	/**
	 * The three capacity totals are independent boxed Longs; the class does not check that
	 * allocated plus free equals the total.
	 */
	private Long totalCapacity;
	private Long totalAllocated;
	private Long totalFreeSpace;
	/**
	 * Boxed, so null means unset; no unit conversion happens here.
	 */
	private Long vdiskProtectionTime;
	private Boolean vdiskProtectionEnabled;
	/**
	 * The getter and setter pass the same array reference, so changing its elements through either
	 * side changes what this object holds.
	 */
	private IBMSVCIoGroup[] ioGroup;
	/**
	 * Stored as opaque Strings; no format is checked.
	 */
	private String fcmId;
	private String fcmBackupId;
	/**
	 * Free text, stored unchanged.
	 */
	private String comment;

	public String getCodeLevel() {
		return codeLevel;
	}

	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}

	public String getConsoleIP() {
		return consoleIP;
	}

	public void setConsoleIP(String consoleIP) {
		this.consoleIP = consoleIP;
	}

	public String getClusterIsnsIPAddress() {
		return clusterIsnsIPAddress;
	}

	public void setClusterIsnsIPAddress(String clusterIsnsIPAddress) {
		this.clusterIsnsIPAddress = clusterIsnsIPAddress;
	}

	public String getClusterNtpIPAddress() {
		return clusterNtpIPAddress;
	}

	public void setClusterNtpIPAddress(String clusterNtpIPAddress) {
		this.clusterNtpIPAddress = clusterNtpIPAddress;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Long getTotalCapacity() {
		return totalCapacity;
	}

	public void setTotalCapacity(Long totalCapacity) {
		this.totalCapacity = totalCapacity;
	}

	public Long getTotalAllocated() {
		return totalAllocated;
	}

	public void setTotalAllocated(Long totalAllocated) {
		this.totalAllocated = totalAllocated;
	}

	public Long getTotalFreeSpace() {
		return totalFreeSpace;
	}

	public void setTotalFreeSpace(Long totalFreeSpace) {
		this.totalFreeSpace = totalFreeSpace;
	}

	public Long getVdiskProtectionTime() {
		return vdiskProtectionTime;
	}

	public void setVdiskProtectionTime(Long vdiskProtectionTime) {
		this.vdiskProtectionTime = vdiskProtectionTime;
	}

	public Boolean getVdiskProtectionEnabled() {
		return vdiskProtectionEnabled;
	}

	public void setVdiskProtectionEnabled(Boolean vdiskProtectionEnabled) {
		this.vdiskProtectionEnabled = vdiskProtectionEnabled;
	}

	public IBMSVCIoGroup[] getIoGroup() {
		return ioGroup;
	}

	public void setIoGroup(IBMSVCIoGroup[] ioGroup) {
		this.ioGroup = ioGroup;
	}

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

/*
 * Holds system-wide capacity and size figures in bytes, reduction and provisioning figures as
 * doubles, and descriptive strings such as serial number, model and version, all filled from JSON
 * through plain setters. Keys in the JSON with no matching field are skipped, and fields absent
 * from it keep their Java defaults.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginSystemProperties {
	/**
	 * Byte counts are long, so sizes past the int limit of about 2 GiB fit; an absent key leaves
	 * 0, which reads the same as a real zero.
	 */
	private long capacityInBytes;
	private long systemSizeInBytes;
	private long snapshotsSizeInBytes;
	private long volumesSizeInBytes;
	/**
	 * The double fields default to 0.0 when the JSON has no such key.
	 */
	private double dataReduction;
	private long totalSizeInBytes;
	private long sharedSpaceInBytes;
	private double thinProvisioning;
	private double totalReduction;
	private long provisionedSizeInBytes;
	/**
	 * The string fields stay null when the JSON omits them, so callers must allow for null.
	 */
	private String parity; 
	private String serialNumber;
	private String model;
	private String version;
	
	/**
	 * Each accessor below only reads or writes its field, with no checks or unit changes.
	 */
	public long getCapacityInBytes() {
		return capacityInBytes;
	}
	public void setCapacityInBytes(long capacityInBytes) {
		this.capacityInBytes = capacityInBytes;
	}
	public long getSystemSizeInBytes() {
		return systemSizeInBytes;
	}
	public void setSystemSizeInBytes(long systemSizeInBytes) {
		this.systemSizeInBytes = systemSizeInBytes;
	}
	public long getSnapshotsSizeInBytes() {
		return snapshotsSizeInBytes;
	}
	public void setSnapshotsSizeInBytes(long snapshotsSizeInBytes) {
		this.snapshotsSizeInBytes = snapshotsSizeInBytes;
	}
	public long getVolumesSizeInBytes() {
		return volumesSizeInBytes;
	}
	public void setVolumesSizeInBytes(long volumesSizeInBytes) {
		this.volumesSizeInBytes = volumesSizeInBytes;
	}
	public double getDataReduction() {
		return dataReduction;
	}
	public void setDataReduction(double dataReduction) {
		this.dataReduction = dataReduction;
	}
	public long getTotalSizeInBytes() {
		return totalSizeInBytes;
	}
	public void setTotalSizeInBytes(long totalSizeInBytes) {
		this.totalSizeInBytes = totalSizeInBytes;
	}
	public long getSharedSpaceInBytes() {
		return sharedSpaceInBytes;
	}
	public void setSharedSpaceInBytes(long sharedSpaceInBytes) {
		this.sharedSpaceInBytes = sharedSpaceInBytes;
	}
	public double getThinProvisioning() {
		return thinProvisioning;
	}
	public void setThinProvisioning(double thinProvisioning) {
		this.thinProvisioning = thinProvisioning;
	}
	public double getTotalReduction() {
		return totalReduction;
	}
	public void setTotalReduction(double totalReduction) {
		this.totalReduction = totalReduction;
	}
	public long getProvisionedSizeInBytes() {
		return provisionedSizeInBytes;
	}
	public void setProvisionedSizeInBytes(long provisionedSizeInBytes) {
		this.provisionedSizeInBytes = provisionedSizeInBytes;
	}
	public String getParity() {
		return parity;
	}
	public void setParity(String parity) {
		this.parity = parity;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}

/*
 * Holds an array's usage figures as parsed from JSON: space counters as long, and reduction and
 * provisioning ratios as double.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped rather than raising an error, so extra fields in a response do not
 * break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PureSystemUsage {
	/**
	 * Primitive fields default to 0 or 0.0, so a key missing from the response reads as zero
	 * rather than null.
	 */
	private long capacity;
	private String hostname;
	private long system;
	private long snapshots;
	private long volumes;
	/**
	 * data_reduction, thin_provisioning and total_reduction are double, so fractional ratios such
	 * as 4.2 keep their fraction.
	 */
	private double data_reduction;
	private long total;
	private long shared_space;
	private double thin_provisioning;
	private double total_reduction;
	private long provisioned;
	private String parity;
	
	public long getCapacity() {
		return capacity;
	}
	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public long getSystem() {
		return system;
	}
	public void setSystem(long system) {
		this.system = system;
	}
	public long getSnapshots() {
		return snapshots;
	}
	public void setSnapshots(long snapshots) {
		this.snapshots = snapshots;
	}
	public long getVolumes() {
		return volumes;
	}
	public void setVolumes(long volumes) {
		this.volumes = volumes;
	}
	public double getData_reduction() {
		return data_reduction;
	}
	public void setData_reduction(double data_reduction) {
		this.data_reduction = data_reduction;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public long getShared_space() {
		return shared_space;
	}
	public void setShared_space(long shared_space) {
		this.shared_space = shared_space;
	}
	public double getThin_provisioning() {
		return thin_provisioning;
	}
	public void setThin_provisioning(double thin_provisioning) {
		this.thin_provisioning = thin_provisioning;
	}
	public double getTotal_reduction() {
		return total_reduction;
	}
	public void setTotal_reduction(double total_reduction) {
		this.total_reduction = total_reduction;
	}	
	
	
}

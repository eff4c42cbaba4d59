/*
 * Holds the capacity and usage numbers of a storage system as plain properties, on top of the
 * inherited catalog fields. No figure is computed or checked here, so totals and ratios are only
 * as consistent as the code that sets them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Capacity and usage figures of a storage system.
 */
public class StorageCatalogSystemUsage extends StorageCatalogObject{
	
	/**
	 * The primitive long and double fields read as zero until set, so an unset figure cannot be
	 * told apart from a real zero.
	 */
	private long capacity;
	
	/**
	 * This field is separate from the inherited hostName: setHostname and setHostName write
	 * different fields, and each getter returns only its own.
	 */
	private String hostname;
	
	private long system;
	
	private long  snapshots;
	
	private long volumes;
	
	/**
	 * The reduction and provisioning ratios are doubles and the other numbers are longs; the class
	 * never derives one from another.
	 */
	private double data_reduction;
	
	private long total;
	
	private long shared_space;
	
	private double thin_provisioning;
	
	private double total_reduction;
	
	private long provisioned;
	
	/**
	 * Besides hostname, this is the only field here that can be null.
	 */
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

	public void setHostname(String pHostname) {
		this.hostname = pHostname;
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

	public long getProvisioned() {
		return provisioned;
	}

	public void setProvisioned(long provisioned) {
		this.provisioned = provisioned;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	
}

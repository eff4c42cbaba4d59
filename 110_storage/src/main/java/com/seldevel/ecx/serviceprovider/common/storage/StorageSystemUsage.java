/*
 * Holds a storage system's usage figures as plain bean properties and copies them into a catalog
 * record tagged with a storage id and type. Field and accessor names keep their underscores as
 * they stand. Numeric fields stay zero, and hostname and parity stay null, until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSystemUsage;

public class StorageSystemUsage{
	private long capacity;
	private String hostname;
	private long system;
	private long snapshots;
	private long volumes;
	private double data_reduction;
	private long total;
	private long shared_space;
	private double thin_provisioning;
	private double total_reduction;
	private long provisioned;
	private String parity;

	/**
	 * Sets nothing, so every long and double starts at 0 and both strings start null.
	 */
	public StorageSystemUsage() {
		
	}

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

	/**
	 * Catalog copy of this usage, tagged with the given storage id and type.
	 */
	@JsonIgnore
	public StorageCatalogSystemUsage catalogObject(String storageId, String storageType) {
		// A new record is built on each call. Every field is a primitive or a String, so later
		// changes to this object do not reach a record already returned.
		StorageCatalogSystemUsage dto = new StorageCatalogSystemUsage();
		// Storage id and type come from the caller; this object holds no such identity itself,
		// only a hostname.
		dto.setStorageId(storageId);
		dto.setStorageType(storageType);
		dto.setCapacity(capacity);
		dto.setHostname(hostname);
		dto.setSystem(system);
		dto.setSnapshots(snapshots);
		dto.setVolumes(volumes);
		dto.setData_reduction(data_reduction);
		dto.setTotal(total);
		dto.setShared_space(shared_space);
		dto.setThin_provisioning(thin_provisioning);
		dto.setTotal_reduction(total_reduction);
		dto.setProvisioned(provisioned);
		dto.setParity(parity);
		return dto;
	}
}

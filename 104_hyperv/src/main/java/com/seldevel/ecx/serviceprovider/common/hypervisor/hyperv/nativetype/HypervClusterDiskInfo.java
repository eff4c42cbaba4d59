/*
 * Copies one cluster disk and its matching cluster resource into a record that is never modified
 * after construction. It keeps the cluster's name, the disk's Id and UniqueId, and the resource's
 * Name and Id, and the getters return them.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.nativetype;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.HypervCluster;

public class HypervClusterDiskInfo {

	private String clusterName;
	private String diskId;
	private String diskUniqueId;
	private String resourceName;
	private String resourceId;
	
	/**
	 * All three arguments are dereferenced straight away, so a null cluster, disk or resource
	 * throws NullPointerException here. Values are read once, so later changes to the source
	 * objects are not seen.
	 */
	public HypervClusterDiskInfo(HypervCluster cluster, MSCluster_Disk disk, MSCluster_Resource resource) {
		this.clusterName = cluster.getName();
		this.diskId = disk.Id;
		this.diskUniqueId = disk.UniqueId;
		this.resourceName = resource.Name;
		this.resourceId = resource.Id;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getDiskId() {
		return diskId;
	}

	public String getDiskUniqueId() {
		return diskUniqueId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceId() {
		return resourceId;
	}
}

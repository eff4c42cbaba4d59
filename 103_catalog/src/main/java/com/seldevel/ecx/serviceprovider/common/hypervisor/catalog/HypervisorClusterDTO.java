/*
 * Holds the catalog view of one hypervisor cluster. The three-argument from() copies shared fields
 * through HypervisorCatalogUtil.setCommonProperties, then stores the cluster type as text and the
 * host content child types. The four-argument overload builds that same DTO first and hands it to
 * HypervisorCatalogUtil.addPaths. Counts and size are never filled by from() and stay null until
 * their setters are called.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorClusterDTO extends HypervisorObjectDTO {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorClusterDTO.class);

	private Collection<String> hostContentChildTypes;

	private String clusterType;
	
	private Integer numberOfHosts;
	private Integer numberOfVirtualMachines;
	private Integer numberOfVolumes;
	private Long size;
	
	public Integer getNumberOfHosts() {
		return numberOfHosts;
	}

	public void setNumberOfHosts(Integer numberOfHosts) {
		this.numberOfHosts = numberOfHosts;
	}

	public Integer getNumberOfVirtualMachines() {
		return numberOfVirtualMachines;
	}

	public void setNumberOfVirtualMachines(Integer numberOfVirtualMachines) {
		this.numberOfVirtualMachines = numberOfVirtualMachines;
	}

	public Integer getNumberOfVolumes() {
		return numberOfVolumes;
	}

	public void setNumberOfVolumes(Integer numberOfVolumes) {
		this.numberOfVolumes = numberOfVolumes;
	}

	public void setHostContentChildTypes(Collection<String> hostContentChildTypes) {	
		this.hostContentChildTypes = hostContentChildTypes;	
	}

	/**
	 * Never returns null: an unset field, or one left unset by a failed read, comes back as an
	 * empty list, while a set collection is returned as the same reference.
	 */
	public Collection<String> getHostContentChildTypes() {
		if (hostContentChildTypes == null) {
			return Collections.emptyList();
		}
		return hostContentChildTypes;
	}

	/**
	 * HOST and TAG give the same answer, true only when host content child types are present and
	 * non-empty; every other content type gives false.
	 */
	public boolean hasContents(ContentType type) {
		switch (type) {
		case HOST:
			return hostContentChildTypes != null && !hostContentChildTypes.isEmpty();
		case TAG:
			return hostContentChildTypes != null && !hostContentChildTypes.isEmpty();
		default:
			return false;
		}
	}

	public static HypervisorClusterDTO from(HypervisorCluster cluster, HypervisorCommon hypervisor, HypervisorManagementServer server) {
		HypervisorClusterDTO catalogCluster = new HypervisorClusterDTO();

		HypervisorCatalogUtil.setCommonProperties(cluster, catalogCluster, hypervisor, server);

		catalogCluster.setClusterType(cluster.getType().toString());
		// A failure here is logged as a job warning and swallowed, so the DTO is still returned
		// with hostContentChildTypes left null and hasContents reporting false.
		try {
			catalogCluster.setHostContentChildTypes(cluster.getHostContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getHostContentChildTypes() failed for cluster: " + cluster.getName(), e);
		}
		return catalogCluster;
	}

	public static HypervisorClusterDTO from(HypervisorCluster cluster, HypervisorCommon hypervisor, HypervisorManagementServer server,
			HypervisorPathBuilder pathBuilder) {
		// The inner from() runs first; addPaths receives the built DTO and its result is what the
		// caller gets.
		return HypervisorCatalogUtil.addPaths(cluster, from(cluster, hypervisor, server), pathBuilder);
	}

	public String getClusterType() {
		return clusterType;
	}

	public void setClusterType(String clusterType) {
		this.clusterType = clusterType;
	}

	public void setSize(Long size) {
		this.size = size;
		
	}

	public Long getSize(){
		return this.size;
	}

}

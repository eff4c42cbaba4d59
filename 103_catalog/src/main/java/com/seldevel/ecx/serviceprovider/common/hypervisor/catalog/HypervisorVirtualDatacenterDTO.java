/*
 * Builds a catalog DTO for a hypervisor virtual datacenter and carries its child type collections
 * and statistics counts. from copies the common properties, reads the four child type collections
 * from the source, and sets tag categories and tags to empty lists. The four-argument from runs
 * the same build and then passes the DTO to HypervisorCatalogUtil.addPaths. The statistics fields
 * and size are not filled by from and stay null until their setters are called.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorVirtualDatacenterDTO extends HypervisorObjectDTO {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorVirtualDatacenterDTO.class);

	/**
	 * These four collections are null until set. Their getters never return null: they return an
	 * immutable empty list instead, so a caller adding to it gets UnsupportedOperationException.
	 */
	private Collection<String> vmContentChildTypes;
	private Collection<String> storageContentChildTypes;
	private Collection<String> hostContentChildTypes;
	private Collection<String> tagContentChildTypes;

	// Statistics
	private Integer numberOfTemplates;
	private Integer numberOfHosts;
	private Integer numberOfVirtualMachines;
	private Integer numberOfClusters;
	private Integer numberOfVolumes;
	private Integer numberOfFolders;
	private Long size;

	public Integer getNumberOfTemplates() {
		return numberOfTemplates;
	}
	public void setNumberOfTemplates(Integer numberOfTemplates) {
		this.numberOfTemplates = numberOfTemplates;
	}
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
	public Integer getNumberOfClusters() {
		return numberOfClusters;
	}
	public void setNumberOfClusters(Integer numberOfClusters) {
		this.numberOfClusters = numberOfClusters;
	}
	public Integer getNumberOfVolumes() {
		return numberOfVolumes;
	}
	public void setNumberOfVolumes(Integer numberOfVolumes) {
		this.numberOfVolumes = numberOfVolumes;
	}
	public Integer getNumberOfFolders() {
		return numberOfFolders;
	}
	public void setNumberOfFolders(Integer numberOfFolders) {
		this.numberOfFolders = numberOfFolders;
	}

	public void setVmContentChildTypes(Collection<String> vmContentChildTypes) {
		this.vmContentChildTypes = vmContentChildTypes;
	}
	public void setStorageContentChildTypes(Collection<String> storageContentChildTypes) {
		this.storageContentChildTypes = storageContentChildTypes;
	}
	public void setHostContentChildTypes(Collection<String> hostContentChildTypes) {
		this.hostContentChildTypes = hostContentChildTypes;
	}
	public void setTagContentChildTypes(Collection<String> tagContentChildTypes) {
		this.tagContentChildTypes = tagContentChildTypes;
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		// A collection left null by a failed lookup in from reaches callers as an empty list here.
		// The same holds for the three getters below.
		if(vmContentChildTypes == null)
			return Collections.emptyList();
		return vmContentChildTypes;
	}

	@Override
	public Collection<String> getStorageContentChildTypes() {
		if(storageContentChildTypes == null)
			return Collections.emptyList();
		return storageContentChildTypes;
	}

	@Override
	public Collection<String> getHostContentChildTypes() {
		if(hostContentChildTypes == null)
			return Collections.emptyList();
		return hostContentChildTypes;
	}

	@Override
	public Collection<String> getTagContentChildTypes() {
		if(tagContentChildTypes == null)
			return Collections.emptyList();
		return tagContentChildTypes;
	}

	/**
	 * Answers true for every content type, TAG included, so a datacenter is always treated as
	 * having contents.
	 */
	@Override
	public boolean hasContents(ContentType type) {
		switch(type) {
		case TAG:
			return true;
		default:
			return true;
		}
	}

	public static HypervisorVirtualDatacenterDTO from(HypervisorVirtualDatacenter source, HypervisorCommon connection, HypervisorManagementServer managementServer) {
		HypervisorVirtualDatacenterDTO result = new HypervisorVirtualDatacenterDTO();

		// Common properties come first, so the datacenter-specific setters below take precedence
		// for any shared field.
		HypervisorCatalogUtil.setCommonProperties(source, result, connection, managementServer);

		// Each child type lookup has its own try block. An exception from one is logged as a job
		// warning with the datacenter name and the exception, and the remaining lookups still run.
		// Only the failed collection stays null.
		try {
			result.setVmContentChildTypes(source.getVmContentChildTypes());
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "getVmContentChildTypes() failed for datacenter: " + source.getName(), e);
		}
		try {
			result.setStorageContentChildTypes(source.getStorageContentChildTypes());
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "getStorageContentChildTypes() failed for datacenter: " + source.getName(), e);
		}
		try {
			result.setHostContentChildTypes(source.getHostContentChildTypes());
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "getHostContentChildTypes() failed for datacenter: " + source.getName(), e);
		}
		try {
			result.setTagContentChildTypes(source.getTagContentChildTypes());
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "getTagContentChildTypes() failed for datacenter: " + source.getName(), e);
		}
		// Tags and tag categories are not read from the source. Both are set to immutable empty
		// lists.
		result.setTagCategories(Collections.emptyList());
		result.setTags(Collections.emptyList());

		return result;
	}
	public static HypervisorVirtualDatacenterDTO from(HypervisorVirtualDatacenter source, HypervisorCommon connection, HypervisorManagementServer managementServer, HypervisorPathBuilder pathBuilder) {
		// The DTO is fully built first and then handed with the source to addPaths. That call's
		// return value is what the caller gets.
		return HypervisorCatalogUtil.addPaths(source, from(source, connection, managementServer), pathBuilder);
	}

	/**
	 * Unlike the counts above, size is a Long. from never sets it, so it is null until this setter
	 * runs.
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	public Long getSize() {
		return size;
	}


}

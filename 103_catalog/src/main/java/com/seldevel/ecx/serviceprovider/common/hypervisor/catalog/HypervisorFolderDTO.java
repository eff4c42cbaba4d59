/*
 * Builds the catalog view of one hypervisor folder. The three-argument from() copies shared fields
 * through HypervisorCatalogUtil.setCommonProperties, then reads four kinds of content child types
 * (VM, storage, host, tag), each in its own guarded step, and finally sets folder type, folder
 * path and empty tag category and tag lists. The four-argument overload passes that result through
 * HypervisorCatalogUtil.addPaths. hasContents answers from the same four collections, so what
 * from() managed to read decides which content types the folder reports.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorFolderDTO extends HypervisorObjectDTO {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorFolderDTO.class);

	/**
	 * Package-private, unlike the fields below, so other classes in this package can read and
	 * write them without the setters.
	 */
	HypervisorFolder.FolderType folderType;
	String folderPath;
	Collection<String> vmContentChildTypes;
	Collection<String> storageContentChildTypes;
	private Collection<String> hostContentChildTypes;
	private Collection<String> tagContentChildTypes;
	
	/**
	 * None of these counts, nor size, is set by from(); they stay null unless a caller uses the
	 * setters.
	 */
	private Integer numberOfTemplates;
	private Integer numberOfHosts;
	private Integer numberOfDatacenters;
	private Integer numberOfVirtualMachines;
	private Integer numberOfClusters;
	private Integer numberOfVolumes;
	private Integer numberOfFolders;
	private Integer numberOfTags;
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
	
	public Integer getNumberOfDatacenters() {
		return numberOfDatacenters;
	}
	
	public void setNumberOfDatacenters(Integer numberOfDatacenters) {
		this.numberOfDatacenters = numberOfDatacenters;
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
	
	public Integer getNumberOfTags() {
		return numberOfTags;
	}
	
	public void setNumberOfTags(Integer numberOfTags) {
		this.numberOfTags = numberOfTags;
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

	public HypervisorFolder.FolderType getFolderType() {
		return folderType;
	}

	public void setFolderType(HypervisorFolder.FolderType folderType) {
		this.folderType = folderType;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * Each of the four content child type getters turns null into an empty list, so callers and
	 * hasContents never see null.
	 */
	public Collection<String> getVmContentChildTypes() {
		if (vmContentChildTypes == null) {
			return Collections.emptyList();
		}
		return vmContentChildTypes;
	}

	public Collection<String> getStorageContentChildTypes() {
		if (storageContentChildTypes == null) {
			return Collections.emptyList();
		}
		return storageContentChildTypes;
	}

	public Collection<String> getHostContentChildTypes() {
		if (hostContentChildTypes == null) {
			return Collections.emptyList();
		}
		return hostContentChildTypes;
	}

	public Collection<String> getTagContentChildTypes() {
		if (tagContentChildTypes == null) {
			return Collections.emptyList();
		}
		return tagContentChildTypes;
	}

	/**
	 * Each case is true only when that collection is non-empty; for example, a folder whose VM
	 * types were read but whose storage read failed reports true for VM and false for STORAGE.
	 * Types other than these four give false.
	 */
	public boolean hasContents(ContentType type) {
		switch (type) {
		case VM:
			return !getVmContentChildTypes().isEmpty();
		case STORAGE:
			return !getStorageContentChildTypes().isEmpty();
		case HOST:
			return !getHostContentChildTypes().isEmpty();
		case TAG:
			return !getTagContentChildTypes().isEmpty();
		default:
			return false;
		}
	}

	public static HypervisorFolderDTO from(HypervisorFolder folder, HypervisorCommon hypervisor, HypervisorManagementServer server) {
		HypervisorFolderDTO catalogFolder = new HypervisorFolderDTO();

		HypervisorCatalogUtil.setCommonProperties(folder, catalogFolder, hypervisor, server);

		// Each child type read sits in its own try, so one failing call is logged as a job warning
		// and leaves only that field null while the remaining reads still run.
		try {
			catalogFolder.setVmContentChildTypes(folder.getVmContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getVmContentChildTypes() failed for folder: " + folder.getName(), e);
		}
		try {
			catalogFolder.setStorageContentChildTypes(folder.getStorageContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getStorageContentChildTypes() failed for folder: " + folder.getName(), e);
		}
		try {
			catalogFolder.setHostContentChildTypes(folder.getHostContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getHostContentChildTypes() failed for folder: " + folder.getName(), e);
		}
		try {
			catalogFolder.setTagContentChildTypes(folder.getTagContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getTagContentChildTypes() failed for folder: " + folder.getName(), e);
		}

		// Type and path are read outside any try, so an exception from folder.getType() or
		// getFolderPath() propagates out of from().
		catalogFolder.setFolderType(folder.getType());
		catalogFolder.setFolderPath(folder.getFolderPath());
		// Tag categories and tags are set to empty lists here, replacing any value
		// setCommonProperties may have stored, so a folder always leaves from() with none.
		catalogFolder.setTagCategories(Collections.emptyList());
		catalogFolder.setTags(Collections.emptyList());

		return catalogFolder;
	}

	public static HypervisorFolderDTO from(HypervisorFolder folder, HypervisorCommon hypervisor, HypervisorManagementServer server,
			HypervisorPathBuilder pathBuilder) {
		// Builds the DTO with the three-argument from() first, then returns what addPaths makes of
		// it.
		return HypervisorCatalogUtil.addPaths(folder, from(folder, hypervisor, server), pathBuilder);
	}

	public void setSize(Long size) {
		this.size = size;
		
	}

	public Long getSize(){
		return this.size;
	}
}

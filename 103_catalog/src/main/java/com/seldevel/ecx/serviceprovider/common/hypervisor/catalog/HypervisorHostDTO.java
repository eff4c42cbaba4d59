/*
 * Builds the catalog view of one hypervisor host. The three-argument from() copies shared fields
 * through HypervisorCatalogUtil.setCommonProperties, then reads VM and storage child types, the
 * owning cluster, IP addresses and hostname, each guarded so a failed read is logged and skipped
 * rather than aborting the build. The four-argument overload passes the result through
 * HypervisorCatalogUtil.addPaths. Unlike the folder and cluster views, hasContents here consults
 * no field.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorHostDTO extends HypervisorObjectDTO {
	private static final Logger logger = LoggerFactory.getLogger(HypervisorHostDTO.class);
	
	private Collection<String> vmContentChildTypes;
	private Collection<String> storageContentChildTypes;
	private ObjectSummary cluster;
	private Collection<String> ipAddresses;
	private String hostname;
	/**
	 * Counts and size are not filled by from() and stay null until set.
	 */
	private Integer numberOfTemplates;
	private Integer numberOfVirtualMachines;
	private Integer numberOfVolumes;
	private Long size;
	
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getNumberOfTemplates() {
		return numberOfTemplates;
	}

	public void setNumberOfTemplates(Integer numberOfTemplates) {
		this.numberOfTemplates = numberOfTemplates;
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

	public void setVmContentChildTypes(Collection<String> vmContentChildTypes) {
		this.vmContentChildTypes = vmContentChildTypes;
	}

	public void setStorageContentChildTypes(Collection<String> storageContentChildTypes) {
		this.storageContentChildTypes = storageContentChildTypes;
	}

	/**
	 * A null or empty value reads as a fresh set holding only "VM", so a host always reports at
	 * least VM children; changing that returned default does not alter the DTO.
	 */
	public Collection<String> getVmContentChildTypes() {
		if (vmContentChildTypes == null || vmContentChildTypes.isEmpty()) {
			HashSet<String> childTypes = new HashSet<String>(Arrays.asList("VM"));
			return childTypes;
		}
		return vmContentChildTypes;
	}

	/**
	 * Unlike the VM getter, storage falls back to an empty list, not a default entry.
	 */
	public Collection<String> getStorageContentChildTypes() {
		if (storageContentChildTypes == null) {
			return Collections.emptyList();
		}
		return storageContentChildTypes;
	}

	
	public ObjectSummary getCluster() {
		return cluster;
	}

	public void setCluster(ObjectSummary cluster) {
		this.cluster = cluster;
	}

	/**
	 * No fallback here: null when from() skipped or failed the IP read.
	 */
	public Collection<String> getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(Collection<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public static HypervisorHostDTO from(HypervisorHost host, HypervisorCommon hypervisor, HypervisorManagementServer server) {
		HypervisorHostDTO catalogHost = new HypervisorHostDTO();

		HypervisorCatalogUtil.setCommonProperties(host, catalogHost, hypervisor, server);

		try {
			catalogHost.setVmContentChildTypes(host.getVmContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getVmContentChildTypes() failed for host: " + host.getName(), e);
		}
		try {
			catalogHost.setStorageContentChildTypes(host.getStorageContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getStorageContentChildTypes() failed for host: " + host.getName(), e);
		}
		try {
			// The cluster summary is only set when the host reports one; otherwise the field stays
			// null.
			HypervisorCluster cluster = host.getCluster();
			if (cluster != null) {
				catalogHost.setCluster(new ObjectSummary(cluster));
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getCluster() failed for host: " + host.getName(), e);
		}
		try {
			// IP addresses are read only for a host out of maintenance mode that passes
			// isValidPoweredOn; in either skipped case a warning is logged and ipAddresses stays
			// null. Maintenance mode is checked first, so a host in maintenance that is also
			// powered off logs only the maintenance warning.
			if (host.isMaintenanceMode()) {
				LogUtil.jobLogWarn(logger, "Host is maintenance mode: " + host.getName());
				
			} else if (!host.isValidPoweredOn()) {
				LogUtil.jobLogWarn(logger, "Host is not powered on: " + host.getName());
				
			} else {
				catalogHost.setIpAddresses(host.getIpAddresses());
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getIpAddresses() failed for host: " + host.getName(), e);
		}
		// A hostname failure is logged at info level through the plain logger, not as a job
		// warning like the other reads.
		try {
			catalogHost.setHostname(host.getHostname());
		} catch (Exception e) {
			logger.info("Failed to set hostname for cataloghost",e);
		}
		
		return catalogHost;
	}

	public static HypervisorHostDTO from(HypervisorHost host, HypervisorCommon hypervisor, HypervisorManagementServer server,
			HypervisorPathBuilder pathBuilder) {
		return HypervisorCatalogUtil.addPaths(host, from(host, hypervisor, server), pathBuilder);
	}

	/**
	 * Returns true for HOST and TAG on every host, whatever its fields hold, and false for all
	 * other types.
	 */
	public boolean hasContents(ContentType type) {
		switch (type) {
		case HOST:
			return true;
		case TAG:
			return true;
		default:
			return false;
		}
	}
}

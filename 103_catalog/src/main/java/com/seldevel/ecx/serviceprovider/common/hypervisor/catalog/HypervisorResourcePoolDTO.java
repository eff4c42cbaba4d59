/*
 * Builds the catalog DTO for a hypervisor resource pool. The common properties are copied first by
 * HypervisorCatalogUtil. Then the VM content child types and the folder path are each read in
 * their own try block, so a failure in either is logged as a job warning and leaves only that
 * field null while the DTO is still returned. The second factory overload builds the same DTO and
 * then lets HypervisorCatalogUtil add paths from a HypervisorPathBuilder.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorResourcePoolDTO extends HypervisorObjectDTO {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorResourcePoolDTO.class);

	/**
	 * Null when the pool's getVmContentChildTypes call failed during from.
	 */
	private Collection<String> vmContentChildTypes;
	
	/**
	 * Path of the hypervisor folder of the resource pool.
	 */
	private String vmFolderPath;
	
	public Collection<String> getVmContentChildTypes() {
		return vmContentChildTypes;
	}

	public void setVmContentChildTypes(Collection<String> vmContentChildTypes) {
		this.vmContentChildTypes = vmContentChildTypes;
	}

	/**
	 * Never fails because of the child-type or folder lookups, since each is caught separately.
	 */
	public static HypervisorResourcePoolDTO from(HypervisorResourcePool pool,
			HypervisorCommon hypervisor, HypervisorManagementServer server) {
		
		HypervisorResourcePoolDTO catalogPool = new HypervisorResourcePoolDTO();

		HypervisorCatalogUtil.setCommonProperties(pool, catalogPool, hypervisor, server);

		try {
			catalogPool.setVmContentChildTypes(pool.getVmContentChildTypes());
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getVmContentChildTypes() failed for resource pool: " + pool.getName(), e);
		}

		try {
			HypervisorFolder folder = pool.getFolder();

			// A pool without a folder leaves vmFolderPath null, the same as a failed lookup.
			if (folder != null) {
				catalogPool.setVmFolderPath(folder.getFolderPath());				
			}
			
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "getFolder() failed for resource pool: " + pool.getName(), e);
		}

		return catalogPool;
	}
	
	/**
	 * Builds the base DTO first, then passes it with the pool to addPaths and returns that call's
	 * result.
	 */
	public static HypervisorResourcePoolDTO from(HypervisorResourcePool pool,
			HypervisorCommon hypervisor, HypervisorManagementServer server, HypervisorPathBuilder pathBuilder)
	{
		return HypervisorCatalogUtil.addPaths(pool, from(pool, hypervisor, server), pathBuilder);
	}

	public String getVmFolderPath() {
		return vmFolderPath;	
	}

	public void setVmFolderPath(String vmFolderPath) {
		this.vmFolderPath = vmFolderPath;
	}
}

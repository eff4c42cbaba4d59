/*
 * Converts a hypervisor tag into a catalog DTO. The conversion first copies the common object
 * properties through HypervisorCatalogUtil, then adds the tag's category key and name, its
 * description and the connection's account name. The four-argument from passes the built DTO to
 * HypervisorCatalogUtil.addPaths; the three-argument from returns it without that step. The
 * overrides report contents only for the TAG type, give a fixed set of six child type codes for
 * that content, and report no associated objects.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class HypervisorTagDTO extends HypervisorObjectDTO {
	private ObjectSummary tagCategory;
	private String description;

	public ObjectSummary getTagCategory() {
		return tagCategory;
	}

	public void setTagCategory(ObjectSummary featureCategory) {
		this.tagCategory = featureCategory;
	}

	@Override
	public List<String> getAssociatedObjects() {
		// A fresh empty list is built on each call, so a caller that adds to it changes nothing
		// held by the DTO.
		return new ArrayList<String>();
	}

	public static HypervisorTagDTO from(HypervisorTag source, HypervisorCommon connection, HypervisorManagementServer managementServer) {
		return fromWithPathBuilder(source, connection, managementServer, null);
	}

	private static HypervisorTagDTO fromWithPathBuilder(HypervisorTag source, HypervisorCommon connection, HypervisorManagementServer managementServer, HypervisorPathBuilder pathBuilder) {
		HypervisorTagDTO result = new HypervisorTagDTO();

		// Common properties are set first, so the tag-specific setters below take precedence for
		// any field both write.
		HypervisorCatalogUtil.setCommonProperties(source, result, connection, managementServer);

		// Category
		result.setTagCategory(new ObjectSummary());
		// The category summary is created just above, so these calls cannot hit a null summary; a
		// null key or name from the source is stored as null.
		result.getTagCategory().setKey(source.getCategoryKey());
		result.getTagCategory().setName(source.getCategoryName());

		// Properties
		result.setDescription(source.getDescription());

		// Account Name
		result.setAccountName(connection.getAccountName());

		return result;
	}

	public static HypervisorTagDTO from(HypervisorTag source, HypervisorCommon connection, HypervisorManagementServer managementServer, HypervisorPathBuilder pathBuilder) {
		// The DTO is fully built first; the value addPaths returns is what the caller receives.
		return HypervisorCatalogUtil.addPaths(source, fromWithPathBuilder(source, connection, managementServer, pathBuilder), pathBuilder);
	}

	@Override
	public boolean hasContents(ContentType type) {
		// Only TAG yields true; every other content type falls to the default and yields false.
		switch(type) {
		case TAG:
			return true;
		default:
			return false;
		}
	}

	@Override
	public Collection<String> getTagContentChildTypes() {
		// A new set is built on each call. Being a HashSet, its iteration order is not the order
		// written here.
		return new HashSet<String>(Arrays.asList(new String[] {
			"DC", "FLDR", "VOL", "VM", "CLUST", "HOST"
		}));
	}

	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

}

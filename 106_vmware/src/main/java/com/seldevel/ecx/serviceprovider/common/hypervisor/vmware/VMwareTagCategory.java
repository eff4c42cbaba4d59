/*
 * Wraps a cis TagCategory and places it directly below the management server in the object path,
 * which is also its parent. Its key is the management server encoded with the category id, while
 * getNativeKey, getPathKey and getUrn return the raw id. Name, description, cardinality and
 * associable types are read straight from the wrapped category.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.TagCategory;
import com.syncsort.dp.xsb.commons.utility.StringUtils;

import java.util.List;

public class VMwareTagCategory extends VMwareObject implements HypervisorTagCategory {
	private VMwareManagementServer  server;
	private TagCategory category;

	public VMwareTagCategory(VMwareManagementServer managementServer, TagCategory category) {
		 super(managementServer, createKey(managementServer, category.getId()));
		 this.server = managementServer;
		 this.category = category;
	}

	public List<String> getUsedBy() {
		return category.getUsedBy();
	}

	public void addToUsedBy() {

	}

	public String getName() {
		return category.getName();
	}

	public Object getNativeObject() {
		return category;
	}

	@Override
	VMwareObject getParent() {
		return server;
	}

	public void remove() {

	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	public String getPathKey() {
		return category.getId();
	}

	@Override
	public String getParentPathKey() {
		return server.getKey();
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return server;
	}

	@Override
	public String getUrn() {
		return category.getId();
	}

	public static String createKey(VMwareManagementServer managementServer, String id) {
		// A null id gives a null key instead of being passed to the encoder.
		if(id == null) return null;
		return VMwareUtil.encodeKey(managementServer, id);
	}

	public static String decodeKey(String id) {
		// Null passes through unchanged; any other value is URL-decoded by StringUtils.
		if(id == null) return null;
		return StringUtils.decodeURL(id);
	}

	public String getDescription() {
		return category.getDescription();
	}

	public String getCardinality() {
		return category.getCardinality();
	}

	public List<String> getAssociableTypes() {
		return category.getAssociableTypes();
	}

	@Override
	public String getNativeKey() {
		return category.getId();
	}



}

/*
 * Wraps a cis Tag as a child of its VMwareTagCategory, so the tag sits below its category in the
 * object path. Its key is the category's management server encoded with the tag id, while getUrn
 * and getPathKey return the raw id. Objects carrying the tag are looked up through the management
 * server on each call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis.Tag;

import java.util.List;
import java.util.Map;

public class VMwareTag extends VMwareObject implements HypervisorTag {
	private VMwareTagCategory category;
	private Tag tag;
	/**
	 * Taken from the category at construction and used only to query which objects carry this tag.
	 */
	private VMwareManagementServer server;

	public VMwareTag(VMwareTagCategory category, Tag tag) {
		super(category, createKey(category.getManagementServer(), tag.getId()));
		this.category = category;
		this.tag = tag;
		this.server = category.getManagementServer();
	}

	@Override
	public String getCategoryKey() {
		return category.getKey();
	}

	public String getCategoryName() {
		return category.getName();
	}

	@Override
	public String getUrn() {
		return tag.getId();
	}

	public List<String> getUsedBy() {
		return tag.getUsedBy();
	}

	public void addToUsedBy() {

	}

	@Override
	public String getName() {
		return tag.getName();
	}

	public Object getNativeObject() {
		return tag;
	}

	@Override
	VMwareObject getParent() {
		return category;
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	public String getPathKey() {
		return tag.getId();
	}

	@Override
	public String getParentPathKey() {
		return category.getKey();
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return category;
	}

	public static String createKey(VMwareManagementServer managementServer, String id) {
		// A null id gives a null key instead of being passed to the encoder.
		if(id == null) return null;
		return VMwareUtil.encodeKey(managementServer, id);
	}

	public String getDescription() {
		return tag.getDescription();
	}

	public Map<String, String> getAssociatedObjectReferences() {
		Map<String,String> objectMors = server.getTagAssociatedObjectReferences(this);
		return objectMors;
	}

}

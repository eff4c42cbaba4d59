/*
 * Presents a tag category record from the SDK resource model as a hypervisor tag category that
 * sits directly under its management server. Only the key, the name and the one using VM come from
 * the record; the other getters return null or empty values and the mutators do nothing.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCategory;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class SdkTagCategory extends SdkPathObject implements HypervisorTagCategory {

	private final SdkManagementServer server;
	private final TagCategory tagCategory;

	public SdkTagCategory(SdkManagementServer server, TagCategory tagCategory) {
		// The key is the server key, ".TAGCATEGORY" plus the hypervisor type, then the Base64 of
		// the category id; server key ms1, type sdk and id cat give ms1.TAGCATEGORYsdk.Y2F0.
		super(server.getKey() + "." + "TAGCATEGORY" + server.getHypervisorType() + "."
				+ encodeForPk(tagCategory.getTag_category_id()), tagCategory.getTag_category_id(),
				server.getHypervisorType());
		this.server = server;
		this.tagCategory = tagCategory;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return server;
	}

	@Override
	SdkObject getParent() {
		return server;
	}

	@Override
	public String getUrn() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getCardinality() {
		return null;
	}

	@Override
	public List<String> getAssociableTypes() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getUsedBy() {
		List<String> usedBy = new ArrayList<>(1);
		usedBy.add(tagCategory.getVm_id());
		return usedBy;
	}

	@Override
	public void addToUsedBy() {

	}

	@Override
	public void remove() {

	}

	private static String encodeForPk(String key) {
		// Base64 output has no '.' characters, so the encoded id cannot add separators to the
		// dot-delimited key.
		String encodedKey = Base64.getEncoder().encodeToString(key.getBytes());
		return encodedKey;
	}
}

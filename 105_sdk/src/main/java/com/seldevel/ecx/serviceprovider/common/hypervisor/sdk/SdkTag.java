/*
 * Wraps a provider Tag as a HypervisorTag owned by one management server. Its key and its category
 * key join the server key, a type marker, the hypervisor type and a Base64 form of the tag or
 * category id; the Base64 alphabet has no dots, so the encoded segment cannot add extra
 * dot-separated parts to the key. Associated object references are fetched through the server's
 * cache.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Tag;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class SdkTag extends SdkPathObject implements HypervisorTag {
	private final SdkManagementServer server;
	private final Tag tag;

	/**
	 * For server key "s1", type "t" and tag id "env", Base64 of "env" is "ZW52", giving key
	 * "s1.TAGt.ZW52"; the name stays the raw id "env".
	 */
	public SdkTag(SdkManagementServer server, Tag tag) {
		super(server.getKey() + "." + "TAG" + server.getHypervisorType() + "."
				+ encodeForPk(tag.getTag_id()),
				tag.getTag_id(),
				server.getHypervisorType());
		this.server = server;
		this.tag = tag;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return this.server;
	}

	/**
	 * A single-element list of the tag's own id; Arrays.asList gives a fixed-size list, so callers
	 * cannot add to it.
	 */
	public List<String> getUsedBy() {
		return Arrays.asList(tag.getTag_id());
	}

	public void addToUsedBy() {
	}

	/**
	 * Built the same way as the tag key but with the TAGCATEGORY marker and the encoded category
	 * id; getCategoryName, by contrast, returns the raw category id.
	 */
	public String getCategoryKey() {
		String key = server.getKey() + "." + "TAGCATEGORY" + server.getHypervisorType() + "."
				+ encodeForPk(tag.getTag_category_id());
		return key;
	}

	@Override
	public String getCategoryName() {
		return tag.getTag_category_id();
	}

	public String getUrn() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	/**
	 * Delegates to the server, which already converts its own failures; any exception reaching
	 * here is rethrown as HypervisorTagGetException.
	 */
	public Map<String, String> getAssociatedObjectReferences() {
		try {
			Map<String, String> objectMors = server.getTagAssociatedObjectReferences(this);
			return objectMors;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorTagGetException.class);
		}
	}

	@Override
	SdkObject getParent() {
		return server;
	}

	/**
	 * Encodes the bytes of the id in the platform default charset; a null id throws a
	 * NullPointerException, so tags and categories need non-null ids.
	 */
	private static String encodeForPk(String key) {
		String encodedKey = Base64.getEncoder().encodeToString(key.getBytes());
		return encodedKey;
	}
}

/*
 * Adapts TagClient to CacheClient for condensed tags, which MapCache uses to find the vm ids
 * carrying a tag.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.TagClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCondensed;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class TagCondensedCacheClient implements CacheClient<TagCondensed> {
	private final TagClient client;

	public TagCondensedCacheClient(Connection connection) {
		client = new TagClient(connection);
	}

	@Override
	public TagCondensed get(String id) {
		// Always null; MapCache never calls it and searches the list from getCondensedTags
		// instead.
		return null;
	}

	@Override
	public List<TagCondensed> get() {
		return client.getCondensedTags();
	}
	
	@Override
	public String type() {
		return "TagCondensed";
	}

	@Override
	public String key(TagCondensed obj) {
		// Compared with the tag name in MapCache.getTagAssociatedObjectReferences.
		return obj.getTag_id();
	}
}

/*
 * Adapts TagClient to CacheClient for tag categories keyed by getTag_category_id; the full list
 * comes from getTagCategories.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.TagClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCategory;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class TagCategoryCacheClient implements CacheClient<TagCategory> {
	private final TagClient client;
	
	public TagCategoryCacheClient(Connection connection) {
		client = new TagClient(connection);
	}

	@Override
	public TagCategory get(String id) {
		// Always null: under NullCache an id lookup finds nothing, while MapCache searches the
		// full list instead.
		return null;
	}

	@Override
	public List<TagCategory> get() {
		return client.getTagCategories();
	}

	@Override
	public String type() {
		// Cache key in MapCache.
		return "TagCategory";
	}

	@Override
	public String key(TagCategory obj) {
		return obj.getTag_category_id();
	}
}

/*
 * Adapts TagClient to CacheClient for tags keyed by getTag_id; only the full list is fetched from
 * the server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.TagClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Tag;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class TagCacheClient implements CacheClient<Tag> {
	private final TagClient client;

	public TagCacheClient(Connection connection) {
		client = new TagClient(connection);
	}

	@Override
	public Tag get(String id) {
		// Always null, so tags can be found by id only through MapCache's list search.
		return null;
	}

	@Override
	public List<Tag> get() {
		return client.getTags();
	}
	
	@Override
	public String type() {
		return "Tag";
	}

	@Override
	public String key(Tag obj) {
		return obj.getTag_id();
	}
}

package com.syncsort.dp.xsb.serviceprovider.commons.cache;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The provider nodes that inventory tasks are working on, so that a node is inventoried by one task
 * at a time.
 */
@Component
public class InventoryJobNodesTracker {

	private final Map<String, ProviderNodeInfo> nodes = new HashMap<String, ProviderNodeInfo>();

	/**
	 * Adds the node unless a task already works on it; returns the given node, whose isNew() is true
	 * only when it was added.
	 */
	public synchronized ProviderNodeInfo addNodeToInventoryCache(ProviderNodeInfo node) {
		ProviderNodeInfo existing = nodes.get(node.key());
		if (existing != null) {
			node.setNew(false);
			return node;
		}
		node.setNew(true);
		nodes.put(node.key(), node);
		return node;
	}

	public synchronized void removeNodeFromInventoryCache(String type, String id, String name) {
		nodes.remove(type + ":" + id + ":" + name);
	}
}

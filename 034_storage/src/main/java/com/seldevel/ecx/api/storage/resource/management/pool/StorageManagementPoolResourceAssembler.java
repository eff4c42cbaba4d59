/*
 * Turns a service-layer pool into a single REST resource. The pool's management object is
 * converted to the catalog pool type, and then a links object is built from the pool's storage id,
 * the caller's server id and the pool's own id. The two overloads differ only in whether a
 * maxStreams override is written into the converted pool before it is attached.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageManagementPoolResourceAssembler {

	public StorageManagementPoolResource toResource(String serverId, CommonStorageManagementPool pool) {
		StorageManagementPoolResource resource = new StorageManagementPoolResource();

		resource.setStoragePool(
				ObjectMappingUtil.convert(pool.getManagementPoolObject(),StorageManagementPool.class));

		StorageManagementPoolResourceLinks links = new StorageManagementPoolResourceLinks();
		// Argument order matters: buildLinks takes the storage id, then the server id, then the
		// pool id.
		links.buildLinks(pool.getStorageId(), serverId, pool.getId());
		resource.setLinks(links);
		return resource;
	}

	/** Build SMPool using Custom Parameter maxStreams */
	public StorageManagementPoolResource toResource(String serverId, CommonStorageManagementPool pool,
			Integer maxStreams) {
		StorageManagementPoolResource resource = new StorageManagementPoolResource();

		// The pool is converted into a local first so that the override can be applied before the
		// pool is attached to the resource.
		StorageManagementPool poolResource = ObjectMappingUtil
				.convert(pool.getManagementPoolObject(), StorageManagementPool.class);
		// The value is applied only when maxStreams is given.
		if (maxStreams != null) {
			poolResource.setMaxStreams(maxStreams);
		}
		resource.setStoragePool(poolResource);

		StorageManagementPoolResourceLinks links = new StorageManagementPoolResourceLinks();
		links.buildLinks(pool.getStorageId(), serverId, pool.getId());
		resource.setLinks(links);
		return resource;
	}
}

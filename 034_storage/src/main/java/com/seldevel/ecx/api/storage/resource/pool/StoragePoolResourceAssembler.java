/*
 * Turns one StoragePool into a StoragePoolResource. The pool's catalog object is converted to a
 * StorageCatalogPool for the body. Self and up links are built from the pool's storage id, the
 * given server id and the pool id.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StoragePoolResourceAssembler
{

    public StoragePoolResource toResource(String serverId, StoragePool pool)
    {
        StoragePoolResource poolResource = new StoragePoolResource();
        poolResource.setStoragePool(ObjectMappingUtil.convert(pool.getCatalogObject(), StorageCatalogPool.class));

        // add links to standalone pool resources
        StoragePoolResourceLinks links = new StoragePoolResourceLinks();
        // The pool id goes into the hostId parameter of buildLinks, so it becomes the last path
        // segment of the self link.
        links.buildLinks(pool.getStorageId(), serverId, pool.getId());
        poolResource.setLinks(links);
        return poolResource;
    }
}

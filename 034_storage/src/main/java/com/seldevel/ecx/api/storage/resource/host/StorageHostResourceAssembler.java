package com.seldevel.ecx.api.storage.resource.host;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

public class StorageHostResourceAssembler{
    /**
     * Creates a storage host resource representation for a host object.
     * @param serverId server id used in the links
     * @param host storage host
     * @return storage host resource
     */
    public StorageHostResource toResource(String serverId, StorageHost host){
        StorageHostResource resource = new StorageHostResource();
        // host must not be null; the resource body comes from its catalog object converted to
        // StorageCatalogHost.
        resource.setStorageHost(ObjectMappingUtil.convert(host.getCatalogObject(), StorageCatalogHost.class));
        StorageHostResourceLinks links = new StorageHostResourceLinks();
        // The link path uses the serverId argument, not a value read from host.
        links.buildLinks(host.getStorageId(), serverId, host.getId());
        resource.setLinks(links);
        return resource;
    }
}

/*
 * Turns a single mirror into a StorageMirrorResource with links, in one of two forms. A live
 * StorageMirror has its catalog object wrapped and is linked under a server. A catalog mirror is
 * linked directly under its storage, with the query's catalog parameters.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;

public class StorageMirrorResourceAssembler {

    /**
     * serverId is used only in the links, and the mirror's id becomes the last id segment of the
     * self link.
     */
    public StorageMirrorResource toResource(String serverId, StorageMirror mirror) {
        StorageMirrorResource resource = new StorageMirrorResource();
        resource.setStorageMirror(mirror.getCatalogObject());

        StorageMirrorResourceLinks links = new StorageMirrorResourceLinks();
        links.buildLinks(mirror.getStorageType(), mirror.getStorageId(), serverId, mirror.getId());
        resource.setLinks(links);

        return resource;
    }

    /**
     * Here the mirror's primary key takes the place of an id in the self link, and the request
     * parameters follow it.
     */
    public StorageMirrorResource toCatalogResource(StorageCatalogMirror mirror, BaseQueryOptions queryOptions) {
        StorageMirrorResource resource = new StorageMirrorResource();
        resource.setStorageMirror(mirror);

        StorageMirrorResourceLinks links = new StorageMirrorResourceLinks();
        links.buildCatalogLinks(mirror.getStorageType(), mirror.getStorageId(), mirror.getPrimaryKey(),
                StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        resource.setLinks(links);

        return resource;
    }
}

/*
 * Holds the hypermedia links for a single storage pool, rooted at the StorageCatalogController
 * path. buildLinks fills the self and up links inherited from BaseResourceLinks and leaves the
 * storage link untouched; storage is set only through setStorage.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StoragePoolResourceLinks extends BaseResourceLinks
{

    private Link storage;
    private static final String SERVER = "server";
    private static final String POOL = "pool";

    public Link getStorage()
    {
        return storage;
    }

    public void setStorage(Link storage)
    {
        this.storage = storage;
    }

    void buildLinks(String storageId, String servreId, String hostId)
    {
        WebMvcLinkBuilder link_ = WebMvcLinkBuilder.linkTo(StorageCatalogController.class).slash(storageId);
        // A null or empty server id skips the server segment. Self then becomes
        // {storageId}/pool/{hostId} instead of {storageId}/server/{servreId}/pool/{hostId}.
        if (servreId != null && !servreId.isEmpty())
        {
            link_ = link_.slash(SERVER).slash(servreId);
        }
        // slash returns a new builder, so link_ stays the shared prefix for both self and up.
        Link self = link_.slash(POOL).slash(hostId).withSelfRel();
        // Up drops the pool id and points at the pool collection of the same storage, and of the
        // same server if one was given.
        Link up = link_.slash(POOL).withRel("up");
        this.setSelf(self);
        this.setUp(up);
    }

}

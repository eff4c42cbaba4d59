/*
 * Builds collection-level links for a storage's pools. The two builders have the same shape and
 * differ only in the base controller: buildCatalogLinks roots paths at StorageCatalogController
 * and buildLinks at StorageController. With a server id, self is
 * {storageId}/server/{serverId}/pool, and both up and the extra "related" link point at
 * {storageId}/server/{serverId}. Without one, self is {storageId}/pool, up is the bare controller
 * root, and no related link is added.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StoragePoolsResourceLinks extends BaseResourceLinks
{
    /**
     * Stays null when the links are built without a server id; it is exposed through getServer and
     * setServer.
     */
    Link server;

    void buildCatalogLinks(String storageId, String serverId, String requestParams)
    {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
        // The local server shadows the field, so the field changes only through the setServer call
        // below.
        Link up = null, self = null, server = null;
        // Only a null serverId selects the server-less form here, while StoragePoolResourceLinks
        // also treats an empty id that way.
        if (serverId != null)
        {
            up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(POOL).withSelfRel();
            server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
        }
        else
        {
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageId).slash(POOL).withSelfRel();
        }
        setUp(up);
        setSelf(self);
        // Server is non-null only on the server branch, so otherwise the field keeps whatever it
        // held before, which is null on a fresh object.
        if (server != null)
            setServer(server);
    }

    void buildLinks(String storageId, String serverId)
    {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
        Link up = null, self = null, server = null;
        // Same branching as buildCatalogLinks, but every path starts at StorageController.
        if (serverId != null)
        {
            up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(POOL).withSelfRel();
            server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
        }
        else
        {
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageId).slash(POOL).withSelfRel();
        }
        setUp(up);
        setSelf(self);
        if (server != null)
            setServer(server);
    }

    public Link getServer()
    {
        return server;
    }

    public void setServer(Link server)
    {
        this.server = server;
    }

    /**
     * These hold the same path segment values as those in StoragePoolResourceLinks, so pool and
     * collection URLs line up.
     */
    private static final String SERVER = "server";
    private static final String POOL = "pool";

}

/*
 * Builds self and up links for a single replication, rooted at StorageCatalogController's mapping.
 * buildLinks places the item under a server path, while buildCatalogLinks leaves out the server
 * part and appends the request parameters as a final path segment.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageReplicationResourceLinks extends BaseResourceLinks {

    private Link storage;

    private static final String SERVER = "server";
    private static final String REPLICATION = "replication";

    public Link getStorage() {
        return storage;
    }

    public void setStorage(Link storage) {
        this.storage = storage;
    }

    void buildLinks(String storageType, String storageId, String serverId, String replicationId) {

        ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

        // Storage type and id are joined with "/" and passed as one slash argument. Example with
        // type t, id s1, server srv and replication r1: self is
        // base/t/s1/server/srv/replication/r1, and up is the same path without r1.
        Link selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId)
                .slash(REPLICATION).slash(replicationId).withSelfRel();

        Link upLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(REPLICATION)
                .withRel("up");

        this.setSelf(selfLink);
        this.setUp(upLink);
    }

    void buildCatalogLinks(String storageType, String storageId, String replicationId, String requestParams) {

        ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

        // With params p, self is base/t/s1/replication/r1/p and up is base/t/s1/replication/p; the
        // params are added through slash as a path segment, not as a query string.
        Link selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(REPLICATION).slash(replicationId)
                .slash(requestParams).withSelfRel();
        Link upLink = linkBuilder.slash(storageType + "/" + storageId).slash(REPLICATION).slash(requestParams)
                .withRel("up");

        this.setSelf(selfLink);
        this.setUp(upLink);

    }

}

/*
 * Builds up, self and optional server links for a list of replications. Both methods branch on
 * serverId. With a server, the list sits at .../{type}/{id}/server/{serverId}/replication, up
 * points to that server and a "related" server link is set. Without one, the list sits at
 * .../{type}/{id}/replication and up points to the controller root. buildCatalogLinks roots these
 * links at StorageCatalogController, and buildLinks roots them at StorageController.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageReplicationsResourceLinks extends BaseResourceLinks {

    /**
     * Package-private, unlike the field in StorageReplicationResourceLinks; it stays null when the
     * list is not scoped to a server.
     */
    Link server;

    private static final String SERVER = "server";
    private static final String REPLICATION = "replication";

    public Link getServer() {
        return server;
    }

    public void setServer(Link server) {
        this.server = server;
    }

    void buildCatalogLinks(String storageType, String storageId, String serverId,
            String requestParams) {

        ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(StorageCatalogController.class);

        Link upLink = null;
        Link selfLink = null;
        Link serverLink = null;

        // Example with type t, id s1 and server srv: up is base/t/s1/server/srv, self is
        // base/t/s1/server/srv/replication, and server is base/t/s1/server/srv with rel "related".
        if (serverId != null) {
            upLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");

            selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(REPLICATION)
                    .withSelfRel();

            serverLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");

        } else {
            // With no server, up is the controller base itself and no server link is created.
            upLink = linkBuilder.withRel("up");
            selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(REPLICATION).withSelfRel();
        }

        this.setUp(upLink);
        this.setSelf(selfLink);
        // The guard means a call without a server never overwrites the server field; on a fresh
        // instance it stays null.
        if (serverLink != null)
            this.setServer(serverLink);

    }

    void buildLinks(String storageType, String storageId, String serverId) {

        ControllerLinkBuilder linkBuilder = ControllerLinkBuilder.linkTo(StorageController.class);

        Link upLink = null;
        Link selfLink = null;
        Link serverLink = null;

        // Same branches and paths as buildCatalogLinks, only rooted at StorageController and
        // without request parameters.
        if (serverId != null) {
            upLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");

            selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(REPLICATION)
                    .withSelfRel();

            serverLink = linkBuilder.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");

        } else {
            upLink = linkBuilder.withRel("up");
            selfLink = linkBuilder.slash(storageType + "/" + storageId).slash(REPLICATION).withSelfRel();
        }

        this.setUp(upLink);
        this.setSelf(selfLink);
        if (serverLink != null)
            this.setServer(serverLink);
    }

}

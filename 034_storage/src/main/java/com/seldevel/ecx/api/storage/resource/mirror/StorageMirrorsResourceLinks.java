/*
 * Builds the collection-level links for a list of mirrors, from either StorageCatalogController or
 * StorageController, with the same shape in both cases. When a server id is given, the list sits
 * under that server and a related server link is added. Otherwise the list sits directly under the
 * storage, and up points at the controller root.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageMirrorsResourceLinks extends BaseResourceLinks {
    /**
     * Serialized through getServer; it is set only when a server id is supplied and otherwise
     * stays null.
     */
    Link server;

    public Link getServer() {
        return server;
    }

    public void setServer(Link server) {
        this.server = server;
    }

    private static final String SERVER = "server";
    private static final String MIRROR = "mirror";

    void buildCatalogLinks(String storageType, String storageId, String serverId, String requestParams) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
        Link up = null;
        Link self = null;
        Link server = null;
        // With storageType s3, storageId 7 and serverId 2, up is s3/7/server/2, self is
        // s3/7/server/2/mirror, and related is s3/7/server/2.
        if (serverId != null) {
            up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(MIRROR)
                    .withSelfRel();
            server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId)
                    .withRel("related");
        } else {
            // With no server, up is the bare controller link and self is type/id/mirror, for
            // example s3/7/mirror.
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(MIRROR)
                    .withSelfRel();
        }
        setUp(up);
        setSelf(self);
        if (server != null) {
            setServer(server);
        }
    }

    /**
     * Builds the same paths as buildCatalogLinks, but rooted at StorageController and with no
     * request parameters passed in.
     */
    void buildLinks(String storageType, String storageId, String serverId) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageController.class);
        Link up = null;
        Link self = null;
        Link server = null;
        if (serverId != null) {
            up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(MIRROR)
                    .withSelfRel();
            server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId)
                    .withRel("related");
        } else {
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(MIRROR)
                    .withSelfRel();
        }
        setUp(up);
        setSelf(self);
        if (server != null) {
            setServer(server);
        }
    }

}

/*
 * Builds the self and up links of one mirror resource from the StorageCatalogController base path;
 * neither builder sets the storage link field.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageMirrorResourceLinks extends BaseResourceLinks {
    private Link storage;

    public Link getStorage() {
        return storage;
    }

    public void setStorage(Link storage) {
        this.storage = storage;
    }

    private static final String SERVER = "server";
    private static final String MIRROR = "mirror";

    /**
     * For storageType s3, storageId 7, servreId 2 and hostId 9, the self link ends in
     * s3/7/server/2/mirror/9, and the up link drops the final 9 so it points at that server's
     * mirror list.
     */
    void buildLinks(String storageType, String storageId, String servreId, String hostId) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
        Link self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(servreId).slash(MIRROR)
                .slash(hostId).withSelfRel();
        Link up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(servreId).slash(MIRROR)
                .withRel("up");

        setSelf(self);
        setUp(up);
    }

    /**
     * This is the catalog form, without the server segment: self is type/id/mirror/hostId with
     * requestParams appended as a further path segment, and up is type/id/mirror with
     * requestParams appended.
     */
    void buildCatalogLinks(String storageType, String storageId, String hostId, String requestParams) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
        Link self = controllerLink.slash(storageType + "/" + storageId).slash(MIRROR).slash(hostId).slash(requestParams)
                .withSelfRel();
        Link up = controllerLink.slash(storageType + "/" + storageId).slash(MIRROR).slash(requestParams)
                .withRel("up");

        setSelf(self);
        setUp(up);
    }
}

/*
 * Builds the up, self and related-server links for a list of storage LUNs. The links are rooted
 * either at the storage catalog controller or at the storage controller. Both builders use the
 * same path shape: with a server id the links nest under that server, otherwise they sit directly
 * under the storage.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageLunsResourceLinks extends BaseResourceLinks {
    /**
     * Related link to the server that owns the LUNs; the builders set it only when they get a
     * non-null server id.
     */
    Link server;
    private final static String SERVER = "server";
    private final static String LUN = "lun";
    
    /**
     * @return the server
     */
    public Link getServer() {
        return server;
    }

    /**
     * @param server the server to set
     */
    public void setServer(Link server) {
        this.server = server;
    }
    
    /**
     * Roots the links at the catalog controller. For example, type "t", id "5" and server "9" give
     * self .../t/5/server/9/lun, and up and related .../t/5/server/9.
     */
    void buildCatalogLinks(String storageType, String storageId, String serverId,
                           String requestParams) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
        Link up = null;
        Link self = null;
        Link server = null;
        
        if (serverId != null) {
            up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(LUN).withSelfRel();
            server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");
        } else {
            // Without a server, up points at the controller root itself and no related link is
            // built.
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(LUN).withSelfRel();
        }
        
        this.setUp(up);
        this.setSelf(self);
        
        // Only overwrites the server link when one was built, so a null server id leaves any
        // earlier value untouched.
        if (server != null)
            this.setServer(server);
    }
    
    /**
     * Same link shapes as buildCatalogLinks, but rooted at the storage controller, and callable
     * from outside the package.
     */
    public void buildLinks(String storageType, String storageId, String serverId) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageController.class);
        Link up = null;
        Link self = null;
        Link server = null;
        
        if (serverId != null) {
            up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(LUN).withSelfRel();
            server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");
        } else {
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageType + "/" + storageId).slash(LUN).withSelfRel();
        }
        
        this.setUp(up);
        this.setSelf(self);
        
        if (server != null)
            this.setServer(server);
    }
}

/*
 * Builds the inherited up and self links for a host list, plus a related link to the owning
 * server. One method roots them at the catalog controller and the other at the storage controller,
 * using the same path rules. A non-null server id puts the list under
 * storageId/server/serverId/host and sets server. A null server id gives storageId/host, points up
 * at the controller root and leaves server unset.
 */
package com.seldevel.ecx.api.storage.resource.host;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageHostsResourceLinks extends BaseResourceLinks {
    /**
     * Related link to the parent server, set only when a server id is given.
     */
    Link     server;
    
    private static final String SERVER       = "server";
    private static final String HOST         = "host";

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
    
    void buildCatalogLinks(String storageId, String serverId, String requestParams){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
        
        Link self = null;
        Link up = null;
        Link server = null;
        // Example: storage s1 and server v2 give self .../s1/server/v2/host, and both up and
        // related become .../s1/server/v2.
        if (serverId != null){
            up = (controllerLink.slash(storageId).slash(SERVER).slash(serverId)).withRel("up");
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(HOST).withSelfRel();
            server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
        }
        else{
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageId).slash(HOST).withSelfRel();
        }
        setUp(up);
        setSelf(self);
        // Without a server id the local server link is still null, so setServer is skipped.
        if (server != null)
            setServer(server);
    }
    
    void buildLinks(String storageId, String serverId){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
        
        Link self = null;
        Link up = null;
        Link server = null;
        if (serverId != null){
            up = (controllerLink.slash(storageId).slash(SERVER).slash(serverId)).withRel("up");
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(HOST).withSelfRel();
            server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
        }
        else{
            up = controllerLink.withRel("up");
            self = controllerLink.slash(storageId).slash(HOST).withSelfRel();
        }
        setUp(up);
        setSelf(self);
        if (server != null)
            setServer(server);
    }
}

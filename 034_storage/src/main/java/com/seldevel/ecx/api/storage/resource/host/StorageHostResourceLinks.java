package com.seldevel.ecx.api.storage.resource.host;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageHostResourceLinks extends BaseResourceLinks {
    private Link     storage;
    
    private static final String SERVER = "server";
    private static final String HOST = "host";
    

    /**
     * @return the storage
     */
    public Link getStorage() {
        return storage;
    }
    
    /**
     * @param storage the storage to set
     */
    public void setStorage(Link storage) {
        this.storage = storage;
    }
    
  

    /**
     * Single-host links under the catalog controller: self is
     * storageId/server/servreId/host/hostId (storageId/host/hostId without a server id), and up is
     * the host list one level above it.
     */
    void buildLinks(String storageId, String servreId, String hostId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class).slash(storageId);
        if (servreId != null)
            controllerLink = controllerLink.slash(SERVER).slash(servreId);
        
        Link  selfLink = controllerLink.slash(HOST).slash(hostId).withSelfRel();
        Link  upLink = controllerLink.slash(HOST).withRel("up");
        
        setSelf(selfLink);
        setUp(upLink);
    }
}

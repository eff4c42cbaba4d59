/*
 * Builds the inherited up and self links for the consistency-group list of a storage. One method
 * roots them at the catalog controller and the other at the storage controller under one server.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageConsistencyGroupsResourceLinks extends BaseResourceLinks{
    private static final String CONSISTENCYGROUP = "consistencygroup";
    public static final String SERVER  = "server";
    
    
    void buildCatalogLinks (String storageId, String requestParams){
        
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
        
        // In the catalog form, up leaves out the consistencygroup segment. So for storage s1 and
        // params p, up is .../s1/p and self is .../s1/consistencygroup/p.
        Link up = (controllerLink.slash(storageId).slash(requestParams)).withRel("up");
        Link self = controllerLink.slash(storageId).slash(CONSISTENCYGROUP).slash(requestParams).withSelfRel();
        
        setUp (up);
        setSelf(self);
    }
    
    void buildLinks (String storageId, String serverId){
        
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
        
        // Both links sit under storageId/server/serverId. Self adds the consistencygroup segment,
        // while up stops at the server.
        Link up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("up");
        Link self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(CONSISTENCYGROUP).withSelfRel();
        setUp (up);
        setSelf(self);
    }
}

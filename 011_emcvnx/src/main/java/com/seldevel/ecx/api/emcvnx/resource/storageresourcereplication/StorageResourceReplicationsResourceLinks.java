/*
 * Builds the links for the replication collection. Self and create both point at the collection
 * path, while up drops the last segment and points at the array itself.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageResourceReplicationsResourceLinks extends EMCVNXBaseResourceLinks {
  
    private static final String STORAGE_RESOURCE_REPLICATION = "storageresourcereplication";
    
    public StorageResourceReplicationsResourceLinks(String emcvnxId) {
        super(emcvnxId);
    }
    
    void buildLinks(String emcvnxId) {
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
        Link self = controllerLink.slash(emcvnxId).slash(STORAGE_RESOURCE_REPLICATION).withSelfRel();
        // For emcvnxId a1, self and create end in a1/storageresourcereplication, and up ends in
        // a1.
        Link up = controllerLink.slash(emcvnxId).withRel("up");
        Link create = controllerLink.slash(emcvnxId).slash(STORAGE_RESOURCE_REPLICATION).withRel("create");
        
        setSelf(self);
        setUp(up);
        setCreate(create);
    }

}

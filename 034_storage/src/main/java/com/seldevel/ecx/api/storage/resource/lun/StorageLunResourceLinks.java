/*
 * Sets the inherited self and up links for one LUN, with up pointing at the LUN list one level
 * higher. buildCatalogLinks roots them at the catalog controller and ends them with requestParams.
 * buildLinks roots them at the storage controller under storageId/server/serverId. In both, a
 * volume id places the LUN under volume/volumeId; otherwise it sits directly under the storage or
 * server.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageLunResourceLinks extends BaseResourceLinks{

    
    private static final String VOLUME   = "volume";
    private static final String LUN   = "lun";
    private static final String SERVER       = "server";

    
    void buildCatalogLinks(String storageId, String volumeId, String lunId, String requestParams){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
        
        Link self = null;
        Link up = null;
        // Example: storage s1, volume v1, lun l1 and params p give self .../s1/volume/v1/lun/l1/p
        // and up .../s1/volume/v1/lun/p.
        if (volumeId != null){
            self = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunId).slash(requestParams).withSelfRel();
            up = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(LUN).slash(requestParams).withRel("up");  
        }
        else{
            self = controllerLink.slash(storageId).slash(LUN).slash(lunId).slash(requestParams).withSelfRel();
            up = controllerLink.slash(storageId).slash(LUN).slash(requestParams).withRel("up");
        }
        setSelf(self);
        setUp(up);
        
    }
    
    
    void buildLinks(String storageId, String serverId, String volumeId, String lunId){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
        
        Link self = null;
        Link up = null;
        // Unlike the catalog form, serverId is always inserted. Without a volume, storage s1,
        // server v2 and lun l1 give self .../s1/server/v2/lun/l1 and up .../s1/server/v2/lun.
        if (volumeId != null){
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(VOLUME).slash(volumeId).slash(LUN).slash(lunId).withSelfRel();
            up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(VOLUME).slash(volumeId).slash(LUN).withRel("up");  
        }
        else{
            self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(LUN).slash(lunId).withSelfRel();
            up = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(LUN).withRel("up");
        }
        setSelf(self);
        setUp(up);
    }
}

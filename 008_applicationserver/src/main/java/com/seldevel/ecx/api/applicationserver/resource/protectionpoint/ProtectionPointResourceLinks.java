/*
 * Holds the self, up, version and recovery point links for one protection point, all built against
 * the catalog controller's base path. buildLinks picks a path layout with or without a leading app
 * server segment. It then stores the links through the inherited setters and this class's own.
 */
package com.seldevel.ecx.api.applicationserver.resource.protectionpoint;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProtectionPointResourceLinks extends BaseResourceLinks {
    
    Link version;
    Link recoverypoint;
    
    public Link getVersion() {
        return version;
    }
    public void setVersion(Link version) {
        this.version = version;
    }
    
    public Link getRecoverypoint() {
        return recoverypoint;
    }
    
    public void setRecoverypoint(Link recoverypoint) {
        this.recoverypoint = recoverypoint;
    }
	
    private static String VERSION = "version";
    private static String PROTECTIONPOINT = "protectionpoint";
    private static String RECOVERYPOINT = "recoverypoint";
    
    /**
     * requestParam is appended as the last path segment of every link, after the ids.
     */
    void buildLinks(String appServerId, String versionId, String type, String id, String pId, String recoveryPoint, String requestParam){
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
        Link self, up, versionLink;
		// With no app server id the paths start at the type, as in type/id/protectionpoint/pId;
		// otherwise the app server id comes first. The up link drops the pId segment, so it points
		// at the list of protection points.
		if(appServerId == null){						
			self = controllerLink.slash(type).slash(id).slash(PROTECTIONPOINT).slash(pId).slash(requestParam).withSelfRel();
			up = controllerLink.slash(type).slash(id).slash(PROTECTIONPOINT).slash(requestParam).withRel("up");
			versionLink = controllerLink.slash(VERSION).slash(versionId).slash(requestParam).withRel("related");
            // The recovery point link is set only when the copy has a recovery point; otherwise
            // the field keeps its prior value, which is null on a freshly created instance such as
            // the one the assembler makes.
            if(recoveryPoint != null)
                this.recoverypoint = controllerLink.slash(RECOVERYPOINT).slash(recoveryPoint).slash(requestParam).withRel("related");
		}
		else{
			self = controllerLink.slash(appServerId).slash(type).slash(id).slash(PROTECTIONPOINT).slash(pId).slash(requestParam)
           .withSelfRel();
			up = controllerLink.slash(appServerId).slash(type).slash(id).slash(PROTECTIONPOINT).slash(requestParam).withRel("up");
			versionLink = controllerLink.slash(appServerId).slash(VERSION).slash(versionId).slash(requestParam).withRel("related");
            if(recoveryPoint != null)
                this.recoverypoint = controllerLink.slash(appServerId).slash(RECOVERYPOINT).slash(recoveryPoint).slash(requestParam).withRel("related");
		}        
        setSelf(self);
        setUp(up);
        setVersion(versionLink);
    }
}

/*
 * Builds the self, up and version links for a protection point collection against the catalog
 * controller's base path, with or without a leading app server segment.
 */
package com.seldevel.ecx.api.applicationserver.resource.protectionpoint;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProtectionPointsResourceLinks extends BaseResourceLinks {
    
    Link version;
    
    public Link getVersion() {
        return version;
    }
    public void setVersion(Link version) {
        this.version = version;
    }
	
	private static final String VERSION = "version";
	private static final String PROTECTIONPOINT = "protectionpoint";
    
    void buildLinks(String appServerId, String type, String id, BaseQueryOptions queryOptions) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
        Link self, up, versionLink;
        // The same helper computes the item links' parameters, so collection and item links end
        // with the same request parameters as their last segment.
        String requestParams = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);
        
        if (appServerId == null) {
            self = controllerLink.slash(type).slash(id).slash(PROTECTIONPOINT).slash(requestParams).withSelfRel();
            // The up link points at type/id, without the protectionpoint segment.
            up = controllerLink.slash(type).slash(id).slash(requestParams).withRel("up");
            // Unlike the single-item links, the version link here uses the plain id rather than a
            // dotted type, id and session version id.
            versionLink = controllerLink.slash(VERSION).slash(id).slash(requestParams).withRel("related");
        } else {
            self = controllerLink.slash(appServerId).slash(type).slash(id).slash(PROTECTIONPOINT).slash(requestParams).withSelfRel();
            up = controllerLink.slash(appServerId).slash(type).slash(id).slash(requestParams).withRel("up");
            versionLink = controllerLink.slash(appServerId).slash(VERSION).slash(id).slash(requestParams).withRel("related");
        }
        
        setSelf(self);
        setUp(up);
        setVersion(versionLink);
    }
}

/*
 * Builds the self, up and version links for one copy of a version. Two path shapes are used:
 * without an app server id the paths start at version/{versionId}, and with one they are prefixed
 * by that id. In both shapes the catalog request parameters derived from the query options are
 * appended last, so every link carries the same catalog options. The extra version link is exposed
 * through its own getter beside the base class links.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

// The links for a copy for a VM version 
@SuppressWarnings("deprecation")
public class VersionCopyResourceLinks extends BaseResourceLinks{
	
	// Version link, which points to the containing version
	Link version;
	
	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	private static String VERSION = "version";
	private static String COPY = "copy";

    void buildLinks(String appServerId, String versionId, String id, BaseQueryOptions queryOptions) {
        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);
        String requestParams = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);
        Link self, up, versionLink;
        // Example: versionId v2 and id c3 give self .../version/v2/copy/c3, up .../version/v2/copy
        // and version .../version/v2, each followed by the request parameters.
        if (appServerId == null) {
            self = controllerLink
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(id)
                    .slash(requestParams)
                    .withSelfRel();
            
            // up drops the copy id and so names the copy collection of the version.
            up = controllerLink
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(requestParams)
                    .withRel("up");
            
            // Related link to the version that holds this copy.
            versionLink = controllerLink
            		.slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("related");
            
        } else {
            // With appServerId a1 the same three paths gain a leading a1 segment, e.g. self
            // .../a1/version/v2/copy/c3.
            self = controllerLink
                    .slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(id)
                    .slash(requestParams)
                    .withSelfRel();
        
            
            up = controllerLink
                    .slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(requestParams)
                    .withRel("up");
            
            versionLink = controllerLink
            		.slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("related");
        	
        }

        // All three links are overwritten on each call.
        setSelf(self);
        setUp(up);
        setVersion(versionLink);

    }

}

/*
 * Builds the self and up links for the site collection of a version, appending the catalog request
 * parameters from the query options to both. The overload that takes only an id uses the catalog
 * controller's base link, and the other accepts any base builder so a different base can be
 * supplied.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

// The links for the copy sites of a version
public class VersionCopySitesResourceLinks extends BaseResourceLinks{
	
	// Version link, which points to the containing version
	Link version;
	
	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	
	private final static String VERSION = "version";
	private final static String SITE = "site";

    void buildLinks(String versionId, BaseQueryOptions queryOptions) {

        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);

        buildLinks(controllerLink, versionId, queryOptions);
    }

    void buildLinks(WebMvcLinkBuilder controllerLink, String versionId, BaseQueryOptions queryOptions) {
      
    	String requestParams = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);

        // Example: versionId v2 gives self .../version/v2/site and up .../version/v2, each
        // followed by the request parameters.
        Link self = controllerLink
                .slash(VERSION)
                .slash(versionId)
                .slash(SITE)
                .slash(requestParams)
                .withSelfRel();
        
        Link up = controllerLink
                .slash(VERSION)
                .slash(versionId)
                .slash(requestParams)
                .withRel("up");


        // Neither overload sets the version link, so it stays at whatever value it already holds.
        setSelf(self);
        setUp(up);

    }

}

/*
 * Sets the self, up and version links for the copy collection of a version. Paths start at
 * version/{versionId} when no app server id is given and are prefixed by that id otherwise. The
 * catalog request parameters derived from the query options are appended to every link.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

// The JSON links sent back to the client by the controller
@SuppressWarnings("deprecation")
public class VersionCopysResourceLinks extends BaseResourceLinks{
	
	// Version link, which points to the containing version
	Link version;
	
	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	private final static String VERSION = "version";
	private final static String COPY = "copy";

    void buildLinks(String appServerId, String versionId, BaseQueryOptions queryOptions) {
        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);
        String requestParams = ApplicationServerUtil.getCatalogRelatedRequestParams(queryOptions);
        Link self, up, versionLink;
        // Example: versionId v2 gives self .../version/v2/copy, with up and version both at
        // .../version/v2, each followed by the request parameters.
        if (appServerId == null) {
            self = controllerLink
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(requestParams)
                    .withSelfRel();

            // up and the version link share the same href in both branches; only their rels
            // differ.
            up = controllerLink
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("up");
            
            versionLink = controllerLink
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("related");

        } else {
            // With appServerId a1 every path gains a leading a1 segment, e.g. self
            // .../a1/version/v2/copy.
            self = controllerLink
                    .slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(COPY)
                    .slash(requestParams)
                    .withSelfRel();

            up = controllerLink
                    .slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("up");
            
            versionLink = controllerLink
                    .slash(appServerId)
                    .slash(VERSION)
                    .slash(versionId)
                    .slash(requestParams)
                    .withRel("related");

        }

        // Each call overwrites all three links, so the last call wins.
        setSelf(self);
        setUp(up);
        setVersion(versionLink);
    }

}

/*
 * Builds the links of a version's copy list under EMCVNXCatalogController. Self points at the copy
 * list, while up and version (rel "related") both point at the version itself. Each link ends with
 * requestParams.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopysResourceLinks extends BaseResourceLinks {

	Link version;
    private static final String VERSION = "version";
    private static final String COPY = "copy";
    public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	void buildLinks(final String emcvnxId, String versionId, String requestParams) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(EMCVNXCatalogController.class);

        final Link self = builder.slash(emcvnxId).slash(VERSION).slash(versionId).slash(COPY).slash(requestParams).withSelfRel();
        // Up and version share one path and differ only in rel: ids a1 and v2 give a1/version/v2
        // for both, followed by requestParams.
        final Link up = builder.slash(emcvnxId).slash(VERSION).slash(versionId).slash(requestParams).withRel("up");
        final Link version = builder.slash(emcvnxId).slash(VERSION).slash(versionId).slash(requestParams).withRel("related");

        setSelf(self);
        setUp(up);
        setVersion(version);
    }
}

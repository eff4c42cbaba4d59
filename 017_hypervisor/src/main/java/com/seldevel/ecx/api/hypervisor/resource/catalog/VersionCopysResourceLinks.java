/*
 * Builds the HATEOAS links for a version-copy response of the hypervisor catalog. Each build
 * method starts from the base URI of HypervisorCatalogController, appends path segments taken from
 * its arguments, and stores the results through the inherited self and up setters or through the
 * two extra link fields. The getters return whatever the last build call stored.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class is used to assemble Link(s) in all HATEOAS response for various
 * hypervisor catalog version copy resources.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class VersionCopysResourceLinks extends HypervisorCatalogBaseResourceLinks {
    // Related link to the version itself. Only buildLinks sets it, so it stays null if only
    // buildCopyLinks has run.
    Link version;

    public VersionCopysResourceLinks(String hypervisorId, String fromParam) {
        super(hypervisorId, fromParam);
    }

    /**
     * Returns Link to Version resource in hypervisor catalog.
     *
     * @return Version resource link.
     */
    public Link getVersion() {
        return version;
    }

    /**
     * Sets Version resource Link.
     *
     * @param version Version resource link.
     */
    public void setVersion(Link version) {
        this.version = version;
    }

    // Example: hypervisorId h1, versionId v9 and fromParam f give self .../h1/vmcontent/v9/copy/f,
    // up .../h1/vmcontent/v9/f and related .../h1/version/v9/f. Each chain starts again from the
    // controller base because slash returns a new builder instead of changing wLink.
    void buildLinks(String hypervisorId, String versionId, String fromParam) {
        WebMvcLinkBuilder wLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
        Link selfLink = wLink.slash(hypervisorId)
                             .slash("vmcontent")
                             .slash(versionId)
                             .slash("copy")
                             .slash(fromParam)
                             .withSelfRel();
        Link upLink = wLink.slash(hypervisorId)
                           .slash("vmcontent")
                           .slash(versionId)
                           .slash(fromParam)
                           .withRel("up");
        Link versionLink = wLink.slash(hypervisorId)
                                .slash("version")
                                .slash(versionId)
                                .slash(fromParam)
                                .withRel("related");


        setSelf(selfLink);
        setUp(upLink);

        setVersion(versionLink);
    }

    // Action link that only buildCopyLinks sets. It always uses the vm path segment, whatever
    // resType is passed.
    private Link deletefromcatalog;

    // Sets self and the delete action but leaves up and version untouched, so those keep any
    // values from an earlier call.
    void buildCopyLinks(String hypervisorId, String resType, String resId, String fromParam) {
        WebMvcLinkBuilder wLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
        Link selfLink = wLink.slash(hypervisorId)
                             .slash(resType)
                             .slash(resId)
                             .slash("copy")
                             .slash(fromParam)
                             .withSelfRel();

        deletefromcatalog = wLink.slash(hypervisorId)
                                 .slash("vm")
                                 .slash(resId)
                                 .slash("?from=recovery&action=deletefromcatalog")
                                 .withRel("action");

        setSelf(selfLink);
    }
    
    public Link getDeletefromcatalog() {
		return deletefromcatalog;
	}

	public void setDeletefromcatalog(Link deletefromcatalog) {
		this.deletefromcatalog = deletefromcatalog;
	}
}

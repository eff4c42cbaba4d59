/*
 * Builds the HATEOAS links for version listings in the hypervisor catalog. Each link starts from
 * the base URI of HypervisorCatalogController and appends path segments taken from the arguments.
 * One method links an object's version list and the other links a version's associated resources.
 * Both store self and up links through the inherited setters, and only the first can also store a
 * delete-from-catalog action link.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class is used to assemble Link(s) in all HATEOAS response for various
 * hypervisor catalog version resources.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VersionsResourceLinks extends HypervisorCatalogBaseResourceLinks
{
    private static final String VERSION = "version";
    public VersionsResourceLinks(String hypervisorId, String fromParam)
    {
        super(hypervisorId, fromParam);
    }

    // Example: objType vm, objId 7 and fromParam f give self .../vm/7/version/f and up .../vm/7/f.
    // objType must be non-null because equals is called on it. Only the exact lowercase "vm"
    // stores the action link; any other type leaves the previous value in place.
    void buildLinks(String hypervisorId, String objId, String objType, String fromParam)
    {
        WebMvcLinkBuilder wLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
        Link selfLink = wLink.slash(hypervisorId)
                .slash(objType)
                .slash(objId)
                .slash(VERSION)
                .slash(fromParam)
                .withSelfRel();
        Link upLink = wLink.slash(hypervisorId)
                .slash(objType)
                .slash(objId)
                .slash(fromParam)
                .withRel("up");

        Link deleteFromCatalog = wLink.slash(hypervisorId)
                .slash("vm")
                .slash(objId)
                .slash("?action=deletefromcatalog")
                .withRel("action");

        setSelf(selfLink);
        setUp(upLink);
        if(objType.equals("vm")){
        	setDeleteFromCatalog(deleteFromCatalog);
        }
    }

    // The self link adds assocType after the version id, while the up link drops it and points
    // back at the version.
    void buildAssocLinks(String hypervisorId, String versionId, String assocType, String fromParam)
    {
        WebMvcLinkBuilder wLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
        Link selfLink = wLink.slash(hypervisorId)
                .slash(VERSION)
                .slash(versionId)
                .slash(assocType)
                .slash(fromParam)
                .withSelfRel();
        Link upLink = wLink.slash(hypervisorId)
                .slash(VERSION)
                .slash(versionId)
                .slash(fromParam)
                .withRel("up");

        setSelf(selfLink);
        setUp(upLink);
    }
    
    private Link deleteFromCatalog;

	public Link getDeleteFromCatalog() {
		return deleteFromCatalog;
	}

	public void setDeleteFromCatalog(Link deletefromcatalog) {
		this.deleteFromCatalog = deletefromcatalog;
	}
}

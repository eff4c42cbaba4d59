/*
 * Builds the links for a site. Self, up, create, edit and delete are placed on the site paths,
 * plus two related links to listings filtered by the site id. All site paths come from cutting the
 * controller's href at its last /appserver segment, so they share that href's scheme, host and
 * leading path.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

@SuppressWarnings("deprecation")
public class VersionCopySiteResourceLinks extends BaseResourceLinks{

	private Link vsphere;
	private Link appserver;

    public Link getVsphere() {
		return vsphere;
	}

	public void setVsphere(Link vsphere) {
		this.vsphere = vsphere;
	}

	public Link getAppserver() {
		return appserver;
	}

	public void setAppserver(Link appserver) {
		this.appserver = appserver;
	}

	
    public void buildLinks(String siteId) {
    	FilterWithOp filters[] = new FilterWithOp[1];
        // A single filter of siteId = siteId, serialized and URL-encoded once and reused in both
        // related listing links.
        filters[0] = new FilterWithOp("siteId", "=", siteId);

        String siteFilter = "filter=" + StringUtils.encodeURL(FilterWithOp.toString(filters));

        WebMvcLinkBuilder controllerLink = linkTo(ApplicationServerCatalogController.class);

        Link appserver = controllerLink.slash("?" + siteFilter).withRel("related");

        String base = appserver.getHref().substring(0, appserver.getHref().lastIndexOf("/appserver"));
  
        Link up = Link.of(base + "/site", "up");
        // create and up share the collection path, and edit and delete share self's path; only the
        // rel differs.
        Link create = Link.of( base + "/site", "create");
        Link self = Link.of( base + "/site/" + siteId, "self");
        Link edit = Link.of( base + "/site/" + siteId, "update");
        Link delete = Link.of( base + "/site/" + siteId, "delete");
        // The second related link applies the same site filter to a sibling listing under base.
        Link vsphere = Link.of( base + "/vsphere?" + siteFilter, "related");
       
        setSelf(self);
        setUp(up);
        setVsphere(vsphere);
        setAppserver(appserver);
        setCreate(create);
        setEdit(edit);
        setDelete(delete);
    }
}

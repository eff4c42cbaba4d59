/*
 * Holds and builds the hypermedia links of one storage server, nested under its storage as
 * storageId/server/serverId. buildCatalogLinks builds links under the storage catalog controller
 * and appends the caller's request parameters. buildLinks builds live links under the storage
 * controller and adds a consistency group link. In both, up points at the storage's server
 * collection, and a site link is set only when a site id is given. Only fields are set, so a link
 * a method skips keeps its earlier value.
 */
package com.seldevel.ecx.api.storage.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageServerResourceLinks extends CommonResourceLinks {

    private Link site;
    private Link volumes;
    private Link groups;

    private static final String SERVER = "server";
    private static final String VOLUME = "volume";
    private static final String CONSISTENCYGROUP = "consistencygroup";

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    public Link getVolumes() {
        return volumes;
    }

    public void setVolumes(Link volumes) {
        this.volumes = volumes;
    }

    public Link getGroups() {
        return groups;
    }

    public void setGroups(Link groups) {
        this.groups = groups;
    }

    /**
     * Self is .../storageId/server/serverId and up is .../storageId/server. requestParams is
     * appended as the last segment to self, up and volumes, while options gets none; groups is not
     * set here.
     */
    void buildCatalogLinks(String storageId, String serverId, String siteId, String siteName,
            String requestParams) {
        WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);
        Link self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(storageId).slash(SERVER).slash(requestParams).withRel("up");
        Link volumes = controllerLink.slash(storageId).slash(SERVER).slash(serverId)
                .slash(VOLUME).slash(requestParams).withRel("related");
        Link options = controllerLink.slash(storageId).slash(SERVER).slash(serverId).slash("options").withRel("related");
        // Without a site id no site link is built and the field keeps its previous value.
        if (siteId != null) {
            // Two strips remove the last two '/'-separated parts of the up href before /site/ and
            // the site id are appended.
            String storageHref = up.getHref();
            String apiRootURL = storageHref.substring(0, storageHref.lastIndexOf('/'));
            apiRootURL = apiRootURL.substring(0, apiRootURL.lastIndexOf('/'));
            Link site = Link.of(apiRootURL + "/site/" + siteId, "related");
            if (siteName != null) {
                site = site.withTitle(siteName);
            }
            this.setSite(site);
        }
        this.setSelf(self);
        this.setUp(up);
        this.setVolumes(volumes);
        this.setOptions(options);
    }

    /**
     * Same shape as the catalog links but under the storage controller and with no request
     * parameters, plus groups at .../serverId/consistencygroup.
     */
    void buildLinks(String storageId, String serverId, String siteId, String siteName) {
        WebMvcLinkBuilder controllerLink = linkTo(StorageController.class);
        Link self = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withSelfRel();
        Link up = controllerLink.slash(storageId).slash(SERVER).withRel("up");
        Link volumes = controllerLink.slash(storageId).slash(SERVER).slash(serverId)
                .slash(VOLUME).withRel("related");
        Link groups = controllerLink.slash(storageId).slash(SERVER).slash(serverId)
                .slash(CONSISTENCYGROUP).withRel("related");
        if (siteId != null) {
            String storageHref = up.getHref();
            String apiRootURL = storageHref.substring(0, storageHref.lastIndexOf('/'));
            // After both strips the server and storage-id segments of the up href are gone,
            // leaving the controller base URL.
            apiRootURL = apiRootURL.substring(0, apiRootURL.lastIndexOf('/'));
            Link site = Link.of(apiRootURL + "/site/" + siteId, "related");
            if (siteName != null) {
                site = site.withTitle(siteName);
            }
            this.setSite(site);
        }
        this.setSelf(self);
        this.setUp(up);
        this.setVolumes(volumes);
        this.setGroups(groups);
    }

}

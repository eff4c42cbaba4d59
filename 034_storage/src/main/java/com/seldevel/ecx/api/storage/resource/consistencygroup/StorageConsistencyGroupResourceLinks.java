/*
 * Builds the links of a single consistency group in two layouts. The catalog layout sits under the
 * catalog controller and carries request parameters. The server layout sits under the storage
 * controller and nests the group below a server. Both layouts set self, up and a related link to
 * the group's snapshots.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageConsistencyGroupResourceLinks extends BaseResourceLinks {
    private Link storage;
    /**
     * Related link to the group's snapshot collection; both builders set it.
     */
    private Link snapshots;
    private Link site;
    private static final String CONSISTENCYGROUP = "consistencygroup";
    private static final String SNAPSHOT = "snapshot";
    private static final String SERVER = "server";

    public Link getStorage() {
        return storage;
    }

    public void setStorage(Link storage) {
        this.storage = storage;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Link snapshots) {
        this.snapshots = snapshots;
    }

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }
    
    /**
     * volumeId receives the consistency group id. Example: storage s1, group g1 gives self
     * controllerBase/s1/consistencygroup/g1, up controllerBase/s1/consistencygroup and snapshots
     * controllerBase/s1/consistencygroup/g1/snapshot, each followed by the request parameters.
     */
    void buildCatalogLinks(final String storageId, String volumeId, String requestParams) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);

        final Link self = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(volumeId).slash(requestParams).withSelfRel();
        final Link up = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(requestParams).withRel("up");
        final Link snapshots = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withRel("related");

        setSelf(self);
        setUp(up);
        setSnapshots(snapshots);
    }
    
    /**
     * Example: storage s1, server sv, group g1 gives self
     * controllerBase/s1/server/sv/consistencygroup/g1 and up ending at consistencygroup, with
     * snapshots adding /snapshot. No query parameters are added here.
     */
    void buildLinks(final String storageId, final String serverId, final String volumeId) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);
        final Link self = builder.slash(storageId).slash(SERVER).slash(serverId).slash("consistencygroup").slash(volumeId).withSelfRel();
        final Link up = builder.slash(storageId).slash(SERVER).slash(serverId).slash(CONSISTENCYGROUP).withRel("up");
        final Link snapshots = builder.slash(storageId).slash(SERVER).slash(serverId).slash(CONSISTENCYGROUP).slash(volumeId).slash(SNAPSHOT).withRel("related");
        setSelf(self);
        setUp(up);
        setSnapshots(snapshots);

    }
 

}

/*
 * Builds the self and up links of a single consistency group snapshot. It works either under the
 * catalog controller with request parameters, or under the storage controller nested below a
 * server. In both builders, up names the snapshot collection that holds the snapshot.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageConsistencyGroupSnapshotResourceLinks extends BaseResourceLinks {
    private static final String CONSISTENCYGROUP = "consistencygroup";
    private static final String SNAPSHOT = "snapshot";
    private static final String SERVER = "server";

    public StorageConsistencyGroupSnapshotResourceLinks() {
    }

    /**
     * volumeId receives the group id. Example: storage s1, group g1, snapshot n3 gives self
     * controllerBase/s1/consistencygroup/g1/snapshot/n3 and up
     * controllerBase/s1/consistencygroup/g1/snapshot, each followed by the request parameters.
     */
    void buildCatalogLinks(final String storageId, final String volumeId, final String snapshotId, final String requestParams) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);

        final Link self = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).slash(requestParams).withSelfRel();
        final Link up   = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withRel("up");

        setSelf(self);
        setUp(up);
    }

    /**
     * Same shape with server/{serverId} inserted after the storage id, and no request parameters.
     */
    void buildLinks(final String storageId, final String serverId, final String volumeId, final String snapshotId) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);

        final Link self = builder.slash(storageId).slash(SERVER).slash(serverId).slash("consistencygroup").slash(volumeId).slash("snapshot").slash(snapshotId).withSelfRel();
        final Link up   = builder.slash(storageId).slash(SERVER).slash(serverId).slash("consistencygroup").slash(volumeId).slash("snapshot").withRel("up");
        setSelf(self);
        setUp(up);
    }

}

/*
 * Builds the self and up links of a consistency group's snapshot collection: self names the
 * snapshot list, and up names the owning group. The catalog variant keeps request parameters as a
 * query string; the server variant nests the path below a server and adds none.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageConsistencyGroupSnapshotsResourceLinks extends BaseResourceLinks {
    private static final String CONSISTENCYGROUP = "consistencygroup";
    private static final String SNAPSHOT = "snapshot";
    private static final String SERVER = "server";

    public StorageConsistencyGroupSnapshotsResourceLinks() {
    }

	/**
	 * Both links start at the catalog controller base. up is {storageId}/consistencygroup/{groupId},
	 * and self adds /snapshot to it; the request parameters are kept on both.
	 */
	public void buildCatalogLinks(String storageType, final String storageId, final String storageConsistencyGroupId, final String requestParams) {
        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
        // Normalises the parameters into a query string: null or empty gives "", "?page=2" is
        // kept, and "page=2" becomes "?page=2".
        final String query = (requestParams == null || requestParams.isEmpty()) ? "" : (requestParams.startsWith("?") ? requestParams : "?" + requestParams);
        // The query is glued onto the last segment instead of slashed on, so group g1 with page=2
        // gives up .../consistencygroup/g1?page=2 and self .../g1/snapshot?page=2.
        final Link up = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(storageConsistencyGroupId + query).withRel("up");
        final Link self = builder.slash(storageId).slash(CONSISTENCYGROUP).slash(storageConsistencyGroupId).slash(SNAPSHOT + query).withSelfRel();
        setUp(up);
        setSelf(self);
    }
	
	 /**
	  * Example: storage s1, server sv, group g1 gives up
	  * controllerBase/s1/server/sv/consistencygroup/g1, and self adds /snapshot.
	  */
	 public void buildLinks(final String storageId, final String serverId, final String consistencyGroupId) {
	        final WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);

	        final Link up   = builder.slash(storageId).slash(SERVER).slash(serverId).slash("consistencygroup").slash(consistencyGroupId).withRel("up");
	        final Link self = builder.slash(storageId).slash(SERVER).slash(serverId).slash("consistencygroup").slash(consistencyGroupId).slash("snapshot").withSelfRel();

	        setUp(up);
	        setSelf(self);
	    }

}

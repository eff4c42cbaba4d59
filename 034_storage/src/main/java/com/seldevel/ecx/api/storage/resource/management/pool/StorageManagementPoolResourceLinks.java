/*
 * Holds the HATEOAS links for one management pool, all rooted at the StorageCatalogController base
 * URL. The assembler must call buildLinks after construction, because every link stays null until
 * then. buildLinks points self and edit at the pool's management path, points up at the server's
 * pool list, and sets expandPool to the same pool path with an expand action query.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementPoolResourceLinks extends BaseResourceLinks {

	/**
	 * Not set by buildLinks, so it stays null unless a caller sets it directly.
	 */
	private Link storage;
	private Link expandPool;

	private final static String SERVER = "server";
	private final static String POOL = "pool";
	private final static String MANAMGEMENT = "management";
	private final static String EXPAND = "action=expand";
	private final static String RESCAN = "action=rescan";

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	public Link getExpandPool() {
		return expandPool;
	}

	public void setExpandPool(Link expandPool) {
		this.expandPool = expandPool;
	}

	// Links: {storageId}/management/pool/{poolId} and {storageId}/server/{serverId}/pool
	void buildLinks(String storageId, String servreId, String poolId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		Link self = controllerLink.slash(storageId).slash(MANAMGEMENT).slash(POOL).slash(poolId).withSelfRel();
		// For storage s1, server v1 and pool p1, up resolves to base/s1/server/v1/pool, while self
		// and edit both resolve to base/s1/management/pool/p1.
		Link up = controllerLink.slash(storageId).slash(SERVER).slash(servreId).slash(POOL).withRel("up");

		Link edit = controllerLink.slash(storageId).slash(MANAMGEMENT).slash(POOL).slash(poolId).withRel("edit");
		// Built by string concatenation rather than slash(), because slash() adds a path segment.
		// For storage s1 and pool p1 this gives base/s1/management/pool/p1?action=expand, with rel
		// edit.
		Link expandPool = Link
				.of(new StringBuilder(controllerLink.toString()).append("/").append(storageId).append("/")
				.append(MANAMGEMENT).append("/").append(POOL).append("/").append(poolId).append("?").append(EXPAND)
				.toString(), "edit");

		setEdit(edit);
		setExpandPool(expandPool);
		setSelf(self);
		setUp(up);
	}
}

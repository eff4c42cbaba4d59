/*
 * Builds self and up links for a single snapshot in two URL shapes. The catalog form sits under
 * the catalog controller and is keyed by storage, volume and snapshot ids. The storage form sits
 * under the storage controller and adds a server segment after the storage id.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.util.OffloadUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageSnapshotResourceLinks extends BaseResourceLinks {

	private static final String VOLUME = "volume";
	private static final String SNAPSHOT = "snapshot";
	private static final String SERVER = "server";

	void buildCatalogLinks(String storageId, String volumeId,
			String snapshotId, String requestParamsString) {

		//Build self
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		// Each slash chain starts again from the controller root, because slash returns a new
		// builder. Up drops only the snapshot id and keeps the request parameters.
		Link self = builder.slash(storageId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT)
				.slash(snapshotId).slash(requestParamsString).withSelfRel();

		//Build up
		Link up = builder.slash(storageId).slash(VOLUME).slash(volumeId).slash(SNAPSHOT)
				.slash(requestParamsString).withRel("up");

		//Set links
		setSelf(self);
		setUp(up);
	}

	void buildLinks(StorageSnapshot storageSnapshot) {
		String storageId = storageSnapshot.getStorageId();
		String storageServerId = storageSnapshot.getStorageServerId();
		// Volume and snapshot ids are read from the catalog object, so the snapshot must have one.
		String volumeId = storageSnapshot.getCatalogObject().getStorageVolumeId();
		String snapshotId = storageSnapshot.getCatalogObject().getStorageSnapshotId();

		//Build self
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link self = builder.slash(storageId).slash(SERVER).slash(storageServerId)
				.slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(snapshotId).withSelfRel();
		// The self link is passed through OffloadUtil and replaced by its result; the up link is
		// not passed through it.
		self = OffloadUtil.augmentSelfLinkIfOffload(storageSnapshot, self);

		//Build up
		Link up = builder.slash(storageId).slash(SERVER).slash(storageServerId)
				.slash(VOLUME).slash(volumeId).slash(SNAPSHOT).withRel("up");

		//Set links
		setSelf(self);
		setUp(up);
	}
}

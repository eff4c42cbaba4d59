/*
 * Volume links whose self link is the parent's catalog back link for the given storage and server.
 */
package com.seldevel.ecx.api.storage.resource;

import org.springframework.hateoas.Link;

public class StorageVolumeCatalogBackupResourceLinks extends StorageVolumesResourceLinks {

	@Override
	protected Link generateSelfLink(String storageId, String serverName) {
		return getCatalogBackLink(storageId, serverName);
	}
}

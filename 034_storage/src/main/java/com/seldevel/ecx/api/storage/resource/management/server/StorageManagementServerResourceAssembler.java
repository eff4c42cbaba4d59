/*
 * Converts a CommonStorageManagementServer into a StorageManagementServerResource. It copies the
 * management server object into the typed resource and attaches links that include the server's
 * site, whose display name comes from StorageStore.
 */
package com.seldevel.ecx.api.storage.resource.management.server;

import com.seldevel.ecx.api.storage.domain.StorageStore;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementServer;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageManagementServerResourceAssembler {

	@Autowired
	private StorageStore storageStore;

	public StorageManagementServerResource toResource(CommonStorageManagementServer storageServer) {
		StorageManagementServerResource resource = new StorageManagementServerResource();
		// ObjectMappingUtil converts the generic management server object into the typed
		// StorageManagementServer that the resource unwraps.
		resource.setStorageManagementServer(ObjectMappingUtil
				.convert(storageServer.getManagementServerObject(), StorageManagementServer.class));
		StorageManagementServerResourceLinks links = new StorageManagementServerResourceLinks();

		// The storage id fills both the storage and server slots, so the self link ends in
		// /server/<storageId>; the site id is passed as text.
		links.buildLinks(storageServer.getStorageId(),storageServer.getStorageId(), String.valueOf(storageServer.getSiteId()),
				storageStore.getSiteName(storageServer.getSiteId()));

		resource.setLinks(links);
		return resource;
	}

}

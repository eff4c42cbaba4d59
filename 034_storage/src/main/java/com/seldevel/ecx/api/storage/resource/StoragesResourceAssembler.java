/*
 * Assembles collections of storage resources from catalog storage arrays or lists of live
 * storages. Each element is converted by the injected StorageResourceAssembler, and the elements
 * are wrapped with StoragesResourceLinks and paging links whose total is the converted count.
 * toFromCatalogResource reuses toCatalogResource and then adds edit and delete links to each
 * element of the finished collection. The live path passes RbacAuthorizer to both element and link
 * building, and Translator supplies the create-link title.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StoragesResourceAssembler {

	@Autowired
	private StorageResourceAssembler storageResourceAssembler;

	@Autowired
	private Translator translator;

	/**
	 * Must build the whole catalog collection first, because the edit and delete links are added
	 * to the elements read back from that collection.
	 */
	public StorageCatalogStoragesResource toFromCatalogResource(StorageCatalogStorage[] catalogStorage,
			BaseQueryOptions queryOptions) {
		
		StorageCatalogStoragesResource retVal=toCatalogResource(catalogStorage, queryOptions);
		for (StorageCatalogStorageResource r : retVal.getStorageCatalogStorages().getElements()) {
			StorageResourceAssembler.addEditDeleteLink(r);
		}
		
		return retVal;
		
	}
	
	public StorageCatalogStoragesResource toCatalogResource(StorageCatalogStorage[] catalogStorage,
			BaseQueryOptions queryOptions) {
		StorageCatalogStoragesResource storageCatalogStoragesResource = new StorageCatalogStoragesResource();
		List<StorageCatalogStorageResource> storageCatalogStorageResourceList = new ArrayList<>();
		// A null array yields an empty collection whose self and paging links are still present.
		if (catalogStorage != null) {
			for (StorageCatalogStorage storageCatalogStorageEntry : catalogStorage) {
				storageCatalogStorageResourceList
						.add(storageResourceAssembler.toCatalogResource(
								storageCatalogStorageEntry, queryOptions));
			}
		}

		// Catalog links carry only a self link: the catalog controller path with the request
		// parameters as one segment.
		StoragesResourceLinks links = new StoragesResourceLinks();
		links.buildCatalogLinks(StorageHelper
				.getCatalogRelatedRequestParams(queryOptions));
		ResourceUtility.addPageLinksWithTotal(links,
				StorageCatalogController.class,
				storageCatalogStorageResourceList.size(), queryOptions);
		storageCatalogStoragesResource
				.setStorageCatalogStorages(ResourceUtility
						.buildCollectionResource(
								storageCatalogStorageResourceList,
								links, queryOptions,
								StorageCatalogController.class));
		return storageCatalogStoragesResource;
	}

	/**
	 * The authorizer is consulted per storage during conversion and once more by buildLinks to
	 * decide whether a create link is offered.
	 */
	public StoragesResource toResource(List<Storage> storages,
			BaseQueryOptions queryOptions, RbacAuthorizer authorizer) {
		StoragesResource storagesResource = new StoragesResource();
		List<StorageResource> storageResourceList = new ArrayList<>();
		if (storages != null) {
			for (Storage storageEntry : storages) {
				storageResourceList.add(storageResourceAssembler.toResource(storageEntry, authorizer));
			}
		}
		StoragesResourceLinks links = new StoragesResourceLinks();
		links.buildLinks(authorizer, translator);
		ResourceUtility.addPageLinksWithTotal(links,
				StorageController.class, storageResourceList.size(), queryOptions);
		storagesResource.setStorages(ResourceUtility
				.buildCollectionResource(
						storageResourceList, links,
						queryOptions, StorageController.class));
		return storagesResource;
	}

	

}

/*
 * Turns arrays or lists of storage volumes and catalog volumes into paged collection resources
 * with hypermedia links. Each public method converts the elements one by one through the injected
 * StorageVolumeResourceAssembler and builds a link set. The link set is
 * StorageVolumesResourceLinks, its catalog-backup subclass, or the storage-wide
 * StoragesResourceLinks. Paging links are added using the number of converted elements as the
 * total, and elements and links are wrapped into one collection. A null input array gives an empty
 * element list, and the links are still built. toSearchIndexResource is the exception: it fills
 * the collection itself and attaches the links to the outer resource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageVolumesResourceAssembler {

	/**
	 * Does the single-element conversion for every method here, so it must be injected by Spring
	 * before any of them is called.
	 */
	@Autowired
	private StorageVolumeResourceAssembler storageVolumeResourceAssembler;

	/**
	 * Catalog volumes of one storage, optionally scoped to a server, with links rooted at
	 * StorageCatalogController. A null serverId switches the up and self links to the
	 * storage-level form (see buildCatalogLinks). The page total is the converted count, so three
	 * catalog volumes give a total of 3.
	 */
	public StorageCatalogVolumesResource toCatalogResource(String storageId,
			String serverId, StorageCatalogVolume[] catalogVolumes,
			BaseQueryOptions queryOptions) {
		StorageCatalogVolumesResource storageCatalogVolumesResource = new StorageCatalogVolumesResource();

		List<StorageCatalogVolumeResource> storageCatalogVolResourceList = new ArrayList<>();
		if (catalogVolumes != null) {

			for (StorageCatalogVolume storageCatalogVolume : catalogVolumes) {
				storageCatalogVolResourceList
						.add(storageVolumeResourceAssembler.toCatalogResource(
								storageCatalogVolume, queryOptions));

			}
		}
		StorageVolumesResourceLinks links = new StorageVolumesResourceLinks();
		links.buildCatalogLinks(storageId, serverId, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		ResourceUtility.addPageLinksWithTotal(links,
				StorageCatalogController.class,
				storageCatalogVolResourceList.size(), queryOptions);
		storageCatalogVolumesResource
				.setStorageCatalogVolumes(ResourceUtility
						.buildCollectionResource(
								storageCatalogVolResourceList,
								links, queryOptions,
								StorageCatalogController.class));
		
		return storageCatalogVolumesResource;
	}
	
	
	/**
	 * Same element conversion as toCatalogResource, but it carries no storage or server ids. The
	 * link set's self link is the catalog controller path followed by the catalog request
	 * parameters.
	 */
	public StorageCatalogVolumesResource toSearchResource(StorageCatalogVolume[] catalogVolumes, BaseQueryOptions queryOptions) {
		StorageCatalogVolumesResource storageCatalogVolumesResource = new StorageCatalogVolumesResource();
		
		List<StorageCatalogVolumeResource> storageCatalogVolResourceList = new ArrayList<>();
		if (catalogVolumes != null) {
			
			for (StorageCatalogVolume storageCatalogVolume : catalogVolumes) {
				storageCatalogVolResourceList.add(storageVolumeResourceAssembler.toCatalogResource(storageCatalogVolume, queryOptions));
			
			}
		}
		StoragesResourceLinks links = new StoragesResourceLinks();
		links.buildCatalogLinks(StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		
		ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, storageCatalogVolResourceList.size(), queryOptions);
		storageCatalogVolumesResource.setStorageCatalogVolumes(ResourceUtility.buildCollectionResource(storageCatalogVolResourceList,links,queryOptions,StorageCatalogController.class));
		
		return storageCatalogVolumesResource;
	}
	
	/**
	 * Search variant whose links are anchored at StorageController instead of the catalog
	 * controller.
	 */
	public StorageCatalogVolumesResource toSearchIndexResource(StorageCatalogVolume[] catalogVolumes, BaseQueryOptions queryOptions) {
		StorageCatalogVolumesResource storageCatalogVolumesResource = new StorageCatalogVolumesResource();
		
		List<StorageCatalogVolumeResource> storageCatalogVolResourceList = new ArrayList<>();
		if (catalogVolumes != null) {
			
			for (StorageCatalogVolume storageCatalogVolume : catalogVolumes) {
				storageCatalogVolResourceList.add(storageVolumeResourceAssembler.toCatalogResource(storageCatalogVolume, queryOptions));
			
			}
		}
		StoragesResourceLinks links = new StoragesResourceLinks();
		links.buildCatalogLinks(StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		 // Overwrites the self link that buildCatalogLinks set just above with the encoded
		 // StorageController base path plus /search, so this call must stay after
		 // buildCatalogLinks.
		 links.setSelf(Link.of(WebMvcLinkBuilder.linkTo(StorageController.class).slash("search").toUriComponentsBuilder().build().encode().toUriString()));
		
		// Uses addPageLinks, whose argument order differs from addPageLinksWithTotal (count last).
		ResourceUtility.addPageLinks(links, StorageController.class, queryOptions, storageCatalogVolResourceList.size());
		// The collection is filled directly instead of through
		// ResourceUtility.buildCollectionResource, so the links are not placed in the collection
		// but set on the outer resource below.
		CollectionResource<StorageCatalogVolumeResource> storageCatalogVolumeCollectionResource = new CollectionResource<>();
		storageCatalogVolumeCollectionResource.setElements(storageCatalogVolResourceList);
		storageCatalogVolumesResource.setStorageCatalogVolumes(storageCatalogVolumeCollectionResource);
		storageCatalogVolumesResource.setLinks(links);
		return storageCatalogVolumesResource;
	}

	/**
	 * Live volumes rather than catalog entries: each volume is converted with the serverId, and
	 * the links are built by buildLinks under StorageController.
	 */
	public StorageVolumesResource toResource(String storageId,
			String serverId, StorageVolume[] volumes,
			BaseQueryOptions queryOptions) {

		StorageVolumesResourceLinks links = new StorageVolumesResourceLinks();
		StorageVolumesResource storageVolumesResource = new StorageVolumesResource();
		List<StorageVolumeResource> storageVolResourceList = new ArrayList<>();
		if (volumes != null) {
			for (StorageVolume storageVolume : volumes) {

				storageVolResourceList.add(storageVolumeResourceAssembler
						.toResource(serverId, storageVolume));

			}
		}
		links.buildLinks(storageId, serverId);
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class,
				storageVolResourceList.size(), queryOptions);
		storageVolumesResource.setStorageVolumes(ResourceUtility
				.buildCollectionResource(storageVolResourceList,
						links, queryOptions, StorageController.class));
		return storageVolumesResource;

	}

	
	/**
	 * catalogServerId fills the storage-id path segment of the links, while clientServerId is both
	 * the server-id segment and the server passed to each element conversion. The links come from
	 * StorageVolumeCatalogBackupResourceLinks, a StorageVolumesResourceLinks subtype.
	 */
	public StorageVolumesResource toCatalogBackupResource(String catalogServerId,String clientServerId,
			List<StorageVolume> volumes,
			BaseQueryOptions queryOptions) {

		// The target array is sized to the list, so toArray fills it in place and the loop below
		// sees the elements in list order.
		StorageVolume[] volumesArray = volumes.toArray(new StorageVolume[volumes.size()]); 
		
		StorageVolumesResourceLinks links = new StorageVolumeCatalogBackupResourceLinks();
		StorageVolumesResource storageVolumesResource = new StorageVolumesResource();
		List<StorageVolumeResource> storageVolResourceList = new ArrayList<>();
		if (volumesArray != null) {
			for (StorageVolume storageVolume : volumesArray) {

				storageVolResourceList.add(storageVolumeResourceAssembler
						.toCatalogBackupResource(clientServerId, storageVolume));

			}
		}
		links.buildLinks(catalogServerId,clientServerId);
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class,
				storageVolResourceList.size(), queryOptions);
		storageVolumesResource.setStorageVolumes(ResourceUtility
				.buildCollectionResource(storageVolResourceList,
						links, queryOptions, StorageController.class));
		return storageVolumesResource;

	}
}

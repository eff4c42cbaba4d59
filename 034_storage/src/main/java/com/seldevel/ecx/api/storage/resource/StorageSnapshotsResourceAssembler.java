/*
 * Assembles paged collections of snapshot resources. Each method converts every array element
 * through the injected single-snapshot assembler and treats a null array as empty. It then builds
 * collection links under the volume's snapshot path, adds page links using the converted count as
 * the total, and wraps the list through ResourceUtility. The catalog and storage variants differ
 * only in element type and per-element conversion. Both use StorageCatalogController for their
 * page and collection links.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageSnapshotsResourceAssembler
{
  /**
   * Must be injected before either method runs on a non-empty array, because every element is
   * converted through it.
   */
  @Autowired
  private StorageSnapshotResourceAssembler storageSnapshotResourceAssembler;

  public StorageCatalogSnapshotsResource toCatalogResource(String storageId, String storageVolumeId,
      StorageCatalogSnapshot[] storageCatalogSnapshotArray, BaseQueryOptions baseQueryOptions)
  {
    StorageCatalogSnapshotsResource storageCatalogSnapshotsResource = new StorageCatalogSnapshotsResource();
    List<StorageCatalogSnapshotResource> storageCatalogSnapshotResources = new ArrayList<StorageCatalogSnapshotResource>();
    // A null array gives an empty collection that still has links, not an error.
    if(storageCatalogSnapshotArray!=null)
    {
      for (StorageCatalogSnapshot storageCatalogSnapshot : storageCatalogSnapshotArray)
      {
        storageCatalogSnapshotResources.add(storageSnapshotResourceAssembler.toCatalogResource(storageCatalogSnapshot, baseQueryOptions));
      }
    }

    StorageSnapshotsResourceLinks storageSnapshotsResourceLinks = new StorageSnapshotsResourceLinks();
    storageSnapshotsResourceLinks.buildCatalogLinks(storageId, storageVolumeId,
        StorageHelper.getCatalogRelatedRequestParams(baseQueryOptions));
    // The total passed here is the number of converted elements, so three snapshots give a total
    // of 3.
    ResourceUtility.addPageLinksWithTotal(storageSnapshotsResourceLinks, StorageCatalogController.class, storageCatalogSnapshotResources.size(), baseQueryOptions);
    storageCatalogSnapshotsResource.setStorageCatalogSnapshots(ResourceUtility.buildCollectionResource(
        storageCatalogSnapshotResources, storageSnapshotsResourceLinks, baseQueryOptions, StorageCatalogController.class));
    return storageCatalogSnapshotsResource;
  }

  public StorageSnapshotsResource toResource(String storageId, String storageVolumeId,
      StorageSnapshot[] storageSnapshotArray, BaseQueryOptions baseQueryOptions)
  {
    StorageSnapshotsResource storageSnapshotsResource = new StorageSnapshotsResource();
    List<StorageSnapshotResource> storageSnapshotResources = new ArrayList<StorageSnapshotResource>();
    if(storageSnapshotArray!=null)
    {
      for (StorageSnapshot storageSnapshot : storageSnapshotArray)
      {
        storageSnapshotResources.add(storageSnapshotResourceAssembler.toResource(storageSnapshot));
      }
    }
    StorageSnapshotsResourceLinks storageSnapshotsResourceLinks = new StorageSnapshotsResourceLinks();

    // The same catalog-form collection links are used here, although each element's own links
    // follow the storage controller path.
    storageSnapshotsResourceLinks.buildCatalogLinks(storageId, storageVolumeId,
        StorageHelper.getCatalogRelatedRequestParams(baseQueryOptions));
    ResourceUtility.addPageLinksWithTotal(storageSnapshotsResourceLinks, StorageCatalogController.class, storageSnapshotResources.size(), baseQueryOptions);
    storageSnapshotsResource.setStorageSnapshots(ResourceUtility.buildCollectionResource(
        storageSnapshotResources, storageSnapshotsResourceLinks, baseQueryOptions, StorageCatalogController.class));
    return storageSnapshotsResource;
  }
}

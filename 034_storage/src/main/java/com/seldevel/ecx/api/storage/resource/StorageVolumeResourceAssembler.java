/*
 * Builds the volume resources that storage endpoints return, from catalog volumes or live storage
 * volumes. Catalog resources get storage profile names looked up through a "storage" association
 * repository plus catalog links. Version resources get version links and a rewritten primary key.
 * Live-volume resources copy the volume's catalog object and get server-scoped links. Each public
 * method creates its own StorageVolumeResourceLinks, fills it with one of that class's builders,
 * and attaches it to the resource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageVolumeResourceAssembler {

	@Autowired
	private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
	
	@Autowired
	private StorageNameRepositoryFactory factory;
	
	/**
	 * Profile IDs are looked up once from the volume's metadata path and used twice: names for the
	 * resource body, raw IDs for the storage profile link.
	 */
	public StorageCatalogVolumeResource toCatalogResource(StorageCatalogVolume volume, BaseQueryOptions queryOptions) {
		StorageCatalogVolumeResource resource = new StorageCatalogVolumeResource();
		resource.setStorageCatalogVolume(volume);
		resource.setRbacPath(volume.getRbacPath());
		resource.setSessionId(Long.toString(volume.getSessionId()));

		// A new association repository is created on every call, from the name repository made by
		// the injected factory.
		ResourceAssociationRepository storageAssociation = resourceAssociationRepositoryFactory.createRepository("storage", factory.create());
		final String metadataPath = volume.getMetadataPath();
		final List<Long> storageProfileIds = storageAssociation.getIncludedStorageProfileIds(metadataPath);
		final List<String> storageProfiles = storageAssociation.getStorageProfileNames(storageProfileIds);
		resource.setStorageProfiles(storageProfiles);
		resource.setMetadataPath(metadataPath);
		
	    StorageVolumeResourceLinks links = new StorageVolumeResourceLinks();
		// The catalog links carry the catalog-related request params derived from the query
		// options, so navigation keeps the caller's filters.
		links.buildCatalogLinks(volume.getStorageId(),
		                        volume.getPrimaryKey(),
		                        StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		links.buildStorageProfileLink(storageProfileIds);
		
	    resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * Unlike toCatalogResource, requestParams arrive already derived, so a caller can compute them
	 * once for a whole list of versions.
	 */
	public StorageCatalogVolumeResource toVersionResource(StorageCatalogVolume volume, String requestParams) {
        StorageVolumeResourceLinks links = new StorageVolumeResourceLinks();
        // Recovery point and snapshot name fall back to null when protection info is missing; a
        // null recovery point makes the links omit the recovery point link.
        String recoveryPointId = volume.getProtectionInfo() != null ? volume.getProtectionInfo().getRecoveryPoint() : null;
        String snapshotName = volume.getProtectionInfo() != null ? volume.getProtectionInfo().getSnapShotName() : null;
        // The links are built from the unmodified primary key, before it is rewritten further
        // down.
        links.buildVersionLinks(volume.getStorageId(),
        		                volume.getPrimaryKey(),
        		                volume.getSessionId(),
        				        snapshotName,
        				        recoveryPointId,
        				        requestParams);
        		
        StorageCatalogVolumeResource resource = new StorageCatalogVolumeResource();
        resource.setStorageCatalogVolume(volume);
        resource.setLinks(links);

        // Protection time is copied only when both the protection info and its time are present;
        // otherwise the resource keeps its default.
        if (volume.getProtectionInfo() != null && volume.getProtectionInfo().getProtectionTime() != null) {
            resource.setProtectionTime(volume.getProtectionInfo().getProtectionTime());               
        }
        
        // The session ID is stored as text and only when present, so a null session leaves the
        // field unset instead of failing.
        if (volume.getSessionId() != null) {
            resource.setSessionId(volume.getSessionId().toString());
        }
        
		// The original key must be captured first, because the next line overwrites it on the same
		// volume object that was passed in and attached at setStorageCatalogVolume.
		resource.setOriginalPk(volume.getPrimaryKey());
	    // Example: primary key "abc" with session 7 becomes "volume.abc.7", the same ID the
	    // version self link uses.
	    resource.getStorageCatalogVolume().setPrimaryKey("volume." + resource.getStorageCatalogVolume().getPrimaryKey() + "." + volume.getSessionId());
	    
	    return resource;
	}
	
	/**
	 * The returned resource holds a converted copy of the volume's catalog object, and its links
	 * are built only from the volume.
	 */
	public StorageVolumeResource toResource(final String serverId, final StorageVolume volume) {
        final StorageVolumeResource resource = createStorageVolumeResource(volume);
        final StorageVolumeResourceLinks links = new StorageVolumeResourceLinks();
        links.buildLinks(volume);
        resource.setLinks(links);
		
		return resource;
	}
	
	private StorageVolumeResource createStorageVolumeResource(final StorageVolume volume) {
        final StorageVolumeResource resource = new StorageVolumeResource();
        // The catalog object is mapped into a StorageCatalogVolume by ObjectMappingUtil instead of
        // being set directly.
        resource.setStorageCatalogVolume(ObjectMappingUtil.convert(volume.getCatalogObject(), StorageCatalogVolume.class));
        return resource;		
	}

	/**
	 * Same as toResource, but the links also carry a catalog backup link.
	 */
	public StorageVolumeResource toCatalogBackupResource(final String serverId, final StorageVolume volume) {
        final StorageVolumeResource resource = createStorageVolumeResource(volume);
        final StorageVolumeResourceLinks links = new StorageVolumeResourceLinks();
        links.buildCatalogBackupLinks(volume);
        resource.setLinks(links);
		
		return resource;
	}

}

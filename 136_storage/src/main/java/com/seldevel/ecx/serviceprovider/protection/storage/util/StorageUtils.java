/*
 * Collects the storage volumes tied to a protection profile. For each of the profile's
 * associations, it queries the storage catalog for volumes: by primary key for a "volume"
 * association, or by a metadata-path regex for any other type. Each volume is wrapped with that
 * association's options and gathered into one sorted set. The association repository it reads from
 * is backed by a catalog name repository whose mapper resolves every resource type to the
 * catalog's volume class. getSourceObjectAsList returns the same result as a plain list.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.util;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepository;
import com.seldevel.ecx.resource.association.name.catalog.NameDtoCatalogProvider;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageUtils {
	@Autowired
	ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;

	@Autowired
	CatalogFactory catalogFactory;

	private static final Logger logger = LoggerFactory.getLogger(StorageUtils.class);

	public Set<AssociationObjectWrapper> getStorageObjectsForAssociatedProfile(Long profileId) {

		// A TreeSet needs comparable wrappers. Ordering and duplicate removal follow the wrapper's
		// own comparison, so a volume reached through two associations may collapse into one
		// entry.
		Set<AssociationObjectWrapper> storageObjSet = new TreeSet<AssociationObjectWrapper>();
		ResourceAssociationRepository resourceAssociation = resourceAssociationRepositoryFactory
				.createRepository("storage", this.nameRepository());
		// One connected provider serves every query in this call.
		DTOCatalogProvider catalogprovider = catalogFactory.getCatalog("storage", null).connect(null);
		List<AssociatedProfile> profileDTOs = resourceAssociation.getAssociatedResourcesForProfile(profileId);

		// Filter
		for (AssociatedProfile profileDTO : profileDTOs) {
			String metadataPath = profileDTO.getMetadataPath();
			Map<String, Object> options = resourceAssociation.getAssociatedOptions(metadataPath, null).toMap();
			// Excluded associations are still queried, but their volumes are never added to the
			// result.
			Boolean include = true;
			if (profileDTO.getExcludedProfileIds().contains(profileId)) {
				include = false;
			}

			if ("volume".equals(profileDTO.getResourceType())) {
				// Look up the volume by the pk stored in the association
				try {
					String jsonFilterData = ApiFilterUtils
							.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", profileDTO.getPrimaryKey()));
					// Fetches one page of up to 32768 rows, starting at offset 0.
					List<StorageCatalogVolume> volumeDTOs = catalogprovider.query(new StorageCatalogVolume(), jsonFilterData,
							null, 0, 32768, null);
					// An empty result throws here. The catch below logs the key and skips only
					// this association, so the other associations are still processed.
					StorageCatalogVolume volume = volumeDTOs.get(0);
					AssociationObjectWrapper wrapper = new AssociationObjectWrapper(volume, options);
					if (include) {
						storageObjSet.add(wrapper);
					}
				} catch (Exception e) {
					logger.error("Failed to get the cached Volume object " + profileDTO.getPrimaryKey(), e);
				}
			} else {
				// Use the metadataPath (stored paths) from associations to find affected volumes
				try {
					// The suffix makes the path match itself or its descendants. For example,
					// "/a/b" becomes "/a/b(/|$)", which matches "/a/b" and "/a/b/c" but not
					// "/a/bc". A path already ending in "/" is used unchanged.
					String jsonFilterData = ApiFilterUtils
							.getFilterString(ApiFilterUtils.getFilterSpec("metadataPath", "REGEX",
									metadataPath + (metadataPath.endsWith("/") ? "" : "(/|$)")));
					List<StorageCatalogVolume> volumeDTOs = catalogprovider.query(new StorageCatalogVolume(), jsonFilterData,
							null, 0, 32768, null);
					for (StorageCatalogVolume volumeDTO : volumeDTOs) {
						AssociationObjectWrapper wrapper = new AssociationObjectWrapper(volumeDTO, options);
						if (include) {
							storageObjSet.add(wrapper);
						}
					}
				} catch (Exception e) {
					logger.error("Failed to get the cached volumes for " + profileDTO.getResourceType(), e);
				}
			}
		}

		return storageObjSet;
	}

	private NameRepository nameRepository() {
		// A fresh catalog manager and repository are built on each call to the lookup.
		AssociationCatalogManager catalogManager = new AssociationCatalogManager("storage", catalogFactory);
		NameDtoCatalogProvider nameProvider = NameDtoCatalogProvider.from(catalogManager);
		return new CatalogNameRepository(nameProvider, new StorageSupportedObjectMapper(catalogManager));
	}

	/**
	 * Maps resource types to the DTO class that name lookups query.
	 */
	private class StorageSupportedObjectMapper implements SupportedObjectMapper {
		private final AssociationCatalogManager manager;

		public StorageSupportedObjectMapper(AssociationCatalogManager manager) {
			this.manager = manager;
		}

		@Override
		public DTOBase from(String resourceType) {
			BaseCatalogProvider provider = (BaseCatalogProvider) manager.getCatalogProvider();
			Map<String, SupportedCatalogObject> classMapping = provider.getSupportedObjectsMap();
			return classMapping.get("volume").getObjectClass();
		}

	}

	/**
	 * Copies the sorted set, in its iteration order, into a new list. An empty set gives an empty
	 * list.
	 */
	public List<Object> getSourceObjectAsList(Long profileId) {
		Set<AssociationObjectWrapper> storageObjects = getStorageObjectsForAssociatedProfile(profileId);
		List<Object> associatedObjList = new ArrayList<Object>();
		associatedObjList.addAll(storageObjects);
		return associatedObjList;
	}
}

/*
 * Concrete StorageCatalogObjectVersionWrapper for StorageCatalogVolume, letting Jackson type each
 * "contents" entry as StorageCatalogObjectWrapper of StorageCatalogVolume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogVolumeVersionsWrapper extends StorageCatalogObjectVersionWrapper<StorageCatalogVolume> {

}

/*
 * Ties StorageCatalogObjectsWrapper to StorageCatalogHost, and Jackson skips any unknown JSON
 * properties instead of failing on them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogHostsWrapper extends StorageCatalogObjectsWrapper<StorageCatalogHost> {

}

/*
 * Ties StorageCatalogObjectsWrapper to StorageCatalogMirror, and Jackson skips any unknown JSON
 * properties instead of failing on them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class StorageCatalogMirrorsWrapper extends StorageCatalogObjectsWrapper<StorageCatalogMirror> {

}

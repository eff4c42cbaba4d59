/*
 * String constants shared by the catalog controller: the catalog reference id, a date filter
 * property name, two log format strings with two %s slots each, and a metadata key.
 */
package com.seldevel.ecx.api.endeavour.catalog.purestorage.controller;

public final class CatalogConstants {

    private CatalogConstants() {
    }
    
    public static final String CATALOG_REFERENCE_ID = "purestorage";
    public static final String DATE_FILTER_PROPERTY = "catalogTime";
    public static final String READ_OBJECT_BY_ID_FORMAT = "GET read Object: Supported object: %s objectID: %s";
    public static final String READ_OBJECT_BY_PK_FORMAT = "GET read Object: Supported object: %s objectPK: %s";
    public static final String METADATA_TIMESTAMP = "timestamp";
 
}

/*
 * Holds string constants for the storage catalog controller: its reference id, a date filter
 * property name, log message formats and a metadata key name.
 */
package com.seldevel.ecx.api.endeavour.catalog.storage.controller;

public final class CatalogConstants {
	private CatalogConstants() {
	}

	public static final String CATALOG_REFERENCE_ID = "storage";
    public static final String DATE_FILTER_PROPERTY = "catalogTime";
    public static final String READ_OBJECT_BY_ID_FORMAT = "GET read Object: Supported object: %s objectID: %s";
    public static final String READ_OBJECT_BY_PK_FORMAT = "GET read Object: Supported object: %s objectPK: %s";
    public static final String METADATA_TIMESTAMP = "timestamp";	    	
}

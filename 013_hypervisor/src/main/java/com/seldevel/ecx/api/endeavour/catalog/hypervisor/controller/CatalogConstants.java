/*
 * String constants for the hypervisor catalog: the reference id the controller passes when listing
 * supported objects, two log formats that take an object name and an id or key, and property
 * names.
 */
package com.seldevel.ecx.api.endeavour.catalog.hypervisor.controller;

public final class CatalogConstants {

    public static final String CATALOG_REFERENCE_ID = "hypervisor"; //$NON-NLS-1$
    public static final String DATE_FILTER_PROPERTY = "catalogTime"; //$NON-NLS-1$

    public static final String READ_OBJECT_BY_ID_FORMAT = "GET read Object: Supported object: %s objectID: %s"; //$NON-NLS-1$
    public static final String READ_OBJECT_BY_PK_FORMAT = "GET read Object: Supported object: %s objectPK: %s"; //$NON-NLS-1$

    public static final String METADATA_TIMESTAMP = "timestamp"; //$NON-NLS-1$

    private CatalogConstants() {

    }

}

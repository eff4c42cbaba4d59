package com.seldevel.ecx.api.catalog.restore.controller.old;

/**
 * Constants shared by the deprecated /cloud endpoints.
 */
public class OldCatalogRestoreConstants {

    public static final String CLOUD = "cloud"; // {cloud} in the old API works for source types
    
}

/*
 * Holds the path segments, parameter names and endpoint paths of the application API as string
 * constants. Several names share one value, so a value alone cannot show which constant produced
 * it.
 */
package com.seldevel.ecx.api.application.domain;

/**
 * Constants used in application extensions
 *
 */
public class ApplicationAPIConstants {
	
	public final static String APPLICATION_DATABASE = "applicationdatabase";
    public final static String APPLICATION_DISK = "applicationdisk";
    /**
     * Has the same value as OSVOLUME and VOLUME; VolumeController takes its base path from this
     * one.
     */
    public final static String APPLICATION_VOLUME = "volume";
    public final static String APPLICATION_INSTANCE = "applicationinstance";
    public final static String APPLICATION_DATABASE_FOLDER = "applicationdatabasefolder";
    public final static String APPLICATION_DATABASE_LABEL = "applicationdatabaselabel";
    public final static String APPLICATION_STORAGE_CLASS = "applicationstorageclass";
    
    public final static String COPY = "copy";
    public final static String DATABASE = "database";
    public final static String DATABASEGROUP = "databasegroup";
    public final static String DISK = "disk";
    public final static String OSVOLUME = "volume";
    public final static String VOLUME = "volume";
    public static final String LATEST = "latest";
    public final static String INSTANCE = "instance";
    public final static String ORACLE_HOME = "oraclehome";
    public final static String RECOVERY_POINT = "recoverypoint";
    public final static String FROM = "from";
    /**
     * A whole query string with its leading "?", to be appended to a path that has no query yet,
     * whereas FROM is the bare parameter name.
     */
    public static final String FROMRECOVERY = "?from=recovery";
    public static final String VERSION = "version";
    public final static String VM = "vm";
    public final static String API_HYPERVISOR = "/api/hypervisor";
    public final static String APP_SERVER_VMS = "appservervm";
    
    public static final String ROOT_ENDPOINT = "/api/application";
    /**
     * This is ROOT_ENDPOINT plus a trailing slash, so a segment can be appended directly: with
     * APPLICATION_VOLUME it gives "/api/application/volume".
     */
    public static final String ASSOC_LINK_PATTERN = "/api/application/";
    
    public final static String API_STORAGE_VOLUME = "/api/endeavour/catalog/recovery/storagevolume";

    public final static String SEARCH = "search";
    public final static String DELETEFROMCATALOG = "deletefromcatalog";
    
    public final static String FOLDER = "folder";
    
    public final static String LABEL = "label";
    
    public final static String STORAGECLASS = "storageclass";
    
    public final static String APPLICATION_VIEW = "applicationview";
    
    public final static String LABEL_VIEW = "labelview";
}

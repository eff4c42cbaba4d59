package com.seldevel.ecx.serviceprovider.helper.application.cal;

/**
 * Application Helper Constants utility to store all common constants used across application plugins
 * 
 *
 */
public class ApplicationHelperConstants {

    /**
     * ECX UNIX Guest Agent executable
     */
    public static final String ECX_UNIX_GUEST_AGENT = "unixagent.sh";
    
    /**
     * ECX Windows Guest Agent executable
     */
    public static final String ECX_WINDOWS_GUEST_AGENT = "winagent.exe";
    
    /**
     * Logs type
     */
    public static final String DATABASE_FILE_TYPE_LOGS = "LOGS";

    /**
     * Application path database
     */
    public static final String METADATA_PATH_DB 		= "DB";
    
    /**
     * Application path database instance
     */
    public static final String METADATA_PATH_DBINST 	= "DBINST";
    
    /**
     * Application path database instance folder
     */
    public static final String METADATA_PATH_DBFOLDER  = "DBFLDR";
    
    /**
     * Application path database label
     */
    public static final String METADATA_PATH_DBLABEL   = "DBLABEL";
    
    /**
     * Application path database group
     */
    public static final String METADATA_PATH_DBGROUP    = "DBGROUP";
    
    /**
     * Application path volume
     */
    public static final String 	METADATA_PATH_VOLUME 	= "VOLUME";
    
    /**
     * Application path disk
     */
    public static final String 	METADATA_PATH_DISK 		= "DISK";
    
    /**
     * Application path server
     */
    public static final String METADATA_PATH_APPSERVER   = "APPSERVER";
    
    /**
     * Application path folder
     */
    public static final String METADATA_PATH_FLDR      = "DBFLDR";
    
    /**
     * Application path label
     */
    public static final String METADATA_PATH_LBL         = "DBLABEL";
    
    /**
     * File search ECX UNIX Guest Agent executable
     */
    public static final String ECX_UNIX_FILE_SEARCH_AGENT = "filesearch.sh";
    
    /**
     * File search ECX Windows Guest Agent executable
     */
    public static final String ECX_WINDOWS_FILE_SEARCH_AGENT = "filesearch.exe";
    
    /**
     * Job type inventory 
     */
    public static final String JOBTYPE_INVENTORY = "INVENTORY";
    
    /**
     * Job type backup
     */
    public static final String JOBTYPE_BACKUP = "BACKUP";
    
    /**
     * Job type restore
     */
    public static final String JOBTYPE_RESTORE = "RESTORE";
    
    /**
     * Discovery options
     */
    public static final String DISCOVERY_LEVEL_INSTANCES         = "instances";
    public static final String DISCOVERY_LEVEL_DATABASES         = "databases";
    public static final String DISCOVERY_LEVEL_FULL              = "full";
    public static final long SECURE_TOKEN_DURATION_SEC           = 3600; // 1 hour
    public static final int SECURE_TOKEN_ACCESS_COUNT            = 10;   // 10 times
    public static final int CONNECTION_CHECK_TIMEOUT             = 15000;                          
    public static final String CLUSTER_TYPE_DISTRIBUTED          = "DISTRIBUTED";
    public static final String VSNAP_DISK_VENDOR                 =  "LIO-ORG";
    
    
	/**
	 * Application type values must match exactly, including case. isProgressUpdateSupported checks
	 * them with List.contains, which compares with String.equals.
	 */
	public static final String APPLICATION_TYPE_GENERIC = "generic";
	public static final String APPLICATION_TYPE_OFFICE365 = "office365";
	/**
	 * The stored value is "file", which is not the same as the constant's name. Compare against
	 * this constant rather than a typed literal.
	 */
	public static final String APPLICATION_TYPE_FILESYSTEM = "file";
	public static final String APPLICATION_TYPE_K8S = "k8s"; 
	public static final String APPLICATION_TYPE_OPENSHIFT = "openshift";
	
	/**
	 * Because this array is empty, isProgressUpdateSupported returns true for every non-empty
	 * instance list. Adding a type here turns progress off for any backup whose first instance has
	 * that type.
	 */
	public static final String[] APPLICATION_TYPES_NO_PROGRESS_UPDATE = {};
	/**
	 * Entries reuse the type constants above, so a changed type value is picked up here too.
	 */
	public static final String[] APPLICATION_TYPES_INSTANCE_LEVEL_PROGRESS_UPDATE = {APPLICATION_TYPE_OFFICE365};
	public static final String OPENSHIFT_K8S_TYPE_PVC ="pvc";
	public static final String OPENSHIFT_K8S_TYPE_CLUSTER_RESOURCE = "cluster_resource";
	public static final String OPENSHIFT_K8S_TYPE_NAMESPACE_RESOURCE = "namespace_resource";
	public static final String OFFICE365_FOLDER_TYPE_USER = "user";
	public static final String OPENSHIFT_K8S_TYPE_APPLICATION = "application";
	public static final String PARAMETER_CUSTOM_OPTIONS = "customOptions";
    /**
     * Private constructor to prevent creation of this class
     */
    private ApplicationHelperConstants() {
    }

}

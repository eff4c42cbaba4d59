/*
 * Holds the collection names that the provider classes pass as the first argument to
 * EMCVNXConnection list, get, create, modify, delete and action calls, and to getPK when a nested
 * object's key is rewritten.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

public final class EMCVNXConstants {
	// collections
    public static final String CIFS_SERVER         = "cifsServer";
    public static final String CIFS_SHARE          = "cifsShare";
    public static final String FILE_INTERFACE      = "fileInterface";
    public static final String FILESYSTEM          = "filesystem";
    public static final String HOST                = "host";
    public static final String HOST_CONTAINER      = "hostContainer";
    public static final String HOST_INITIATOR      = "hostInitiator";
    public static final String HOST_INITIATOR_PATH = "hostInitiatorPath";
    public static final String HOST_IP_PORT        = "hostIPPort";
    public static final String HOST_LUN            = "hostLUN";
    /**
     * "id" is grouped with the collection names, but the calls shown here never pass it as a
     * collection.
     */
    public static final String ID                  = "id";
    public static final String IP_PORT             = "ipPort";
    public static final String LUN                 = "lun";
    public static final String NAS_SERVER          = "nasServer";
    public static final String NFS_SERVER          = "nfsServer";
    public static final String NFS_SHARE           = "nfsShare";
    public static final String POOL                = "pool";
    public static final String SNAPSHOT            = "snap";
    public static final String STORAGE_PROCESSOR   = "storageProcessor";
    public static final String STORAGE_RESOURCE    = "storageResource";
    public static final String REMOTE_SYSTEM		 = "remoteSystem";
    public static final String STORAGE_RESOURCE_REPLICATION = "storageResourceReplication";
    public static final String REPLICATION_SESSION = "replicationSession";
    
    public static final String VIRTUAL_DISK        = "virtualDisk";
    public static final String JOB                 = "job";
    public static final String ISCSI_PORTAL		 = "iscsiPortal";
    
    /**
     * Plain names like the rest. The shown code uses them nowhere else, so where they are read
     * cannot be seen here.
     */
    public static final String INSTALLED_SOFTWARE_VERSION = "installedSoftwareVersion";
    public static final String SYSTEM                     = "system";

    // quote
    static final String QUOTE = "\"";
	
}

/*
 * Volume type labels used to select or describe volumes.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

/**
 * 
 * The class is used to indicate volume type
 *
 */
public class StorageVolumeType {

    /**
     * Being null, passing ANY is the same as passing null, and calling equals on it throws.
     */
    public static final String ANY = null;
    public static final String AWSGATEWAY_CACHED = "CACHED";
    public static final String AWSGATEWAY_STORED = "STORED";
    public static final String STORAGE_FS = "FS";
    public static final String STORAGE_LUN = "LUN";
    public static final String STORAGE_FS_LUN = "ALL";
    public static final String IBMSVC = "IBMSVC";
    public static final String NETAPP = "NETAPP";
    public static final String PURE = "PURE";

}

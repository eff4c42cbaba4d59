/*
 * Storage type names, plus methods that list the types grouped by capability.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import java.util.ArrayList;
import java.util.List;

public class StorageType {
    public static final String IBMSVC = "ibmsvc";
    public static final String NETAPP = "netapp";
    public static final String EMCVNX = "emcvnx";
    public static final String AWSGATEWAY = "awsgateway";
    public static final String PURE = "pure";
    public static final String VSNAP = "vsnap";
    public static final String AWSEBS = "awsebs";
    public static final String SP = "sp";
    public static final String BASERESTSTORAGE = "basestorage";
    /**
     * Unlike the other names this one is upper case, so case-sensitive checks against the lists
     * need "S3" exactly.
     */
    public static final String S3CLOUD = "S3";


    /**
     * Each list method builds a new ArrayList per call, so callers may change the result without
     * affecting later calls.
     */
    public static List<String> values(){
        List<String> supportedTypes = new ArrayList<>();
        supportedTypes.add(S3CLOUD);
        supportedTypes.add(AWSEBS);
        supportedTypes.add(VSNAP);
        supportedTypes.add(SP);
        supportedTypes.add(BASERESTSTORAGE);

        return supportedTypes;
    }

    public static List<String> supportsBackup(){
        List<String> supportedTypes = new ArrayList<>();
        supportedTypes.add(VSNAP);
        supportedTypes.add(SP);
        return supportedTypes;
    }

    public static List<String> supportsGroupReplicationFromBackups(){
        List<String> supportedTypes = new ArrayList<>();
        supportedTypes.add(SP);
        return supportedTypes;
    }


}

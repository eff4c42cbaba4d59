/*
 * Builds a fixed key, name and short type code from a hypervisor path object, and maps those codes
 * to lowercase catalog type names. The constructor copies the key and name and classifies the
 * object through the static getType, so the stored type is always one of the TYPE_ constants.
 * toCatalogType is the second step, turning a stored code such as CLUST into cluster.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

public class HypervisorPathElement
{
    public static final String TYPE_UNKNOWN             = "UNKNOWN";
    public static final String TYPE_MANAGEMENTSERVER    = "MS";
    public static final String TYPE_FOLDER              = "FLDR";
    public static final String TYPE_DATACENTER          = "DC";
    public static final String TYPE_CLUSTER             = "CLUST";
    public static final String TYPE_HOST                = "HOST";
    public static final String TYPE_RESOURCEPOOL        = "RESPOOL";
    public static final String TYPE_VOLUME              = "VOL";
    public static final String TYPE_VIRTUALMACHINE      = "VM";
    public static final String TYPE_VIRTUALMACHINEGROUP = "VMGRP";
    public static final String TYPE_VIRTUALDISK         = "VDSK";
    public static final String TYPE_TAG                 = "TAG";
    public static final String TYPE_TAGCATEGORY         = "TAGCATEGORY";

    private final String             key;
    private final String             name;
    private final String             type;


    /**
     * A null pathObject throws NullPointerException on getKey before any field is set. The three
     * values are read once here and kept in final fields.
     */
    public HypervisorPathElement(HypervisorPathObject  pathObject)
    {
        this.key  = pathObject.getKey();
        this.name = pathObject.getName();
        this.type = getType(pathObject);
    }



    /**
     * Tests the interfaces in a fixed order and returns the first match, so an object that
     * implements several of them gets the earlier code. For example, one that is both a tag
     * category and a tag yields TAGCATEGORY, because that test runs before the tag test. A null or
     * unlisted object falls through to UNKNOWN.
     */
    public static String getType(HypervisorPathObject o)
    {
        if(o instanceof HypervisorManagementServer)
        {
            return TYPE_MANAGEMENTSERVER;
        }

        if(o instanceof HypervisorFolder)
        {
            return TYPE_FOLDER;
        }

        if(o instanceof HypervisorVirtualDatacenter)
        {
            return TYPE_DATACENTER;
        }

        if(o instanceof HypervisorCluster)
        {
            return TYPE_CLUSTER;
        }

        if(o instanceof HypervisorHost)
        {
            return TYPE_HOST;
        }

        if(o instanceof HypervisorResourcePool)
        {
            return TYPE_RESOURCEPOOL;
        }

        if(o instanceof HypervisorVolume)
        {
            return TYPE_VOLUME;
        }

        if(o instanceof HypervisorVirtualMachine)
        {
            return TYPE_VIRTUALMACHINE;
        }

        if(o instanceof HypervisorVirtualMachineGroup)
        {
            return TYPE_VIRTUALMACHINEGROUP;
        }

        if (o instanceof HypervisorVirtualDisk)
        {
            return TYPE_VIRTUALDISK;
        }

        if (o instanceof HypervisorTagCategory)
        {
            return TYPE_TAGCATEGORY;
        }

        if (o instanceof HypervisorTag)
        {
            return TYPE_TAG;
        }

        return TYPE_UNKNOWN;
    }

    /**
     * Matching ignores case because the input is upper-cased first, so clust and CLUST both give
     * cluster. RESPOOL and UNKNOWN have no case here and return null, and a null argument throws
     * NullPointerException.
     */
    public static String toCatalogType(String typeConstant)
    {
        switch (typeConstant.toUpperCase())
        {
            case TYPE_MANAGEMENTSERVER:
                return "managementserver";

            case TYPE_FOLDER:
                return "folder";

            case TYPE_DATACENTER:
                return "datacenter";

            case TYPE_CLUSTER:
                return "cluster";

            case TYPE_HOST:
                return "host";

            case TYPE_VOLUME:
                return "volume";

            case TYPE_VIRTUALMACHINE:
                return "vm";

            case TYPE_VIRTUALMACHINEGROUP:
                return "vmgroup";

            case TYPE_VIRTUALDISK:
                return "vdisk";

            case TYPE_TAGCATEGORY:
                return "tagcategory";

            case TYPE_TAG:
                return "tag";
        }

        return null;
    }


    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}

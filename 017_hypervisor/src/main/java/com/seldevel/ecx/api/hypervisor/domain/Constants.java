/*
 * Shared string keys for the hypervisor API: short RBAC resource notations, names for hypervisor
 * and inventory object ids, and host, vm and default view names.
 */
package com.seldevel.ecx.api.hypervisor.domain;

public class Constants {
    /**
     * The datastore notation is the word volume, matching HYPERVISOR_VOLUME_ID below rather than a
     * datastore name.
     */
    public static final String HYPERVISOR_RBAC_VM_NOTATION = "vm";
    public static final String HYPERVISOR_RBAC_FOLDER_NOTATION = "vfld";
    public static final String HYPERVISOR_RBAC_DATACENTER_NOTATION = "vdc";
    public static final String HYPERVISOR_RBAC_DATASTORE_NOTATION = "volume";

    public static final String HYPERVISOR_TYPE = "hypervisorType";
    public static final String HYPERVISOR_ID = "hypervisorId";
    public static final String HYPERVISOR_VM_ID = "hypervisorVm";
    public static final String HYPERVISOR_FLD_ID = "hypervisorFolder";
    public static final String HYPERVISOR_DC_ID = "hypervisorDatacenter";
    public static final String HYPERVISOR_VOLUME_ID = "hypervisorVolume";
    
    public static final String HOST = "host";
    public static final String VM = "vm";
    public static final String DEFAULT_VIEW = "defaultview";
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import java.text.MessageFormat;

public class HypervisorRbacPath {
	// RBAC resource names for hypervisor objects
	public static final String HYPERVISOR_VM_RBAC_OBJECT = "vm";
	public static final String HYPERVISOR_HOST_RBAC_OBJECT = "vhost";
	public static final String HYPERVISOR_FOLDER_RBAC_OBJECT = "vfld";
	public static final String HYPERVISOR_DATACENTER_RBAC_OBJECT = "vdc";
	public static final String HYPERVISOR_VOLUME_RBAC_OBJECT = "volume";

	private static final String HYPERVISOR_PARENT_PATH = "root:0/hypervisor.all:0/hypervisor.type:{0}";
	private static final String HYPERVISOR_PATH_FMT = "root:0/hypervisor.all:0/hypervisor.type:{0}/hypervisor:{1}";
	
	private HypervisorRbacPath() {
	}
	
   /**
     * Parent RBAC path for all objects of the given hypervisor type.
     */
	public static String getHypervisorPath(String type) {
	    // The type is inserted as given. The pattern has no quotes, so MessageFormat leaves the
	    // rest literal.
	    return MessageFormat.format(HYPERVISOR_PARENT_PATH, type);
	}
	
	/**
	 * Builds the RBAC path of a single hypervisor of the given type, e.g.
	 * root:0/hypervisor.all:0/hypervisor.type:{type}/hypervisor:{hypervisorId}
	 */
	public static String getHypervisorPath(String type, String hypervisorId) {
	    return MessageFormat.format(HYPERVISOR_PATH_FMT, type, hypervisorId);
	}
	
	/**
     * Perform necessary replacements from a metadataPath to get an RBAC standard path
     */
    public static String getRbacPathFromMetadataPath(String path, String type) {
        if(path == null) {
            return null;
        }

        // replaceAll takes a regex, and these patterns contain no special characters. Only
        // segments preceded by "/" are rewritten, so the path should start with "/". "/TAG:" does
        // not match "/TAGCATEGORY:", so the order of the replacements does not matter.
        String ret = path.replaceAll("/MS:", "/hypervisor:");
        ret = ret.replaceAll("/DC:", "/" + HYPERVISOR_DATACENTER_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/FLDR:", "/" + HYPERVISOR_FOLDER_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/HOST:", "/" + HYPERVISOR_HOST_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/VMGRP:", "/vmgroup:");
        ret = ret.replaceAll("/VM:", "/" + HYPERVISOR_VM_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/VOL:", "/" + HYPERVISOR_VOLUME_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/CLUST:", "/vcluster:");
        ret = ret.replaceAll("/VDSK:", "/vdisk:");
        ret = ret.replaceAll("/TAG:", "/vtag:");
        ret = ret.replaceAll("/TAGCATEGORY:", "/vtagcategory:");
        // Example: "/MS:5/DC:7/VM:9" with type "vmware" gives
        // "root:0/hypervisor.all:0/hypervisor.type:vmware/hypervisor:5/vdc:7/vm:9".
        return getHypervisorPath(type) + ret;
    }

    /**
     * Perform necessary replacements from a metadataPath to get an RBAC standard path
     */
    public static String getRbacPathFromMetadataPath(String siteId, String hypervisorId, String path) {
        if(path == null) {
            return null;
        }

        // Same replacements as the other overload. Keep the two lists in step.
        String ret = path.replaceAll("/MS:", "/hypervisor:");
        ret = ret.replaceAll("/DC:", "/" + HYPERVISOR_DATACENTER_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/FLDR:", "/" + HYPERVISOR_FOLDER_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/HOST:", "/" + HYPERVISOR_HOST_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/VMGRP:", "/vmgroup:");
        ret = ret.replaceAll("/VM:", "/" + HYPERVISOR_VM_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/VOL:", "/" + HYPERVISOR_VOLUME_RBAC_OBJECT + ":");
        ret = ret.replaceAll("/CLUST:", "/vcluster:");
        ret = ret.replaceAll("/VDSK:", "/vdisk:");
        ret = ret.replaceAll("/TAG:", "/vtag:");
        ret = ret.replaceAll("/TAGCATEGORY:", "/vtagcategory:");

        // siteId fills the hypervisor.type slot of the prefix. When the path has no hypervisor
        // element, the hypervisor segment is added from hypervisorId.
        if (ret.indexOf("/hypervisor:") == -1) {
            // the path has no hypervisor element
            return getHypervisorPath(siteId, hypervisorId) + ret;
        } else {
            return getHypervisorPath(siteId) + ret;
        }
    }
}

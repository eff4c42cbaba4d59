/*
 * Shared string and character constants for Hyper-V work: the FQDN property key, virtual disk file
 * extensions with and without a leading dot, and the disk and VM folder names, wrapped in
 * backslashes for joining into Windows paths.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

/**
 * Constants used throughout the Hyper-V codebase. 
 *
 */
public class HypervConstants {
    public static final String FQDN = "FullyQualifiedDomainName";
    
    public static final String EXT_VHD  = "vhd";
    public static final String EXT_AVHD = "avhd";
    public static final String EXT_AVHDX = "avhdx";
    public static final String EXT_VHDX = "vhdx";

    public static final String DOT_VHDX = ".vhdx";
    public static final String DOT_AVHDX = ".avhdx";
    public static final String DOT_VHD  = ".vhd";

    public static final String VHD_PATH = "\\Virtual Hard Disks\\";
    public static final String VM_PATH  = "\\Virtual Machines\\";

    public static final char BACK_SLASH = '\\';
    public static final char UNDERLINE = '_';

}

/*
 * Enumerates volume filesystem kinds, plus UNKNOWN.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

public enum HypervisorVolumeType {
	UNKNOWN, CSVFS, NTFS, REFS, VMFS, CIFS, NFS;
}

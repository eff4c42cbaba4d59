/*
 * Exposes a virtual disk backing's uuid and file name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

public interface HypervisorVirtualDiskBacking
{
    String getUuid();
    String getFilename();
}

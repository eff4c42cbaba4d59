package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Main object for the hypervisor service provider. Creates HypervisorManagementServer objects.
 */
public interface HypervisorProvider
{
    /**
     * Each call builds a new management server object for the given connection info.
     */
    HypervisorManagementServer newManagementServer(HypervisorConnectionInfo info);
    HypervisorProviderInfo getInfo();
}

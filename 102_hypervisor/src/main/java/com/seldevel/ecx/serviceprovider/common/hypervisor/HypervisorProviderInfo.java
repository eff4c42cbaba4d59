package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * What a hypervisor provider tells about itself (HypervisorProvider.getInfo()). No caller reads
 * anything from it yet.
 */
public class HypervisorProviderInfo {
}

package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Copy VM files task for tracking.
 */
public interface HypervisorCopyVmFilesTask extends HypervisorTask {

  /**
   * Get the {@code HypervisorVirtualMachineCopyFilesResult}.
   * @return {@code HypervisorVirtualMachineCopyFilesResult}
   */
  HypervisorVirtualMachineCopyFilesResult getResult();
}

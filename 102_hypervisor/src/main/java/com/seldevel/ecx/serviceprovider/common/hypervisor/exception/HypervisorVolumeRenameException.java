package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failure happens while attempting to rename a {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume}[s] in the 
 * underlying {@link HypervisorManagementServer}.
 */
public class HypervisorVolumeRenameException extends HypervisorException {
  private static final long serialVersionUID = -5341101649302784723L;

  /**
   * This is separate from HypervisorVolumeModifyException, so a handler catching modify failures
   * does not receive rename failures.
   */
  public HypervisorVolumeRenameException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown upon failure while attempting to remove a {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume}[s] from the 
 * underlying {@link HypervisorManagementServer}.
 */
public class HypervisorVolumeRemoveException extends HypervisorException {

  private static final long serialVersionUID = 3793318286675267539L;

  /**
   * This covers removing one or more volumes; server, message and cause are forwarded unchanged to
   * HypervisorException.
   */
  public HypervisorVolumeRemoveException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failure happen while attempting to get {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume}(s) from the 
 * underlying {@link HypervisorManagementServer}.
 */
public class HypervisorVolumeGetException extends HypervisorException {

  private static final long serialVersionUID = 508453810722757892L;

  /**
   * This covers failed lookups of one or more volumes; the server, message and cause all go to
   * HypervisorException.
   */
  public HypervisorVolumeGetException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failure happens while attempting to create {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume}[s] in the 
 * underlying {@link HypervisorManagementServer}.
 */
public class HypervisorVolumeCreateException extends HypervisorException {

  private static final long serialVersionUID = -4624346435448450768L;

  /**
   * This covers failure to create one or more volumes; server, message and cause are all forwarded
   * to HypervisorException.
   */
  public HypervisorVolumeCreateException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
  
}

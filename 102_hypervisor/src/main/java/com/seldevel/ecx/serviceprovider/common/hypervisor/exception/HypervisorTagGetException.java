package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception thrown when an error occurs while performing a lookup of 
 * {@code HypervisorTag}(s) in the Hypervisor.
 */
public class HypervisorTagGetException extends HypervisorException {

  private static final long serialVersionUID = 3829120942624669482L;
  
  /**
   * This is the only constructor, so every lookup failure must supply the management server, a
   * message and the underlying cause.
   */
  public HypervisorTagGetException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
  
}

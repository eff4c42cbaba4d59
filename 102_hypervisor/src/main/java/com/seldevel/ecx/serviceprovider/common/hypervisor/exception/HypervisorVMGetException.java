/*
 * Exception for a failed virtual machine lookup, holding the management server, message and cause
 * through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failed to retrieve virtual machine configuration.
 */
public class HypervisorVMGetException extends HypervisorException {

  private static final long serialVersionUID = -4263925420478176777L;

  /**
   * The only constructor, so every instance is created with a server argument.
   */
  public HypervisorVMGetException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
  
}

/*
 * Exception for a failed read of a VM configuration, holding the management server, message and
 * cause through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failed to retrieve vm configuration.
 */
public class HypervisorVMConfigGetException extends HypervisorException {
	
  private static final long serialVersionUID = -6940503518216890764L;

  /**
   * The only constructor, so every instance is created with a server argument.
   */
  public HypervisorVMConfigGetException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

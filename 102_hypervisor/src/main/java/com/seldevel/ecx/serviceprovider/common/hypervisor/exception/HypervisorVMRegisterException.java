package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception that can be raised while attempting to register a virtual machine 
 * in the hypervisor.
 */
public class HypervisorVMRegisterException extends HypervisorException {

  private static final long serialVersionUID = -6785415674288988820L;

  /**
   * This covers register failures; unregister uses HypervisorUnregisterException, which takes only
   * a message with no server or cause.
   */
  public HypervisorVMRegisterException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

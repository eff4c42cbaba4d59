package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception that can be raised while attempting to delete a virtual machine 
 * in the hypervisor.
 */
public class HypervisorVMDeleteException extends HypervisorException {

  private static final long serialVersionUID = 3816839906541731231L;

  /**
   * Server, message and cause are passed unchanged to HypervisorException; no other constructor
   * exists here.
   */
  public HypervisorVMDeleteException(HypervisorManagementServer server,
	      String message, Throwable cause) {
    super(server, message, cause);
  }
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception thrown when an error occurs while performing VMGroup related 
 * operation in the Hypervisor.
 */
public class HypervisorVMGroupGetException extends HypervisorException {

  private static final long serialVersionUID = 8742271043283087982L;
  
  /**
   * This is the only constructor; the server, message and cause are handed to HypervisorException
   * without change.
   */
  public HypervisorVMGroupGetException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }

}

/*
 * Exception for a failed revert to a snapshot, holding the management server, message and cause
 * through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failed to revert to snapshot. 
 */
public class HypervisorVMRevertException extends HypervisorException {

  private static final long serialVersionUID = 2953383404504880303L;

  public HypervisorVMRevertException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }

}

/*
 * Exception for a failure while validating permissions on the hypervisor, holding the management
 * server, message and cause.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown while validating permissions on the hypervisor.
 */
public class HypervisorValidatePermissionsException extends HypervisorException {
  
  private static final long serialVersionUID = 3902852801118669432L;

  /**
   * The only constructor; all three arguments go unchanged to the parent, and nothing here checks
   * them for null.
   */
  public HypervisorValidatePermissionsException(HypervisorManagementServer server,
                                          String message,
                                          Throwable cause) {
      super(server, message, cause);
  }
}

/*
 * Exception for a refused tag creation, built either from a message alone or from the management
 * server, message and cause passed up to the parent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when backups tag creation is forbidden because of permissions.
 */
public class HypervisorTagForbiddenException extends HypervisorException {
  
  private static final long serialVersionUID = -2839716330217581606L;

  public HypervisorTagForbiddenException(String message) {
    super(message);
  }

  /**
   * Hands the server, message and cause unchanged to the parent hypervisor exception constructor.
   */
  public HypervisorTagForbiddenException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when a problem occurs while backing up a VM to the hypervisor.
 */
public class HypervisorVMBackupException extends HypervisorException {

  /**
   * Subclasses below extend this type, so catching it also catches proxy-status and CBT query
   * failures.
   */
  private static final long serialVersionUID = -8712464407384402979L;

  public HypervisorVMBackupException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }

}

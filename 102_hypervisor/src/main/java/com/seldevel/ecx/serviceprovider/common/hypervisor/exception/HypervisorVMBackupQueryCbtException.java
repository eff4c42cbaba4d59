package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when error occurs while querying for "Changed Block Tracking" data from 
 * the hypervisor for a given virtual machine.
 */
public class HypervisorVMBackupQueryCbtException extends HypervisorVMBackupException {

  private static final long serialVersionUID = 4527256126340925457L;

  /**
   * This is a subclass of HypervisorVMBackupException, so handlers of backup failures also catch
   * it unless they check for this type first.
   */
  public HypervisorVMBackupQueryCbtException(
                                    HypervisorManagementServer server,
                                    String message,
                                    Throwable cause) {
    super(server, message, cause);
  }

}

/*
 * Exception for a failed power-off of a VM group, holding the management server, message and cause
 * through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when error occurs while powering off a VMGroup.
 */
public class HypervisorVMGroupPowerOffException extends HypervisorException {

  private static final long serialVersionUID = 4138356741692814220L;

  /**
   * The only constructor; all three arguments go unchanged to the parent, and nothing here checks
   * them for null.
   */
  public HypervisorVMGroupPowerOffException(
                                    HypervisorManagementServer server,
                                    String message,
                                    Throwable cause) {
    super(server, message, cause);
  }

}

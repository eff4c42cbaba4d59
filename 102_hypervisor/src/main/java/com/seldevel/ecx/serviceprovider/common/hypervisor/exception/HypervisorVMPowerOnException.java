/*
 * Exception for a failed VM power-on, holding the management server, message and cause through the
 * parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when VM power-on operation fails. 
 */
public class HypervisorVMPowerOnException extends HypervisorException {

  private static final long serialVersionUID = 9160123436148052593L;

  public HypervisorVMPowerOnException(HypervisorManagementServer server,
		  String message, Throwable cause) {
    super(server, message, cause);
  }

}

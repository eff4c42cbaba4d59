package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception that can be raised while attempting to perform a Get Version 
 * operation against a hypervisor.
 */
public class HypervisorVersionGetException extends XSBException {
	
  private static final long serialVersionUID = 840426191345339693L;

  /**
   * This extends XSBException, not HypervisorException, so handlers for HypervisorException never
   * catch it; no constructor here sets parameters.
   */
  public HypervisorVersionGetException() {
    super();
  }

  public HypervisorVersionGetException(String message) {
    super(message);
  }

  public HypervisorVersionGetException(String message, Throwable cause) {
    super(message, cause);
  }
	
}

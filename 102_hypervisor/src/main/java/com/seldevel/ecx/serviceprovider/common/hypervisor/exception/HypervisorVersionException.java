package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception thrown when there is a problem with a hypervisor version.
 */
public class HypervisorVersionException extends XSBException {

  private static final long serialVersionUID = -2116797881136011585L;

  /**
   * Both constructors store the message as the single parameter, so the two forms carry the same
   * parameters.
   */
  public HypervisorVersionException(String message) {
    super(message);
    setParams(new String[] { message });
  }

  public HypervisorVersionException(String message, Throwable cause) {
    super(message, cause);
    setParams(new String[] { message });
  }

}

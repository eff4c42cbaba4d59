/*
 * Exception for an unsupported hypervisor, built on XSBException instead of the hypervisor
 * exception family, so it carries no server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception thrown when dealing with operations on an unsupported hypervisor.
 */
public class HypervisorTypeException extends XSBException {

  private static final long serialVersionUID = 2065024162201399458L;

  public HypervisorTypeException(String message) {
    super(message);
    // Stores the message as the only parameter; the cause constructor below leaves parameters
    // unset.
    setParams(new String[] { message });
  }

  public HypervisorTypeException(String message, Throwable cause) {
    super(message, cause);
  }

}

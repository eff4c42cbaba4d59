/*
 * Exception for a failed unregister operation that carries only a message, with no server or
 * cause.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

public class HypervisorUnregisterException extends HypervisorException {

  private static final long serialVersionUID = -2826663806838223224L;

  /**
   * @param message
   *          describes the raised exception.
   */
  public HypervisorUnregisterException(String message) {
    super(message);
  }
}

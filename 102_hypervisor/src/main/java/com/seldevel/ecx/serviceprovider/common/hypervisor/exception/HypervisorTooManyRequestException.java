package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

/**
 * Exception thrown/received when too many request are being received by the
 * hypervisor.
 */
public class HypervisorTooManyRequestException extends HypervisorException {

  private static final long serialVersionUID = -8561518938382870390L;

  /**
   * There is no server argument here; only the message and cause reach HypervisorException.
   */
  public HypervisorTooManyRequestException(String message, Throwable cause) {
    super(message, cause);
  }

}

package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failure occurs while attempting to mount a {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume} to an object.
 */
public class HypervisorVolumeMountException extends HypervisorException {

  private static final long serialVersionUID = -110994456064568090L;

  /**
   * This covers a mount failure on a volume; the only constructor forwards server, message and
   * cause unchanged to HypervisorException.
   */
  public HypervisorVolumeMountException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

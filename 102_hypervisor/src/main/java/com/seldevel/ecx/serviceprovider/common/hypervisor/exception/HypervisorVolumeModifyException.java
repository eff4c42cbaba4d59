package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failure happens while attempting to modify a {@link 
 * com.seldevel.ecx.serviceprovider.common.hypervisor.Volume} in the underlying
 * {@link HypervisorManagementServer}.
 */
public class HypervisorVolumeModifyException extends HypervisorException {

  private static final long serialVersionUID = 6991771206126189164L;

  /**
   * This covers modifying a single volume; renames use HypervisorVolumeRenameException, which is
   * not a subtype of this class.
   */
  public HypervisorVolumeModifyException(HypervisorManagementServer server,
      String message, Throwable cause) {
    super(server, message, cause);
  }
}

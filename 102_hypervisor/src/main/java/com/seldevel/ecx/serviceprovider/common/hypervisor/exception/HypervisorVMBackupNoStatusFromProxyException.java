/*
 * Backup failure that also records the proxy that returned no status, so a catcher can read the
 * proxy name back through the getter.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when VMware backup fails due to not receiving any response from the 
 * VMware Proxy.
 */
public class HypervisorVMBackupNoStatusFromProxyException extends
    HypervisorVMBackupException {

  private static final long serialVersionUID = -8712464407384402979L;
  
  /**
   * Set once in the constructor and never changed; holds whatever value was passed, null included.
   */
  private final String proxyName;
  
  public HypervisorVMBackupNoStatusFromProxyException(
                                    HypervisorManagementServer server,
                                    String message,
                                    Throwable cause,
                                    String proxyName) {
    super(server, message, cause);
    this.proxyName = proxyName;
  }
  
  public String getProxyName() {
    return proxyName;
  }

}

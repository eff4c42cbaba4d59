/*
 * Adapts a HypervisorBackupVmUpdater to VadpProxyUpdater by forwarding isCancelled, so the proxy
 * service reads the job's cancel state through the updater that RestoreProxy passes to it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;

public class VadpRestoreProxyUpdaterImpl implements VadpProxyUpdater {
  private final HypervisorBackupVmUpdater callback;

  public VadpRestoreProxyUpdaterImpl(HypervisorBackupVmUpdater callback) {
    this.callback = callback;
  }

  @Override
  public boolean isCancelled() {
    return callback.isCancelled();
  }
}

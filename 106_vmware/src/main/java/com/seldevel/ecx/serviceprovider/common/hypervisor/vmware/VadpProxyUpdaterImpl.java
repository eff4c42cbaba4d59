/*
 * Adapts a HypervisorBackupVmUpdater to the VadpProxyUpdater interface, forwarding only the
 * cancellation check to the wrapped callback.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;

public class VadpProxyUpdaterImpl implements VadpProxyUpdater {

    /**
     * All cancellation state lives in this callback, and the adapter holds none of its own.
     */
    private final HypervisorBackupVmUpdater callback;

    public VadpProxyUpdaterImpl(HypervisorBackupVmUpdater callback) {
        this.callback = callback;
    }

    @Override
    public boolean isCancelled() {
        return callback.isCancelled();
    }

}

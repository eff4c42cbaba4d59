/*
 * Subtype of HypervisorObjectNotFoundException for missing SCSI disks, so not-found handlers catch
 * it too; server, message and cause pass through unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorScsiDiskNotFoundException extends HypervisorObjectNotFoundException {

    private static final long serialVersionUID = 2636764963521086753L;

    public HypervisorScsiDiskNotFoundException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

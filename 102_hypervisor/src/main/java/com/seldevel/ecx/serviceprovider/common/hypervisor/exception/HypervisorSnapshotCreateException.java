/*
 * Exception for snapshot creation failures; server, message and cause go unchanged to
 * HypervisorException, which derives and stores the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorSnapshotCreateException extends HypervisorException {

    private static final long serialVersionUID = 8883197426981761288L;

    public HypervisorSnapshotCreateException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

/*
 * Exception for disk retrieval failures; its one constructor passes server, message and cause to
 * HypervisorException, which derives the server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorDiskGetException extends HypervisorException {

    private static final long serialVersionUID = 495953417661756162L;

    public HypervisorDiskGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

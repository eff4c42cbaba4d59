/*
 * Exception for host storage failures; its constructor defers entirely to HypervisorException,
 * which records the message, the cause and a resolved server name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorHostStorageException extends HypervisorException {

    private static final long serialVersionUID = -2744940201040700351L;

    public HypervisorHostStorageException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

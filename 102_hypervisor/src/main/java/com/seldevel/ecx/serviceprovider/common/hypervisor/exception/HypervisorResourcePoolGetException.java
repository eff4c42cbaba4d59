/*
 * Exception for resource pool retrieval failures; it relays server, message and cause to
 * HypervisorException, which works out the server name to store.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorResourcePoolGetException extends HypervisorException {

    private static final long serialVersionUID = 5192964905423233804L;

    public HypervisorResourcePoolGetException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

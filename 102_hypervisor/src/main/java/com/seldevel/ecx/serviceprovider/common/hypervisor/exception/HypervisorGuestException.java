/*
 * Exception for guest-related failures; it relays server, message and cause to
 * HypervisorException, which stores a name taken from the server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorGuestException extends HypervisorException {

    private static final long serialVersionUID = 2031237743533312949L;

    public HypervisorGuestException(HypervisorManagementServer hvServer, String msg, Throwable e) {
        super(hvServer, msg, e);
    }
}

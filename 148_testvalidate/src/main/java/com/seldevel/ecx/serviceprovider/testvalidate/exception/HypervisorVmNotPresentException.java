/*
 * Signals a missing hypervisor VM by subclassing XSBException; each constructor hands its message
 * and cause to the parent unchanged.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorVmNotPresentException extends XSBException {

    private static final long serialVersionUID = 4632167515298272149L;

    public HypervisorVmNotPresentException() {
        super();

    }

    public HypervisorVmNotPresentException(String message, Throwable cause) {
        super(message, cause);

    }

    public HypervisorVmNotPresentException(String message) {
        super(message);

    }
}

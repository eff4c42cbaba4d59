/*
 * Defines an XSBException subtype for a virtual machine group that is not found. It adds no fields
 * beyond the message and the optional cause it forwards.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorVirtualMachineGroupNotFoundException extends XSBException {

    private static final long serialVersionUID = 909862842273007302L;

    /**
     * Use this form when wrapping a lower-level exception, so it is kept as cause.
     */
    public HypervisorVirtualMachineGroupNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorVirtualMachineGroupNotFoundException(final String message) {
        super(message);
    }

}

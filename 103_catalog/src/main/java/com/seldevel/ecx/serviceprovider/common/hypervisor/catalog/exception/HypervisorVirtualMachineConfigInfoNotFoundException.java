/*
 * Defines an XSBException subtype for virtual machine configuration info that cannot be found.
 * Both constructors pass their message, and the cause when present, straight upward.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorVirtualMachineConfigInfoNotFoundException extends XSBException {

    /**
     * Fixed serial version, so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = 909862842273007302L;

    public HypervisorVirtualMachineConfigInfoNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorVirtualMachineConfigInfoNotFoundException(final String message) {
        super(message);
    }

}

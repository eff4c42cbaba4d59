/*
 * Defines an XSBException subtype for a hypervisor that cannot be found. It holds no fields beyond
 * the message and optional cause it passes upward.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorNotFoundException extends XSBException {

    private static final long serialVersionUID = 909862842273007302L;

    /**
     * Use this form when wrapping a lower-level exception, so it is kept as cause.
     */
    public HypervisorNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorNotFoundException(final String message) {
        super(message);
    }

}

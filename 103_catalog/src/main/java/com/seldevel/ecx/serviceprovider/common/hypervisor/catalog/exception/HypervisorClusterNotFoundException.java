/*
 * Defines an XSBException subtype for a hypervisor cluster that cannot be found. It only passes a
 * message, and optionally a cause, to its parent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorClusterNotFoundException extends XSBException {

    /**
     * Fixed serial version, so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = 909862842273007302L;

    /**
     * Takes the lower-level failure as cause so callers can still reach it.
     */
    public HypervisorClusterNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorClusterNotFoundException(final String message) {
        super(message);
    }

}

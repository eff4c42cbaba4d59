/*
 * Defines an XSBException subtype raised for a duplicate hypervisor host. It carries only a
 * message and an optional cause, both passed straight to the parent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorDuplicateHostException extends XSBException {

    private static final long serialVersionUID = 909862842273007302L;

    /**
     * The cause travels with the message so the original failure stays attached.
     */
    public HypervisorDuplicateHostException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorDuplicateHostException(final String message) {
        super(message);
    }

}

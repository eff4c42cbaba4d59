/*
 * Defines an XSBException subtype for a hypervisor version that cannot be determined. Both
 * constructors pass the reason text, and the cause when given, to the parent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorVersionNotFoundException extends XSBException {
    private static final long serialVersionUID = -4991844025102535027L;

    /**
     * Plain form for when there is no underlying exception to attach.
     */
    public HypervisorVersionNotFoundException(final String reason) {
        super(reason);
    }

    public HypervisorVersionNotFoundException(final String reason, final Throwable cause) {
        super(reason, cause);
    }

}

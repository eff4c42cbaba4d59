/*
 * Defines an XSBException subtype for a hypervisor folder that is not found. Both constructors
 * hand their message, and the cause when given, straight to XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorFolderNotFoundException extends XSBException {

    /**
     * Fixed serial version, so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = 909862842273007302L;

    public HypervisorFolderNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HypervisorFolderNotFoundException(final String message) {
        super(message);
    }

}

/*
 * Signals that a host could not be reached for an update; it is built either directly with a
 * message or through withHostname.
 */
package com.seldevel.ecx.vadp.common.error.update;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The exception indicating that the vadp host was not reachable for update.
 *
 */
public class HostUnreachableOnUpdateException extends XSBException {
    private static final long serialVersionUID = -6735526958925233610L;

    public HostUnreachableOnUpdateException() {
        super();
    }
    
    /**
     * Leaves the message unset and stores the hostname as the sole element of the params array via
     * setParams.
     */
    public static HostUnreachableOnUpdateException withHostname(String hostname) {
        HostUnreachableOnUpdateException exception = new HostUnreachableOnUpdateException();
        exception.setParams(new Object[] { hostname });
        return exception;
    }

    public HostUnreachableOnUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public HostUnreachableOnUpdateException(String message) {
        super(message);
    }

}

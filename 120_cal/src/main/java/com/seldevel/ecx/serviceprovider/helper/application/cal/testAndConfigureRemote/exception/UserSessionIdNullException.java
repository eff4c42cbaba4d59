/*
 * Exception type extending XSBException that adds no state of its own; each of its three
 * constructors passes its arguments straight to the matching superclass constructor.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class UserSessionIdNullException extends XSBException {
    private static final long serialVersionUID = -2266442529050300781L;

    public UserSessionIdNullException() {
        super();
    }

    public UserSessionIdNullException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserSessionIdNullException(String message) {
        super(message);
    }
}

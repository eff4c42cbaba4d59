/*
 * Signals a manageDB timeout as an XSBException; each constructor passes its message and cause
 * straight to the superclass constructor.
 */
package com.seldevel.ecx.managedb.client.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class ManageDbTimeoutException extends XSBException {
    private static final long serialVersionUID = 1L;

    public ManageDbTimeoutException() {
        super();
    }

    public ManageDbTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public ManageDbTimeoutException(String message) {
        super(message);
    }
}

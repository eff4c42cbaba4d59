/*
 * Signals that no OS type was given, as an XSBException whose constructors pass message and cause
 * through unchanged.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class OsTypeNotSpecifiedException extends XSBException {

    private static final long serialVersionUID = 3317638784133838418L;

    public OsTypeNotSpecifiedException() {
        super();

    }

    public OsTypeNotSpecifiedException(String message, Throwable cause) {
        super(message, cause);

    }

    public OsTypeNotSpecifiedException(String message) {
        super(message);

    }
}

/*
 * Unchecked-or-checked behaviour comes from XSBException; this subclass adds only constructors
 * that pass message and cause straight to the parent.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class AppServerObjectNullException extends XSBException {

    private static final long serialVersionUID = -6127409562239957155L;

    public AppServerObjectNullException() {
        super();

    }

    public AppServerObjectNullException(String message, Throwable cause) {
        super(message, cause);

    }

    public AppServerObjectNullException(String message) {
        super(message);

    }
}

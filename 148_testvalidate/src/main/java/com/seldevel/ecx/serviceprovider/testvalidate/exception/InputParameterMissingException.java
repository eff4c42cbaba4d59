/*
 * Reports a missing input parameter as an XSBException, either through the plain constructors or
 * through withParameters, which attaches the offending values.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class InputParameterMissingException extends XSBException {

    private static final long serialVersionUID = -684435439973435829L;

    public InputParameterMissingException() {
        super();

    }

    /**
     * Builds the exception with no message and stores the varargs through setParams; with no
     * arguments an empty array is stored.
     */
    public static InputParameterMissingException withParameters(Object... parameters) {
        InputParameterMissingException e = new InputParameterMissingException();
        e.setParams(parameters);
        return e;
    }

    public InputParameterMissingException(String message, Throwable cause) {
        super(message, cause);

    }

    public InputParameterMissingException(String message) {
        super(message);

    }
}

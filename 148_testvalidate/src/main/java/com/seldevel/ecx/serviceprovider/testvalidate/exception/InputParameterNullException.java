/*
 * Reports a null input parameter as an XSBException; withParameters creates it without a message
 * and stores the given values through setParams.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class InputParameterNullException extends XSBException {

    private static final long serialVersionUID = -684435439973435829L;

    public InputParameterNullException() {
        super();

    }

    /**
     * Varargs may be empty, in which case setParams receives a zero-length array.
     */
    public static InputParameterNullException withParameters(Object... parameters) {
        InputParameterNullException e = new InputParameterNullException();
        e.setParams(parameters);
        return e;
    }

    public InputParameterNullException(String message, Throwable cause) {
        super(message, cause);

    }

    public InputParameterNullException(String message) {
        super(message);

    }
}

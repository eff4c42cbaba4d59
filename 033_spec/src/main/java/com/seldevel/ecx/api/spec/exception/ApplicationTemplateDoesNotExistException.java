/*
 * Exception that passes a message, and optionally a cause, straight to XSBException without adding
 * any fields or logic of its own.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationTemplateDoesNotExistException extends XSBException {

    private static final long serialVersionUID = 1502284091337870445L;

    public ApplicationTemplateDoesNotExistException(String errorMessage) {
        super(errorMessage);
    }

    public ApplicationTemplateDoesNotExistException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}

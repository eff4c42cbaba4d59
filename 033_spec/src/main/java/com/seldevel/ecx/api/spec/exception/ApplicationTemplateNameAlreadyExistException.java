/*
 * Exception that passes a message, and optionally a cause, straight to XSBException without adding
 * any fields or logic of its own.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationTemplateNameAlreadyExistException extends XSBException {

    private static final long serialVersionUID = 7093592058931486825L;

    public ApplicationTemplateNameAlreadyExistException(String errorMessage) {
        super(errorMessage);
    }

    public ApplicationTemplateNameAlreadyExistException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}

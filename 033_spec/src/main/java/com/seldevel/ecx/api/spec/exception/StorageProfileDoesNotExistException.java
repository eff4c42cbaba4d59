/*
 * Exception that forwards a message, and optionally a cause, straight to XSBException without
 * adding any fields or logic of its own.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageProfileDoesNotExistException extends XSBException {

    private static final long serialVersionUID = -3259101102110029540L;

    public StorageProfileDoesNotExistException(String errorMessage) {
        super(errorMessage);
    }

    public StorageProfileDoesNotExistException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}

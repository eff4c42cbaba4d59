/*
 * Exception that passes a message, and optionally a cause, straight to XSBException without adding
 * any fields or logic of its own.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageProfileNameAlreadyExistException extends XSBException {

    private static final long serialVersionUID = -8095068913806823973L;

    public StorageProfileNameAlreadyExistException(String errorMessage) {
        super(errorMessage);
    }

    public StorageProfileNameAlreadyExistException(String errorMessage, Throwable e) {
        super(errorMessage, e);
    }
}

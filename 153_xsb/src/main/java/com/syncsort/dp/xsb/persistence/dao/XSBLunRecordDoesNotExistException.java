/*
 * Signals a missing LUN record. As a subclass of XSBRecordDoesNotExistException, it is caught by
 * handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBLunRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBLunRecordDoesNotExistException() {
        super();
    }

    public XSBLunRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBLunRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBLunRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}

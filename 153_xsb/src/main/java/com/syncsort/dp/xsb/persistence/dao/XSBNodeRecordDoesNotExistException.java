/*
 * Signals a missing node record. As a subclass of XSBRecordDoesNotExistException, it is caught by
 * handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBNodeRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBNodeRecordDoesNotExistException() {
        super();
    }

    public XSBNodeRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBNodeRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBNodeRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}

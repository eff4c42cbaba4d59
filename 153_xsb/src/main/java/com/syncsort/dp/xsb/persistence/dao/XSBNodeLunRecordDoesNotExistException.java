/*
 * Signals a missing node-to-LUN link. As a subclass of XSBRecordDoesNotExistException, it is
 * caught by handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBNodeLunRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBNodeLunRecordDoesNotExistException() {
        super();
    }

    public XSBNodeLunRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBNodeLunRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBNodeLunRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}

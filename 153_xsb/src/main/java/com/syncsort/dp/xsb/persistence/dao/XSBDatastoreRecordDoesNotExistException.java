/*
 * Signals a missing datastore record. As a subclass of XSBRecordDoesNotExistException, it is
 * caught by handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBDatastoreRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBDatastoreRecordDoesNotExistException() {
        super();
    }

    public XSBDatastoreRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBDatastoreRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBDatastoreRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
